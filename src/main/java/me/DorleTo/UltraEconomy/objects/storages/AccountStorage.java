/*
 * Persists accounts through the generic storage and keeps them in step with players on the server.
 * On construction it creates an account for each online player who has none and fires a creation
 * event for each, then registers itself as a listener. On each login it does the same for the
 * joining player. It then schedules a delayed async task that refreshes the stored name and skin
 * and reports payments received while offline, for the personal account and the owned bank.
 */
package me.DorleTo.UltraEconomy.objects.storages;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.legacy.SkinTexture;
import me.DorleTo.UltraEconomy.base.storage.SimpleStorage;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountCreationEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.list.AccountList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class AccountStorage extends SimpleStorage<Account> implements Listener {

    /**
     * Passed to new accounts and used for the scheduler and the later account lookup.
     */
    private final UltraEconomy plugin;

    public AccountStorage(UltraEconomy plugin, Class<? extends StorageImplementation> storage) {
        super(plugin, "Accounts", Account.class, storage, true);
        this.plugin = plugin;

        // Players already online when this storage is built will fire no login event, so they are
        // given accounts here.
        Bukkit.getOnlinePlayers().stream().filter(player -> !getAccounts().uuid(player.getUniqueId()).isPresent()).forEach(player -> {
            Account account = create(new Account(plugin, player.getUniqueId(), player.getName()));
            AccountCreationEvent event = new AccountCreationEvent(account);
            event.call(plugin, event);
        });

        // Registration comes last, so login handling starts only after the online-player sweep has
        // finished.
        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    public AccountList getAccounts() {
        // Builds a fresh list on each call, so adding to or removing from the result does not
        // change the storage itself.
        return new AccountList(this.get());
    }

    private static final Phrase PAID_WHILE_OFFLINE = Phrase.create("AccountStorage.paidWhileOffline", "Your received payments sum while you were offline:", Colors.GRAY);

    @EventHandler
    public void createAccount(PlayerLoginEvent e) {
        // Captured at login so the delayed task compares the stored name against the name used to
        // join.
        String finalName = e.getPlayer().getName();

        if (!getAccounts().uuid(e.getPlayer().getUniqueId()).isPresent()) {
            final Account account = create(new Account(plugin, e.getPlayer().getUniqueId(), e.getPlayer().getName()));

            AccountCreationEvent event = new AccountCreationEvent(account);
            event.call(plugin, event);
        }

        // Runs later and off the login thread with the 90 passed as delay; the account is looked
        // up again through the plugin, so returning players with existing accounts are refreshed
        // too.
        plugin.getScheduler().runTaskLaterAsync(() -> {
            final Optional<Account> accountOptional = plugin.getAccounts().uuid(e.getPlayer().getUniqueId());

            if(accountOptional.isPresent()) {

                // In online mode the texture is read from the player, otherwise fetched by name
                // from the Mojang API; a null texture or one without a URL leaves the stored skin
                // unchanged.
                final SkinTexture curTexture = Bukkit.getOnlineMode() ?
                        SkinTexture.fromPlayer(e.getPlayer()) :
                        SkinTexture.fromMojangAPI(e.getPlayer().getName());

                // check name
                if (!accountOptional.get().getName().equals(finalName))
                    accountOptional.get().setName(finalName);

                // check skin texture
                if(curTexture != null && curTexture.getUrl() != null)
                    accountOptional.get().setSkinTexture(curTexture);

                // The player may have left during the delay; offline balances are shown and
                // cleared only while the player is present, so otherwise they wait for the next
                // login.
                final Optional<Player> player = Optional.ofNullable(Bukkit.getPlayer(accountOptional.get().getUuid()));

                // notify received balance while offline
                if(!accountOptional.get().getReceivedBalanceWhileOffline().isEmpty()) {

                    if (player.isPresent()) {

                        // send message

                        player.get().sendMessage(PAID_WHILE_OFFLINE.get());
                        accountOptional.get().getReceivedBalanceWhileOffline().forEach((currencyStored, amount) -> {
                            // Entries whose currency no longer resolves are not printed, but the
                            // clear below still removes them.
                            if (currencyStored.get().isPresent()) {
                                Bukkit.getPlayer(accountOptional.get().getUuid()).sendMessage(
                                        "§a+ " + currencyStored.get().get().getFormat().format(amount));
                            }
                        });

                        // clear amount
                        accountOptional.get().getReceivedBalanceWhileOffline().clear();

                        // and sync the account
                        accountOptional.get().issueSync();
                    }
                }

                // repeat for bank account
                if (player.isPresent() && accountOptional.get().getOwnBankAccount().isPresent()
                        && !accountOptional.get().getOwnBankAccount().get().getReceivedBalanceWhileOffline().isEmpty()) {

                    // The owned bank's receipts are listed with the bank's name and then
                    // cleared, and the bank is synced.
                    accountOptional.get().getOwnBankAccount().get().getReceivedBalanceWhileOffline().forEach((currencyStored, amount) -> {
                        if (currencyStored.get().isPresent()) {
                            Bukkit.getPlayer(accountOptional.get().getUuid()).sendMessage(
                                    "§a+ " + currencyStored.get().get().getFormat().format(amount) + " §7(§f" + accountOptional.get().getOwnBankAccount().get().getName() + "§7)");
                        }
                    });

                    // Cleared and synced only after every entry was listed, matching the personal
                    // balance handling above.
                    accountOptional.get().getOwnBankAccount().get().getReceivedBalanceWhileOffline().clear();
                    accountOptional.get().getOwnBankAccount().get().issueSync();
                }
            }
        }, 90);
    }

}
