/*
 * Command argument that parses text as a double and offers no tab suggestions.
 */
package me.DorleTo.UltraEconomy.commands.args;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.base.command.Argument;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.EmptyReason;
import me.DorleTo.UltraEconomy.base.translations.Phrase;

public class ValueArgument extends Argument<Double> {

    private static final Phrase
            USAGE = Phrase.create("argument.value", "<Value>");

    @Override
    public ArgumentValue<Double> get(String input) {
        try {
            // Double.parseDouble also takes forms such as "-3", "1e3" or "NaN"; range and sign
            // checks are left to the command using this argument.
            return ArgumentValue.of(input, Double.parseDouble(input));

        } catch (NumberFormatException e) {
            // Text like "abc" throws here and becomes an empty value marked INVALID.
            return ArgumentValue.empty(input, EmptyReason.INVALID);
        }
    }

    @Override
    public String getUsage() {
        return USAGE.get();
    }

    @Override
    public List<String> getTabCompletions() {
        // A new empty list on each call, so no amounts are ever suggested.
        return new ArrayList<>();
    }
}
