package me.DorleTo.UltraEconomy.base.gui.pageableview;

/**
 * Decides which objects of a pageable view match a search query.
 */
public interface SearchFeature<T> {

    boolean matches(T object, String query);
}
