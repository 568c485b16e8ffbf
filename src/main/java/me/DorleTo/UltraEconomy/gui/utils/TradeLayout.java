/*
 * Places up to fourteen elements by adding the offset stored for their position, in the row
 * matching the element count, to the center slot given at construction.
 */
package me.DorleTo.UltraEconomy.gui.utils;

public class TradeLayout {

    private static final int[][] LAYOUT = {
            {},
            {0},
            {-1, 1},
            {-2, 0, 2},
            {-2, -1, 1, 2},
            {-2, -1, 0, 1, 2},
            {-2, -1, 0, 1, 2, 9},
            {-2, -1, 0, 1, 2, 8, 10},
            {-3, -2, -1, 0, 1, 2, 3, 9},
            {-3, -2, -1, 0, 1, 2, 3, 7, 11},
            {-3, -2, -1, 0, 1, 2, 3, 7, 9, 11},
            {-3, -2, -1, 0, 1, 2, 3, 7, 8, 10, 11},
            {-3, -2, -1, 0, 1, 2, 3, 7, 8, 9, 10, 11},
            {-3, -2, -1, 0, 1, 2, 3, 6, 7, 8, 9, 10, 11},
            {-3, -2, -1, 0, 1, 2, 3, 6, 7, 8, 9, 10, 11, 12},
    };

    private final int centerSlot;

    public TradeLayout(int centerSlot) {
        this.centerSlot = centerSlot;
    }

    /**
     * Indexes outside the row or counts above 14 throw ArrayIndexOutOfBoundsException; with center
     * 13, getSlot(5, 6) adds offset 9, giving slot 22.
     */
    public int getSlot(int index, int maxElements) {
        int[] offsets = LAYOUT[maxElements];
        return centerSlot + offsets[index];
    }

}
