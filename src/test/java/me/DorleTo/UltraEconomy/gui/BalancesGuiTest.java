/*
 * Checks the /balance screen, where one currency button carries three actions: left click moves
 * money into an item, right click pays a player and Q sets the balance. Each test builds state
 * with players or direct server.sync storage calls, runs click and chat scripts, then compares
 * printed inventories, messages and balances. Which actions the button offers depends on
 * permissions: op Steve gets all three, while Alex with only ultraeconomy.balance.self gets just
 * the move to inventory.
 */
package me.DorleTo.UltraEconomy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.junit.jupiter.api.Test;

/**
 * P1-P4: the balances screen (/balance) and its withdraw, pay and set actions, all on one button.
 */
class BalancesGuiTest extends ServerTest {

    /** Steve (op) with 500 Gems; Alex online in the first session. */
    private void players() {
        run("join Steve op", "join Alex", "console /addbalance Steve 500");
    }

    @Test
    void p1ShowsEnabledCurrenciesOfOwnOrOtherAccount() throws Exception {
        players();
        // A disabled currency is left off the screen, and Steve's bank of 40 appears in brackets
        // after his 500.
        server.sync(() -> plugin().getCurrencyStorage().create(new Currency("Coins", "", XMaterial.GOLD_NUGGET))).setEnabled(false);
        server.sync(() -> plugin().getBankAccountStorage().create(new BankAccount(plugin(), account("Steve"), "Vault"))).setBalance(currency("Gems"), 40);

        String out = run("Steve /balance");
        assertTrue(out.contains("opens \"Your Balances\" (27 slots)\n  13: EMERALD x1 \"500.00 Gems (40.00 Gems in Bank)\" | Left Click to move to inventory"
                + " | Right Click to pay a player | Press Q to set your balance |  | Valuable Resource"), out);
        assertFalse(out.contains("GOLD_NUGGET"), out);
        // An empty output shows the screen's redraw printed nothing.
        assertEquals("", run("wait 1"));

        // Another account: no withdraw or pay, other title.
        out = run("Steve /balance Alex");
        // Another player's view is titled "Alexs Balances" and its lore offers only Q to set.
        assertTrue(out.contains("opens \"Alexs Balances\" (27 slots)\n  13: EMERALD x1 \"0.00 Gems\" | Press Q to set"), out);
    }

    @Test
    void p1FollowsTheOrderNumbers() throws Exception {
        XMaterial[] icons = {XMaterial.DIAMOND, XMaterial.GOLD_INGOT, XMaterial.IRON_INGOT, XMaterial.PAPER, XMaterial.BOOK};
        server.sync(() -> {
            for (int i = 0; i < icons.length; i++)
                plugin().getCurrencyStorage().create(new Currency("C" + i, "", icons[i])).setOrderNumber(5 - i);
            return null;
        });
        String out = run("join Steve op", "Steve /balance");
        // Each icon must be found after the previous one, starting from the Gems emerald.
        int last = out.indexOf("EMERALD");
        for (int i = icons.length - 1; i >= 0; i--) {
            assertTrue(out.indexOf(icons[i].name()) > last, out);
            last = out.indexOf(icons[i].name());
        }
    }

    @Test
    void p2WithdrawsAnAmountAsItem() {
        players();
        // The amount view starts at 0 and slot 16 adds 10, giving "Move 10.00"; slot 13 opens a
        // typed amount, where 9999 exceeds the 500 held.
        String out = run("Steve /balance", "Steve click 13 left", "Steve click 16", "Steve click 13", "Steve chat 9999");
        assertTrue(out.contains("opens \"Move 10.00 Gems to Inventory\""), out);
        assertTrue(out.contains("You don't have enough to withdraw this amount!"), out);

        out = run("Steve chat 25", "Steve click 31");
        assertTrue(out.contains("opens \"Move 25.00 Gems to Inventory\""), out);
        // Matching the end proves the balances screen, now at 475, was the last view opened.
        assertTrue(out.endsWith("opens \"Your Balances\" (27 slots)\n  13: EMERALD x1 \"475.00 Gems\"" + out.substring(out.lastIndexOf(" | Left Click"))), out);
        assertEquals(475, hand("Steve", "Gems"));
        // The item in the first inventory slot is read back through CurrencyItemFactory to confirm
        // it is worth 25.
        assertEquals(25, CurrencyItemFactory.getItemBalance(plugin(), server.player("Steve").getInventory().getItem(0)).get().getAmount());

        // A full inventory: nothing moves.
        out = run("Steve give STONE 2240", "Steve click 13 left", "Steve click 16", "Steve click 31");
        assertTrue(out.contains("You don´t have enough Space in your Inventory"), out);
        assertEquals(475, hand("Steve", "Gems"));
    }

    @Test
    void p3PaysAPickedPlayerUnlessPaymentsAreOff() {
        players();
        String out = run("Steve /balance", "Steve click 13 right");
        // The player picker lists others only, so Steve is absent.
        assertTrue(out.contains("opens \"Select Player\" (18 slots)\n  0: GRAY_STAINED_GLASS_PANE x1 \"Alex\""), out);
        assertFalse(out.contains("\"Steve\""), out);

        // Two clicks on slot 16 make 20.00, and slot 31 sends it, moving Steve from 500 to 480.
        out = run("Steve click 0", "Steve click 16", "Steve click 16", "Steve click 31");
        assertTrue(out.contains("opens \"Pay Alex > Select Amount\""), out);
        assertTrue(out.contains("[Steve] UltraEconomy » You have successfully sent 20.00 Gems to Alex"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » You got 20.00 Gems from Steve"), out);
        assertEquals(480, hand("Steve", "Gems"));
        assertEquals(20, hand("Alex", "Gems"));

        // With the paytoggle permission Alex turns payments off; picking him is refused, Steve
        // lands back on his balances and Alex keeps 20.
        out = run("perm Alex ultraeconomy.paytoggle", "Alex /paytoggle", "Steve /balance", "Steve click 13 right", "Steve click 0");
        assertTrue(out.endsWith("Alex does not accept any payments\n[Steve] closes \"Select Player\"\n[Steve] opens \"Your Balances\"" + out.substring(out.lastIndexOf(" (27 slots)"))), out);
        assertEquals(20, hand("Alex", "Gems"));
    }

    @Test
    void p4SetsTheBalanceWithQOnlyWithCheatPermission() {
        players();
        // Q prompts with the current balance in the title, and cancel returns to the screen
        // unchanged.
        String out = run("Steve /balance", "Steve click 13 drop", "Steve chat cancel");
        assertTrue(out.contains("[Steve title] 500.00 Gems / Type in to set new balance"), out);
        assertTrue(out.endsWith("opens \"Your Balances\"" + out.substring(out.lastIndexOf(" (27 slots)"))), out);
        assertEquals(500, hand("Steve", "Gems"));

        // Words are refused and the prompt stays open; the chat line is not broadcast.
        out = run("Steve click 13 drop", "Steve chat lots");
        assertFalse(out.contains("<Steve> lots"), out);
        assertEquals(500, hand("Steve", "Gems"));
        run("Steve chat -3");
        // A negative input ends with a hand of 0.01.
        assertEquals(0.01, hand("Steve", "Gems"));
        out = run("Steve click 13 drop", "Steve chat 77");
        assertTrue(out.contains("13: EMERALD x1 \"77.00 Gems\""), out);
        assertEquals(77, hand("Steve", "Gems"));

        // Alex may only look and withdraw: Q and right click do nothing.
        out = run("perm Alex ultraeconomy.balance.self", "console /addbalance Alex 5", "Alex /balance", "Alex click 13 drop", "Alex click 13 right");
        assertTrue(out.contains("13: EMERALD x1 \"5.00 Gems\" | Left Click to move to inventory |  | Valuable"), out);
        // Only the /balance itself opened a view and nothing closed, so Q and right click did
        // nothing for Alex.
        assertEquals(1, count(out, "opens"), out);
        assertFalse(out.contains("closes"), out);
    }

    @Test
    void aClickThatRetitlesTheViewOpensItOnce() {
        players();
        run("Steve /balance", "Steve click 13 right", "Steve click 0");
        String[] lines = new String[12];
        java.util.Arrays.fill(lines, "Steve click 15");
        String out = run(lines);
        assertEquals(12, count(out, "closes"), out);
        // Each of the twelve clicks on slot 15 adds 1.00, retitling the view with exactly one
        // close per click, up to "Pay 12.00 Gems to Alex".
        assertTrue(out.endsWith("opens \"Pay 12.00 Gems to Alex\"" + out.substring(out.lastIndexOf(" (54 slots)"))), out);
    }
}
