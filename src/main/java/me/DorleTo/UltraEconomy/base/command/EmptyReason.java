package me.DorleTo.UltraEconomy.base.command;

/**
 * Why an ArgumentValue holds no value.
 */
public enum EmptyReason {
    /** A token was given but could not be resolved. */
    INVALID,
    /** No token was given at that position. */
    MISSING
}
