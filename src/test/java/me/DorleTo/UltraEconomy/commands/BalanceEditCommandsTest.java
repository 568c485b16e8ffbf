/*
 * Checks the balance-editing commands (/setbalance, /addbalance, /removebalance) and /pay. It also
 * checks the API as seen from a second plug-in. Each test feeds player and console lines to run,
 * which returns the collected chat output. The test then asserts on that text and on balances read
 * back through hand, account and the plug-in's transaction list. Gems is the only currency unless
 * addCoins adds Coins. With two currencies, the commands take an extra currency argument, and
 * leaving it out yields the usage text.
 */
package me.DorleTo.UltraEconomy.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.UltraEconomyAPI;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.events.account.AccountPayEvent;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** C11–C14 (/setbalance, /addbalance, /removebalance, /pay), API1 and API8. */
class BalanceEditCommandsTest extends ServerTest {

    /** A second currency "Coins", so that the tree gets its currency argument; not payable. */
    private void addCoins() throws Exception {
        // The currency is created and made non-payable inside server.sync, so the storage is
        // changed on the server's side rather than the test thread.
        server.sync(() -> {
            Currency coins = plugin().getCurrencyStorage().create(new Currency("Coins", "Shiny", XMaterial.GOLD_INGOT));
            // Being non-payable, Coins can still be set by admins, but /pay reports it as not
            // found.
            coins.setPayable(false);
            return null;
        });
    }

    @Test
    void setBalance() {
        // The console may edit balances, and Steve joins as an operator so he can try the same
        // command.
        String out = run("join Alex", "join Steve op", "console /setbalance Alex 100");
        assertTrue(out.contains("Successfully set Gems to 100.0 for Alex"), out);
        assertEquals(100, hand("Alex", "Gems"));
        // never below 0.01
        out = run("Steve /setbalance Alex -5");
        // The reply carries Steve's name in brackets because he, not the console, sent the
        // command; -5 ends at 0.01.
        assertTrue(out.contains("[Steve] UltraEconomy » Successfully set Gems to 0.01 for Alex"), out);
        assertEquals(0.01, hand("Alex", "Gems"));
    }

    @Test
    void addBalance() {
        run("join Alex", "console /setbalance Alex 10");
        // 10 + 5.5 = 15.5, and the reply echoes the amount with one decimal.
        String out = run("console /addbalance Alex 5.5");
        assertTrue(out.contains("Successfully added 5.5 of Gems to Alex"), out);
        assertEquals(15.5, hand("Alex", "Gems"));
    }

    @Test
    void removeBalanceOnlyWhatIsThere() {
        run("join Alex", "console /setbalance Alex 10");
        String out = run("console /removebalance Alex 4");
        assertTrue(out.contains("Successfully removed 4.0 of Gems from Alex"), out);
        assertEquals(6, hand("Alex", "Gems"));
        // Removing 7 from 6 is refused outright rather than emptying the balance, so it stays 6.
        out = run("console /removebalance Alex 7");
        assertTrue(out.contains("Alex only has 6.0 of Gems"), out);
        assertEquals(6, hand("Alex", "Gems"));
    }

    @Test
    void editRefusesBadArgumentsAndNonAdmins() {
        run("join Alex", "console /setbalance Alex 10");
        // Alex has no admin permission, so each of the three commands is refused once.
        String out = run("Alex /setbalance Alex 99", "Alex /addbalance Alex 99", "Alex /removebalance Alex 1");
        assertEquals(3, count(out, "You don't have permission to do that"), out);
        // An unknown account, a non-numeric value and a missing value each give their own message,
        // and the balance stays at 10.
        out = run("console /addbalance Zed 5", "console /addbalance Alex five", "console /addbalance Alex");
        assertTrue(out.contains("Could not find the account Zed"), out);
        assertTrue(out.contains("Could not identify five as a number"), out);
        assertTrue(out.contains("Usage: /addbalance <Account> <Value>"), out);
        assertEquals(10, hand("Alex", "Gems"));
    }

    @Test
    void editWithCurrencyArgumentWhenSeveralCurrenciesExist() throws Exception {
        addCoins();
        // With Coins present, Coins 7 and Gems 3 land in their own currencies. The unknown Foo is
        // refused, and omitting the currency prints the usage line.
        String out = run("join Alex", "console /setbalance Alex Coins 7", "console /addbalance Alex Gems 3",
                "console /setbalance Alex Foo 1", "console /setbalance Alex 5");
        assertEquals(7, hand("Alex", "Coins"));
        assertEquals(3, hand("Alex", "Gems"));
        assertTrue(out.contains("Could not find the currency Foo"), out);
        assertTrue(out.contains("Usage: /setBalance <Account> <Currency> <Value>"), out);
    }

    @Test
    void payMovesHandToHand() {
        // Bob starts at 0.01, the lowest balance /setbalance leaves, so the later 20.01 shows the
        // payment was added on top.
        run("join Alex", "join Bob", "console /setbalance Alex 50", "console /setbalance Bob 0.01");
        String out = run("Alex /pay Bob 20");
        assertTrue(out.contains("You don't have permission to do that"), out);
        out = run("perm Alex ultraeconomy.pay", "Alex /pay Bob 20");
        assertTrue(out.contains("[Alex] UltraEconomy » You have successfully sent 20.00 Gems to Bob"), out);
        assertTrue(out.contains("[Bob] UltraEconomy » You got 20.00 Gems from Alex"), out);
        assertEquals(30, hand("Alex", "Gems"));
        assertEquals(20.01, hand("Bob", "Gems"), 1e-9);
        // Only the second, permitted payment is recorded; the refused first attempt adds no
        // transaction.
        assertEquals(1, plugin().getTransactions().size());

        // an offline payee gets the money and a record for the next join
        out = run("quit Bob", "Alex /pay Bob 5");
        // While Bob is offline the money still reaches his hand (20.01 + 5 = 25.01). The 5 is also
        // stored under the currency's stored key for his next join.
        assertTrue(out.contains("You have successfully sent 5.00 Gems to Bob"), out);
        assertEquals(25.01, hand("Bob", "Gems"), 1e-9);
        assertEquals(5, account("Bob").getReceivedBalanceWhileOffline().get(currency("Gems").toStored()));
    }

    @Test
    void payRefusals() throws Exception {
        run("join Alex", "join Bob", "perm Alex ultraeconomy.pay", "console /setbalance Alex 10");
        // Both 0 and -3 hit the "or less" message, hence the count of 2. Paying 11 out of 10 gives
        // the generic transaction failure.
        String out = run("Alex /pay Bob 0", "Alex /pay Bob -3", "Alex /pay Alex 1", "Alex /pay Bob 11",
                "Alex /pay Zed 1", "Alex /pay Bob lots", "console /pay Bob 1");
        assertTrue(out.contains("You cannot pay 0.00 Gems or less"), out);
        assertEquals(2, count(out, "or less"), out);
        assertTrue(out.contains("You cannot send money to yourself!"), out);
        assertTrue(out.contains("Unfortunately there was an issue making that transaction"), out);
        assertTrue(out.contains("Could not find the account Zed"), out);
        assertTrue(out.contains("Could not identify lots as a number"), out);
        assertTrue(out.contains("[console] UltraEconomy » This command cannot be run through the console"), out);

        // Blocking decimals refuses 1.5, and turning off payable then refuses even a whole amount.
        server.sync(() -> { currency("Gems").setDecimalBlocked(true); return null; });
        out = run("Alex /pay Bob 1.5");
        assertTrue(out.contains("This currency does not allow decimals"), out);
        server.sync(() -> { currency("Gems").setPayable(false); return null; });
        out = run("Alex /pay Bob 1");
        assertTrue(out.contains("This currency can't be used making transactions"), out);
        // None of the refused payments moved money or left a transaction behind.
        assertEquals(10, hand("Alex", "Gems"));
        assertEquals(0, hand("Bob", "Gems"));
        assertTrue(plugin().getTransactions().isEmpty());
    }

    @Test
    void payWithCurrencyArgumentAcceptsOnlyPayableCurrencies() throws Exception {
        addCoins();
        run("join Alex", "join Bob", "perm Alex ultraeconomy.pay", "console /setbalance Alex Gems 10",
                "console /setbalance Alex Coins 10");
        // Gems pays, but Coins is not payable and is reported as not found. Omitting the currency,
        // now that two exist, prints the usage line.
        String out = run("Alex /pay Bob Gems 4", "Alex /pay Bob Coins 4", "Alex /pay Bob 4");
        assertTrue(out.contains("You have successfully sent 4.00 Gems to Bob"), out);
        assertTrue(out.contains("Could not find the currency Coins"), out);
        assertTrue(out.contains("Usage: /pay <Account> <Currency> <Value>"), out);
        assertEquals(6, hand("Alex", "Gems"));
        assertEquals(4, hand("Bob", "Gems"));
        assertEquals(10, hand("Alex", "Coins"));
    }

    /** API1 and API8: another plug-in reads a balance through getAPI() and hears AccountPayEvent. */
    @Test
    void otherPluginReadsBalancesAndHearsPayments() throws Exception {
        run("plugin Shop", "join Alex", "join Bob", "perm Alex ultraeconomy.pay", "console /setbalance Alex 40");
        List<AccountPayEvent> heard = new ArrayList<>();
        // server.sync returns the lambda's value, so the balance read on the server side comes
        // back as seen. The listener is registered under the Shop plug-in.
        double seen = server.sync(() -> {
            server.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void onPay(AccountPayEvent event) {
                    heard.add(event);
                }
            }, server.getPluginManager().getPlugin("Shop"));
            UltraEconomyAPI api = UltraEconomy.getAPI();
            // The lower-case "gems" still finds the Gems currency.
            return api.getAccounts().name("Alex").get().getBalance(api.getCurrencies().name("gems").get()).getOnHand();
        });
        assertEquals(40, seen);

        run("Alex /pay Bob 15");
        // One /pay fires exactly one AccountPayEvent, carrying payer, payee, currency and the
        // amount 15.
        assertEquals(1, heard.size());
        AccountPayEvent event = heard.get(0);
        assertEquals("Alex", event.getAccount().getName());
        assertEquals("Bob", event.getRecipient().getName());
        assertEquals("Gems", event.getCurrency().getName());
        assertEquals(15, event.getAmount());
    }
}
