/*
 * Renders one player's side of a two-party trade as a 54-slot chest view and turns that player's
 * clicks into changes on the shared Trade. construct rebuilds the whole layout from current state:
 * your offered stacks on the left, the opponent's on the right, three strips of status glass, and
 * the control buttons along the bottom row. Clicks change the TradeInventory objects held by the
 * Trade. They add stacks through onImport or the currency and exp sub-views, take stacks back
 * through the left-hand buttons, and move your status between OPENED, LOCKED and CONFIRMED.
 * Buttons are built from state at construct time, so the view reflects the trade only as of its
 * last rebuild.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.CustomItem;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.SkinTexture;
import me.DorleTo.UltraEconomy.base.legacy.utils.MinecraftVersion;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.util.Experience;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.tradeSystem.Trade;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeInventory;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeStatus;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.item.ExpItemFactory;
import me.DorleTo.UltraEconomy.item.ItemBalance;
import me.DorleTo.UltraEconomy.item.ItemExp;
import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class TradeView extends GUI {

    /**
     * Slot numbers in this class run from 1 to 54, matching the 54 slots set in construct.
     * leftSlots lists columns one to four of rows one to five in reading order, and index n holds
     * the n-th offered stack. Under the 16-item cap that addTrade and onImport put on your offer,
     * only the first 16 entries (rows one to four) are reached; the last four coincide with
     * leftGlass.
     */
    private static final int[] leftSlots = new int[]{1,2,3,4,10,11,12,13,19,20,21,22,28,29,30,31,37,38,39,40};
    /**
     * Mirror of leftSlots for the opponent's stacks, covering columns six to nine.
     */
    private static final int[] rightSlots = new int[]{6,7,8,9,15,16,17,18,24,25,26,27,33,34,35,36,42,43,44,45};

    /**
     * Each glass strip lists its panes in the order they switch when a status moves forward; on a
     * backward move they switch in reverse. centerGlass climbs column five from the bottom row.
     */
    private static final int[] leftGlass = new int[]{37, 38, 39, 40};
    private static final int[] centerGlass = new int[]{41, 32, 23, 14, 5};
    private static final int[] rightGlass = new int[]{45, 44, 43, 42};

    private final Player p;
    private final UltraEconomy plugin;
    private final Trade trade;
    private final TradeInventory yourInventory;
    private final TradeInventory opponentInventory;
    private final Player opponent;

    public TradeView(Player p, UltraEconomy plugin, Trade trade) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.trade = trade;
        // Your side is the inventory whose player equals p, and the opponent's side is the first
        // other one. Either is null when no such entry exists, and opponent is then null as well.
        yourInventory = trade.getInventories().stream().filter(I -> I.getPlayer().equals(p)).findFirst().orElse(null);
        opponentInventory = trade.getInventories().stream().filter(I -> !I.getPlayer().equals(p)).findFirst().orElse(null);
        opponent = opponentInventory != null ? opponentInventory.getPlayer() : null;
    }

    /**
     * %target% is replaced with the opponent's name in construct.
     */
    private static final Phrase GUI_TITLE = Phrase.create("TradeView.Title","Trading with %target%");

    @Override
    protected void construct(Model model) {
        model.setTitle(GUI_TITLE.get().replace("%target%", opponent.getName()));
        model.setSlots(54);

        // i advances once per stack so each stack takes the next leftSlots entry; it is reset
        // before every later loop.
        int i = 0;
        for (ItemStack stack : yourInventory.getItems()) {
            // Each of your stacks is a button through which you take that stack back out of your
            // offer.
            model.button(leftSlots[i], button -> {
                button.setItem(new CustomItem(stack, false));
                // Guards against returning the same item twice on rapid clicks
                ArrayList<ItemStack> list = new ArrayList<>();
                // While your offer is not OPENED the stack is drawn with no click action, so a
                // locked or confirmed offer cannot be emptied.
                if (yourInventory.getStatus() != TradeStatus.OPENED)return;
                button.action(type -> {
                    // Both checks run again at click time, because the guard list and the status
                    // may have changed since the button was built.
                    if (list.contains(stack))return;
                    if (yourInventory.getStatus() != TradeStatus.OPENED)return;

                    // The stack must actually leave the offer before anything is refunded; if an
                    // earlier click already removed it, nothing happens.
                    if (!yourInventory.getItems().remove(stack))return;
                    list.add(stack);

                    Optional<Account> accountOptional = plugin.getAccounts().uuid(p.getUniqueId());

                    Optional<ItemBalance> itemBalanceOptional = CurrencyItemFactory.getItemBalance(plugin, stack);
                    Optional<ItemExp> itemExpOptional = ExpItemFactory.getExpLevel(plugin, stack);
                    // A currency item goes back into the hand balance of its currency, and an exp
                    // item goes back to the player. If the player has no account, either kind
                    // falls through to the last branch and is returned as the physical item.
                    if(itemBalanceOptional.isPresent() && accountOptional.isPresent()) {
                        accountOptional.get().getBalance(itemBalanceOptional.get().getCurrency()).addHand(itemBalanceOptional.get().getAmount());
                    }else if(itemExpOptional.isPresent() && accountOptional.isPresent()){
                        // With isTradeExpLevels the stored amount is added as whole levels;
                        // otherwise it is passed to Experience.addExp as experience points.
                        if(plugin.getTradeSystemRegistry().isTradeExpLevels()){
                            p.setLevel(p.getLevel() + itemExpOptional.get().getExp());
                        }else{
                            Experience.addExp(p, itemExpOptional.get().getExp());

                        }
                    }else{
                        // Only this branch hands back a physical stack. It is also the only branch
                        // that removes the stack from the guard list, through a delayed task, so
                        // an equal stack can be taken back again after the delay.
                        p.getInventory().addItem(stack);
                        plugin.getScheduler().runTaskLater(() -> list.remove(stack), 20);
                    }
                });
            });
            i++;
        }

        i = 0;
        for (ItemStack stack : opponentInventory.getItems()) {
            // The opponent's stacks are display-only, because no action is attached.
            model.button(rightSlots[i], button -> {
                button.setItem(new CustomItem(stack, false));
            });
            i++;
        }

        i = 0;
        // Pane delays step by 100, in the same milliseconds as System.currentTimeMillis.
        long switchDelay = 100;
        for (int slot : leftGlass) {
            // A move counts as forward when the previous status's getI is below the current one.
            // With four panes, forward waits are 0, 100, 200 and 300 for entries 0 to 3, and
            // backward waits are 400, 300, 200 and 100. For example, 250 ms after a forward change
            // the first three panes show the new icon and the fourth still shows the previous one.
            // The check runs once per construct, so the sweep only advances as the view is
            // rebuilt.
            boolean statusChanged = (yourInventory.getPreviousStatus().getI() < yourInventory.getStatus().getI());
            long waitTime = switchDelay * (statusChanged ? i : leftGlass.length - i);
            boolean publicallyChanged = System.currentTimeMillis() - yourInventory.getLastStatusUpdate() > waitTime;
            model.button(slot, button -> {
                button.material((publicallyChanged ? yourInventory.getStatus() : yourInventory.getPreviousStatus()).getIcon()).name("§f");
            });
            i++;
        }

        i = 0;
        for (int slot : rightGlass) {
            // Same staggered sweep for the opponent's status on rightGlass.
            boolean statusChanged = (opponentInventory.getPreviousStatus().getI() < opponentInventory.getStatus().getI());
            long waitTime = switchDelay * (statusChanged ? i : rightGlass.length - i);
            boolean publicallyChanged = System.currentTimeMillis() - opponentInventory.getLastStatusUpdate() > waitTime;
            model.button(slot, button -> {
                button.material((publicallyChanged ? opponentInventory.getStatus() : opponentInventory.getPreviousStatus()).getIcon()).name("§f");
            });
            i++;
        }

        i = 0;
        for (int slot : centerGlass) {
            // The middle column follows the trade's combined status and the trade's own update
            // time rather than either player's.
            boolean statusChanged = (trade.getPreviousCombinedStatus().getI() < trade.getCombinedStatus().getI());
            long waitTime = switchDelay * (statusChanged ? i : centerGlass.length - i);
            boolean publicallyChanged = System.currentTimeMillis() - trade.getLastStatusUpdate() > waitTime;
            model.button(slot, button -> {
                button.material((publicallyChanged ? trade.getCombinedStatus() : trade.getPreviousCombinedStatus()).getIcon()).name("§f");
            });
            i++;
        }

        model.button(46, this::AddCurrencyButton);
        model.button(47, this::AddExpButton);

        model.button(49, button -> HeadButton(button, p));
        model.button(51, button -> HeadButton(button, opponent));

        // Slot 53 holds Lock while your offer is OPENED and Unlock otherwise. Once the combined
        // status is CONFIRMED, no button is placed there, so neither side can be reopened from
        // this view.
        if (yourInventory.getStatus() == TradeStatus.OPENED) {
            model.button(53, this::LockButton);
        }else if (trade.getCombinedStatus() != TradeStatus.CONFIRMED){
            model.button(53, this::UnlockButton);
        }

        // The confirm slot is filled only when both the combined status and your own status are
        // LOCKED.
        if(trade.getCombinedStatus() == TradeStatus.LOCKED && yourInventory.getStatus() == TradeStatus.LOCKED) {
            long freeslots = 0;

            // From 1.9 on, storage contents are scanned and null or AIR entries count as free;
            // older versions count only the null entries of getContents.
            if (MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_9_R1)) {
                for (ItemStack stack : p.getInventory().getStorageContents()) {
                    if (stack == null || stack.getType() == Material.AIR) freeslots++;
                }
            } else {
                freeslots = Arrays.stream(p.getInventory().getContents()).filter(Objects::isNull).count();
            }

            // Each incoming stack is counted as needing one free slot. For example, 3 free slots
            // against 4 offered stacks shows NotEnoughSpaceButton, which has no action, instead of
            // Confirm.
            if(freeslots >= opponentInventory.getItems().size()) {
                model.button(54, this::ConfirmButton);
            }else{
                model.button(54, this::NotEnoughSpaceButton);
            }
        }
    }

    private static final Phrase GUI_BUTTON_ADD_CURRENCY_NAME = Phrase.create("TradeView.Button.AddCurrency.Name","Add Currency");
    private static final Phrase GUI_BUTTON_ADD_CURRENCY_LORE = Phrase.create("TradeView.Button.AddCurrency.Lore","Click to add money to this trade", Colors.GRAY);
    private static final Phrase GUI_BUTTON_ADD_CURRENCY_DISABLED = Phrase.create("TradeView.Button.AddCurrency.Disabled","Money trading has been disabled");

    /**
     * When money trading is disabled, the button only shows the disabled name and gets no action.
     */
    private void AddCurrencyButton(Button button) {
        if(plugin.getTradeSystemRegistry().isTradeMoneyEnabled()) {
            button.material(XMaterial.CHEST_MINECART)
                    .name(Animation.wave(GUI_BUTTON_ADD_CURRENCY_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                    .lore(GUI_BUTTON_ADD_CURRENCY_LORE.get());
            // The sub-view is an anonymous subclass whose onBack returns to this trade view and
            // whose addTrade decides whether the item it creates joins your offer.
            button.action(type -> new AddCurrencyView(p, plugin, trade, yourInventory) {
                @Override
                public void onBack() {
                    TradeView.this.reopen();
                }

                @Override
                public boolean addTrade(ItemStack itemStack) {
                    // Refuses the item once your offer is no longer open or already holds 16
                    // entries; the false result tells the sub-view the item was not added.
                    if (TradeView.this.yourInventory.getStatus() == TradeStatus.OPENED && TradeView.this.yourInventory.getItems().size() < 16) {
                        TradeView.this.yourInventory.getItems().add(itemStack);
                        return true;
                    }
                    return false;
                }
            });
        }else {
            button.material(XMaterial.CHEST_MINECART)
                    .name(Animation.wave(GUI_BUTTON_ADD_CURRENCY_DISABLED.get(), Colors.WHITE, Colors.RED));
        }
    }

    private static final Phrase GUI_BUTTON_ADD_EXP_NAME = Phrase.create("TradeView.Button.AddExpButton.Name","Add Exp Level");
    private static final Phrase GUI_BUTTON_ADD_EXP_LORE = Phrase.create("TradeView.Button.AddExpButton.Lore","Click to add Exp Level to this trade", Colors.GRAY);
    private static final Phrase GUI_BUTTON_ADD_EXP_DISABLED = Phrase.create("TradeView.Button.AddExpButton.Disabled","Exp trading has been disabled");

    /**
     * Exp counterpart of AddCurrencyButton, with the same OPENED-and-under-16 rule in addTrade.
     */
    private void AddExpButton(Button button) {
        if(plugin.getTradeSystemRegistry().isTradeExpEnabled()) {
            button.material(XMaterial.EXPERIENCE_BOTTLE)
                    .name(Animation.wave(GUI_BUTTON_ADD_EXP_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                    .lore(GUI_BUTTON_ADD_EXP_LORE.get());
            button.action(type -> new AddExpView(p, plugin, trade, yourInventory) {
                @Override
                public void onBack() {
                    TradeView.this.reopen();
                }

                @Override
                public boolean addTrade(ItemStack itemStack) {
                    if (TradeView.this.yourInventory.getStatus() == TradeStatus.OPENED && TradeView.this.yourInventory.getItems().size() < 16) {
                        TradeView.this.yourInventory.getItems().add(itemStack);
                        return true;
                    }
                    return false;
                }

                @Override
                public String[] getConfirmButtonLore() {
                    // Hands the exp sub-view an empty lore array for its confirm button.
                    return new String[0];
                }
            });
        }else {
            button.material(XMaterial.EXPERIENCE_BOTTLE)
                    .name(Animation.wave(GUI_BUTTON_ADD_EXP_DISABLED.get(), Colors.WHITE, Colors.RED));
        }
    }

    private static final Phrase GUI_BUTTON_LOCK_NAME = Phrase.create("TradeView.Button.Lock.Name","Lock");
    private static final Phrase GUI_BUTTON_LOCK_LORE = Phrase.create("TradeView.Button.Lock.Lore","Click to **lock** your Inventory", Colors.GRAY, Colors.GREEN);

    private void LockButton(Button button) {
        button.material(XMaterial.YELLOW_STAINED_GLASS)
                .name(Animation.wave(GUI_BUTTON_LOCK_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(GUI_BUTTON_LOCK_LORE.get());
        // Locking changes only your own status; the opponent's offer is left as it is.
        button.action(type -> yourInventory.setStatus(TradeStatus.LOCKED));
    }

    private static final Phrase GUI_BUTTON_UNLOCK_NAME = Phrase.create("TradeView.Button.Unlock.Name","Unlock");
    private static final Phrase GUI_BUTTON_UNLOCK_LORE = Phrase.create("TradeView.Button.Unlock.Lore","Click to **unlock** your Inventory", Colors.GRAY, Colors.RED);

    private void UnlockButton(Button button) {
        button.material(XMaterial.RED_STAINED_GLASS)
                .name(Animation.wave(GUI_BUTTON_UNLOCK_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(GUI_BUTTON_UNLOCK_LORE.get());

        // Unlocking reopens your offer. If the opponent had already confirmed, it also drops them
        // back to OPENED, so their confirmation does not stand against an offer that can still
        // change.
        button.action(type -> {
            yourInventory.setStatus(TradeStatus.OPENED);
            if(opponentInventory.getStatus() == TradeStatus.CONFIRMED) {
                opponentInventory.setStatus(TradeStatus.OPENED);
            }
        });
    }

    private static final Phrase GUI_BUTTON_CONFIRM_NAME = Phrase.create("TradeView.Button.Confirm.Name","Confirm");
    private static final Phrase GUI_BUTTON_CONFIRM_LORE = Phrase.create("TradeView.Button.Confirm.Lore","Click to confirm this trade", Colors.GRAY);

    private void ConfirmButton(Button button) {
        button.material(XMaterial.EMERALD_BLOCK)
                .name(Animation.wave(GUI_BUTTON_CONFIRM_NAME.get(), Colors.Green, Colors.WHITE))
                .lore(GUI_BUTTON_CONFIRM_LORE.get());
        // Confirming sets only your own status; the combined status is read from the Trade in
        // construct.
        button.action(type -> yourInventory.setStatus(TradeStatus.CONFIRMED));
    }

    private static final Phrase GUI_BUTTON_NOT_ENOUGH_SPACE_NAME = Phrase.create("TradeView.Button.NotEnoughSpace.Name","Not Enough Space");
    private static final Phrase GUI_BUTTON_NOT_ENOUGH_SPACE_LORE = Phrase.create("TradeView.Button.NotEnoughSpace.Lore","You cannot accept this offer", Colors.GRAY);

    private void NotEnoughSpaceButton(Button button) {
        button.material(XMaterial.REDSTONE_BLOCK)
                .name(Animation.wave(GUI_BUTTON_NOT_ENOUGH_SPACE_NAME.get(), Colors.Red, Colors.WHITE))
                .lore(GUI_BUTTON_NOT_ENOUGH_SPACE_LORE.get());
    }

    /**
     * The p parameter shadows the field, so the same method draws either player's head from that
     * player's name and skin.
     */
    private void HeadButton(Button button, Player p) {
        button.material(XMaterial.PLAYER_HEAD)
                .name("§f§l" + p.getName())
                .setSkullTexture(SkinTexture.fromPlayer(p));
    }

    @EventHandler
    public void onImport(InventoryClickEvent e) {
        // Clicks by any player other than this view's player are ignored here.
        if(!e.getWhoClicked().equals(p)) return;

        // Clicking a stack in a player inventory moves it into your offer instead of performing
        // the normal click.
        if (e.getClickedInventory() instanceof PlayerInventory && e.getCurrentItem() != null) {
            // At 16 entries the click is cancelled, so onImport holds the same cap as addTrade.
            if(yourInventory.getItems().size() == 16) {
                e.setCancelled(true);
                return;
            }

            if(yourInventory.getStatus() == TradeStatus.OPENED) {
                ItemStack item = e.getCurrentItem();

                // The event is left uncancelled, and the source slot is cleared after the stack
                // joins the offer, so the stack moves out of the player's inventory instead of
                // being copied.
                yourInventory.getItems().add(item);

                e.getClickedInventory().setItem(e.getSlot(), null);
            }else{
                // Once your offer is locked or confirmed, clicks on your own inventory are
                // cancelled so nothing can be added.
                e.setCancelled(true);
            }
        }
    }
}
