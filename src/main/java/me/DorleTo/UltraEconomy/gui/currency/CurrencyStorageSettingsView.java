/*
 * Builds a four-row inventory menu for choosing which servers in a network keep a currency in
 * sync. Its settings button lists the currency's synced server names. Clicks on it open a
 * per-server picker, limit the currency to this server, or sync it with all servers. Every change
 * goes straight to the shared Currency object, and the back button hands control to the subclass
 * through onBack.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.networking.NServer;
import me.DorleTo.UltraEconomy.base.networking.ServerList;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.LoreScroller;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class CurrencyStorageSettingsView extends GUI {
  private final UltraEconomy plugin;
  private final Currency currency;

  /**
   * Time this view was created. It is passed to LoreScroller each time the server list is rebuilt,
   * so the scroller always works from the same starting point.
   */
  private final long start;

  public CurrencyStorageSettingsView(Player player, UltraEconomy plugin, Currency currency) {
    super(player, plugin);
    this.plugin = plugin;
    this.currency = currency;
    this.start = System.currentTimeMillis();
  }

  public abstract void onBack();

  private static final Phrase GUI_TITLE = Phrase.create("CurrencyStorageSettingsView.gui.title", "%currencyName% > Storage Settings");
  @Override
  protected void construct(Model model) {
    // The currency name is put into the translated title by replacing %currencyName%.
    model.setTitle(GUI_TITLE.get().replace("%currencyName%", currency.getName()));
    model.setSlots(9 * 4);

    model.button(14, this::ServersButton);
    model.button(32, button -> Common.BackButton(button, action -> onBack()));
  }


  private static final Phrase SERVERS_BUTTON_TITLE= Phrase.create("CurrencyStorageSettingsView.serversButton.title", "Server Synchronization");

  private static final Phrase SERVERS_BUTTON_LORE_LEFT_CLICK = Phrase.create("CurrencyStorageSettingsView.serversButton.lore.leftClick", "**Left Click** to toggle **specific servers**", Colors.GRAY, Colors.AQUA, Colors.GOLD);
  private static final Phrase SERVERS_BUTTON_LORE_RIGHT_CLICK = Phrase.create("CurrencyStorageSettingsView.serversButton.lore.rightClick", "**Right Click** to **only use** it on this server", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
  private static final Phrase SERVERS_BUTTON_LORE_PRESS_Q = Phrase.create("CurrencyStorageSettingsView.serversButton.lore.pressQ", "**Press Q** to sync this currency with **all servers**", Colors.GRAY, Colors.AQUA, Colors.GREEN);
  private static final Phrase SERVERS_BUTTON_LORE_SYNCED_SERVERS = Phrase.create("CurrencyStorageSettingsView.serversButton.lore.syncedServers", "Synced Servers:", Colors.GRAY);
  private static final Phrase SERVERS_BUTTON_LORE_DESC1 = Phrase.create("CurrencyStorageSettingsView.serversButton.lore.desc1", "Decide if you want this currency to", Colors.GRAY);
  private static final Phrase SERVERS_BUTTON_LORE_DESC2 = Phrase.create("CurrencyStorageSettingsView.serversButton.lore.desc2", "be synchronised across all servers", Colors.GRAY);
  private static final Phrase SERVERS_BUTTON_LORE_DESC3 = Phrase.create("CurrencyStorageSettingsView.serversButton.action.desc3", "or only on specific ones", Colors.GRAY);

  private static final Phrase SERVERS_BUTTON_ACTION_RIGHT_CLICK_ERROR = Phrase.create("CurrencyStorageSettingsView.serversButton.action.rightClickError", "This Server is not correctly registered!", Colors.GRAY);

  private static final Phrase SERVER_BUTTON_ACTION_PICKER_TITLE = Phrase.create("CurrencyStorageSettingsView.serverButton.actionPicker.title", "%currencyName% > Server Sync Picker");

  private static final Phrase SERVERS_BUTTON_LORE_ALL_SERVERS = Phrase.create("CurrencyStorageSettingsView.serversButton.lore.allServers", "No Server", Colors.GRAY);

  public void ServersButton(Button button) {
    // Collects the names of the synced servers. When the currency has no synced set, the list is
    // empty and the lore shows the "No Server" line instead.
    List<String> servers = currency.getSyncedServers().isPresent() ? currency.getSyncedServers().get().stream().map(NServer::getName).collect(Collectors.toList()) : new ArrayList<>();
    // Computed once, when the button is built, so a right click uses the registration state from
    // that moment. This server counts as registered only when the plugin knows its own server and
    // the network manager can find it by name.
    boolean serverIsCorrectlyRegistered = plugin.getThisServer().isPresent() && plugin.getNetworkManager().getServerFromName(plugin.getOwnServerName()).isPresent();

    button.material(XMaterial.COMMAND_BLOCK)
        .name(Animation.wave(SERVERS_BUTTON_TITLE.get(), Colors.GOLD, Colors.WHITE))
        .lore(SERVERS_BUTTON_LORE_LEFT_CLICK.get(), SERVERS_BUTTON_LORE_RIGHT_CLICK.get(), SERVERS_BUTTON_LORE_PRESS_Q.get(), "", SERVERS_BUTTON_LORE_SYNCED_SERVERS.get());
    // The name list, the count 8 and the creation time go to LoreScroller, which returns the names
    // to print. Each name is shown as a gray dash followed by the name in white.
    for (String server : LoreScroller.scroller(servers, 8, start)) {
      button.item().appendLore("§7- §f" + server);
    }
    if (servers.isEmpty()) {
      button.item().appendLore("§7- §c" + SERVERS_BUTTON_LORE_ALL_SERVERS.get());
    }

    button.item().appendLore("", SERVERS_BUTTON_LORE_DESC1.get(), SERVERS_BUTTON_LORE_DESC2.get(), SERVERS_BUTTON_LORE_DESC3.get());

    button.action(type -> {
      if (type == ActionType.LEFT) {
        // Left click opens the picker for this currency. The picker's title includes the currency
        // name, and its back action returns here.
        new CurrencyServerPickerView(p, plugin, currency) {
          @Override
          public String getTitle() {
            return SERVER_BUTTON_ACTION_PICKER_TITLE.get().replace("%currencyName%", CurrencyStorageSettingsView.this.currency.getName());
          }

          @Override
          public void onBack() {
            CurrencyStorageSettingsView.this.reopen();
          }
        };
      }
      // Right click sends an error message if this server is not registered or the plugin has no
      // server list. Otherwise it goes through each listed server, syncing the currency with the
      // one named like this server and unsyncing it from the rest. Example: with lobby, survival
      // and creative listed and this server named survival, only survival stays synced.
      if (type == ActionType.RIGHT) {
        if (!serverIsCorrectlyRegistered) {
          p.sendMessage(plugin.getPrefix() + SERVERS_BUTTON_ACTION_RIGHT_CLICK_ERROR.get());
          return;
        }

        ServerList serverList = plugin.getServerList();
        if (serverList == null) {
          p.sendMessage(plugin.getPrefix() + SERVERS_BUTTON_ACTION_RIGHT_CLICK_ERROR.get());
          return;
        }

        serverList.forEach(listedServer -> {
          if (listedServer.getName().equals(plugin.getOwnServerName())) {
            currency.syncWithServer(listedServer.getName());
          } else {
            currency.unsyncWithServer(listedServer.getName());
          }
        });
      }
      // Q empties the currency's set of non-synced servers so that none is excluded, then calls
      // issueSync.
      if (type == ActionType.Q) {
        currency.getNonSyncedServers().clear();
        currency.issueSync();
      }
    });
  }
}
