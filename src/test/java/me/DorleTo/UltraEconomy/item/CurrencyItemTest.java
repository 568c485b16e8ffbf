/*
 * Checks that currency items handed out by /withdraw or built by CurrencyItemFactory pay their
 * value back into the hand balance. This happens when a player uses the item, shift-clicks it or
 * picks it up. The tests also check that the items are blocked as crafting input, anvil input and
 * placed blocks. Player actions go through run lines. Events are built and fired with Bukkit's
 * plugin manager inside server.sync, and the outcome is then read back from the event, the item
 * entity or the inventories.
 */
package me.DorleTo.UltraEconomy.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import me.DorleTo.UltraEconomy.ServerTest;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInInventory;
import standin.StandInInventoryView;

/**
 * P5 and P6: currency items (from /withdraw) are redeemed and kept out of crafting,
 * anvils and building.
 */
class CurrencyItemTest extends ServerTest {

    private Player steve() {
        return server.player("Steve");
    }

    /**
     * Builds an item worth the given amount without debiting anyone, so a pickup can be tested
     * starting from a zero balance.
     */
    private ItemStack gems(double amount) throws Exception {
        return server.sync(() -> CurrencyItemFactory.newItem(currency("Gems"), amount));
    }

    @Test
    void p5RedeemByUseAndShiftClick() {
        // The two withdrawals of 5 stack into one slot holding two items and take 10 from 100.
        run("join Steve op", "console /addbalance Steve 100", "Steve /withdraw Gems 5", "Steve /withdraw Gems 5");
        assertEquals(2, steve().getInventory().getItem(0).getAmount());
        assertEquals(90, hand("Steve", "Gems"));
        // The whole stack is redeemed: 2 x 5.
        assertTrue(run("Steve use").contains("[Steve actionbar] You received 10.00 Gems"));
        assertNull(steve().getInventory().getItem(0));
        assertEquals(100, hand("Steve", "Gems"));

        run("Steve /withdraw Gems 30");
        // A plain left click does not redeem, so the balance stays at 70; only shift_left pays the
        // 30 back.
        run("Steve invclick 0 left");
        assertEquals(70, hand("Steve", "Gems"));
        run("Steve invclick 0 shift_left");
        assertNull(steve().getInventory().getItem(0));
        assertEquals(100, hand("Steve", "Gems"));
    }

    @Test
    void p5RedeemByPickupOnlyForPlayers() throws Exception {
        run("join Steve op");
        ItemStack stack = gems(12);
        // A zombie's pickup is cancelled and the item stays in the world, so Steve is credited
        // nothing.
        boolean[] zombie = server.sync(() -> {
            Item item = steve().getWorld().dropItem(steve().getLocation(), stack);
            LivingEntity mob = (LivingEntity) steve().getWorld().spawnEntity(steve().getLocation(), EntityType.ZOMBIE);
            EntityPickupItemEvent byMob = new EntityPickupItemEvent(mob, item, 0);
            Bukkit.getPluginManager().callEvent(byMob);
            return new boolean[]{byMob.isCancelled(), item.isDead()};
        });
        assertTrue(zombie[0]);
        assertFalse(zombie[1]);
        assertEquals(0, hand("Steve", "Gems"));

        // The same stack is dropped again; Steve's own pickup removes the item entity and adds all
        // 12.
        boolean dead = server.sync(() -> {
            Item item = steve().getWorld().dropItem(steve().getLocation(), stack);
            Bukkit.getPluginManager().callEvent(new EntityPickupItemEvent(steve(), item, 0));
            return item.isDead();
        });
        assertTrue(dead);
        assertEquals(12, hand("Steve", "Gems"));
    }

    @Test
    void p5DisabledCurrencyCreditsNothing() throws Exception {
        run("join Steve op", "console /addbalance Steve 100", "Steve /withdraw Gems 40");
        server.sync(() -> {
            // With Gems disabled, using the item still consumes it but credits nothing, so the
            // balance stays at 100 - 40 = 60.
            currency("Gems").setEnabled(false);
            return null;
        });
        run("Steve use");
        assertNull(steve().getInventory().getItem(0));
        assertEquals(60, hand("Steve", "Gems"));
    }

    @Test
    void p6NoCraftingAnvilOrPlacing() throws Exception {
        run("join Steve op");
        ItemStack money = gems(3);
        ItemStack stone = new ItemStack(Material.STONE);
        CraftingInventory grid = (CraftingInventory) steve().getOpenInventory().getTopInventory();
        // The anvil is a proxy that forwards each call to a three-slot inventory, except
        // getRenameText, which returns null.
        Inventory anvilSlots = new StandInInventory(null, InventoryType.ANVIL, 3, "Repairing");
        AnvilInventory anvil = (AnvilInventory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AnvilInventory.class},
                (proxy, method, args) -> method.getName().equals("getRenameText") ? null : method.invoke(anvilSlots, args));
        // Stone runs first as the control: its craft result, anvil result and placement all
        // survive. For the currency item all three are cleared or cancelled.
        for (ItemStack input : new ItemStack[]{stone, money}) {
            boolean currencyItem = input == money;
            Object[] results = server.sync(() -> {
                grid.setMatrix(new ItemStack[]{input});
                grid.setResult(new ItemStack(Material.STONE_BUTTON));
                Bukkit.getPluginManager().callEvent(new PrepareItemCraftEvent(grid, steve().getOpenInventory(), false));

                anvilSlots.setItem(0, input);
                PrepareAnvilEvent prepare = new PrepareAnvilEvent(new StandInInventoryView(anvil, steve().getInventory(), steve(), "Repairing"), new ItemStack(Material.STONE));
                Bukkit.getPluginManager().callEvent(prepare);

                // Only the item in hand and the player are given, with both block arguments null.
                BlockPlaceEvent place = new BlockPlaceEvent(null, null, input, steve(), true, EquipmentSlot.HAND);
                Bukkit.getPluginManager().callEvent(place);
                return new Object[]{grid.getResult(), prepare.getResult(), place.isCancelled()};
            });
            assertEquals(currencyItem, results[0] == null);
            assertEquals(currencyItem, results[1] == null);
            assertEquals(currencyItem, results[2]);
        }
    }
}
