/*
 * Checks that the storage backend is chosen only when the plug-in enables, and that /uetransfer
 * copies every storage and the registries between File and MySQL in both directions. prepare
 * writes MySQL settings that exist but are off, so each test starts on File. setMySQL changes and
 * saves the flag, which only takes effect at the next restart. The storages are also read directly
 * through LocalFile and MySQL so the two backends can be compared without the plug-in's loaded
 * state.
 */
package me.DorleTo.UltraEconomy.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.storage.implementations.LocalFile;
import me.DorleTo.UltraEconomy.base.storage.implementations.MySQL;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.LoggedTrade;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * S1 (the backend is chosen once at enable) and C16 /uetransfer, starting on File with MySQL set up but off.
 */
class StorageTransferTest extends ServerTest {

    /**
     * These are the six storage names that are read directly on both backends once the transfer is
     * done.
     */
    private static final String[] STORAGES = {"Currencies", "Accounts", "Banks", "Transactions", "LoggedTrades", "BankAccountMovements"};

    @Override
    protected void prepare(File dataFolder) throws IOException {
        StorageMySQLTest.useMySQL(dataFolder, false);
    }

    @Test
    void backendIsChosenOnceAtEnable() throws Exception {
        run("join Steve", "console /setBalance Steve 70");
        // switched on as the MySQL settings pane does: the running storages stay on File
        setMySQL(true);
        // The 30 is still written to File, since the running storages stay on the backend chosen
        // at enable.
        run("console /setBalance Steve 30");
        assertTrue(new MySQL(plugin(), "Accounts").loadAll().isEmpty());

        restart();
        // MySQL now: it knows no account yet and seeded its own Gems
        assertTrue(plugin().getAccounts().isEmpty());
        run("join Steve", "console /setBalance Steve 5");
        // The rejoin and the balance of 5 went to MySQL, which now holds one account.
        assertEquals(1, new MySQL(plugin(), "Accounts").loadAll().size());

        setMySQL(false);
        restart();
        // Back on File the balance is 30, the last value written there, while the 5 exists only on
        // MySQL.
        assertEquals(30, hand("Steve", "Gems"));
    }

    @Test
    void transferMovesAllStoragesAndTheRegistriesBothWays() throws Exception {
        // Steve gets 50 and pays Alex 5, which leaves 45 and 5 and one transaction.
        run("join Steve op", "join Alex op", "join Bob", "console /setBalance Steve 50", "Steve /pay Alex 5");
        // Bob has no op, so permission is checked before anything else.
        assertTrue(run("Bob /uetransfer File MySQL").contains("[Bob] UltraEconomy » You don't have permission to do that"));
        // While MySQL is off the transfer is refused.
        assertTrue(run("console /uetransfer File MySQL").contains("[console] UltraEconomy » MySQL has to be enabled to use this command"));
        server.sync(() -> {
            BankAccount bank = plugin().getBankAccountStorage().create(new BankAccount(plugin(), account("Steve"), "Vault"));
            bank.setBalance(currency("Gems"), 20);
            plugin().getBankAccountMovementsStorage().logBankAccountMovement(bank, account("Steve"), BankAccountMovementType.DEPOSITED_BALANCE, currency("Gems"), 20);
            plugin().getLoggedTradeStorage().create(new LoggedTrade(account("Steve").toStored(), account("Alex").toStored(),
                    new ArrayList<>(List.of(new ItemStack(Material.DIAMOND, 2))), new ArrayList<>(), 0, 3));
            plugin().getGovernmentSystemRegistry().setEnabled(false);
            return null;
        });
        setMySQL(true);

        // Equal source and target are rejected, and the MySQL check below shows that nothing was
        // copied.
        assertTrue(run("console /uetransfer File File").contains("From and To should not be equal!"));
        assertTrue(new MySQL(plugin(), "Accounts").loadAll().isEmpty());

        run("console /uetransfer File MySQL");
        for (String name : STORAGES) {
            // The non-empty check keeps the equality below from passing trivially on two empty
            // storages.
            assertFalse(new LocalFile(plugin(), name).loadAll().isEmpty(), name);
            assertEquals(new LocalFile(plugin(), name).loadAll(), new MySQL(plugin(), name).loadAll(), name);
        }

        // a MySQL-backed enable reads it all back
        restart();
        // After the restart on MySQL the balances, bank, transaction, trade and movement all load
        // from the copied data.
        assertEquals(45, hand("Steve", "Gems"));
        assertEquals(5, hand("Alex", "Gems"));
        assertEquals(20, plugin().getBankAccounts().name("Vault").orElseThrow().getBalance(currency("Gems")));
        assertEquals(1, plugin().getTransactions().size());
        assertEquals(1, plugin().getLoggedTrades().size());
        assertEquals(1, plugin().getBankAccountMovements().size());
        // The government setting went across too, so the registry was transferred along with the
        // storages.
        assertFalse(plugin().getGovernmentSystemRegistry().isEnabled());

        // Alex's balance is changed on MySQL and then copied back, so the 9 on File can only come
        // from the reverse transfer.
        run("console /setBalance Alex 9", "console /uetransfer MySQL File");
        setMySQL(false);
        restart();
        assertEquals(9, hand("Alex", "Gems"));
        assertEquals(45, hand("Steve", "Gems"));
    }

    /**
     * Saving writes the flag to the settings, which the next restart reads to pick the backend.
     */
    private void setMySQL(boolean enabled) {
        plugin().getMySQLManager().setEnabled(enabled);
        plugin().getMySQLManager().save();
    }
}
