/*
 * Drives the trade feature through scripted players: requests by command or by shift-right-click,
 * the shared 54-slot trade view, offers of items, money and exp, locking and confirming, and what
 * each side ends up with after completion, a quit or a close. open puts Steve and Alex into an
 * open trade, item and count read inventories on the server thread, and registry reaches the trade
 * settings that some tests change directly. Most assertions search the text run returns for view
 * titles, slot dumps and chat, title or actionbar lines.
 */
package me.DorleTo.UltraEconomy.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeSystemRegistry;
import me.DorleTo.UltraEconomy.objects.LoggedTrade;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * F2, C20–C22 (TR2, TR3) and TR1–TR10: trading between Steve and Alex. Trade view raw slots: own offer 0.., opponent's offer 5..,
 * add currency 45, add exp 46, lock/unlock 52, confirm 53.
 */
class TradeSystemTest extends ServerTest {

    /**
     * Op gives both players every trade permission, and Alex accepting Steve's request opens both
     * trade views.
     */
    private String open() {
        return run("join Steve op", "join Alex op", "Steve /trade Alex", "Alex /trade-accept Steve");
    }

    /**
     * Inventories are read on the server thread through sync, and the result is null for an empty
     * slot.
     */
    private ItemStack item(String player, int slot) throws Exception {
        return server.sync(() -> server.player(player).getInventory().getItem(slot));
    }

    /**
     * Sums the amounts of the given material over the storage contents, skipping empty slots, so
     * spread-out stacks count together.
     */
    private int count(String player, Material type) throws Exception {
        return server.sync(() -> {
            int n = 0;
            for (ItemStack s : server.player(player).getInventory().getStorageContents())
                if (s != null && s.getType() == type) n += s.getAmount();
            return n;
        });
    }

    private TradeSystemRegistry registry() {
        return plugin().getTradeSystemRegistry();
    }

    @Test
    void f2SettingsAreSavedAndApplied() {
        // The slot clicks follow the settings menu layout, and the asserts after the restart name
        // the effect the clicks must have had.
        String out = run("join Steve op", "join Alex op", "Steve /uecon", "Steve click 31", "Steve click 10",
                "Steve click 11", "Steve click 12", "Steve click 15 left", "Steve click 15 right", "Steve click 15 shift_left",
                "Steve click 14", "Steve click 12", "Steve click 32");
        assertTrue(out.contains("Features > Trade System"), out);
        assertTrue(out.contains("Current Expiry Time: 1m"), out);
        restart();
        assertFalse(registry().isTradeCommandEnabled());
        assertTrue(registry().isClickToTradeEnabled());
        assertFalse(registry().isTradeMoneyEnabled());
        assertFalse(registry().isTradeExpEnabled());
        assertFalse(registry().isTradeExpLevels());
        // 60_000 ms is one minute, matching the 1m expiry the menu showed.
        assertEquals(60_000L, registry().getTradeExpireTime());

        // With the command off, /trade is unknown, but shift-right-click still sends the request
        // because click-to-trade is now on.
        out = run("join Steve op", "join Alex op", "Steve /trade Alex", "Steve interact Alex", "Alex /trade-accept Steve");
        assertTrue(out.contains("Unknown command"), out);
        assertTrue(out.contains("Steve wants to trade with you!"), out);
        assertTrue(out.contains("Money trading has been disabled") && out.contains("Exp trading has been disabled"), out);
        // With money and exp trading off, the currency and exp buttons open neither the add-money
        // view nor the exp selector.
        out = run("Steve click 45", "Steve click 46");
        assertFalse(out.contains("opens \"Add") || out.contains("Exp Selector"), out);
    }

    @Test
    void c20RequestAndItsRefusals() {
        // Without the trade permission even a valid target is refused.
        String out = run("join Steve", "join Alex", "Steve /trade Alex");
        assertTrue(out.contains("You don't have permission"), out);
        // The sender now has the trade permission, but a target, including the sender himself,
        // also needs tradeAccept, and that check comes before the self-trade check.
        out = run("perm Steve ultraeconomy.trade", "Steve /trade Nobody", "Steve /trade Alex", "Steve /trade Steve");
        assertTrue(out.contains("The Player Nobody is not online"), out);
        assertTrue(out.contains("The Player Alex isn't allowed to accept trades"), out);
        assertTrue(out.contains("The Player Steve isn't allowed to accept trades"), out);

        // Once both may accept, a self-trade gets its own message and the request to Alex goes
        // through.
        out = run("perm Alex ultraeconomy.tradeAccept", "perm Steve ultraeconomy.tradeAccept", "Steve /trade Steve", "Steve /trade Alex");
        assertTrue(out.contains("You cannot trade with yourself"), out);
        assertTrue(out.contains("[Steve title] Request Sent / Sent Alex a request to trade"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » Steve wants to trade with you! Accept  Decline"), out);

        // A second request either way round, and shift-right-click while click-to-trade is off.
        out = run("Steve /trade Alex", "perm Alex ultraeconomy.trade", "Alex /trade Steve", "Alex interact Steve");
        assertTrue(out.contains("[Steve] UltraEconomy » You already have a pending request with Alex"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » You already have a pending request with Steve"), out);
        // No title appears, so neither repeated attempt sent a new request.
        assertFalse(out.contains("[Steve title]") || out.contains("[Alex title]"), out);
    }

    @Test
    void tr1ShiftRightClickRequest() {
        // The setting is changed on the registry directly and takes effect without a restart.
        registry().setClickToTradeEnabled(true);
        String out = run("join Steve", "join Alex", "Steve interact Alex");
        // No permission is needed for this way.
        assertTrue(out.contains("[Alex] UltraEconomy » Steve wants to trade with you!"), out);
        // The request made by shift-right-click is accepted in the same way as one made by
        // command.
        out = run("Alex /trade-accept Steve");
        assertTrue(out.contains("[Steve] opens \"Trading with Alex\""), out);
    }

    @Test
    void c21AcceptOpensBothViews() throws Exception {
        // Accepting with no pending request, and the sender accepting his own request, both open
        // nothing.
        String out = run("join Steve op", "join Alex op", "Alex /trade-accept Steve", "Steve /trade Alex", "Steve /trade-accept Alex");
        assertFalse(out.contains("Trading with"), out);
        assertFalse(out.contains("Unknown command"), out);
        out = run("Alex /trade-accept Steve");
        assertTrue(out.contains("[Steve] opens \"Trading with Alex\" (54 slots)"), out);
        assertTrue(out.contains("[Alex] opens \"Trading with Steve\" (54 slots)"), out);
        // Slot 52 starts as the yellow Lock pane.
        assertTrue(out.contains("52: YELLOW_STAINED_GLASS x1 \"Lock\""), out);
        // The request is used up.
        out = run("Steve close", "Alex /trade-accept Steve", "wait 2");
        assertFalse(out.contains("opens \"Trading"), out);

        // Without an account on one side nothing opens.
        server.sync(() -> { account("Alex").delete(); return null; });
        // The request is still sent, but accepting it opens no view while Alex has no account.
        out = run("Steve /trade Alex", "Alex /trade-accept Steve");
        assertTrue(out.contains("Request Sent"), out);
        assertFalse(out.contains("opens \"Trading"), out);
    }

    @Test
    void c22DeclineStartsTheWait() {
        String out = run("join Steve op", "join Alex op", "Steve /trade Alex", "Alex /trade-decline Steve");
        assertTrue(out.contains("[Steve] UltraEconomy » Unfortunately Alex has declined your request"), out);
        assertTrue(out.contains("[Alex] UltraEconomy » You have declined the trade request of Steve"), out);
        // After a decline, the same pair cannot start a new trade for a minute.
        out = run("Steve /trade Alex", "Alex /trade-accept Steve");
        assertTrue(out.contains("You need to wait at least one minute before sending a new request"), out);
        assertFalse(out.contains("Trading with"), out);
    }

    @Test
    void tr4OfferAndTakeBackItems() throws Exception {
        open();
        // invclick 0 moves Steve's stack into his offer, and Alex's view shows it at slot 5, the
        // opponent side.
        String out = run("Steve give DIAMOND 5", "Steve invclick 0", "wait 0.5");
        assertTrue(out.contains("[Alex] opens \"Trading with Steve\"") && out.contains("5: DIAMOND x5"), out);
        assertEquals(null, item("Steve", 0));
        // Clicking his own offer slot gives the stack back.
        run("Steve click 0");
        assertEquals(5, count("Steve", Material.DIAMOND));

        // At most 16 offered stacks.
        run("Steve give DIAMOND 1083");
        for (int i = 0; i < 17; i++)
            run("Steve invclick " + i);
        // Offering 17 stacks leaves exactly one stack of 64 in slot 16, because only 16 stacks
        // were accepted.
        assertEquals(64, count("Steve", Material.DIAMOND));
        assertEquals(64, item("Steve", 16).getAmount());
    }

    @Test
    void tr5OfferMoneyAndTakeItBack() {
        open();
        // Steve has no balance yet, so no currency can be offered.
        String out = run("Steve click 45");
        assertTrue(out.contains("No currencies you can trade with"), out);
        run("Steve click 48", "console /addbalance Steve 100", "Steve click 45", "Steve click 50");
        // Typing an amount closes the chest, which must not end the trade.
        out = run("wait 1.5", "Steve chat 30");
        assertFalse(out.contains("closes \"Trading with Steve\""), out);
        assertTrue(out.contains("opens \"Add 30.00 Gems to Trade\""), out);
        out = run("Steve click 52");
        // The money offer shows as an emerald in Steve's slot 0, and the 30 is taken from his
        // balance at once: 100 - 30 = 70.
        assertTrue(out.contains("0: EMERALD x1 \"30.00 Gems\""), out);
        assertEquals(70, hand("Steve", "Gems"));
        // Taking the money offer back refunds it in full, back to 100.
        run("Steve click 0");
        assertEquals(100, hand("Steve", "Gems"));
    }

    /** TR5, TR6, TR9: an answered prompt shows its view again in the same tick (else the trade task may close the trade). */
    @Test
    void promptAnswersReopenTheChestAtOnce() throws Exception {
        open();
        List<InventoryType> seen = new CopyOnWriteArrayList<>();
        listen(new Listener() {
            @EventHandler(priority = EventPriority.MONITOR)
            public void on(AsyncPlayerChatEvent e) {
                // The task runs on the server thread after the chat event, so it records the view
                // the player is in by then, which must already be the chest again.
                Bukkit.getScheduler().runTask(server.getPlugin(), () -> seen.add(e.getPlayer().getOpenInventory().getTopInventory().getType()));
            }
        });
        // The two chat answers are the money amount 30 and the exp amount 2, so two entries are
        // expected.
        run("console /addbalance Steve 100", "Steve level 5", "Steve click 45", "Steve click 50", "Steve chat 30", "Steve click 48",
                "Steve click 46", "Steve click 13", "Steve chat 2");
        assertEquals(List.of(InventoryType.CHEST, InventoryType.CHEST), seen);
    }

    @Test
    void tr6OfferExpInLevelsAndPoints() throws Exception {
        open();
        // With 10 levels, two clicks on slot 15 select 2 levels and slot 31 adds them to the
        // offer.
        String out = run("Steve level 10", "Steve click 46", "Steve click 15", "Steve click 15", "Steve click 31");
        assertTrue(out.contains("opens \"Exp Selector > Trade 2 levels\""), out);
        assertTrue(out.contains("0: EXPERIENCE_BOTTLE x1 \"2 levels\""), out);
        // The levels are taken as soon as they are offered: 10 - 2 = 8.
        assertEquals(8, (int) server.sync(() -> server.player("Steve").getLevel()));
        run("Steve click 0");
        assertEquals(10, (int) server.sync(() -> server.player("Steve").getLevel()));

        // Switching to points mode, the same path now offers raw exp points.
        registry().setTradeExpLevels(false);
        out = run("Steve exp 100", "Steve click 46", "Steve click 43", "Steve click 31");
        assertTrue(out.contains("0: EXPERIENCE_BOTTLE x1 \"100 points\""), out);
        // All 100 points are offered, leaving a total of 0.
        assertEquals(0, (int) server.sync(() -> server.player("Steve").getTotalExperience()));
        // Closing ends the trade, and the offer comes back with an actionbar notice.
        out = run("Steve close", "wait 2");
        assertTrue(out.contains("[Steve actionbar] You received 100 Exp points"), out);
        assertEquals(100, (int) server.sync(() -> server.player("Steve").getTotalExperience()));
    }

    @Test
    void tr7LockUnlockConfirmAndSpace() throws Exception {
        open();
        // After the lock, the stone cannot be added and the diamonds cannot be taken back, so
        // stone stays at 1 and diamonds at 0.
        String out = run("Steve give DIAMOND 5", "Steve give STONE 1", "Steve invclick 0", "Steve click 52", "Steve invclick 1", "Steve click 0");
        assertTrue(out.contains("52: RED_STAINED_GLASS x1 \"Unlock\""), out);
        assertEquals(1, count("Steve", Material.STONE));
        assertEquals(0, count("Steve", Material.DIAMOND));

        // 2304 is 36 stacks of 64, which fills every storage slot, so Alex has no space for
        // Steve's items.
        out = run("Alex give DIRT 2304", "Alex click 52", "wait 0.5");
        assertTrue(out.contains("53: REDSTONE_BLOCK x1 \"Not Enough Space\""), out);
        assertTrue(out.contains("53: EMERALD_BLOCK x1 \"Confirm\""), out);
        out = run("Steve click 53", "wait 0.5");
        // Once Steve has confirmed, his confirm button is gone.
        assertFalse(out.contains("53: EMERALD_BLOCK"), out);

        // Alex unlocking sends the confirmed Steve back to OPENED.
        out = run("Alex click 52", "wait 0.5");
        assertTrue(out.contains("[Steve] opens") && out.contains("52: YELLOW_STAINED_GLASS x1 \"Lock\""), out);
        // Even after both lock again and Steve confirms, no trade is logged while Alex's inventory
        // is still full.
        run("Steve click 52", "Alex click 52", "wait 0.5", "Steve click 53", "wait 3");
        assertEquals(0, plugin().getLoggedTrades().size());
    }

    @Test
    void tr8CompleteSwapsLogsAndShowsTheTrade() throws Exception {
        open();
        // Steve offers diamonds and 30 Gems, Alex offers stone, and the last click adds the money.
        run("console /addbalance Steve 100", "Steve give DIAMOND 5", "Alex give STONE 3", "Steve invclick 0", "Alex invclick 0",
                "Steve click 45", "Steve click 50", "Steve chat 30", "Steve click 52");
        // The first click locks, both confirm, and the 4.5 s wait lets the completion run, after
        // which the view is back to its Lock state.
        String out = run("Steve click 52", "Alex click 52", "wait 0.5", "Steve click 53", "Alex click 53", "wait 4.5");
        assertTrue(out.contains("52: YELLOW_STAINED_GLASS x1 \"Lock\""), out);
        assertEquals(1, plugin().getLoggedTrades().size());
        LoggedTrade logged = plugin().getLoggedTrades().get(0);
        // Steve is the left player, and his side holds two entries, the diamonds and the money.
        assertEquals(account("Steve").toStored(), logged.getLeftPlayer());
        assertEquals(Material.DIAMOND, logged.getInventoryOf(account("Steve").toStored()).get(0).getType());
        assertEquals(2, logged.getLeftInventory().size());
        assertEquals(Material.STONE, logged.getRightInventory().get(0).getType());

        // The items and money are delivered once the view closes, with actionbar notices.
        out = run("Steve close", "wait 2");
        assertTrue(out.contains("[Alex actionbar] You received 30.00 Gems"), out);
        assertEquals(3, count("Steve", Material.STONE));
        assertEquals(5, count("Alex", Material.DIAMOND));
        assertEquals(70, hand("Steve", "Gems"));
        assertEquals(30, hand("Alex", "Gems"));

        restart();
        assertEquals(1, plugin().getLoggedTrades().size());
        // The logged trade survives a restart and is listed in Steve's trade history in /uecon.
        out = run("join Steve op", "Steve /uecon", "Steve click 13", "Steve click 0", "Steve click 31");
        assertTrue(out.contains("opens \"Steve > Trades\""), out);
        // The lore lines are joined with " | " in the output, so this checks the whole listing of
        // both sides.
        assertTrue(out.contains("\"Alex\" | Click to remove trade |  | Steve Items | 5x Diamond | 1x 30.00 Gems |  | Alex Items | 3x Stone"), out);
        // Clicking the entry removes the logged trade.
        run("Steve click 0");
        assertEquals(0, plugin().getLoggedTrades().size());
    }

    @Test
    void tr9QuitDeliversEachSidesOffer() throws Exception {
        open();
        // Steve offers diamonds and 3 levels, and Alex offers his 50 Gems, which leaves him 0 as
        // the next assert shows.
        run("console /addbalance Alex 50", "Steve give DIAMOND 5", "Steve level 3", "Steve invclick 0",
                "Steve click 46", "Steve click 43", "Steve click 31", "Alex click 45", "Alex click 22", "Alex click 52");
        assertEquals(0, hand("Alex", "Gems"));
        // When Alex quits, each side gets back its own offer.
        String out = run("quit Alex");
        assertTrue(out.contains("[Steve actionbar] You received 3 Exp levels"), out);
        assertTrue(out.contains("[Steve] closes \"Trading with Alex\""), out);
        assertEquals(5, count("Steve", Material.DIAMOND));
        assertEquals(3, (int) server.sync(() -> server.player("Steve").getLevel()));
        // Alex's money comes back even though he is offline.
        assertEquals(50, hand("Alex", "Gems"));
    }

    @Test
    void tr9ReturnedItemsThatDoNotFitAreDropped() {
        open();
        // The 2304 dirt fills all 36 slots after the diamonds are offered, so the returned
        // diamonds have nowhere to go.
        run("Steve give DIAMOND 5", "Steve invclick 0", "Steve give DIRT 2304");
        String out = run("quit Alex");
        // The diamonds that do not fit are dropped into the world.
        assertTrue(out.contains("[world] dropped DIAMOND x5"), out);
    }

    @Test
    void tr9CancelledExpPromptLetsTheTradeClose() {
        open();
        // Cancelling the exp prompt must not keep the trade open.
        run("Steve level 5", "Steve click 46", "Steve click 13", "Steve chat cancel", "Steve click 49");
        // Closing Steve's view ends the trade for Alex too.
        String out = run("Steve close", "wait 2");
        assertTrue(out.contains("[Alex] closes \"Trading with Steve\""), out);
    }

    @Test
    void tr10PickupsAndDropsBlockedWhileOpen() throws Exception {
        open();
        // While the trade is open, the pickup adds nothing to Alex's inventory.
        run("Alex pickup DIAMOND 2");
        assertEquals(0, count("Alex", Material.DIAMOND));
        assertTrue(server.sync(() -> {
            Player steve = server.player("Steve");
            // The drop event is built and fired by hand, and the trade listener must cancel it.
            PlayerDropItemEvent drop = new PlayerDropItemEvent(steve, steve.getWorld().dropItem(steve.getLocation(), new ItemStack(Material.DIRT)));
            Bukkit.getPluginManager().callEvent(drop);
            return drop.isCancelled();
        }));
        // Once the trade is closed, pickups work again.
        run("Alex close", "wait 2", "Alex pickup DIAMOND 2");
        assertEquals(2, count("Alex", Material.DIAMOND));
    }
}
