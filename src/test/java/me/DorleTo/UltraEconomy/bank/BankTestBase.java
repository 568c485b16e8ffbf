package me.DorleTo.UltraEconomy.bank;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.objects.BankAccount;

/**
 * Shared setup of the bank tests: the feature on with Gems, flat fees, and banks made through /bank.
 */
abstract class BankTestBase extends ServerTest {

    BankFeatureRegistry reg() {
        return plugin().getBankFeatureRegistry();
    }

    /** Feature on with Gems; start balance 100, creation cost 100, deposit/withdraw/payment fee 5/2/1. */
    void bankOn() throws Exception {
        server.sync(() -> {
            reg().setUsedCurrency(currency("Gems").toStored());
            reg().setEnabled(true);
            reg().setStartBankBalance(100);
            reg().setDepositFee("5");
            reg().setWithdrawFee("2");
            reg().setTransactionFee("1");
            return null;
        });
    }

    /** Joins the player (op or with the own-bank permission), gives 500 Gems and creates a bank. */
    String openBank(String player, boolean op, String name) {
        return run("join " + player + (op ? " op" : ""), "perm " + player + " ultraeconomy.bank.own",
                "console /addbalance " + player + " 500", player + " /bank", player + " click 11", player + " chat " + name);
    }

    BankAccount bank(String owner) {
        return plugin().getBankAccounts().owner(account(owner)).orElseThrow();
    }

    double inBank(String owner) {
        return bank(owner).getBalance(currency("Gems"));
    }
}
