package me.DorleTo.UltraEconomy.base.legacy.task;

/**
 * The periods an UpdateEvent is fired for. SEC fires once a second.
 */
public enum UpdateTime {

    SEC

}
