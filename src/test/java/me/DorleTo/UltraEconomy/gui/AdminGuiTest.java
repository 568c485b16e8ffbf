/*
 * Walks the /uecon admin overview and the account, bank and feature screens it leads to, checking
 * the exact slot lines printed for each opened inventory and the plugin state after clicks, chat
 * prompts and confirm views. players sets up op Steve online and Alex known but offline; openAlex
 * reaches Alex's account view through the offline toggle and the search; bank creates a bank
 * account on the server thread. The bank list tests call bankFeature first, because with banks off
 * the Bank Accounts button opens nothing.
 */
package me.DorleTo.UltraEconomy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.LoggedTrade;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * A1-A10 and F1: /uecon, the account list and account view, the bank list and the feature list.
 */
class AdminGuiTest extends ServerTest {

    /** Steve (op, online) and Alex (has played, offline). */
    private void players() {
        run("join Steve op", "join Alex", "quit Alex", "join Alex", "quit Alex");
    }

    /** Opens Alex's account view through the account list and its search. */
    private String openAlex() {
        // Slot 13 opens the account list, 15 shows offline accounts, 11 starts a search, "ale"
        // narrows it to Alex and slot 0 opens his view.
        return run("Steve /uecon", "Steve click 13", "Steve click 15", "Steve click 11", "Steve chat ale", "Steve click 0");
    }

    private BankAccount bank(String owner, String name) throws Exception {
        // The bank is created through storage on the server thread and returned so tests can set
        // its balances.
        return server.sync(() -> plugin().getBankAccountStorage().create(new BankAccount(plugin(), account(owner), name)));
    }

    @Test
    void a1OverviewButtons() {
        players();
        String out = run("Steve /uecon");
        // The Accounts button must directly follow the overview's title line.
        assertTrue(out.contains("opens \"Ultra Economy v1.0.0\" (54 slots)\n  13: PLAYER_HEAD x1 \"Accounts\""), out);
        for (String button : List.of("20: GOLD_INGOT x1 \"Currencies\"", "24: CHEST x1 \"Bank Accounts\" | Enable the Bank Feature first",
                "31: STONE_PICKAXE x1 \"Features\"", "39: CHEST_MINECART x1 \"Coming in future update!\"", "41: COMMAND_BLOCK x1 \"Settings\""))
            assertTrue(out.contains(button), out);
        // The animated names are redrawn, but nothing visible changes: no reprint.
        assertEquals("", run("wait 1"));

        // Banks are off: nothing opens; Addons only talks.
        out = run("Steve click 24", "Steve click 39");
        // With banks off, slot 24 prints nothing, so the combined output is exactly the one
        // message from slot 39.
        assertEquals("[Steve] UltraEconomy » This Feature is not implemented yet, join our Discord to stay updated!", out);
        assertTrue(run("Steve click 20").contains("opens \"Overview > Currencies\""));
    }

    @Test
    void a2AccountListFiltersAndSearches() {
        players();
        run("join Bob");
        // Bob and Steve are online, Alex is offline and hidden by default, and Steve's lore reads
        // "- None" because he holds no balances.
        String out = run("Steve /uecon", "Steve click 13");
        assertTrue(out.contains("opens \"Accounts > List\" (18 slots)"), out);
        assertTrue(out.contains("Steve\" | Left Click to view Account | Press Q to delete |  | Balances: | - None |  | Transactions: 0 | Trades: 0"), out);
        assertFalse(out.contains("\"Alex\""), out);
        assertTrue(out.contains("15: ENDER_EYE x1 \"Visibility\" | Click to show Offline Accounts"), out);

        // Slot 15 toggles offline accounts on, and its icon changes from ENDER_EYE to ENDER_PEARL.
        out = run("Steve click 15");
        assertTrue(out.contains("\"Alex\"") && out.contains("15: ENDER_PEARL"), out);

        // "AL" still finds "Alex", so the search ignores case, and the search text is shown in the
        // compass lore.
        out = run("Steve click 11", "Steve chat AL");
        assertTrue(out.contains("0: GRAY_STAINED_GLASS_PANE x1 \"Alex\""), out);
        assertFalse(out.contains("\"Steve\"") || out.contains("\"Bob\""), out);
        assertTrue(out.contains("11: COMPASS x1 \"Search\" | Left Click to search | Right Click to clear the search |  | Search: AL"), out);

        // A search with no match leaves no slot 0 entry; right click clears it and, with the
        // offline toggle still on, all three accounts return.
        out = run("Steve click 11", "Steve chat nobody");
        assertFalse(out.contains("0: "), out);
        out = run("Steve click 11 right");
        assertTrue(out.contains("\"Steve\"") && out.contains("\"Alex\"") && out.contains("\"Bob\""), out);
    }

    @Test
    void a3DeletesAnAccountAfterConfirmation() {
        players();
        // Q on Alex opens a confirm view whose slot 15 cancels, leaving the account in place, and
        // slot 11 confirms.
        String out = run("Steve /uecon", "Steve click 13", "Steve click 15", "Steve click 11", "Steve chat ale", "Steve click 0 drop");
        assertTrue(out.contains("opens \"Confirm deletion of User Alex\" (27 slots)\n  11: EMERALD_BLOCK x1 \"Confirm\" | Click to confirm\n"
                + "  15: REDSTONE_BLOCK x1 \"Cancel\" | Click to cancel"), out);

        out = run("Steve click 15");
        assertTrue(out.contains("opens \"Accounts > List\""), out);
        assertTrue(plugin().getAccounts().name("Alex").isPresent());

        out = run("Steve click 0 drop", "Steve click 11");
        assertTrue(out.contains("opens \"Accounts > List\""), out);
        // Only the output after the last list opening is searched, since earlier views still
        // showed Alex.
        assertFalse(out.substring(out.lastIndexOf("Accounts > List")).contains("\"Alex\""), out);
        assertFalse(plugin().getAccounts().name("Alex").isPresent());
    }

    @Test
    void a4SetsTheHandBalance() {
        players();
        String out = openAlex();
        assertTrue(out.contains("opens \"Account > Alex\" (54 slots)\n  13: EMERALD x1 \"0.00 Gems\" | Left Click to set balance |  | This user does not have a Bank Account"), out);

        out = run("Steve click 13", "Steve chat 12abc");
        // "12abc" is rejected with "Invalid number" as the last line, before 300 is accepted.
        assertTrue(out.endsWith("[Steve] UltraEconomy » Invalid number"), out);
        out = run("Steve chat 300");
        assertTrue(out.contains("13: EMERALD x1 \"300.00 Gems\""), out);
        assertEquals(300, hand("Alex", "Gems"));

        run("Steve click 13", "Steve chat -5");
        // A negative input leaves Alex's hand at 0.
        assertEquals(0, hand("Alex", "Gems"));
    }

    @Test
    void a5SetsTheBankBalanceOfTheOwnedBank() throws Exception {
        players();
        openAlex();
        // Right click with no bank still shows the bank prompt, then answers that Alex has no bank
        // account and reopens his view.
        String out = run("Steve click 13 right", "Steve chat 5");
        assertTrue(out.contains("[Steve title] 0.00 Gems / Type in to set bank balance"), out);
        assertTrue(out.contains("[Steve] UltraEconomy » This user does not have a Bank Account\n[Steve] opens \"Account > Alex\""), out);

        BankAccount bank = bank("Alex", "Vault");
        // After the bank exists, Alex's view is reopened through the list so it picks up the bank,
        // and a shift right click reaches the bank prompt.
        out = run("Steve chat cancel", "Steve click 49", "Steve click 0", "Steve click 13 shift_right", "Steve chat 250");
        assertTrue(out.contains("Right Click to set bank balance |  | Bank Balance: 250.00 Gems"), out);
        assertEquals(250, bank.getBalance(currency("Gems")));
        // Setting the bank balance leaves the hand balance untouched.
        assertEquals(0, hand("Alex", "Gems"));
    }

    @Test
    void a6ShowsAndRemovesLoggedTrades() throws Exception {
        players();
        // Alex is the trade's first party, giving 3 diamonds for Steve's 9 stone.
        server.sync(() -> plugin().getLoggedTradeStorage().create(new LoggedTrade(account("Alex").toStored(), account("Steve").toStored(),
                List.of(new ItemStack(Material.DIAMOND, 3)), List.of(new ItemStack(Material.STONE, 9)), 0, 0)));
        String out = openAlex();
        assertTrue(out.contains("31: CHEST_MINECART x1 \"Trades\" | Click to view Trade History |  | Last Trades With | - Steve"), out);

        out = run("Steve click 31");
        assertTrue(out.contains("opens \"Alex > Trades\" (18 slots)\n  0: PLAYER_HEAD x1 \"Steve\" | Click to remove trade |  | Alex Items"
                + " | 3x Diamond |  | Steve Items | 9x Stone"), out);

        // Right click removes the trade from the view and from the stored trades.
        out = run("Steve click 0 right");
        assertFalse(out.contains("0: PLAYER_HEAD"), out);
        assertTrue(plugin().getLoggedTrades().account(account("Alex")).isEmpty());

        // A trade with an account that is gone: red pane, a click removes it too.
        server.sync(() -> plugin().getLoggedTradeStorage().create(new LoggedTrade(account("Alex").toStored(),
                new Stored<>("gone", plugin()::getAccountStorage), List.of(), List.of(), 0, 0)));
        out = run("Steve click 13", "Steve click 31");
        assertTrue(out.contains("0: RED_STAINED_GLASS_PANE x1 \"Could not find opponent\" | Click to delete"), out);
        run("Steve click 0");
        assertTrue(plugin().getLoggedTrades().account(account("Alex")).isEmpty());
    }

    @Test
    void a7TogglesTheBalanceTopBlacklist() {
        players();
        openAlex();
        // Slot 52 toggles the BalanceTop blacklist; a second click reverts it.
        String out = run("Steve click 52");
        assertTrue(out.contains("52: REDSTONE_BLOCK x1 \"BalanceTop Blacklist\" | Click to whitelist account"), out);
        assertTrue(account("Alex").isBalanceTopBlacklisted());
        run("Steve click 52");
        assertFalse(account("Alex").isBalanceTopBlacklisted());
    }

    @Test
    void a8ListsBanksWithOwnerFilterAndSearch() throws Exception {
        players();
        bankFeature();
        bank("Alex", "AlexBank");
        bank("Steve", "SteveBank").setBalance(currency("Gems"), 40);

        String out = run("Steve /uecon", "Steve click 24");
        // The output is cut at the bank list so that earlier overview lines cannot match.
        out = out.substring(out.indexOf("Bank Accounts > List"));
        assertTrue(out.contains("Bank Accounts > List\" (18 slots)\n  0: GOLD_INGOT x1 \"SteveBank\" | Left Click to view Bank Account"
                + " | Press Q to delete |  | Owner: | - Steve |  | Balances: | - 40.00 Gems |  | Accesses: | - None |  | Transactions: 0"), out);
        // AlexBank stays hidden until slot 15 is clicked.
        assertFalse(out.contains("AlexBank"), out);

        out = run("Steve click 15");
        assertTrue(out.contains("\"AlexBank\""), out);
        out = run("Steve click 11", "Steve chat alex");
        assertTrue(out.contains("0: GOLD_INGOT x1 \"AlexBank\"") && !out.contains("\"SteveBank\""), out);
    }

    @Test
    void a9DeletesABankAfterConfirmation() throws Exception {
        players();
        bankFeature();
        BankAccount bank = bank("Steve", "SteveBank");
        bank.setBalance(currency("Gems"), 40);

        // Q on slot 0 opens the confirm view; slot 15 cancels and keeps the bank, while Q again
        // followed by slot 11 deletes it.
        String out = run("Steve /uecon", "Steve click 24", "Steve click 0 drop");
        assertTrue(out.contains("opens \"Confirm deletion of Bank SteveBank\""), out);
        out = run("Steve click 15");
        assertTrue(plugin().getBankAccounts().owner(account("Steve")).isPresent());

        out = run("Steve click 0 drop", "Steve click 11");
        // Steve is both owner and admin, so he receives both the owner's and the admin's message.
        assertTrue(out.contains("[Steve] UltraEconomy » Your Bank Account SteveBank has been deleted by Steve\n"
                + "[Steve] UltraEconomy » Successfully deleted Bank Account SteveBank of Steve"), out);
        assertFalse(plugin().getBankAccounts().owner(account("Steve")).isPresent());
        // Nothing is paid out.
        assertEquals(0, hand("Steve", "Gems"));
    }

    @Test
    void a10OpensAnyBankForTheAdmin() throws Exception {
        players();
        bankFeature();
        bank("Alex", "AlexBank");
        // The admin can open a bank he does not own, and slot 49 of its view returns to the bank
        // list.
        String out = run("Steve /uecon", "Steve click 24", "Steve click 15", "Steve click 0");
        assertTrue(out.contains("opens \"AlexBank > "), out);
        out = run("Steve click 49");
        assertTrue(out.contains("opens \"Bank Accounts > List\""), out);
    }

    @Test
    void f1FeatureListOpensEachFeature() {
        players();
        String out = run("Steve /uecon", "Steve click 31");
        assertTrue(out.contains("opens \"Overview > Features\" (54 slots)\n  10: CHEST_MINECART x1 \"Trade Feature\""), out);
        assertTrue(out.contains("22: CHEST x1 \"Bank Feature\" | Left Click to view |  | This feature is currently disabled"), out);

        // Each opens its view, whose back leads here again.
        for (String[] feature : new String[][]{{"10", "Features > Trade System", "31"}, {"16", "Features > Lose money on death", "13"},
                {"22", "Features > Bank", "49"}, {"29", "Features > Mob Drops", "13"}}) {
            out = run("Steve click " + feature[0]);
            assertTrue(out.contains("opens \"" + feature[1] + "\""), out);
            assertTrue(run("Steve click " + feature[2]).contains("opens \"Overview > Features\""), feature[1]);
        }
        // Government does nothing yet.
        out = run("Steve click 33");
        assertEquals("", out);
    }
}
