package me.DorleTo.UltraEconomy.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.Notifications;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** C1–C4 (hand), C10, C15 (hand), C17–C19, C20's registration, tab completion. */
class PlayerCommandsTest extends ServerTest {

    @Test
    void ueconOpensTheOverviewForAdminsOnly() {
        // Three outcomes from one run: the op opens the view, a player without permission is
        // refused, and the console is refused as a non-player.
        String out = run("join Steve op", "join Alex", "Steve /uecon", "Alex /uecon", "console /uecon");
        assertTrue(out.contains("[Steve] opens \"Ultra Economy v"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » You don't have permission to do that"), out);
        assertTrue(out.contains("[console] UltraEconomy » This command can only be executed by players"), out);
        assertFalse(out.contains("[Alex] opens"), out);
    }

    @Test
    void balanceOpensOwnBalances() throws Exception {
        // /balance and /bal both open the view, hence two openings for Steve.
        String out = run("join Steve op", "join Alex", "Steve /balance", "Steve /bal", "Alex /bal");
        assertEquals(2, count(out, "[Steve] opens \"Your Balances\""), out);
        assertTrue(out.contains("[Alex] UltraEconomy » You don't have permission to do that"), out);
        // The close before /bal keeps the earlier view out of the next output. With the account
        // deleted, nothing opens.
        server.sync(() -> { account("Steve").delete(); return null; });
        out = run("Steve close", "Steve /bal");
        assertTrue(out.contains("Could not find your Account"), out);
        assertFalse(out.contains("opens"), out);
    }

    @Test
    void balanceOfAnotherAccountNeedsTheOthersPermission() {
        // Alex's balance.self permission covers only his own balances, so /balance Steve gives him
        // the usage line. Zed has no account.
        String out = run("join Steve op", "join Alex", "perm Alex ultraeconomy.balance.self",
                "Steve /balance Alex", "Steve /balance Zed", "Alex /balance Steve");
        assertTrue(out.contains("[Steve] opens \"Alexs Balances\""), out);
        assertTrue(out.contains("[Steve] UltraEconomy » Could not find your Account"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » Usage: /balance"), out);
        assertFalse(out.contains("[Alex] opens"), out);
    }

    @Test
    void balanceResetHandForEveryone() {
        run("join Steve op", "join Alex", "join Bob", "perm Bob ultraeconomy.balance.self",
                "console /setbalance Alex 50", "console /setbalance Bob 20");
        // Bob's balance.self permission does not allow a reset, and his 20 stays. The unknown
        // currency Foo is refused before anything is reset.
        String out = run("Bob /balance reset hand Gems", "Steve /balance reset hand Foo");
        assertTrue(out.contains("Foo is not a valid Currency"), out);
        assertEquals(20, hand("Bob", "Gems"));
        out = run("Steve /balance reset hand Gems");
        assertTrue(out.contains("Successfully reset the hand balance of Gems for all accounts"), out);
        assertEquals(0, hand("Alex", "Gems"));
        assertEquals(0, hand("Bob", "Gems"));
    }

    @Test
    void withdrawTurnsBalanceIntoAnItem() {
        // Bob has no withdraw permission. Alex starts with 50 on hand.
        run("join Alex", "join Bob", "perm Alex ultraeconomy.withdraw", "console /setbalance Alex 50");
        String out = run("Alex /withdraw Gems 10");
        assertTrue(out.contains("You successfully have withdrawn 10.00 Gems"), out);
        assertEquals(40, hand("Alex", "Gems"));
        // The withdrawn value now sits in currency items. Summing each slot's item balance, with 0
        // for any other item, gives back the 10.
        double inItems = Arrays.stream(server.player("Alex").getInventory().getContents())
                .mapToDouble(item -> CurrencyItemFactory.getItemBalance(plugin(), item).map(b -> b.getAmount()).orElse(0d)).sum();
        assertEquals(10, inItems);

        // 2.5, -1 and the unknown currency Foo each give "Not a valid number", hence the count of
        // three. 100 is more than the 40 left on hand.
        out = run("Alex /withdraw Gems 2.5", "Alex /withdraw Gems -1", "Alex /withdraw Foo 1", "Alex /withdraw Gems 100",
                "Bob /withdraw Gems 1", "console /withdraw Gems 1");
        assertEquals(3, count(out, "Not a valid number"), out);
        assertTrue(out.contains("You need at least 100.00 Gems to withdraw this amount"), out);
        assertTrue(out.contains("[Bob] UltraEconomy » You don't have permission to do that"), out);
        assertTrue(out.contains("[console] UltraEconomy » This command can only be executed by players"), out);

        // 2304 stone is 36 stacks of 64, enough to fill the 36 storage slots, so no room is left
        // for the currency item. The refused withdraw keeps the 40 on hand.
        out = run("Alex give STONE 2304", "Alex /withdraw Gems 5");
        assertTrue(out.contains("You don´t have enough Space in your Inventory"), out);
        assertEquals(40, hand("Alex", "Gems"));
    }

    @Test
    void balanceTopListsHandBalancesWithoutBlacklisted() throws Exception {
        run("join Steve op", "join Alex", "join Bob", "join Cleo", "console /setbalance Alex 50",
                "console /setbalance Bob 20", "console /setbalance Cleo 90");
        // Cleo has the highest balance, 90, but is blacklisted, so only Alex (50) and then Bob
        // (20) are listed.
        server.sync(() -> { account("Cleo").setBalanceTopBlacklisted(true); return null; });
        // The alias and the long name give the same ranking. The currency name matches in lower
        // case, and leaving out "hand" gives the hand ranking.
        for (String line : new String[]{"Steve /baltop Gems", "Steve /balancetop gems hand"}) {
            String out = run(line);
            assertTrue(out.contains("=== Balance Top (Gems)  ==="), out);
            int alex = out.indexOf("- Alex, Gems: 50.00 Gems"), bob = out.indexOf("- Bob, Gems: 20.00 Gems");
            assertTrue(alex > 0 && bob > alex, out);
            assertFalse(out.contains("Cleo"), out);
        }
        // Unknown currency, missing permission and non-player console each get their own message.
        String out = run("Steve /baltop Foo", "Alex /baltop Gems", "console /baltop Gems");
        assertTrue(out.contains("Foo is not a valid Currency"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » You don't have permission to do that"), out);
        assertTrue(out.contains("[console] UltraEconomy » This command can only be executed by players"), out);
    }

    @Test
    void uenotifyTogglesOneType() {
        // Bob has no ueNotif permission. Alex's 5 on hand funds the payment below.
        run("join Alex", "join Bob", "perm Alex ultraeconomy.ueNotif", "perm Alex ultraeconomy.pay", "console /setbalance Alex 5");
        // Toggle flips the flag, and it starts enabled, so the first toggle disables it.
        String out = run("Alex /uenotify PaymentSent toggle");
        assertTrue(out.contains("Successfully disabled PaymentSent message"), out);
        assertFalse(account("Alex").getNotifications().isPaymentSentMessage());
        // the payer is no longer told, the payment still happens
        out = run("Alex /pay Bob 1");
        assertFalse(out.contains("[Alex]"), out);
        assertEquals(1, hand("Bob", "Gems"));
        // Type and action match regardless of case. "Payments" is no known type and yields the
        // usage line.
        out = run("Alex /uenotify paymentsent TOGGLE", "Alex /uenotify Payments toggle", "Bob /uenotify PaymentSent toggle");
        assertTrue(out.contains("Successfully enabled PaymentSent message"), out);
        assertTrue(account("Alex").getNotifications().isPaymentSentMessage());
        assertTrue(out.contains("[Alex] UltraEconomy » Usage: /uenotify ItemStorageWithdraw toggle"), out);
        assertTrue(out.contains("[Bob] UltraEconomy » You don't have permission to do that"), out);
    }

    @Test
    void uenotifyAllSetsEverySixFlags() {
        // ExpStorageDeposit is turned off first, so "all" must set every flag to the same value
        // rather than flip each one.
        run("join Alex", "perm Alex ultraeconomy.ueNotif", "Alex /uenotify ExpStorageDeposit toggle");
        String out = run("Alex /uenotify all disable");
        assertTrue(out.contains("Successfully disabled all message"), out);
        // n is fetched once and checked again after enable, which shows the same Notifications
        // object is changed in place.
        Notifications n = account("Alex").getNotifications();
        assertFalse(n.isPaymentSentMessage() || n.isPaymentReceiveMessage() || n.isExpStorageDeposit()
                || n.isExpStorageWithdraw() || n.isItemStorageDeposit() || n.isItemStorageWithdraw());
        out = run("Alex /uenotify all enable");
        assertTrue(out.contains("Successfully enabled all message"), out);
        assertTrue(n.isPaymentSentMessage() && n.isPaymentReceiveMessage() && n.isExpStorageDeposit()
                && n.isExpStorageWithdraw() && n.isItemStorageDeposit() && n.isItemStorageWithdraw());
    }

    @Test
    void paytoggleRefusesPayments() {
        // Bob may toggle but not pay; Alex may pay but not toggle.
        run("join Alex", "join Bob", "perm Alex ultraeconomy.pay", "perm Bob ultraeconomy.paytoggle", "console /setbalance Alex 5");
        String out = run("Bob /paytoggle", "Alex /pay Bob 1", "Alex /paytoggle");
        assertTrue(out.contains("[Bob] UltraEconomy » You have disabled receiving payments"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » Bob does not accept any payments"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » You don't have permission to do that"), out);
        assertTrue(account("Bob").isPayToggle());
        // The refused payment leaves Alex's 5 untouched.
        assertEquals(5, hand("Alex", "Gems"));
        out = run("Bob /paytoggle", "Alex /pay Bob 1");
        assertTrue(out.contains("You have enabled receiving payments"), out);
        assertEquals(1, hand("Bob", "Gems"));
    }

    @Test
    void tradeCommandExistsOnlyWhileSwitchedOn() throws Exception {
        // While the command is on, /trade reaches the trade check, which refuses Alex as a
        // partner.
        String out = run("join Steve op", "join Alex", "Steve /trade Alex");
        assertTrue(out.contains("The Player Alex isn't allowed to accept trades"), out);
        // Switching it off removes the command itself: the server answers with unknown command,
        // and tab completion offers nothing.
        server.sync(() -> { plugin().getTradeSystemRegistry().setTradeCommandEnabled(false); return null; });
        out = run("Steve /trade Alex");
        assertTrue(out.contains("[Steve] Unknown command. Type \"/help\" for help."), out);
        assertFalse(out.contains("trades"), out);
        assertEquals(List.of(), server.getCommandMap().tabComplete(server.player("Steve"), "trade "));
    }

    @Test
    void tabCompletion() throws Exception {
        server.sync(() -> {
            Currency coins = plugin().getCurrencyStorage().create(new Currency("Coins", "Shiny", XMaterial.GOLD_INGOT));
            // Coins is not payable, so the completions below can tell pay, which filters by
            // payable, from setbalance, which does not.
            coins.setPayable(false);
            return null;
        });
        // Ghost never played here, so his account counts as fake and is not offered; Alex, online in his first session, is
        server.sync(() -> plugin().getAccountStorage().create(new Account(plugin(), UUID.randomUUID(), "Ghost")));
        run("join Steve op", "join Alex");
        var steve = server.player("Steve");
        var map = server.getCommandMap();
        assertEquals(List.of("/bal", "/balance", "/balancetop", "/baltop"), map.tabComplete(steve, "bal"));
        // After "balance ", the reset sub-command comes first, then the online players. Ghost is
        // left out.
        assertEquals(List.of("reset", "Steve", "Alex"), map.tabComplete(steve, "balance "));
        // Matching ignores case, so "B" gives bank and both.
        assertEquals(List.of("bank", "both"), map.tabComplete(steve, "balance reset B"));
        // Only payable currencies are offered for pay, so Coins is missing here but present for
        // setbalance.
        assertEquals(List.of("Gems"), map.tabComplete(steve, "pay Steve "));
        assertEquals(List.of("Gems", "Coins"), map.tabComplete(steve, "setbalance Steve "));
        assertEquals(List.of("PaymentSent", "PaymentReceive"), map.tabComplete(steve, "uenotify p"));
        assertEquals(List.of("enable"), map.tabComplete(steve, "uenotify all e"));
        // /uecon takes no arguments, so an op gets an empty list.
        assertEquals(List.of(), map.tabComplete(steve, "uecon "));
        // without permissions: no /uecon in the list, no completions for the command
        assertFalse(map.tabComplete(server.player("Alex"), "u").contains("/uecon"));
        // A player without the permission gets null rather than an empty list.
        assertNull(map.tabComplete(server.player("Alex"), "uecon "));
    }
}
