/*
 * Declares an empty class with no fields or methods.
 */
package me.DorleTo.UltraEconomy.features.governmentSystem.gui.interactions;

public class GovernmentView {
}
