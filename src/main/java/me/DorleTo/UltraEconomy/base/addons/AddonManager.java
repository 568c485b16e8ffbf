package me.DorleTo.UltraEconomy.base.addons;

/**
 * Placeholder type for add-ons. Add-ons are not implemented yet, so it has no members.
 */
public class AddonManager {
}
