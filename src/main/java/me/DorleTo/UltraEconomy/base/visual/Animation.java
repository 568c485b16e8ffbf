package me.DorleTo.UltraEconomy.base.visual;

/**
 * Time-based colourings for item names. The result depends only on the current time, so a view
 * that redraws shows the animation moving.
 */
public final class Animation {

    private static final long WAVE_STEP_MILLIS = 100L;
    private static final long FADE_STEP_MILLIS = 500L;
    // Steps the wave stays out of sight before it starts again.
    private static final int WAVE_PAUSE = 6;

    private Animation() {
    }

    /**
     * colors[0] is the base colour. A crest in the last colour moves along the text, flanked by the
     * colours in between (e.g. GOLD, YELLOW, WHITE: gold text with a white crest and yellow edges).
     */
    public static String wave(String text, Color... colors) {
        String plain = Text.stripColor(text);
        if (plain == null || plain.isEmpty()) return "";
        if (colors.length == 0) return plain;

        int width = colors.length - 1;
        int cycle = plain.length() + 2 * width + WAVE_PAUSE;
        int crest = (int) (System.currentTimeMillis() / WAVE_STEP_MILLIS % cycle) - width;

        StringBuilder builder = new StringBuilder();
        Color last = null;
        for (int i = 0; i < plain.length(); i++) {
            int distance = Math.abs(i - crest);
            Color color = distance < width ? colors[width - distance] : colors[0];
            if (color != last) {
                builder.append(color);
                last = color;
            }
            builder.append(plain.charAt(i));
        }
        return builder.toString();
    }

    /**
     * The whole text in one colour, switching to the next colour every half second.
     */
    public static String fading(String text, Color... colors) {
        String plain = Text.stripColor(text);
        if (plain == null || plain.isEmpty()) return "";
        if (colors.length == 0) return plain;

        int index = (int) (System.currentTimeMillis() / FADE_STEP_MILLIS % colors.length);
        return colors[index] + plain;
    }

}
