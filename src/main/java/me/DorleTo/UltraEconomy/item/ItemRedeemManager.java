/*
 * Listener that turns currency items into account balance and exp items into player experience.
 * Two actions redeem an item: shift-left-clicking it in the player's own inventory, or
 * right-clicking with it in hand. Either one removes the stack and redeems its full value. Picking
 * up a dropped currency item is also blocked, and players redeem it on the spot. When a stack
 * matches both factories, currency is checked first. redeemCurrency adds to the account's on-hand
 * balance, may show an action bar notice and play a sound, and fires AccountAddBalanceEvent.
 * redeemExp adds levels or points depending on the trade system setting.
 */
package me.DorleTo.UltraEconomy.item;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.reflection.titleAndActionbar.ActionBar;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.util.Experience;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountAddBalanceEvent;
import me.DorleTo.UltraEconomy.features.tradeSystem.Trade;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.PlayerInventory;

public class ItemRedeemManager implements Listener {

   private final UltraEconomy plugin;

   public ItemRedeemManager(UltraEconomy plugin){
       this.plugin = plugin;

       Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
   }
   
    /**
     * Checks if a player has clicked on a slot in his inventory
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Clicks in the top inventory of an open container are ignored; only the player's own
        // inventory counts.
        if(!(e.getClickedInventory() instanceof PlayerInventory))
            return;

        if (e.getCurrentItem() == null)
            return;


        // Both lookups run before branching, and currency wins if a stack somehow matches both.
        if (e.getClick() == ClickType.SHIFT_LEFT) {
            Optional<ItemBalance> itemBalance = CurrencyItemFactory.getItemBalance(plugin, e.getCurrentItem());

            Optional<ItemExp> exp = ExpItemFactory.getExpLevel(plugin, e.getCurrentItem());

            if (itemBalance.isPresent()) {
                // Cancelling first stops the click from moving the stack; clearing the slot then
                // removes it, so it cannot be redeemed again.
                e.setCancelled(true);
                // The whole slot is cleared because the looked-up value already covers the full
                // stack size.
                e.getClickedInventory().setItem(e.getSlot(), null);

                Player player = ((Player) e.getWhoClicked());
                player.closeInventory();

                redeemCurrency(player, itemBalance.get());
            } else if (exp.isPresent()) {
                e.setCancelled(true);
                e.getClickedInventory().setItem(e.getSlot(), null);

                Player player = ((Player) e.getWhoClicked());
                player.closeInventory();

                redeemExp(player, exp.get());
            }
        }
    }

    /**
     * Checks if the player has interacted with a ItemStack
     */
    @EventHandler
    public void interact(PlayerInteractEvent e) {
        List<Action> triggerActions = Arrays.asList(Action.RIGHT_CLICK_AIR, Action.RIGHT_CLICK_BLOCK);

        // Only right clicks redeem; left clicks and physical actions pass through untouched.
        if (e.getItem() == null || !triggerActions.contains(e.getAction()))
            return;

        Optional<ItemBalance> itemBalance = CurrencyItemFactory.getItemBalance(plugin, e.getItem());

        Optional<ItemExp> exp = ExpItemFactory.getExpLevel(plugin, e.getItem());

        if(itemBalance.isPresent()) {
            // Setting the amount to 0 empties the held stack, matching the full-stack value being
            // redeemed.
            e.getItem().setAmount(0);
            // Cancelling suppresses the normal use of the item, such as throwing an experience
            // bottle or placing a block.
            e.setCancelled(true);

            redeemCurrency(e.getPlayer(), itemBalance.get());
        } else if (exp.isPresent()) {
            e.getItem().setAmount(0);
            e.setCancelled(true);

            redeemExp(e.getPlayer(), exp.get());
        }
    }



    @EventHandler
    public void pickup(EntityPickupItemEvent e) {
        // Only currency items are handled on pickup; exp items are picked up normally.
        Optional<ItemBalance> itemBalance = CurrencyItemFactory.getItemBalance(plugin, e.getItem().getItemStack());

        if (!itemBalance.isPresent())return;

        // The pickup is cancelled for every entity, so non-player entities cannot collect currency
        // items; only players also remove the dropped item and receive its value.
        e.setCancelled(true);

        if (e.getEntity() instanceof Player) {
            e.getItem().remove();
            Player player = (Player) e.getEntity();


            // itemBalance is known to be present here, so the callback always runs.
            itemBalance.ifPresent((v) -> redeemCurrency(player, v));
        }
    }

    private static final Phrase REDEEM_BALANCE = Phrase.create("ItemRedeemManager.redeemBalance", "You received %balance%", Colors.GRAY);
    private void redeemCurrency(Player  player, ItemBalance itemBalance) {
        // If the player has no account, nothing is credited; the caller has already removed the
        // item.
        Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
        Stored<Currency> currency = itemBalance.getCurrency();
        double balance = itemBalance.getAmount();

        // A disabled currency returns without crediting. A currency the lookup cannot resolve is
        // not stopped here: its amount is still added, but no notice, sound or event follows.
        if (currency.get().isPresent()) {
            if (!currency.get().get().isEnabled()) {
                return;
            }
        }

        accountOptional.ifPresent((account) -> {
            // Captured before addHand so the event can carry the old and new on-hand values, e.g.
            // 40 before and 10 redeemed gives 40 and 50.
            Optional<Double> handBefore = Optional.of(accountOptional.get().getBalance(currency).getOnHand());

            account.getBalance(currency).addHand(balance);
            currency.get().ifPresent((c) -> {
                if (plugin.isSendingActionBarNotices()) {
                    new ActionBar(plugin).sendActionBar(player, REDEEM_BALANCE.get().replace("%balance%", c.getFormat().format(itemBalance.getAmount())));
                }

                if (c.getPickingUpSound().isPresent()) {
                    player.playSound(player.getLocation(), c.getPickingUpSound().get(), c.getPickingUpSoundVolume(), c.getPickingUpSoundPitch());
                }

                // The new on-hand value passed to the event is computed as the old value plus the
                // item amount, not read back from the account.
                AccountAddBalanceEvent addBalanceEvent = new AccountAddBalanceEvent(accountOptional.get(), currency.get().get(), balance, (handBefore.isPresent()) ? handBefore.get() : 0,
                        (handBefore.isPresent()) ? handBefore.get() + itemBalance.getAmount() : itemBalance.getAmount());
                addBalanceEvent.call(plugin, addBalanceEvent);
            });
        });
    }

    private static final Phrase REDEEM_EXP = Phrase.create("ItemRedeemManager.redeemExp", "You received **%amount%** Exp %type%", Colors.GRAY, Colors.LightPink);
    private void redeemExp(Player  player, ItemExp exp) {
        // Levels mode raises the level counter directly; points mode goes through
        // Experience.addExp.
        if(plugin.getTradeSystemRegistry().isTradeExpLevels()){
            player.setLevel(player.getLevel()+exp.getExp());
        }else{
            Experience.addExp(player, exp.getExp());

        }

        if (plugin.isSendingActionBarNotices()) {
            // The notice uses the same levels-or-points wording as ExpItemFactory and shows the
            // already multiplied stack total.
            new ActionBar(plugin).sendActionBar(player, REDEEM_EXP.get()
                    .replace("%amount%", String.valueOf(exp.getExp()))
                    .replace("%type%", (UltraEconomy.getInstance().getTradeSystemRegistry().isTradeExpLevels()) ? Trade.wordLevels : Trade.wordPoints));
        }
    }
}
