package me.DorleTo.UltraEconomy.base.command;

import java.util.List;

/**
 * One position of a command tree. Lenient arguments (the default) are descended into even when
 * the token does not resolve, so the action can report the raw text. Strict ones match only
 * valid tokens.
 */
public abstract class Argument<T> {

    public abstract ArgumentValue<T> get(String input);

    public abstract String getUsage();

    /** The full list; the command filters it by the typed prefix. */
    public abstract List<String> getTabCompletions();

    public boolean isStrict() {
        return false;
    }
}
