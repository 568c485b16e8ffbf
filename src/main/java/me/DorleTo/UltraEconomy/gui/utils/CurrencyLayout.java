/*
 * Maps an element's position among a given number of elements to an inventory slot by adding a
 * per-count offset, taken from a table row, to the center slot fixed at construction.
 */
package me.DorleTo.UltraEconomy.gui.utils;

public class CurrencyLayout {

    private static final int[][] LAYOUT = {
            {},
            {0},
            {-1, 1},
            {-2, 0, 2},
            {-2, -1, 1, 2},
            {-2, -1, 0, 1, 2},
            {-3, -2, -1, 1, 2, 3},
            {-2, 2, 6, 9, 12, 16, 20},
            {-2, 0, 2, 8, 10, 16, 18, 20},
            { -2, 0, 2, 6, 9, 12, 16, 18, 20},
            { -2, 0, 2, 6, 8, 10, 12, 16, 18, 20},
            { -3, -1, 1, 3, 7, 11, 15, 18, 21, 25, 29 },
            { -3, -1, 1, 3, 7, 9, 11, 15, 17, 19, 21, 27 },
            { -3, -1, 1, 3, 7, 9, 11, 15, 17, 19, 21, 25, 29 },
            { -3, -1, 1, 3, 7, 9, 11, 15, 17, 19, 21, 25, 27, 29 }
    };

    private final int centerSlot;

    public CurrencyLayout(int centerSlot) {
        this.centerSlot = centerSlot;
    }

    /**
     * Row maxElements holds one offset per element, so maxElements must be 0 to 14 and index below
     * maxElements; e.g. center 22, getSlot(2, 3) gives 22 + 2 = 24.
     */
    public int getSlot(int index, int maxElements) {
        int[] offsets = LAYOUT[maxElements];
        return centerSlot + offsets[index];
    }

}
