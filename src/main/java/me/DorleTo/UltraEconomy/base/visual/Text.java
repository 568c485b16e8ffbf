package me.DorleTo.UltraEconomy.base.visual;

import java.util.regex.Pattern;

/**
 * Small text helpers for colour codes and capitalisation.
 */
public final class Text {

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private static final Pattern COLOR_CODE = Pattern.compile("(?i)§[0-9A-FK-ORX]");

    private Text() {
    }

    /**
     * Turns '&' colour codes (e.g. "&a") into '§' codes. Null stays null.
     */
    public static String color(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Removes '§' colour and format codes. Null stays null.
     */
    public static String stripColor(String text) {
        if (text == null) return null;
        return COLOR_CODE.matcher(text).replaceAll("");
    }

    public static String firstUpperCase(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

}
