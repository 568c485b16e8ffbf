package me.DorleTo.UltraEconomy.base.misc;

/**
 * Supplies a value each time it is asked, so a setting can be read live (e.g. registry::isTradeCommandEnabled).
 */
@FunctionalInterface
public interface Getter<T> {

    T get();

}
