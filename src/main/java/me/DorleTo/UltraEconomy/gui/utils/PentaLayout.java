/*
 * Turns an element's position among up to five elements into a slot by adding the offset from the
 * row for that count to the fixed center slot.
 */
package me.DorleTo.UltraEconomy.gui.utils;

public class PentaLayout {

    private static final int[][] LAYOUT = {
            {},
            {0},
            {-1, 1},
            {-2, 0, 2},
            {-2, -1, 1, 2},
            {-2, -1, 0, 1, 2},
    };

    private final int centerSlot;

    public PentaLayout(int centerSlot) {
        this.centerSlot = centerSlot;
    }

    public int getSlot(int index, int maxElements) {
        int[] offsets = LAYOUT[maxElements];
        return centerSlot + offsets[index];
    }

}
