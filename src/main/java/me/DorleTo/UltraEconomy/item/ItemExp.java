/*
 * Holds the total exp of an exp item stack, as returned by ExpItemFactory.getExpLevel.
 */
package me.DorleTo.UltraEconomy.item;

public class ItemExp {

    private final int exp;

    public ItemExp(int exp) {
        this.exp = exp;
    }

    public int getExp() {
        return exp;
    }
}
