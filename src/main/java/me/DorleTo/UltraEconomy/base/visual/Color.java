package me.DorleTo.UltraEconomy.base.visual;

/**
 * A chat colour. toString() gives its legacy code (e.g. "§7"), so it can be concatenated with text.
 */
public final class Color {

    private final char code;

    Color(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }

}
