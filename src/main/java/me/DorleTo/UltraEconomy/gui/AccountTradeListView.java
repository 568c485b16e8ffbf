/*
 * Shows one account's logged trades as a pageable inventory menu with one button per trade.
 * getObjects fetches the plugin's trade log filtered to this account, and PageableGUI calls
 * construct for each trade to build its button. Each button deletes its trade when clicked, and no
 * search is supplied.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.LoggedTrade;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class AccountTradeListView extends PageableGUI<LoggedTrade> {

    private final UltraEconomy plugin;
    private final Account account;

    public AccountTradeListView(Player player, UltraEconomy plugin, Account account) {
        super(player, plugin);
        this.plugin = plugin;
        this.account = account;
    }

    /**
     * The %target% placeholder becomes the viewed account's name, so an account named Steve gets
     * the title "Steve > Trades" with the default text.
     */
    private static final Phrase GUI_TITLE = Phrase.create("AccountTradeListView.gui.title", "%target% > Trades");
    @Override
    public String getTitle() {
        return GUI_TITLE.get().replace("%target%", account.getName());
    }

    @Override
    public SearchFeature<LoggedTrade> getSearch() {
        return null;
    }

    @Override
    public LoggedTrade[] getObjects() {
        // A fresh array is built from the filtered trade log on each call.
        return plugin.getLoggedTrades().account(account).toArray(new LoggedTrade[0]);
    }


    private static final Phrase GUI_NAME_NOT_PRESENT = Phrase.create("AccountTradeListView.gui.name.notPresent", "Could not find opponent");
    private static final Phrase GUI_LORE_NOT_PRESENT = Phrase.create("AccountTradeListView.gui.lore.notPresent", "Click to delete", Colors.GRAY);
    private static final Phrase GUI_LORE_REMOVE_TRADE = Phrase.create("AccountTradeListView.gui.lore.present.removeTrade", "Click to **remove** trade", Colors.GRAY, Colors.RED);
    private static final Phrase GUI_ARGUMENT_ITEMS = Phrase.create("AccountTradeListView.argument.items", "Items");
    @Override
    public void construct(Button button, LoggedTrade trade) {
        // The opponent is looked up with this account's stored form; an empty result means the
        // other side of the trade cannot be resolved.
        Optional<Account> opponent = trade.getOpponentOf(account.toStored()).get();

        // An unresolved opponent gets a red pane whose click deletes the trade, and the early
        // return skips the item lists, which need the opponent.
        if(!opponent.isPresent()) {
            button
                    .material(XMaterial.RED_STAINED_GLASS_PANE)
                    .name("\u00a7c\u00a7l" + GUI_NAME_NOT_PRESENT.get())
                    .lore(GUI_LORE_NOT_PRESENT.get());
            button.action(type -> trade.remove());
            return;
        }

        button
                .material(XMaterial.PLAYER_HEAD)
                .setSkullTexture(opponent.get().getSkinTexture().orElse(null))
                .name(Animation.wave(opponent.get().getName(), Colors.GOLD, Colors.WHITE))
                .lore(GUI_LORE_REMOVE_TRADE.get());

        // The lore shows a blank line and an "<name> Items" header, then one line per stack such
        // as "3x Diamond"; the opponent's block follows in the same layout.
        button.item().appendLore("",
                "\u00a7e\u00a7l" + account.getName() + " " + GUI_ARGUMENT_ITEMS.get());
        trade.getInventoryOf(account.toStored()).forEach(stack ->
                button.item().appendLore("\u00a77" + stack.getAmount() + "x \u00a7f" + nameFromItem(stack)));
        button.item().appendLore("",
                "\u00a7e\u00a7l" + opponent.get().getName() + " " + GUI_ARGUMENT_ITEMS.get());
        trade.getInventoryOf(opponent.get().toStored()).forEach(stack ->
                button.item().appendLore("\u00a77" + stack.getAmount() + "x \u00a7f" + nameFromItem(stack)));

        // The click type is ignored, so any click removes the trade.
        button.action(type -> trade.remove());
    }

    /**
     * A custom display name wins over the material's enum name; the null check covers stacks whose
     * getItemMeta returns null.
     */
    private String nameFromItem(ItemStack stack) {
        ItemMeta itemMeta = stack.getItemMeta();
        return itemMeta != null && itemMeta.hasDisplayName() ? itemMeta.getDisplayName() : Tools.getEnumName(stack.getType());
    }
}
