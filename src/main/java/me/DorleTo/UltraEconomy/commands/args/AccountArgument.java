/*
 * Command argument that turns typed text into an Account by name through the plugin's account
 * registry. Unknown names give an empty value marked INVALID, and tab completion offers the names
 * of every account that is not a fake account.
 */
package me.DorleTo.UltraEconomy.commands.args;

import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.Argument;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.EmptyReason;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.objects.Account;

public class AccountArgument extends Argument<Account> {

    private final UltraEconomy plugin;

    private static final Phrase
            USAGE = Phrase.create("argument.account", "<Account>");

    public AccountArgument(UltraEconomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public ArgumentValue<Account> get(String input) {
        // Fake accounts are not filtered here, only from the completion list, so a matching fake
        // account name still resolves.
        return plugin.getAccounts().name(input)
                .map(account -> ArgumentValue.of(input, account))
                .orElseGet(() -> ArgumentValue.empty(input, EmptyReason.INVALID));
    }

    @Override
    public String getUsage() {
        return USAGE.get();
    }

    @Override
    public List<String> getTabCompletions() {
        return plugin.getAccounts().stream()
                .filter(account -> !account.isFakeAccount())
                .map(Account::getName)
                .collect(Collectors.toList());
    }
}
