/*
 * Builds the player "bank" command tree and carries out its money moves. define shapes the tree
 * for the given sender: an "open <account>" branch appears only for senders with the others-bank
 * permission, and a "balance" branch with withdraw, deposit and pay appears only if the sender has
 * at least one bank account. The bare command opens a bank GUI. The balance branch takes a bank
 * account argument only when the sender has more than one bank account; otherwise it uses the
 * first one found. The withdraw, deposit and pay helpers read the currency and amount from their
 * nodes, check the balances, move money between bank and hand balances, and send the result
 * messages.
 */
package me.DorleTo.UltraEconomy.commands;

import java.util.Objects;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.Arguments;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.command.requirements.PlayerRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.commands.args.AccountArgument;
import me.DorleTo.UltraEconomy.commands.args.BankAccountArgument;
import me.DorleTo.UltraEconomy.commands.args.CurrencyArgument;
import me.DorleTo.UltraEconomy.commands.args.ValueArgument;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.features.bankFeature.gui.BankListView;
import me.DorleTo.UltraEconomy.features.bankFeature.gui.BankView;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Passes the name "bank" and the own-bank permission to the base Command.
 */
public class BankCommand extends Command {
    /**
     * Source of the account stores, the bank registry and the message prefix used in every reply.
     */
    private final UltraEconomy plugin;
    /**
     * Each Phrase has a translation key, default text and colours; the %...% placeholders are
     * filled with String.replace before the text is sent after plugin.getPrefix().
     */
    private static final Phrase OWN_NOT_FOUND = Phrase.create("command.bank.own.notFound", "Could not find your bank account", Colors.GRAY);
    private static final Phrase OTHERS_NOT_FOUND = Phrase.create("command.bank.others.notFound", "Could not find **%account%'s** bank account", Colors.GRAY, Colors.GOLD);
    private static final Phrase ACCOUNT_NOT_FOUND = Phrase.create("command.bank.account.notFound", "Could not find account of **%account%**", Colors.GRAY, Colors.GOLD);
    private static final Phrase BANK_FEATURE_DISABLED = Phrase.create("command.bank.disabled", "This feature is currently disabled on this server", Colors.GRAY);
    private static final Phrase BANK_FEATURE_CURRENCY = Phrase.create("command.bank.currency", "Missing main currency", Colors.GRAY);
    private static final Phrase BANK_BALANCE_WITHDRAW_SUCCESS = Phrase.create("command.bank.balance.withdraw.success", "Successfully withdrew %balance% **from %bankAccount%**", Colors.GRAY, Colors.GRAY);
    private static final Phrase BANK_BALANCE_DEPOSIT_SUCCESS = Phrase.create("command.bank.balance.deposit.success", "Successfully deposited %amount% **to %bankAccount%**", Colors.GRAY, Colors.GRAY);
    /**
     * Its %amount% is filled with the bank balance limit, not with the amount the player tried to
     * deposit.
     */
    private static final Phrase BANK_BALANCE_UPGRADE_BANK_ACCOUNT = Phrase.create("command.bank.balance.upgradeRequired", "Upgrade your bank account to deposit more than **%amount%** **%currencyName% into your bank account!**", Colors.GRAY, Colors.LightPink, Colors.GRAY);
    private static final Phrase PAY_TOGGLE = Phrase.create("command.bank.balance.payment.failed.payToggle", "**%playerName%** does not accept any payments", Colors.GRAY, Colors.YELLOW);
    private static final Phrase TRANSACTION_SUCCESSFUL_RECEIVE = Phrase.create("command.bank.balance.payment.success.receive", "You got **%value%** from Bank Account **%sender%**", Colors.GRAY, Colors.YELLOW,Colors.YELLOW);
    private static final Phrase BANK_BALANCE_PAYMENT_NOT_ENOUGH_BALANCE = Phrase.create("command.bank.balance.payment.notEnoughBalance", "You need at least %balance% **in your bank account to execute this payment**", Colors.GRAY ,Colors.GRAY);
    private static final Phrase BANK_BALANCE_PAYMENT_SUCCESS = Phrase.create("command.bank.balance.payment.success", "Successfully transferred %balance% **to** **%account%**",  Colors.GRAY ,Colors.GRAY,Colors.AQUA);
    private static final Phrase NOT_ENOUGH_BALANCE_WITHDRAW = Phrase.create("command.bank.balance.notEnoughBalanceWithdraw", "The bank account need at least **%value%** to withdraw this amount",Colors.GRAY,Colors.AQUA);
    private static final Phrase NOT_ENOUGH_BALANCE_DEPOSIT = Phrase.create("command.bank.balance.notEnoughBalanceDeposit", "The account need at least **%value%** to deposit this amount",Colors.GRAY,Colors.AQUA);
    private static final Phrase BANK_BALANCE_NO_PERMISSION = Phrase.create("command.bank.balance.noPermission", "You don't have **access** to that command",Colors.GRAY,Colors.RED);
    /**
     * The plugin is kept so the node lambdas and helpers can reach its stores when they run.
     */
    public BankCommand(UltraEconomy plugin) {
        super(plugin, "bank", UEconPerms.OWN_BANK.getPermission());
        this.plugin = plugin;
    }

    @Override
    public void define(CommandSender sender, CommandNode<String, SpecificArgument> commandNode) {
        // Set on the root node, so every action below receives a Player as its second parameter.
        commandNode.require(new PlayerRequirement(plugin));
        if(sender.hasPermission(UEconPerms.OTHERS_BANK.getPermission())) {
            //Bank Command To able to open other people's Bank
            commandNode.newNode(new SpecificArgument("open"), openNode -> openNode.newNode(new AccountArgument(plugin), accountNode -> {
                accountNode.require(new PermissionRequirement(plugin, UEconPerms.OTHERS_BANK.getPermission()));
                accountNode.action((commandSender, player, arguments) -> {
                    // The value is invalid when the typed name does not resolve, and getRaw
                    // returns the typed text for the reply.
                    ArgumentValue<Account> value = accountNode.getValue(arguments);
                    if(!value.isValid()){
                        player.sendMessage(plugin.getPrefix() + ACCOUNT_NOT_FOUND.get().replace("%account%", value.getRaw()));
                        return;
                    }
                    // The account lookup comes first, so an unknown name reports "not found" even
                    // while the feature is disabled.
                    if(!UltraEconomy.getInstance().getBankFeatureRegistry().isEnabled()) {
                        player.sendMessage(plugin.getPrefix() + BANK_FEATURE_DISABLED.get());
                        return;
                    }
                    // The target must own a bank account through getOwnBankAccount; working in
                    // someone else's bank does not count here.
                    if(!value.get().getOwnBankAccount().isPresent()){
                        player.sendMessage(plugin.getPrefix() + OTHERS_NOT_FOUND.get().replace("%account%", value.get().getName()));
                        return;
                    }
                    if(plugin.getBankFeatureRegistry().getUsedCurrency() != null && plugin.getBankFeatureRegistry().getUsedCurrency().isPresent()) {
                        // Opens the list view for the target account, not for the sender's
                        // account.
                        new BankListView(player, plugin, value.get());
                        return;
                    }

                    player.sendMessage(plugin.getPrefix() + BANK_FEATURE_CURRENCY.get());
                });
            }));

        }
        // Here the sender's account is looked up by name, while the helpers and the root action
        // look it up by UUID.
        Optional<Account> senderAccount = plugin.getAccounts().name(sender.getName());
      // The whole "balance" branch is left out when the sender has no account or no bank account
      // returned by forPlayer.
      if(senderAccount.isPresent() && plugin.getBankAccounts().forPlayer(senderAccount.get()).findAny().isPresent()) {

          //Balance command to access the Balance Feature of Bank Account and ability to Deposit, Withdraw and Pay to another Accounts
          commandNode.newNode(new SpecificArgument("balance"), balanceNode -> {
              //If player has more than One Bank Accounts, so we need to include BankAccountArgument
              if (plugin.getBankAccounts().forPlayer(senderAccount.get()).count() > 1) {
                  // The bank account argument is resolved against the sender's account, so each
                  // sub-command below reads the chosen bank from bankAccountNode.
                  balanceNode.newNode(new BankAccountArgument(plugin, senderAccount.get()), bankAccountNode -> {

                      //Balance - BankAccount - Withdraw, Deposit, Pay
                      //This Command Withdraw the Balance from Bank Account
                      bankAccountNode.newNode(new SpecificArgument("withdraw"), withdrawNode -> withdrawNode.newNode(new CurrencyArgument(plugin, false, false), currencyNode -> currencyNode.newNode(new ValueArgument(), valueNode -> valueNode.action((commandSender, player, arguments) -> {
                          // An invalid bank account argument gets the same no-permission reply as
                          // a missing withdraw permission.
                          ArgumentValue<BankAccount> value = bankAccountNode.getValue(arguments);
                          if (value.isValid() && value.get().hasPermission(player, senderAccount.get(), EmployeePermissions.BALANCE_WITHDRAW))
                              withdraw(currencyNode, valueNode, player, arguments, value.get());
                          else
                              player.sendMessage(plugin.getPrefix() + BANK_BALANCE_NO_PERMISSION.get());
                      }))));
                      //This command Deposit the Balance of Sender to the Bank Account
                      bankAccountNode.newNode(new SpecificArgument("deposit"), withdrawNode -> withdrawNode.newNode(new CurrencyArgument(plugin, false, false), currencyNode -> currencyNode.newNode(new ValueArgument(), valueNode -> valueNode.action((commandSender, player, arguments) -> {
                          // Needs the deposit permission on the chosen bank. An invalid bank
                          // account argument again gets the no-permission reply.
                          ArgumentValue<BankAccount> value = bankAccountNode.getValue(arguments);
                          if (value.isValid() && value.get().hasPermission(player,senderAccount.get(),EmployeePermissions.BALANCE_DEPOSIT))
                              deposit(currencyNode, valueNode, player, arguments, value.get());
                          else
                              player.sendMessage(plugin.getPrefix() + BANK_BALANCE_NO_PERMISSION.get());
                      }))));

                      //This Command Pay the Balance of User from Bank Account to the Specific Account
                      bankAccountNode.newNode(new SpecificArgument("pay"), payNode -> payNode.newNode(new AccountArgument(plugin), targetAccountNode -> targetAccountNode.newNode(new CurrencyArgument(plugin, false, false), currencyNode -> currencyNode.newNode(new ValueArgument(), valueNode -> valueNode.action((commandSender, player, arguments) -> {
                          // The bank account and the target account are both read from their own
                          // nodes in the same argument list.
                          ArgumentValue<BankAccount> value = bankAccountNode.getValue(arguments);
                          ArgumentValue<Account> targetValue = targetAccountNode.getValue(arguments);
                          // If either argument is invalid, the reply is the no-permission message
                          // rather than a not-found message.
                          if (value.isValid() && targetValue.isValid() && value.get().hasPermission(player,senderAccount.get(),EmployeePermissions.BALANCE_PAY))
                              pay(currencyNode, valueNode, player, arguments, value.get(), targetValue.get());
                          else
                              player.sendMessage(plugin.getPrefix() + BANK_BALANCE_NO_PERMISSION.get());
                      })))));
                  });
              }else{
                  //If player has one Bank Account, Bank Account Argument will be ignored and executed right away

                  //Balance Withdraw
                  //This command Withdraw the Balance of Player from First bank Account that Bank Foreach Player
                  balanceNode.newNode(new SpecificArgument("withdraw"), withdrawNode -> withdrawNode.newNode(new CurrencyArgument(plugin, false, false), currencyNode -> currencyNode.newNode(new ValueArgument(), valueNode -> valueNode.action((commandSender, player, arguments) -> {
                      // Looks up the bank again when the command runs and takes the first one
                      // forPlayer returns; if none is found, no message is sent.
                      Optional<BankAccount> bankAccountOptional = plugin.getBankAccounts().forPlayer(senderAccount.get()).findFirst();
                      if(bankAccountOptional.isPresent() ) {
                          if( bankAccountOptional.get().hasPermission(player,senderAccount.get(),EmployeePermissions.BALANCE_WITHDRAW))
                            withdraw(currencyNode, valueNode, player, arguments, bankAccountOptional.get());
                          else
                              player.sendMessage(plugin.getPrefix() + BANK_BALANCE_NO_PERMISSION.get());

                      }

                  }))));

                  //Balance Deposit
                  //This Command Deposit the Balance of user to first bank account that the player forEach Accounts
                  balanceNode.newNode(new SpecificArgument("deposit"), withdrawNode -> withdrawNode.newNode(new CurrencyArgument(plugin, false, false), currencyNode -> currencyNode.newNode(new ValueArgument(), valueNode -> valueNode.action((commandSender, player, arguments) -> {
                      // Like withdraw, this resolves the first bank at run time and replies only
                      // when a bank is found.
                      Optional<BankAccount> bankAccountOptional = plugin.getBankAccounts().forPlayer(senderAccount.get()).findFirst();
                      if(bankAccountOptional.isPresent() ) {
                          if( bankAccountOptional.get().hasPermission(player,senderAccount.get(),EmployeePermissions.BALANCE_DEPOSIT))
                              deposit(currencyNode, valueNode, player, arguments, bankAccountOptional.get());
                          else
                              player.sendMessage(plugin.getPrefix() + BANK_BALANCE_NO_PERMISSION.get());
                      }
                  }))));

                  //Balance pay
                  //This Command Pay the Balance of user to the Specific Account from the first bank account of player
                  balanceNode.newNode(new SpecificArgument("pay"), payNode -> payNode.newNode(new AccountArgument(plugin), targetAccountNode -> targetAccountNode.newNode(new CurrencyArgument(plugin, false, false), currencyNode -> currencyNode.newNode(new ValueArgument(), valueNode -> valueNode.action((commandSender, player, arguments) -> {
                      // Uses the same first-bank lookup as the other single-bank branches.
                      Optional<BankAccount> bankAccountOptional = plugin.getBankAccounts().forPlayer(senderAccount.get()).findFirst();
                      ArgumentValue<Account> value = targetAccountNode.getValue(arguments);
                      // Without braces the else belongs to the inner if, so a missing bank or an
                      // invalid target sends nothing, and only a failed BALANCE_PAY check sends
                      // the no-permission reply.
                      if (bankAccountOptional.isPresent() && value.isValid())
                          if( bankAccountOptional.get().hasPermission(player,senderAccount.get(),EmployeePermissions.BALANCE_PAY))
                            pay(currencyNode, valueNode, player, arguments, bankAccountOptional.get(), value.get());
                          else
                              player.sendMessage(plugin.getPrefix() + BANK_BALANCE_NO_PERMISSION.get());
                  })))));

              }
          });



      }

        // Added after the sub-branches, and it applies to the bare "bank" command run by the
        // action below.
        commandNode.require(new PermissionRequirement(plugin, UEconPerms.OWN_BANK.getPermission()));
        // Runs when no sub-command is given and chooses between the single-bank view and the list
        // view.
        commandNode.action((commandSender, player, arguments) -> {
                // Looked up by the player's UUID, so the not-found reply uses the player's own
                // name.
                Optional<Account> account = plugin.getAccounts().uuid(player.getUniqueId());

        if(!account.isPresent()){
            player.sendMessage(plugin.getPrefix() + ACCOUNT_NOT_FOUND.get().replace("%account%", player.getName()));
            return;
        }

        if(!UltraEconomy.getInstance().getBankFeatureRegistry().isEnabled()) {
            player.sendMessage(plugin.getPrefix() + BANK_FEATURE_DISABLED.get());
            return;
        }

        if(plugin.getBankFeatureRegistry().getUsedCurrency() != null && plugin.getBankFeatureRegistry().getUsedCurrency().isPresent()){
            //Checks if has Bank Account && If has Bank Account Checks if it has a Employee Bank Account
            boolean hasEmployeeBankAccount;
            // The bank account that this account owns, if there is one.
            Optional<BankAccount> bankOwner = plugin.getBankAccounts().owner(account.get());

            // True when some bank owned by another account has an employee entry whose key
            // resolves to an account with this player's UUID. Entries whose key resolves to
            // nothing are skipped.
            hasEmployeeBankAccount = plugin.getBankAccounts().stream()
                    .filter(bankAccount -> !Objects.equals(bankAccount.getOwner(), account.get()))
                    .anyMatch(bankAccount -> bankAccount.getEmployees().entrySet().stream()
                            .anyMatch(employees -> employees.getKey().get().isPresent()
                                    && Objects.equals(employees.getKey().get().get().getUuid(), account.get().getUuid())
                                    && bankAccount.getOwner() != account.get()));


            if(bankOwner.isPresent() && !hasEmployeeBankAccount) {
                // The anonymous BankView subclass overrides onBack, so leaving the bank view opens
                // the list of all this player's banks.
                new BankView(player, plugin, plugin.getBankAccounts().owner(account.get()).get()){
                    @Override
                    public void onBack() {
                        // BankCommand.this names the command's own plugin field from inside the
                        // anonymous class.
                        new BankListView(player, BankCommand.this.plugin, account.get());
                    }
                };
                return;
            }

            new BankListView(player, plugin, account.get());
            return;
        }
        player.sendMessage(plugin.getPrefix() + BANK_FEATURE_CURRENCY.get());
    });

    }

    /**
     * Moves money from the bank's stored balance to the sender's hand balance. The sender account,
     * currency and amount must all be valid, or nothing is sent.
     */
    private void withdraw(CommandNode<Currency, CurrencyArgument> currencyNode, CommandNode<Double, ValueArgument> valueNode, Player player, Arguments arguments, BankAccount account) {
        Optional<Account> senderAccount = plugin.getAccounts().uuid(player.getUniqueId());
        ArgumentValue<Currency> currencyValue = currencyNode.getValue(arguments);
        ArgumentValue<Double> amountValue = valueNode.getValue(arguments);
        if (senderAccount.isPresent() && currencyValue.isValid() && amountValue.isValid()) {
            try {
                if (!amountValue.getRaw().contains("-") && !amountValue.getRaw().contains(".")) {
                    // The bank must hold at least the amount: 100 in the bank allows 100 but not
                    // 101.
                    if (account.getBalance(currencyValue.get()) >= amountValue.get()) {
                        // The bank is debited before the hand is credited, and both use the stored
                        // form of the currency.
                        account.getBalance(currencyValue.get().toStored()).removeBank(amountValue.get());
                        // addBankTransaction below adds one to the transaction counter.
                        senderAccount.get().getBalance(currencyValue.get().toStored()).addHand(amountValue.get());
                        // The success message is sent before the movement is written to the bank's
                        // transaction record.
                        player.sendMessage(plugin.getPrefix() + BANK_BALANCE_WITHDRAW_SUCCESS.get().replace("%balance%", currencyValue.get().getFormat().format(amountValue.get())).replace("%bankAccount%", account.getName()));
                        account.addBankTransaction(BankAccountMovementType.WITHDREW_BALANCE, player, currencyValue.get(), amountValue.get());
                    } else {
                        // The reply shows the requested amount, formatted with the currency
                        // format.
                        player.sendMessage(plugin.getPrefix() + NOT_ENOUGH_BALANCE_WITHDRAW.get().replace("%value%", currencyValue.get().getFormat().format(amountValue.get())));
                    }

                } else {
                    player.sendMessage(plugin.getPrefix() + "§7Not a valid number");

                }

            } catch (NumberFormatException | NullPointerException e) {
                // Any NumberFormatException or NullPointerException in the steps above ends in the
                // same reply as rejected input.
                player.sendMessage(plugin.getPrefix() + "§7Not a valid number");
            }
        }
    }

    /**
     * Moves money from the sender's hand to the bank, first enforcing the bank balance limit. Like
     * withdraw, it uses the same raw-text check and the same exception handling.
     */
    private void deposit(CommandNode<Currency, CurrencyArgument> currencyNode, CommandNode<Double, ValueArgument> valueNode, Player player, Arguments arguments, BankAccount account) {
        Optional<Account> senderAccount = plugin.getAccounts().uuid(player.getUniqueId());
        ArgumentValue<Currency> currencyValue = currencyNode.getValue(arguments);
        ArgumentValue<Double> amountValue = valueNode.getValue(arguments);
        if (senderAccount.isPresent() && currencyValue.isValid() && amountValue.isValid()) {
            try {
                if (!amountValue.getRaw().contains("-") && !amountValue.getRaw().contains(".")) {
                    // The limit comes from the bank's upgrade if there is one, otherwise from the
                    // registry default. With a limit of 1000 and 900 in the bank, depositing 200
                    // gives 1100 and is refused, while 100 gives 1000 and is allowed because the
                    // test is strictly greater than.
                    if ((amountValue.get() + account.getBalance(currencyValue.get().toStored()).getOnBank()) > (account.getUpgrade().isPresent() ? account.getUpgrade().get().getBankBalanceLimit() : plugin.getBankFeatureRegistry().getDefaultBankBalanceLimit())) {
                        // The limit is written with String.valueOf, not with the currency format,
                        // followed by the currency name.
                        player.sendMessage(plugin.getPrefix() + BANK_BALANCE_UPGRADE_BANK_ACCOUNT.get().replace("%amount%", String.valueOf(account.getUpgrade().isPresent() ? account.getUpgrade().get().getBankBalanceLimit() : plugin.getBankFeatureRegistry().getDefaultBankBalanceLimit())).replace("%currencyName%", currencyValue.get().getName()));
                        return;
                    }

                    // The limit check comes first, so a deposit over the limit is refused even
                    // when the hand could cover it.
                    if (senderAccount.get().getBalance(currencyValue.get()).getOnHand() >= amountValue.get()) {
                        // Sets the bank balance to its current stored on-bank value plus the
                        // amount. The sender's hand is reduced on the next line.
                        account.setBalance(currencyValue.get(), account.getBalance(currencyValue.get().toStored()).getOnBank() + amountValue.get());
                        senderAccount.get().getBalance(currencyValue.get().toStored()).removeHand(amountValue.get());
                        player.sendMessage(plugin.getPrefix() + BANK_BALANCE_DEPOSIT_SUCCESS.get().replace("%amount%", currencyValue.get().getFormat().format(amountValue.get())).replace("%bankAccount%", account.getName()));
                        // Only successful deposits are recorded, after the message is sent.
                        account.addBankTransaction(BankAccountMovementType.DEPOSITED_BALANCE, player, currencyValue.get(), amountValue.get());
                    } else {
                        player.sendMessage(plugin.getPrefix() + NOT_ENOUGH_BALANCE_DEPOSIT.get().replace("%value%", currencyValue.get().getFormat().format(amountValue.get())));
                    }

                } else {
                    player.sendMessage(plugin.getPrefix() + "§7Not a valid number");
                }


            } catch (NumberFormatException | NullPointerException e) {
                player.sendMessage(plugin.getPrefix() + "§7Not a valid number");
            }
        }
    }

    /**
     * Pays from the bank's balance into the recipient's hand balance. Unlike withdraw and deposit
     * there is no raw-text check, so decimal amounts are accepted.
     */
    private void pay(CommandNode<Currency, CurrencyArgument> currencyNode, CommandNode<Double, ValueArgument> valueNode, Player player, Arguments arguments, BankAccount account, Account recipient) {
        Optional<Account> senderAccount = plugin.getAccounts().uuid(player.getUniqueId());
        ArgumentValue<Currency> currencyValue = currencyNode.getValue(arguments);
        ArgumentValue<Double> amountValue = valueNode.getValue(arguments);
        BankFeatureRegistry bankFeatureRegistry = plugin.getBankFeatureRegistry();
        if (senderAccount.isPresent() && currencyValue.isValid() && amountValue.isValid()) {
            // The negated >= also rejects NaN, since every comparison with NaN is false. Zero
            // passes.
            if (amountValue.get() == null || !(amountValue.get() >= 0)) {
                player.sendMessage(plugin.getPrefix() + "§7Not a valid number");
                return;
            }
            // Recipients with pay toggle on are refused before any balance is read.
            if(recipient.isPayToggle()){
                player.sendMessage(plugin.getPrefix() + PAY_TOGGLE.get().replace("%playerName%", recipient.getName()));
                return;
            }

            // What is left in the bank after paying must be at least minus the overdraft limit
            // when overdraft is enabled, otherwise at least 0. Example with overdraft disabled: 50 in
            // the bank allows a payment of 50 but not 60.
            if ((account.getBalance(currencyValue.get().toStored()).getOnBank() - amountValue.get()) >= (bankFeatureRegistry.isOverdraftEnabled() ? -bankFeatureRegistry.getOverdraftLimit() : 0.0)) {
                // The bank is debited and the recipient's hand credited, both with the stored
                // currency.
                account.getBalance(currencyValue.get().toStored()).removeBank(amountValue.get());
                recipient.getBalance(currencyValue.get().toStored()).addHand(amountValue.get());
                // The sender's success message depends on the sender's own notification setting.
                if(senderAccount.get().getNotifications().isPaymentSentMessage())
                    player.sendMessage(plugin.getPrefix() + BANK_BALANCE_PAYMENT_SUCCESS.get().replace("%balance%", currencyValue.get().getFormat().format(amountValue.get())).replace("%account%", recipient.getName()));
                // Only when the recipient wants receive messages: an online recipient gets a
                // message, and an offline one has the payment passed to addBalanceWhileOffline.
                if(recipient.getNotifications().isPaymentReceiveMessage()) {
                    // Bukkit.getPlayer returns null for a player who is not online.
                    if(Bukkit.getPlayer(recipient.getUuid()) != null)
                        Bukkit.getPlayer(recipient.getUuid()).sendMessage(plugin.getPrefix() + TRANSACTION_SUCCESSFUL_RECEIVE.get().replace("%value%", currencyValue.get().getFormat().format(amountValue.get())).replace("%sender%" , account.getName()));
                    else
                        recipient.addBalanceWhileOffline(currencyValue.get(), amountValue.get());
                }

                // Recorded only when the balance check passed, whatever the notification settings
                // were.
                account.addBankTransaction(BankAccountMovementType.PAID_BALANCE, player, currencyValue.get(), amountValue.get());
            }else {
                // The reply shows the requested amount, not the bank's current balance.
                player.sendMessage(plugin.getPrefix() + BANK_BALANCE_PAYMENT_NOT_ENOUGH_BALANCE.get().replace("%balance%", currencyValue.get().getFormat().format(amountValue.get())));
            }
        }
    }


    /**
     * Always reports the command as registered.
     */
    @Override
    public boolean isRegistered() {
        return true;
    }
}
