/*
 * Drives the admin currency list by scripted player commands on a running server, then checks the
 * printed inventory views, the stored currency fields and the currency events fired. A test that
 * calls listen with a Recorder gets every currency event appended to the shared events list, and
 * add creates extra currencies on the server thread through server.sync. Each test opens the list
 * as op Steve, clicks slots or chats into prompts, and then calls restart to check that the change
 * was stored. A "Gems" currency exists from the start and counts in every size and slot check.
 */
package me.DorleTo.UltraEconomy.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.events.currency.CurrencyCreationEvent;
import me.DorleTo.UltraEconomy.events.currency.CurrencyDeletionEvent;
import me.DorleTo.UltraEconomy.events.currency.CurrencyEvent;
import me.DorleTo.UltraEconomy.events.currency.CurrencyResetEvent;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * K1–K5: /uecon > Currencies (list, create, reset, delete, reorder).
 */
class CurrencyListAdminTest extends ServerTest {

    /** The currency events the Recorder heard. */
    private final List<CurrencyEvent> events = new ArrayList<>();

    /**
     * Recorder is an inner class, not static, so that its handler can append to the enclosing
     * test's events list; it only hears events after a test passes an instance to listen.
     */
    public class Recorder implements Listener {
        @EventHandler
        public void on(CurrencyEvent e) {
            // Events of every currency subtype land here in firing order, so checking the size and
            // index 0 proves exactly one event of the expected kind fired.
            events.add(e);
        }
    }

    /**
     * The currency is created first and its order number set afterwards, so it starts with
     * whatever order number create gives it.
     */
    private Currency add(String name, int order) throws Exception {
        return server.sync(() -> {
            // The Java literal holds a backslash followed by n, not a newline; the list splits it
            // into the separate lore lines "First" and "Second".
            Currency c = plugin().getCurrencyStorage().create(new Currency(name, "First\\nSecond", XMaterial.GOLD_INGOT));
            c.setOrderNumber(order);
            return c;
        });
    }

    /** Opens /uecon > Currencies as the op Steve. */
    private String openList() {
        // Slot 20 of the /uecon overview is the Currencies button.
        return run("join Steve op", "Steve /uecon", "Steve click 20");
    }

    @Test
    void listIsOrderedAndShowsFormatsDescriptionAndVault() throws Exception {
        Currency alpha = add("Alpha_Coins", 5);
        server.sync(() -> {
            // Making Alpha the Vault currency is what adds the "This currency will be used by
            // Vault!" line to its lore.
            plugin().setVaultCurrency(alpha);
            return null;
        });

        String out = openList();
        // Two currencies fit in 36 slots; Gems sorts before Alpha (order 5) and takes slot 12,
        // Alpha slot 14, and the name "Alpha_Coins" is shown with a space.
        assertTrue(out.contains("opens \"Overview > Currencies\" (36 slots)"), out);
        assertTrue(out.contains("  12: EMERALD x1 \"Gems\" | Left Click to edit currency | Right Click to reset all currency balances"
                + " | Press Q to delete |  | Format: 1.00 Gem / 3.00 Gems |  | Description:  | Valuable Resource, used for trading"
                + " |  | Start Balance: : 0 Gems\n"), out);
        assertTrue(out.contains("  14: GOLD_INGOT x1 \"Alpha Coins\" | Left Click to edit currency"), out);
        assertTrue(out.contains("Format: 1.00 Coin / 3.00 Coins |  | Description:  | First | Second |  | Start Balance: : 0 Alpha Coins"
                + " |  | This currency will be used by Vault!"), out);

        // A lower order number moves Alpha in front; seven currencies need 54 slots.
        run("Steve close");
        server.sync(() -> {
            alpha.setOrderNumber(-1);
            return null;
        });
        // Orders 10 to 14 put the five new currencies after Gems; with Alpha at -1 the seven run
        // Alpha in slot 11, Gems in 15, and the create button sits at 52.
        for (int i = 0; i < 5; i++) add("C" + i, 10 + i);
        out = run("Steve /uecon", "Steve click 20");
        assertTrue(out.contains("opens \"Overview > Currencies\" (54 slots)"), out);
        assertTrue(out.contains("  11: GOLD_INGOT x1 \"Alpha Coins\""), out);
        assertTrue(out.contains("  15: EMERALD x1 \"Gems\""), out);
        assertTrue(out.contains("  52: ANVIL x1 \"Create Currency\""), out);
    }

    @Test
    void createRefusesPercentAndReplacesSpaces() throws Exception {
        listen(new Recorder());
        openList();
        // Slot 34 is the create button in the 36-slot list; "50% Gold" is refused with the
        // color-code message, and the currency count stays at the one Gems.
        String out = run("Steve click 34", "Steve chat 50% Gold");
        assertTrue(out.contains("Create Currency / Type in a name for the currency"), out);
        assertTrue(out.contains("You cannot use color codes inside a currency name"), out);
        assertEquals(1, plugin().getCurrencies().size());

        // The prompt stays open for another try.
        out = run("Steve chat Gold Coins");
        // Both have order number 0, so their order is by key.
        assertTrue(out.contains(": GOLD_NUGGET x1 \"Gold Coins\""), out);
        // The typed space becomes an underscore in the key, "Gold Coins" giving "Gold_Coins",
        // while the icon and description take their defaults.
        Currency gold = currency("Gold_Coins");
        assertEquals(XMaterial.GOLD_NUGGET, gold.getIcon());
        assertEquals("This is a description", gold.getDescription());
        assertEquals(1, events.size());
        // The identity check ties the event to the very instance the registry returns.
        assertTrue(events.get(0) instanceof CurrencyCreationEvent && events.get(0).getCurrency() == gold);

        // After restart the name still has its space, so only the key is rewritten.
        restart();
        assertEquals("Gold Coins", currency("Gold_Coins").getName());

        // At 14 currencies the create button is gone.
        for (int i = 0; i < 12; i++) add("C" + i, i + 1);
        out = openList();
        // Gems, Gold Coins and twelve more make fourteen, still shown in a 54-slot list.
        assertTrue(out.contains("opens \"Overview > Currencies\" (54 slots)"), out);
        assertFalse(out.contains("ANVIL"), out);
    }

    @Test
    void resetZeroesHandAndBankOfEveryAccountAfterConfirm() throws Exception {
        listen(new Recorder());
        // Joining and quitting leaves Alex with an account while offline, so the reset has to
        // reach offline accounts as well.
        run("join Alex", "quit Alex");
        server.sync(() -> {
            account("Alex").getBalance(currency("Gems")).setHand(50);
            account("Alex").getBalance(currency("Gems")).setBank(20);
            return null;
        });
        openList();
        run("console /setbalance Steve 30");
        assertEquals(30, hand("Steve", "Gems"));

        // Cancelling changes nothing.
        String out = run("Steve click 13 right");
        // With Gems alone in the list it sits in slot 13; right click opens the confirm view,
        // where slot 15 cancels and slot 11 confirms.
        assertTrue(out.contains("opens \"Confirm reset of currency 'Gems'\" (27 slots)"), out);
        out = run("Steve click 15");
        assertTrue(out.contains("opens \"Overview > Currencies\""), out);
        assertEquals(50, hand("Alex", "Gems"));
        // Cancelling fires no event, so the later size of one belongs to the confirmed reset.
        assertTrue(events.isEmpty());

        run("Steve click 13 right", "Steve click 11");
        // Online Steve, offline Alex and Alex's bank share all end at 0.
        assertEquals(0, hand("Steve", "Gems"));
        assertEquals(0, hand("Alex", "Gems"));
        assertEquals(0, account("Alex").getBalance(currency("Gems")).getOnBank());
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof CurrencyResetEvent);

        restart();
        assertEquals(0, hand("Alex", "Gems"));
    }

    @Test
    void deleteRemovesTheCurrencyAfterConfirm() throws Exception {
        listen(new Recorder());
        // Order 1 puts Alpha after Gems, in slot 14, where a drop click stands for pressing Q.
        add("Alpha", 1);
        openList();

        // Q, then No: still there.
        run("Steve click 14 drop", "Steve click 15");
        assertTrue(plugin().getCurrencies().name("Alpha").isPresent());

        String out = run("Steve click 14 drop");
        assertTrue(out.contains("opens \"Confirm deletion of currency 'Alpha'\""), out);
        out = run("Steve click 11");
        // With Alpha gone, the single Gems is back in slot 13.
        assertTrue(out.contains("  13: EMERALD x1 \"Gems\""), out);
        assertFalse(plugin().getCurrencies().name("Alpha").isPresent());
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof CurrencyDeletionEvent && events.get(0).getCurrency().getName().equals("Alpha"));

        restart();
        assertFalse(plugin().getCurrencies().name("Alpha").isPresent());
        assertEquals(1, plugin().getCurrencies().size());
    }

    @Test
    void reorderSwapsTwoCurrencies() throws Exception {
        add("Alpha", 7);
        add("Beta", 9);
        openList();
        // Slot 28 of the three-currency list opens the reorder view, which renumbers orders 7 and
        // 9 to 2 and 3 behind Gems.
        String out = run("Steve click 28");
        assertTrue(out.contains("opens \"Currency > Reorder\""), out);
        // Opening renumbers 1..n in the current order.
        assertEquals(1, currency("Gems").getOrderNumber());
        assertEquals(2, currency("Alpha").getOrderNumber());
        assertEquals(3, currency("Beta").getOrderNumber());

        // Grab and release Gems: nothing changes.
        out = run("Steve click 11", "Steve show");
        // While Gems is grabbed its own lore offers to deselect and every other entry offers to
        // swap with it.
        assertTrue(out.contains("  11: EMERALD x1 \"Gems\" | Left Click to deselect this Currency"), out);
        assertTrue(out.contains("  13: GOLD_INGOT x1 \"Alpha\" | Left Click to swap with Gems"), out);
        run("Steve click 11");
        assertEquals(1, currency("Gems").getOrderNumber());

        // Grab Gems, drop on Beta.
        out = run("Steve click 11", "Steve click 15", "Steve show");
        assertEquals(3, currency("Gems").getOrderNumber());
        assertEquals(1, currency("Beta").getOrderNumber());
        assertTrue(out.contains("  11: GOLD_INGOT x1 \"Beta\" | Left Click to grab this Currency"), out);

        // Slot 31 leads back to the list, where Gems is now last, in slot 15.
        out = run("Steve click 31");
        assertTrue(out.contains("  15: EMERALD x1 \"Gems\""), out);
        restart();
        assertEquals(3, currency("Gems").getOrderNumber());
        assertEquals(1, currency("Beta").getOrderNumber());
    }
}
