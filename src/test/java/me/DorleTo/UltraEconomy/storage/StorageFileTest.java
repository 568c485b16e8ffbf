/*
 * Checks that economy data written through the plug-in's storages comes back after a server
 * restart on the File backend, and StorageMySQLTest reruns every test here on MySQL by overriding
 * prepare. Each test drives the server through ServerTest helpers. run feeds scripted player and
 * console actions, server.sync runs a block on the server thread and hands back its value, and
 * restart re-enables the plug-in so that all state is read back from storage. Objects are created
 * or changed inside sync blocks and checked after the restart, and assertSame shows that loaded
 * references resolve to the live instances the registries return.
 */
package me.DorleTo.UltraEconomy.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.LocalRegistry;
import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.events.account.AccountCreationEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.CurrencyFormat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/**
 * Storage with the File backend (S2-S5, L1 and the round trip). StorageMySQLTest runs the same on MySQL.
 */
class StorageFileTest extends ServerTest {

    @Test
    void everythingCreatedSurvivesARestart() throws Exception {
        // Steve gets 50 of the seeded Gems from the console, and Alex's /paytoggle must later read
        // back as isPayToggle true.
        run("join Steve op", "join Alex op", "console /setBalance Steve 50", "Alex /paytoggle");
        // The changes run on the server thread, and the lambda returns null only because sync
        // always expects a value.
        server.sync(() -> {
            Currency coins = plugin().getCurrencyStorage().create(new Currency("Coins", "Shiny", XMaterial.GOLD_INGOT));
            coins.setPayable(false);
            BankAccount bank = plugin().getBankAccountStorage().create(new BankAccount(plugin(), account("Steve"), "Vault"));
            bank.addOwnerAccess(account("Steve"));
            bank.setBalance(coins, 20);
            // The offline receipt is kept apart from the balance, so after the restart the bank
            // still holds 20 while the receipt map separately holds 5.0.
            bank.addBalanceWhileOffline(coins, 5);
            plugin().setVaultCurrency(coins);
            plugin().getGovernmentSystemRegistry().setEnabled(false);
            return null;
        });
        // Everything above is only in memory and the storages until here, and everything below is
        // what the next enable loaded.
        restart();

        // The console set the balance in Gems, the default currency that was seeded on first
        // enable.
        assertEquals(50, hand("Steve", "Gems"));
        assertTrue(account("Alex").isPayToggle());
        Currency coins = currency("Coins");
        assertEquals("Shiny", coins.getDescription());
        assertFalse(coins.getIsPayable());
        BankAccount bank = plugin().getBankAccounts().name("Vault").orElseThrow();
        // assertSame, not assertEquals, proves that the loaded bank's owner is resolved to the
        // same Account instance the account lookup returns.
        assertSame(account("Steve"), bank.getOwner());
        assertEquals(20, bank.getBalance(coins));
        // The account's own balance entry reports the bank's 20 through getOnBank, so the link
        // from account to bank survives the restart as well.
        assertEquals(20, account("Steve").getBalance(coins).getOnBank());
        // Receipts are keyed by the currency's stored form, not by the Currency object itself.
        assertEquals(5.0, bank.getReceivedBalanceWhileOffline().get(coins.toStored()));
        // a LOCAL and a GLOBAL_IF_AVAILABLE registry
        assertSame(coins, plugin().getVaultCurrency().orElseThrow());
        assertFalse(plugin().getGovernmentSystemRegistry().isEnabled());
    }

    @Test
    void firstEnableSeedsGemsOnlyIntoAnEmptyCurrencyStorage() throws Exception {
        // With a fresh data folder the first enable has seeded exactly one currency, and its name,
        // icon and both format strings are checked.
        List<Currency> seeded = plugin().getCurrencyStorage().get();
        assertEquals(1, seeded.size());
        Currency gems = seeded.get(0);
        assertEquals("Gems", gems.getName());
        assertEquals(XMaterial.EMERALD, gems.getIcon());
        assertEquals("§a§l{Amount} Gem", gems.getFormat().getSingularFormat());
        assertEquals("§a§l{Amount} Gems", gems.getFormat().getPluralFormat());

        server.sync(() -> {
            plugin().getCurrencyStorage().create(new Currency("Coins", "Shiny", XMaterial.GOLD_INGOT));
            // Gems is removed in the same sync in which Coins is created, so the currency storage
            // is never empty at the restart.
            gems.remove();
            // a later sync of the removed object does not bring it back
            gems.setDescription("stale");
            return null;
        });
        restart();
        // Only Coins loads, so Gems was not seeded again because the storage still held an entry.
        assertEquals(List.of("Coins"), currencyNames());

        server.sync(() -> {
            // Removing the last currency leaves the storage empty for the next enable.
            currency("Coins").remove();
            return null;
        });
        restart();
        // Gems is back, which shows that seeding depends on the storage being empty at enable, not
        // on the enable being the first one.
        assertEquals(List.of("Gems"), currencyNames());
    }

    @Test
    void anEntryThatCannotLoadIsLeftOutButKept() throws Exception {
        run("join Steve", "join Alex");
        server.sync(() -> {
            plugin().getBankAccountStorage().create(new BankAccount(plugin(), account("Steve"), "Kept"));
            // The bank named Lost is tied to Alex, whose account is deleted next, so its owner
            // cannot be resolved on reload.
            plugin().getBankAccountStorage().create(new BankAccount(plugin(), account("Alex"), "Lost"));
            account("Alex").delete();
            return null;
        });
        // neither the owner nor the Government account exists
        restart();
        // Only Kept loads, and the test does not fail on the unresolvable entry.
        assertEquals(List.of("Kept"), plugin().getBankAccounts().stream().map(BankAccount::getName).collect(Collectors.toList()));

        server.sync(() -> {
            // Creating the Government account gives the Lost bank an owner to fall back to on the
            // next load.
            plugin().checkGovernmentAccount();
            return null;
        });
        restart();
        // Lost reappears with Government as owner, which proves the skipped entry stayed in
        // storage instead of being dropped.
        assertEquals("Government", plugin().getBankAccounts().name("Lost").orElseThrow().getOwner().getName());
    }

    @Test
    void playersOnlineAtEnableGetAnAccount() throws Exception {
        run("join Steve", "console /setBalance Steve 50");
        // Disabling and enabling the plug-in through the plugin manager, rather than restart,
        // keeps Alex online across the enable.
        Plugin bootstrap = server.getPlugin();
        server.sync(() -> {
            server.getPluginManager().disablePlugin(bootstrap);
            return null;
        });
        // no login handler while disabled
        run("join Alex");
        server.sync(() -> {
            server.getPluginManager().enablePlugin(bootstrap);
            return null;
        });
        // The enable creates Alex's account from the online player, using his UUID.
        assertEquals(server.player("Alex").getUniqueId(), account("Alex").getUuid());
        // an existing account is kept
        assertEquals(50, hand("Steve", "Gems"));
        // Exactly two accounts exist, so Steve's was reused and not created a second time.
        assertEquals(2, plugin().getAccounts().size());
    }

    /** L1: a login creates a missing account; 90 ticks later the name is updated and the offline receipts are shown and cleared. */
    @Test
    void loginCreatesTheAccountAndLaterShowsOfflineReceipts() throws Exception {
        // The listener adds events on the server thread while the test thread reads the list,
        // which is why a copy-on-write list is used.
        List<AccountCreationEvent> created = new CopyOnWriteArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void on(AccountCreationEvent event) {
                created.add(event);
            }
        });
        run("join Alex", "quit Alex");
        Account alex = account("Alex");
        // The first join fires exactly one creation event, and it carries Alex's account.
        assertEquals(List.of(alex), created.stream().map(AccountCreationEvent::getAccount).collect(Collectors.toList()));
        BankAccount bank = server.sync(() -> {
            // The name is set to Old so the delayed name update can be seen, and receipts are
            // added both on the account and on a new bank.
            alex.setName("Old");
            alex.addBalanceWhileOffline(currency("Gems"), 5);
            BankAccount vault = plugin().getBankAccountStorage().create(new BankAccount(plugin(), alex, "Vault"));
            vault.addBalanceWhileOffline(currency("Gems"), 7);
            return vault;
        });
        // The join itself prints only the join line, because the receipts come later.
        assertEquals("[console] Alex joined the game", run("join Alex"));
        // 90 ticks are 4.5 s at 20 ticks per second, so the 6 s wait covers them, and the personal
        // receipt is listed before the bank one, which carries the bank name.
        assertEquals("[Alex] Your received payments sum while you were offline:\n[Alex] + 5.00 Gems\n[Alex] + 7.00 Gems (Vault)",
                run("wait 6"));
        // The second join fires no new creation event, because the account already exists.
        assertEquals(1, created.size());
        assertEquals("Alex", alex.getName());
        assertTrue(alex.getReceivedBalanceWhileOffline().isEmpty() && bank.getReceivedBalanceWhileOffline().isEmpty());

        // receipts of the own bank alone are shown too, and stay gone after a restart
        run("quit Alex");
        // Only the bank gets a receipt this time, and the account has none.
        server.sync(() -> { bank.addBalanceWhileOffline(currency("Gems"), 3); return null; });
        run("join Alex");
        // The output is exactly the single bank line, with no header line before it.
        assertEquals("[Alex] + 3.00 Gems (Vault)", run("wait 6"));
        restart();
        // After the restart the cleared receipt map stays empty, so the clearing was written to
        // storage.
        assertTrue(plugin().getBankAccounts().owner(account("Alex")).get().getReceivedBalanceWhileOffline().isEmpty());
    }

    @Test
    void perServerSettingsSurviveAndShapeTheAmounts() throws Exception {
        server.sync(() -> {
            LocalRegistry registry = plugin().getLocalRegistry();
            // These three per-server settings are changed away from their defaults, and each is
            // checked after the restart.
            registry.setUsingCommaToFormat(false);
            registry.setformattedPlaceholder(true);
            registry.setSendingActionBarNotices(false);
            return null;
        });
        restart();

        LocalRegistry registry = plugin().getLocalRegistry();
        assertFalse(registry.isUsingCommaToFormat());
        assertTrue(registry.getformattedPlaceholder());
        assertFalse(registry.isSendingActionBarNotices());
        // S5 with those settings: dot grouping, comma decimals, short form only in format()
        CurrencyFormat format = currency("Gems").getFormat();
        // 1234.567 comes out as 1.234,56, with dot grouping, a comma decimal and the third decimal
        // cut off instead of rounded up to 57.
        assertEquals("§a§l1.234,56 Gems", format.formatRaw(1234.567));
        // An amount of 1 picks the singular format, and the two decimals still use a comma.
        assertEquals("§a§l1,00 Gem", format.formatRaw(1));
        // format shortens 1234.5 to 1,2K and uses the plural format.
        assertEquals("§a§l1,2K Gems", format.format(1234.5));
    }

    /**
     * Returns the names of the currencies in the order the storage lists them, which lets tests
     * compare them with List.of.
     */
    private List<String> currencyNames() {
        return plugin().getCurrencyStorage().get().stream().map(Currency::getName).collect(Collectors.toList());
    }
}
