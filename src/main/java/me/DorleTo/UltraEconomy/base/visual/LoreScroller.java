package me.DorleTo.UltraEconomy.base.visual;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a long list in a few lore lines by scrolling through it over time.
 */
public final class LoreScroller {

    private static final long LINE_CHANGE_MILLIS = 1150L;

    private LoreScroller() {
    }

    /**
     * Returns a window of linesToShow lines that advances one line every 1150 ms since start,
     * wrapping around. Lists that fit are returned whole.
     */
    public static List<String> scroller(List<String> lines, int linesToShow, long start) {
        if (lines.size() <= linesToShow) {
            return new ArrayList<>(lines);
        }

        long elapsed = Math.max(0L, System.currentTimeMillis() - start);
        int first = (int) (elapsed / LINE_CHANGE_MILLIS % lines.size());

        List<String> window = new ArrayList<>(linesToShow);
        for (int i = 0; i < linesToShow; i++) {
            window.add(lines.get((first + i) % lines.size()));
        }
        return window;
    }

}
