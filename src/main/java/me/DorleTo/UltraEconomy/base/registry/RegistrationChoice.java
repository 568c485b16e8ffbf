package me.DorleTo.UltraEconomy.base.registry;

/**
 * Where a registry is kept.
 */
public enum RegistrationChoice {
    /**
     * In the data folder of this server.
     */
    LOCAL,
    /**
     * In MySQL, shared by the servers, when MySQL is enabled; otherwise like LOCAL.
     */
    GLOBAL_IF_AVAILABLE
}
