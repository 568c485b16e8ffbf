package me.DorleTo.UltraEconomy.base.gui.pageableview;

import java.util.Locale;

import me.DorleTo.UltraEconomy.base.visual.Text;

/**
 * Matches when any of the object's texts contains the query, ignoring case and colours.
 */
public abstract class BasicSearch<T> implements SearchFeature<T> {

    public abstract String[] getSearchableText(T object);

    @Override
    public boolean matches(T object, String query) {
        String needle = Text.stripColor(query).toLowerCase(Locale.ROOT);
        String[] texts = getSearchableText(object);
        if (texts == null) return false;
        for (String text : texts) {
            if (text != null && Text.stripColor(text).toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        return false;
    }
}
