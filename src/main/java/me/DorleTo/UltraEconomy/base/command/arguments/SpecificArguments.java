/*
 * Accepts any word from a fixed set. Usage joins the options with |, so add and remove show as
 * add|remove, and tab completion offers all of them.
 */
package me.DorleTo.UltraEconomy.base.command.arguments;

import java.util.Arrays;
import java.util.List;

import me.DorleTo.UltraEconomy.base.command.Argument;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.EmptyReason;

/**
 * One of several fixed words, matched ignoring case; the value is the option as declared.
 * Strict like SpecificArgument.
 */
public class SpecificArguments extends Argument<String> {

    private final String[] options;

    public SpecificArguments(String... options) {
        this.options = options;
    }

    @Override
    public ArgumentValue<String> get(String input) {
        // Options are checked in declared order, so when two options differ only in case, the
        // first declared one is the value.
        for (String option : options)
            if (option.equalsIgnoreCase(input))
                return ArgumentValue.of(input, option);
        return ArgumentValue.empty(input, EmptyReason.INVALID);
    }

    @Override
    public String getUsage() {
        return String.join("|", options);
    }

    @Override
    public List<String> getTabCompletions() {
        return Arrays.asList(options);
    }

    @Override
    public boolean isStrict() {
        return true;
    }
}
