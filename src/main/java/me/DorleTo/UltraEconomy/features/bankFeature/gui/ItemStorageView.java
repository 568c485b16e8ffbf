/*
 * Shows a bank account's stored item stacks as a paged chest view where the viewer withdraws
 * stacks by clicking them and deposits items by clicking in their own inventory. getObjects feeds
 * the account's item list to PageableGUI, construct(Button, ItemStack) adds the withdraw hint and
 * action to each stack, construct(Model) adds a toggle for withdrawing, and depositItemEvent
 * handles inventory clicks. Both directions check employee permissions on bankAccount, charge a
 * fee set in the registry from interactedPlayer's on-hand balance in the registry's currency, and
 * send a message when that account's notifications allow it.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class ItemStorageView extends PageableGUI<ItemStack> {
    private final UltraEconomy plugin;
    private BankAccount bankAccount;
    /**
     * Account whose permissions are checked together with the viewer p, whose on-hand balance pays
     * the fees and whose notification settings decide whether success messages are sent.
     */
    private final Account interactedPlayer;
    /**
     * Supplies the fee strings, the currency those fees are charged in and the default storage
     * limit.
     */
    private final BankFeatureRegistry registry;

    public ItemStorageView(Player p, Account interactedPlayer, BankAccount bankAccount, UltraEconomy plugin) {
        super(p, plugin);
        this.plugin = plugin;
        this.bankAccount = bankAccount;
        this.registry = plugin.getBankFeatureRegistry();
        this.interactedPlayer = interactedPlayer;
    }

    private static final Phrase GUI_TITLE = Phrase.create("ItemStorageView.gui.title", "Item Storage > %bankAccount%");

    @Override
    public String getTitle() {
        // Puts the account name into the translated title by replacing its %bankAccount%
        // placeholder.
        return GUI_TITLE.get().replace("%bankAccount%", bankAccount.getName());
    }

    @Override
    public ItemStack[] getObjects() {
        // Turns the stored items into an array for the pageable view, one entry per stored stack.
        return bankAccount.getItems().toArray(new ItemStack[0]);
    }

    private static final Phrase ITEMSTACK_CLICK_ACTION = Phrase.create("ItemStorageView.gui.itemStack.clickAction",
            "**Left Click** to withdraw **1x** this item", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase ITEMSTACK_SHIFT_CLICK_ACTION = Phrase.create("ItemStorageView.gui.itemStack.shiftClickAction",
            "**Shift + Left Click** to withdraw **%amount%x** this item", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase ITEMSTACK_NEED_AT_LEAST = Phrase.create("ItemStorageView.gui.itemStack.needAtLeast", "You need at least %moneyString% to withdraw this item!", Colors.GRAY);
    private static final Phrase ITEMSTACK_NOT_ENOUGH_SPACE = Phrase.create("ItemStorageView.gui.itemStack.notEnoughSpace", "You don't have enough space in your inventory to withdraw this item!", Colors.GRAY);
    private static final Phrase ITEMSTACK_WITHDRAW_SUCCESSFUL = Phrase.create("ItemStorageView.gui.itemStack.withdrawSuccessful", "Successfully withdrawn **%amount%** x **%item%** from your bank account's item storage %optionalMoneyString%",
            Colors.GRAY, Colors.GREEN, Colors.YELLOW);
    private static final Phrase ITEMSTACK_WITHDRAW_SUCCESSFUL_OPTIONAL_MONEY_STRING = Phrase.create("ItemStorageView.gui.itemStack.withdrawSuccessful.optionalMoneyString", "and paid %moneyString%", Colors.GRAY);

    @Override
    public void construct(Button b, ItemStack stack) {
        b.stack(stack);

        // The withdraw hints appear only when withdrawing is enabled and the viewer has the
        // withdraw permission; the shift hint is added only for stacks of more than one, such as
        // "16x" for a stack of 16.
        if (bankAccount.getItemStorageWithdraw() && bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ITEM_STORAGE_WITHDRAW)) {
            if (stack.getAmount() > 1) {
                b.item().appendLore(
                        ITEMSTACK_CLICK_ACTION.get(), ITEMSTACK_SHIFT_CLICK_ACTION.get().replace("%amount%", String.valueOf(stack.getAmount())));
            } else {
                b.item().appendLore(ITEMSTACK_CLICK_ACTION.get());
            }
        }

        b.action(type -> {

            // Together with the next check, the action does nothing unless withdrawing is enabled
            // and the viewer holds the withdraw permission.
            if (bankAccount.getItemStorageWithdraw() && !bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ITEM_STORAGE_WITHDRAW)) {
                return;
            }

            if (bankAccount.getItemStorageWithdraw() == false) {
                return;
            }

            // Returns if the exact stack is no longer stored, such as when an earlier click
            // already removed it while this button was still shown.
            if (!bankAccount.getItems().contains(stack)) {
                return;
            }

            // A fee is only enforced when the fee string is not exactly "0"; for example, with a
            // fee of "5" and 3.0 on hand the player gets the "need at least" message and nothing
            // is withdrawn.
            if (!"0".equals(plugin.getBankFeatureRegistry().getItemStorageWithdrawFee()) && interactedPlayer.getBalance(registry.getUsedCurrency().get()).getOnHand() < Double.parseDouble(registry.getItemStorageWithdrawFee())) {
                p.sendMessage(plugin.getPrefix() + ITEMSTACK_NEED_AT_LEAST.get()
                        .replace("%moneyString%", registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageWithdrawFee()))));
                return;
            }

            // Requires at least one empty slot in the player's inventory before anything is taken
            // from storage.
            if (p.getInventory().firstEmpty() == -1) {
                p.sendMessage(plugin.getPrefix() + ITEMSTACK_NOT_ENOUGH_SPACE.get());
                return;
            }

            // Only a shift left click takes the whole stack; every other click type takes one
            // item.
            int amount = type == ActionType.SHIFT_LEFT ? stack.getAmount() : 1;

            ItemStack withdrawn = stack.clone();
            withdrawn.setAmount(amount);

            // Withdrawing a single item keeps the rest of the stack in storage
            if (amount == 1 && stack.getAmount() != 1) {
                ItemStack remainder = stack.clone();
                remainder.setAmount(stack.getAmount() - 1);

                bankAccount.removeItemFromItemStorage(stack);
                bankAccount.addItemToItemStorage(remainder);
            } else {
                bankAccount.removeItemFromItemStorage(stack);
            }

            p.getInventory().addItem(withdrawn);
            // The fee is taken from the hand that was checked above.
            interactedPlayer.getBalance(registry.getUsedCurrency().get()).removeHand(Double.parseDouble(registry.getItemStorageWithdrawFee()));

            // The success message uses the display name when the item has one and the material
            // name otherwise, and adds the paid amount only when the fee is not "0".
            if (interactedPlayer.getNotifications().isItemStorageWithdraw()) {
                p.sendMessage(
                        plugin.getPrefix() + ITEMSTACK_WITHDRAW_SUCCESSFUL.get()
                                .replace("%amount%", String.valueOf(withdrawn.getAmount()))
                                .replace("%item%", stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() ? stack.getItemMeta().getDisplayName() : stack.getType().name())
                                .replace("%optionalMoneyString%", !"0".equals(registry.getItemStorageWithdrawFee()) ? ITEMSTACK_WITHDRAW_SUCCESSFUL_OPTIONAL_MONEY_STRING.get()
                                        .replace("%moneyString%", registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageWithdrawFee()))) : "")
                );
            }
        });
    }

    private static final Phrase ITEM_WITHDRAW_TITLE = Phrase.create("itemStorageView.gui.withdrawButton.title", "Toggle Item Withdraw");
    private static final Phrase ITEM_WITHDRAW_DISABLE_ACTION_DISABLE = Phrase.create("itemStorageView.gui.withdrawButton.action.disable", "Click to **disable** Item withdraw", Colors.GRAY, Colors.RED);
    private static final Phrase ITEM_WITHDRAW_DISABLE_ACTION_ENABLE = Phrase.create("itemStorageView.gui.withdrawButton.action.enable", "Click to **enable** Item withdraw", Colors.GRAY, Colors.GREEN);

    @Override
    protected void construct(Model m) {
        super.construct(m);

        // Read once when the view is built; the toggle action sets the opposite of this captured
        // value.
        boolean itemStorageWithdraw = bankAccount.getItemStorageWithdraw();

        // The toggle is only offered when the interacted account owns the bank account or the
        // viewer has the admin permission.
        if (bankAccount.getOwner().equals(interactedPlayer) || p.hasPermission(UEconPerms.ADMIN.getPermission())) {
            m.button(getRightOptionSlot(), b -> {
                // An emerald block marks withdrawing as enabled and a redstone block marks it as
                // disabled, with lore naming the action a click would take.
                b.material(itemStorageWithdraw ? XMaterial.EMERALD_BLOCK : XMaterial.REDSTONE_BLOCK)
                        .name(Animation.wave(ITEM_WITHDRAW_TITLE.get(), Colors.AQUA, Colors.WHITE))
                        .lore(itemStorageWithdraw ? ITEM_WITHDRAW_DISABLE_ACTION_DISABLE.get() : ITEM_WITHDRAW_DISABLE_ACTION_ENABLE.get());
                b.action(t -> {
                    bankAccount.setItemStorageWithdraw(!itemStorageWithdraw);
                });
            });
        }
    }

    @Override
    public int getCurrentSlots() {
        // Fixed at 54 slots, the size of a six-row chest.
        return 54;
    }

    @Override
    public SearchFeature<ItemStack> getSearch() {
        // Search matches against the same text shown in messages: the display name if the stack
        // has one, otherwise the material name.
        return new BasicSearch<ItemStack>() {
            @Override
            public String[] getSearchableText(ItemStack stack) {
                return new String[]{stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() ? stack.getItemMeta().getDisplayName() : stack.getType().name()};
            }
        };
    }

    private static final Phrase ITEMSTACK_DEPOSIT_UPGRADE_REQUIRED = Phrase.create("itemStorageView.gui.itemStackDeposit.upgradeRequired",
            "Upgrade your bank account to deposit more items into your bank account's item storage!", Colors.GRAY);
    private static final Phrase ITEMSTACK_DEPOSIT_NEED_AT_LEAST = Phrase.create("itemStorageView.gui.itemStackDeposit.needAtLeast", "You need at least %moneyString% to deposit this item!", Colors.GRAY);
    private static final Phrase ITEMSTACK_DEPOSIT_SUCCESSFUL = Phrase.create("itemStorageView.gui.itemStackDeposit.successful", "Successfully deposited **%amount%** x **%item%** into your bank account's item storage %optionalMoneyString%",
            Colors.GRAY, Colors.GREEN, Colors.YELLOW);
    private static final Phrase ITEMSTACK_DEPOSIT_SUCCESSFUL_OPTIONAL_MONEY_STRING = Phrase.create("itemStorageView.gui.itemStackDeposit.successful.optionalMoneyString",
            "and paid %moneyString%!", Colors.GRAY);

    @EventHandler
    public void depositItemEvent(InventoryClickEvent event) {
        // Deposits need their own employee permission, separate from the withdraw permission.
        if (!bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ITEM_STORAGE_DEPOSIT)) {
            return;
        }

        // Clicks on empty slots are ignored, whether the slot holds null or air.
        if (event.getCurrentItem() == null) {
            return;
        }

        if (event.getCurrentItem().getType() == Material.AIR) {
            return;
        }

        // Only clicks in the viewer's own player inventory count as deposits; clicks inside the
        // storage view pass through to the button actions.
        if (event.getView().getPlayer() == event.getWhoClicked() && event.getClickedInventory() instanceof PlayerInventory) {

            if (event.getWhoClicked() != p.getPlayer()) {
                return;
            }

            // The limit counts stored stacks, not items: with a limit of 10 and 10 stacks stored,
            // any further deposit is refused. The limit comes from the account's upgrade if it has
            // one, otherwise from the registry default.
            if (bankAccount.getItems().size() >= (bankAccount.getUpgrade().isPresent() ? bankAccount.getUpgrade().get().getItemStorageLimit() : plugin.getBankFeatureRegistry().getDefaultItemStorageLimit())) {
                p.sendMessage(plugin.getPrefix() + ITEMSTACK_DEPOSIT_UPGRADE_REQUIRED.get());
                event.setCancelled(true);
                return;
            }

            // Same fee rule as withdrawing, using the deposit fee; on failure the click is
            // cancelled so the item stays in the player's inventory.
            if (!"0".equals(plugin.getBankFeatureRegistry().getItemStorageDepositFee())
                    && interactedPlayer.getBalance(registry.getUsedCurrency().get()).getOnHand() < Double.parseDouble(registry.getItemStorageDepositFee())) {
                p.sendMessage(plugin.getPrefix() + ITEMSTACK_DEPOSIT_NEED_AT_LEAST.get()
                        .replace("%moneyString%", registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageDepositFee()))));
                event.setCancelled(true);
                return;
            }

            // Cancelled before the inventory is changed by hand, so the default click behaviour
            // does not move the item as well.
            event.setCancelled(true);

            // Two copies of the clicked stack are taken so the amount put into storage and the
            // amount left in the slot can be set separately.
            ItemStack deposited = event.getCurrentItem().clone();
            ItemStack remaining = event.getCurrentItem().clone();

            // Shift + left click deposits the whole stack, any other click a single item
            deposited.setAmount(event.getClick() == ClickType.LEFT ? 1 :
                    event.getClick() == ClickType.SHIFT_LEFT ? event.getCurrentItem().getAmount() : 1);
            // For a stack of 32, a left click leaves 31 in the slot and deposits 1, while a shift
            // left click deposits all 32 and leaves an amount of 0.
            remaining.setAmount(event.getCurrentItem().getAmount() - deposited.getAmount());

            // The clicked slot is overwritten with the reduced stack before the deposited part is
            // added to storage.
            event.getClickedInventory().setItem(event.getSlot(), remaining);
            bankAccount.addItemToItemStorage(deposited);
            // The fee is taken from the hand that was checked above.
            interactedPlayer.getBalance(registry.getUsedCurrency().get()).removeHand(Double.parseDouble(registry.getItemStorageDepositFee()));

            // Reports the deposited amount and name, adding the paid fee only when the deposit fee
            // is not "0".
            if (interactedPlayer.getNotifications().isItemStorageDeposit()) {
                p.sendMessage(
                        plugin.getPrefix() + ITEMSTACK_DEPOSIT_SUCCESSFUL.get()
                                .replace("%amount%", String.valueOf(deposited.getAmount()))
                                .replace("%item%", deposited.hasItemMeta() && deposited.getItemMeta().hasDisplayName() ? deposited.getItemMeta().getDisplayName() : deposited.getType().name())
                                .replace("%optionalMoneyString%", !"0".equals(registry.getItemStorageDepositFee()) ? ITEMSTACK_DEPOSIT_SUCCESSFUL_OPTIONAL_MONEY_STRING.get()
                                        .replace("%moneyString%", registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageDepositFee()))) : "")
                );
            }
        }
    }
}
