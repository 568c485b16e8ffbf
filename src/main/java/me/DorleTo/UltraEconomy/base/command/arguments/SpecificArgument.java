/*
 * Matches one literal word. It is used as the root of each command and for fixed sub-words, and
 * its usage and single completion are the literal.
 */
package me.DorleTo.UltraEconomy.base.command.arguments;

import java.util.Collections;
import java.util.List;

import me.DorleTo.UltraEconomy.base.command.Argument;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.EmptyReason;

/**
 * A fixed word, matched ignoring case. Strict: other tokens do not descend into it.
 */
public class SpecificArgument extends Argument<String> {

    private final String literal;

    public SpecificArgument(String literal) {
        this.literal = literal;
    }

    @Override
    public ArgumentValue<String> get(String input) {
        // The value is the literal as declared, while raw keeps the sender's casing: GIVE against
        // give yields raw GIVE and value give.
        if (literal.equalsIgnoreCase(input))
            return ArgumentValue.of(input, literal);
        return ArgumentValue.empty(input, EmptyReason.INVALID);
    }

    @Override
    public String getUsage() {
        return literal;
    }

    @Override
    public List<String> getTabCompletions() {
        return Collections.singletonList(literal);
    }

    @Override
    public boolean isStrict() {
        return true;
    }
}
