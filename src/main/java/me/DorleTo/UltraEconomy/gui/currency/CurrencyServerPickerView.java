/*
 * Pages through the network's server list and lets the player toggle whether one currency syncs
 * with each server. A server counts as synced unless its name is in the currency's non-synced set.
 * Each server button shows that state, the server's address and its online player count, and a
 * click flips the state. The one exception is the last synced server, which cannot be unsynced. An
 * extra button in the right option slot either syncs every listed server or leaves only this
 * server synced. The server this plugin runs on is looked up once, at construction.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import java.util.Arrays;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.networking.NServer;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class CurrencyServerPickerView extends PageableGUI<NServer> {

    private final UltraEconomy plugin;
    /**
     * This is empty when the plugin's own server name is not found in the network data.
     */
    private final Optional<NServer> thisServer;
    private final Currency currency;

    public CurrencyServerPickerView(Player p, UltraEconomy plugin, Currency currency) {
        super(p, plugin);

        this.plugin = plugin;
        this.thisServer = plugin.getNetworkManager().getServerFromName(plugin.getOwnServerName());
        this.currency = currency;
    }

    @Override
    public SearchFeature<NServer> getSearch() {
        return new BasicSearch<NServer>() {
            @Override
            public String[] getSearchableText(NServer object) {
                return new String[] {
                        object.getName()
                };
            }
        };
    }

    /**
     * With no network data the array is empty, so the pages show no servers.
     */
    @Override
    public NServer[] getObjects() {
        return plugin.getNetworkManager()
                .getData().map(data -> data.getServerList().toArray(new NServer[0]))
                .orElseGet(() -> new NServer[0]);
    }

    private static final Phrase LORE_THIS_SERVER = Phrase.create("CurrencyServerPickerView.lore.thisServer", "You are currently on this Server", Colors.GREEN);
    private static final Phrase LORE_ADDRESS = Phrase.create("CurrencyServerPickerView.lore.address", "Address: **%ip%:%port%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase LORE_ONLINE_PLAYERS = Phrase.create("CurrencyServerPickerView.lore.onlinePlayers", "Online Players: **%playerAmount%**", Colors.GRAY, Colors.WHITE);

    private static final Phrase BUTTON_LORE_TOGGLE = Phrase.create("CurrencyServerPickerView.button.lore.toggle", "**Click** to", Colors.GRAY, Colors.AQUA);
    private static final Phrase BUTTON_LORE_TOGGLE_SELECTED = Phrase.create("CurrencyServerPickerView.button.lore.toggle.selected", "**deselect** for server", Colors.GRAY, Colors.RED);
    private static final Phrase BUTTON_LORE_TOGGLE_DESELECTED = Phrase.create("CurrencyServerPickerView.button.lore.toggle.deselected", "**sync** with server", Colors.GRAY, Colors.GREEN);
    private static final Phrase BUTTON_LORE_DESCRIPTION_SELECTED = Phrase.create("CurrencyServerPickerView.button.lore.description.selected", "Currency **%currencyName%** is **synced** with this Server", Colors.GRAY, Colors.YELLOW, Colors.GREEN);
    private static final Phrase BUTTON_LORE_DESCRIPTION_DESELECTED = Phrase.create("CurrencyServerPickerView.button.lore.description.deselected", "Currency **%currencyName%** is **not synced** with this Server", Colors.GRAY, Colors.YELLOW, Colors.RED);

    @Override
    public void construct(Button button, NServer server) {
        // True means synced; a server absent from the non-synced set is synced by default.
        boolean selected = !currency.getNonSyncedServers().contains(server.getName());
        // Marks only the server this plugin runs on, which gets the "currently on this server"
        // line.
        boolean online = thisServer.isPresent() && thisServer.get().getName().equals(server.getName());

        button.material(selected ? XMaterial.YELLOW_STAINED_GLASS_PANE : XMaterial.WHITE_STAINED_GLASS_PANE)
                .name(Animation.wave(server.getName(), (selected) ? Colors.YELLOW : Colors.Gray, Colors.WHITE))
                .lore(BUTTON_LORE_TOGGLE.get() + " " + (selected ? BUTTON_LORE_TOGGLE_SELECTED.get() : BUTTON_LORE_TOGGLE_DESELECTED.get()));

        if(online)
            button.item().appendLore("", LORE_THIS_SERVER.get());

        button.item().appendLore(
                "",
                LORE_ADDRESS.get().replace("%ip%", server.getIp()).replace("%port%", String.valueOf(server.getPort())),
                "",
                LORE_ONLINE_PLAYERS.get().replace("%playerAmount%", String.valueOf(server.getPlayers().size())),
                "",
                selected ? BUTTON_LORE_DESCRIPTION_SELECTED.get().replace("%currencyName%", currency.getName()) : BUTTON_LORE_DESCRIPTION_DESELECTED.get().replace("%currencyName%", currency.getName())
        );

        button.action(type -> {
            if(selected){
                // This counts the listed servers that are still synced. If only one is left, the
                // player gets a message instead. For example, with servers A and B where B is
                // already unsynced, clicking A counts 1 and is refused.
                if(Arrays.stream(getObjects()).filter(other -> !currency.getNonSyncedServers().contains(other.getName())).count() == 1){
                    p.sendMessage(plugin.getPrefix() + ACTION_ONE_SERVER_LEFT.get());
                    return;
                }

                currency.unsyncWithServer(server.getName());
            }else{
                currency.syncWithServer(server.getName());
            }
        });
    }

    private static final Phrase MODEL_NAME_SELECT_ALL = Phrase.create("CurrencyServerPickerView.model.name.selectAll", "Unsync All");
    private static final Phrase MODEL_NAME_DESELECT_ALL = Phrase.create("CurrencyServerPickerView.model.name.deselectAll", "Sync All");

    private static final Phrase MODEL_LORE_CLICK = Phrase.create("CurrencyServerPickerView.model.click", "**Click** to ", Colors.GRAY, Colors.AQUA);
    private static final Phrase MODEL_LORE_CLICK_DESELECT_ALL = Phrase.create("CurrencyServerPickerView.model.click.deselect", "**sync** with all Servers", Colors.GRAY, Colors.GREEN);
    private static final Phrase MODEL_LORE_CLICK_SELECT_ALL = Phrase.create("CurrencyServerPickerView.model.click.selectAll", "**deselect sync** with all Servers", Colors.GRAY, Colors.RED);
    private static final Phrase ACTION_ONE_SERVER_LEFT = Phrase.create("CurrencyServerPickerView.action.oneServerLeft", "You need to have at least one Server selected", Colors.GRAY);
    @Override
    protected void construct(Model model) {
        super.construct(model);

        // True only when the non-synced set holds exactly one name and that name is this server's.
        boolean onlyThisServerLeft = currency.getNonSyncedServers().size() == 1
                && thisServer.isPresent()
                && currency.getNonSyncedServers().contains(thisServer.get().getName());
        // Decides which bulk action the bucket button offers. It is true when everything is synced
        // or only this server is unsynced, and in that case a click leaves only this server
        // synced.
        boolean selectAll = currency.getNonSyncedServers().isEmpty() || onlyThisServerLeft;

        model.button(getRightOptionSlot(), button -> {
            button.material(selectAll ? XMaterial.WATER_BUCKET : XMaterial.BUCKET)
                    .name(Animation.wave(selectAll ? MODEL_NAME_SELECT_ALL.get() : MODEL_NAME_DESELECT_ALL.get(), Colors.DarkCyan, Colors.Cyan))
                    .lore(MODEL_LORE_CLICK.get() + (selectAll ? MODEL_LORE_CLICK_SELECT_ALL.get() : MODEL_LORE_CLICK_DESELECT_ALL.get()));

            button.action(type -> {
                if(selectAll) {
                    // If this server was not found in the network data, the plugin's own server
                    // name is used instead.
                    String ownServerName = thisServer.map(NServer::getName).orElse(plugin.getOwnServerName());

                    // Syncs this server and unsyncs every other listed server, so this server stays synced.
                    currency.syncWithServer(ownServerName);
                    for (NServer server : Arrays.stream(getObjects()).filter(nServer -> !nServer.getName().equals(ownServerName)).toArray(NServer[]::new)) {
                        currency.unsyncWithServer(server.getName());
                    }
                }else{
                    // Syncs every listed server; non-synced names for servers not in the list are
                    // left as they are.
                    for(NServer server : getObjects()){
                        currency.syncWithServer(server.getName());
                    }
                }
            });
        });
    }
}
