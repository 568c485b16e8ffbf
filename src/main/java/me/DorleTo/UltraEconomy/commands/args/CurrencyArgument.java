/*
 * Command argument that finds a currency by name and can narrow the accepted set to payable or
 * withdrawable currencies. Parsing passes the lookup through isAccepted, and tab completion
 * applies matching restrictions as stream filters, returning each currency's command-usage name.
 */
package me.DorleTo.UltraEconomy.commands.args;

import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.Argument;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.EmptyReason;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.objects.Currency;

public class CurrencyArgument extends Argument<Currency> {

    private final UltraEconomy plugin;

    /**
     * When both flags are true, onlyPayable decides and onlyWithdrawable is never checked.
     */
    private final boolean onlyPayable;
    private final boolean onlyWithdrawable;

    private static final Phrase
            USAGE = Phrase.create("argument.currency", "<Currency>");

    public CurrencyArgument(UltraEconomy plugin, boolean onlyPayable, boolean onlyWithdrawable) {
        this.plugin = plugin;
        this.onlyPayable = onlyPayable;
        this.onlyWithdrawable = onlyWithdrawable;
    }

    @Override
    public ArgumentValue<Currency> get(String input) {
        return plugin.getCurrencies().name(input)
                .filter(this::isAccepted)
                .map(currency -> ArgumentValue.of(input, currency))
                .orElseGet(() -> ArgumentValue.empty(input, EmptyReason.INVALID));
    }

    /**
     * Order matters: onlyPayable is tested first, then onlyWithdrawable. For example (false,
     * true), as used by withdraw, accepts a currency only if it is withdrawable and enabled. With
     * both false every found currency passes, disabled ones included.
     */
    private boolean isAccepted(Currency currency) {
        if(onlyPayable)
            return currency.getIsPayable() && currency.isEnabled();

        if(onlyWithdrawable)
            return currency.getIsWithdrawable() && currency.isEnabled();

        return true;
    }

    @Override
    public String getUsage() {
        return USAGE.get();
    }

    @Override
    public List<String> getTabCompletions() {   	
    	// Follows the same flag order as isAccepted; the last case keeps only enabled currencies,
    	// while isAccepted's matching case accepts any found currency.
    	if(onlyPayable)
    		return plugin.getCurrencies().stream().filter(Currency::getIsPayable).filter(Currency::isEnabled).map(Currency::getNameCommandUsage).collect(Collectors.toList());
    	
    	if(onlyWithdrawable)
    		return plugin.getCurrencies().stream().filter(Currency::getIsWithdrawable).filter(Currency::isEnabled).map(Currency::getNameCommandUsage).collect(Collectors.toList());
    	
    	return plugin.getCurrencies().stream().filter(Currency::isEnabled).map(Currency::getNameCommandUsage).collect(Collectors.toList());
    }
}
