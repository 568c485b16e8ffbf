package me.DorleTo.UltraEconomy.bank;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.objects.BankAccount;

/**
 * Shared setup of the bank and /bank tests: the feature on with Gems, flat fees, and banks made through /bank.
 */
public abstract class BankTestBase extends ServerTest {

    protected BankFeatureRegistry reg() {
        return plugin().getBankFeatureRegistry();
    }

    /** Feature on with Gems; start balance 100, creation cost 100, deposit/withdraw/payment fee 5/2/1. */
    protected void bankOn() throws Exception {
        bankFeature();
        server.sync(() -> {
            reg().setDepositFee("5");
            reg().setWithdrawFee("2");
            reg().setTransactionFee("1");
            return null;
        });
    }

    /** Joins the player with the own-bank permission, gives 500 Gems and creates a bank. */
    protected String openBank(String player, String name) {
        return run("join " + player, "perm " + player + " ultraeconomy.bank.own",
                "console /addbalance " + player + " 500", player + " /bank", player + " click 11", player + " chat " + name);
    }

    protected BankAccount bank(String owner) {
        return plugin().getBankAccounts().owner(account(owner)).orElseThrow();
    }

    protected double inBank(String owner) {
        return bank(owner).getBalance(currency("Gems"));
    }
}
