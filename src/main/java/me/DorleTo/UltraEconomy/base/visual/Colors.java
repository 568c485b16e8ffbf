/*
 * Holds the shared Color constants that views pass to Phrase.create and to Animation.
 * Animation.wave compares colours by reference, so two constants with the same code, such as AQUA
 * and Cyan, count as different colours there even though they print identical codes.
 */
package me.DorleTo.UltraEconomy.base.visual;

/**
 * The colours the plug-in uses. The mixed-case ones are named shades, shown with the nearest
 * legacy code.
 */
public final class Colors {

    public static final Color AQUA = new Color('b');
    public static final Color GOLD = new Color('6');
    public static final Color GRAY = new Color('7');
    public static final Color GREEN = new Color('a');
    public static final Color RED = new Color('c');
    public static final Color WHITE = new Color('f');
    public static final Color YELLOW = new Color('e');
    public static final Color DARK_GRAY = new Color('8');

    /**
     * Several named shades share a legacy code with another constant: Cyan with AQUA, Gray with
     * GRAY, Green with GREEN, Orange with GOLD, Red with RED, and DeepPink with LightPink.
     */
    public static final Color Cyan = new Color('b');
    public static final Color DarkCyan = new Color('3');
    public static final Color DeepPink = new Color('d');
    public static final Color Gray = new Color('7');
    public static final Color Green = new Color('a');
    public static final Color LightPink = new Color('d');
    public static final Color Orange = new Color('6');
    public static final Color Red = new Color('c');

    private Colors() {
    }

}
