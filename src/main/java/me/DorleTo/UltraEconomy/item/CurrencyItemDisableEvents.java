/*
 * Bukkit listener that blocks currency items from three uses: crafting ingredients, anvil
 * ingredients and block placement. CurrencyItemFactory.getItemBalance decides what counts as a
 * currency item. Constructing an instance registers it with the plugin manager straight away.
 */
package me.DorleTo.UltraEconomy.item;

import java.util.Arrays;

import me.DorleTo.UltraEconomy.UltraEconomy;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;

public class CurrencyItemDisableEvents implements Listener {

    private final UltraEconomy plugin;

    public CurrencyItemDisableEvents(UltraEconomy plugin){
        this.plugin = plugin;

        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    @EventHandler //Clears the crafting result if a currency item is used
    public void craft(PrepareItemCraftEvent e){

        // Empty grid cells are null or air, and getItemBalance returns empty for them, so only
        // real currency stacks clear the result.
        Arrays.stream(e.getInventory().getContents())
                .filter(is -> CurrencyItemFactory.getItemBalance(plugin, is).isPresent())
                .forEach(is -> e.getInventory().setResult(null));
    }


    @EventHandler //Clears the anvil result if a currency item is used
    public void anvil(PrepareAnvilEvent e){
        // Same check as crafting, but here the result is cleared through the event rather than the
        // inventory.
        Arrays.stream(e.getInventory().getContents())
                .filter(is -> CurrencyItemFactory.getItemBalance(plugin, is).isPresent())
                .forEach(is -> e.setResult(null));
    }

    @EventHandler
    public void building(BlockPlaceEvent e){
        // The currency icon material may be placeable; cancelling keeps the item in hand instead
        // of turning it into a block.
        if(CurrencyItemFactory.getItemBalance(plugin, e.getItemInHand()).isPresent())
            e.setCancelled(true);
    }
}
