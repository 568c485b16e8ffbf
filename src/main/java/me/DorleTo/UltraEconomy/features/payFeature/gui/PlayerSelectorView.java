/*
 * Shows a pageable, searchable menu of player accounts other than the viewer's, and passes the
 * clicked one to a subclass through the abstract select. getObjects supplies the entries,
 * optionally limited to players who are online and visible to the viewer. getSearch matches
 * entries by account name. construct builds one button per account and shows the player's skin
 * head when a texture is known.
 */
package me.DorleTo.UltraEconomy.features.payFeature.gui;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlayerSelectorView extends PageableGUI<Account> {

    private final Player p;
    private final UltraEconomy plugin;
    /**
     * When true, only accounts whose player is online and visible to the viewer are listed.
     */
    private boolean onlineOnly;

    private static final Phrase GUI_TITLE = Phrase.create("PlayerSelectorView.title", "Select Player");
    private static final Phrase GUI_LORE = Phrase.create("PlayerSelectorView.lore", "Click to **select** player", Colors.GRAY, Colors.GREEN);

    public PlayerSelectorView(Player p, UltraEconomy plugin, boolean onlineOnly) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.onlineOnly = onlineOnly;
    }

    public abstract void select(Account account);

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<Account> getSearch() {
        return new BasicSearch<Account>() {
            @Override
            public String[] getSearchableText(Account account) {
                return new String[]{account.getName()};
            }
        };
    }

    @Override
    public Account[] getObjects() {
        // Only online players the viewer can see are counted, so a hidden player is left out of
        // the online-only list just as if they were offline.
        List<UUID> onlineUuids = Bukkit.getOnlinePlayers().stream().filter(p::canSee).map(OfflinePlayer::getUniqueId).collect(Collectors.toList());
        // Three filters run in turn: the online check, which passes everything when onlineOnly is
        // false, then removal of the viewer's own account, then removal of fake accounts.
        return plugin.getAccounts().stream().filter(account -> !onlineOnly || onlineUuids.contains(account.getUuid())).filter(account -> !account.getUuid().equals(p.getUniqueId())).filter(account -> !account.isFakeAccount()).toArray(Account[]::new);
    }

    @Override
    public void construct(Button button, Account account) {
        // Without a skin texture the entry shows a gray glass pane instead of a player head.
        if (account.getSkinTexture().isPresent()) {
            button.material(XMaterial.PLAYER_HEAD).setSkullTexture(account.getSkinTexture().get());
        } else {
            button.material(XMaterial.GRAY_STAINED_GLASS_PANE);
        }

        button.item().name(Animation.wave(account.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .appendLore(GUI_LORE.get());

        // Any click type selects the account.
        button.action(actionType -> select(account));
    }
}
