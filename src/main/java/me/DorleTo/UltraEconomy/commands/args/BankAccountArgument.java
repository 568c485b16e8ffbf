/*
 * Command argument that turns text into a BankAccount by name, with tab completion limited to the
 * bank accounts returned for one Account given at construction.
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
import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountArgument extends Argument<BankAccount> {

    private final UltraEconomy plugin;

    /**
     * Read only by getTabCompletions; parsing does not use it.
     */
    private final Account account;

    private static final Phrase USAGE =
            Phrase.create("argument.bankAccount", "<BankAccount>");

    public BankAccountArgument(UltraEconomy plugin, Account account) {
        this.plugin = plugin;
        this.account = account;
    }

    @Override
    public ArgumentValue<BankAccount> get(String input) {
        // Searches bank accounts by name across the registry, not only those of the stored
        // account; the lambda parameter named account is the BankAccount found and shadows the
        // field.
        return plugin.getBankAccounts().name(input)
                .map(account -> ArgumentValue.of(input, account))
                .orElseGet(() -> ArgumentValue.empty(input, EmptyReason.INVALID));
    }

    @Override
    public String getUsage() {
        return USAGE.get();
    }

    @Override
    public List<String> getTabCompletions() {
        // forPlayer yields a stream here, which is mapped straight to bank account names.
        return plugin.getBankAccounts().forPlayer(account)
                .map(BankAccount::getName)
                .collect(Collectors.toList());
    }
}
