/*
 * Drives the plugin's Vault economy provider and PlaceholderAPI expansion through text command
 * lines sent to a test server. It then checks the printed replies and the plugin's own account
 * store. A hook only appears after the matching "plugin ..." line is run, so each test announces
 * the plug-ins it needs first. Money-moving Vault calls also need vaultCurrency() to run before
 * them, because without a Vault currency every call fails with the shared error. Changes to plugin
 * state are wrapped in server.sync, the same way the provider is read in createByName.
 */
package me.DorleTo.UltraEconomy.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.object.Town;

import me.DorleTo.UltraEconomy.ServerTest;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/**
 * The Vault economy and the PlaceholderAPI expansion, reached through the stand-in's
 * services manager ("vault ...") and placeholder resolution ("papi ...").
 */
class PluginHooksTest extends ServerTest {

    /**
     * The reply keeps its "[vault] " prefix, so the equality checks below include it.
     */
    private String vault(String call) {
        return run("vault " + call);
    }

    /**
     * Resolves the text as the player Steve and strips "[papi] ". A fresh account's unformatted
     * balance then compares directly as "0".
     */
    private String papi(String text) {
        return run("papi Steve " + text).replace("[papi] ", "");
    }

    /**
     * Sets Gems as the Vault currency and a start bank balance of 0, so a new bank holds exactly
     * what is deposited into it. h2WithoutVaultCurrency skips this so that every call fails.
     */
    private void vaultCurrency() throws Exception {
        server.sync(() -> {
            plugin().setVaultCurrency(currency("Gems"));
            plugin().getBankFeatureRegistry().setStartBankBalance(0);
            return null;
        });
    }

    /**
     * The provider is looked up on every call rather than kept. This lets h1 compare the instances
     * from before and after a re-enable.
     */
    private Economy provider() {
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    /** The name-only createPlayerAccount (the console line prefers the OfflinePlayer one). */
    private boolean createByName(String name) throws Exception {
        return server.sync(() -> provider().createPlayerAccount(name));
    }

    /** H1 and L2: hooked at the start or on a later PluginEnableEvent. */
    @Test
    void h1HooksPluginsEnabledAfterAndBefore() throws Exception {
        // Before Vault is announced, no Economy provider is registered, so getName reports that
        // instead of a name.
        run("join Steve op");
        assertTrue(vault("getName").contains("no Economy is registered"));
        assertTrue(run("plugin Vault").contains("Hooked into Vault"));
        assertTrue(run("plugin PlaceholderAPI").contains("Hooked into PlaceholderAPI"));
        assertEquals("[vault] UltraEconomy", vault("getName"));
        // No balance has been added yet, so Steve's Gems hand balance resolves to 0.
        assertEquals("0", papi("%uecon_balance_Gems_hand_unformatted%"));

        // Both plug-ins already run when UltraEconomy is enabled again: hooked at its start.
        Object before = provider();
        // Disabling and enabling inside one sync block registers a new provider. assertNotSame
        // shows that the old one was not simply kept.
        Plugin ue = server.getPlugin();
        server.sync(() -> {
            server.getPluginManager().disablePlugin(ue);
            server.getPluginManager().enablePlugin(ue);
            return null;
        });
        assertNotSame(before, provider());
        assertEquals("[vault] UltraEconomy", vault("getName"));
        // The 7 added after the re-enable shows that the re-registered expansion reads live
        // balances.
        run("console /addbalance Steve 7");
        assertEquals("7", papi("%uecon_balance_Gems_hand_unformatted%"));
    }

    @Test
    void h2PlayerBalanceHasWithdrawDeposit() throws Exception {
        run("join Steve op", "plugin Vault");
        vaultCurrency();
        assertEquals("[vault] true", vault("hasAccount Steve"));
        assertEquals("[vault] false", vault("hasAccount Nobody"));
        // A deposit reply carries the amount, the new balance and the type; 100 into an empty hand
        // gives balance=100.0.
        assertTrue(vault("depositPlayer Steve 100").contains("amount=100.0, balance=100.0, type=SUCCESS"));
        assertEquals("[vault] 100.0", vault("getBalance Steve"));
        assertEquals("[vault] true", vault("has Steve 100"));
        // has compares against the exact balance: 100 passes, while 100.5 fails by half a unit.
        assertEquals("[vault] false", vault("has Steve 100.5"));
        // Too little on hand: refused as a whole.
        assertTrue(vault("withdrawPlayer Steve 150").contains("amount=0.0, balance=100.0, type=FAILURE"));
        // 100 minus 30 leaves 70, which hand() confirms from the plugin's own account store.
        assertTrue(vault("withdrawPlayer Steve 30").contains("amount=30.0, balance=70.0, type=SUCCESS"));
        assertEquals(70, hand("Steve", "Gems"));
        // An unknown account gets the shared failure.
        assertTrue(vault("depositPlayer Nobody 5").contains("type=FAILURE, errorMessage=Vault Currency not defined or Account not found"));
    }

    @Test
    void h2WithoutVaultCurrency() {
        // Steve really holds 50 Gems, yet with no Vault currency getBalance reads 0.0. The failed
        // calls below leave the 50 untouched.
        run("join Steve op", "plugin Vault", "console /addbalance Steve 50");
        assertEquals("[vault] 0.0", vault("getBalance Steve"));
        assertEquals("[vault] false", vault("has Steve 1"));
        String failure = "amount=0.0, balance=0.0, type=FAILURE, errorMessage=Vault Currency not defined or Account not found";
        assertTrue(vault("withdrawPlayer Steve 10").contains(failure));
        assertTrue(vault("depositPlayer Steve 10").contains(failure));
        assertEquals(50, hand("Steve", "Gems"));
        // With no Vault currency, format and currencyNamePlural both return empty text.
        assertEquals("[vault] ", vault("format 5"));
        assertEquals("[vault] ", vault("currencyNamePlural"));
        // A bank lookup by name fails on the unknown name, whether or not a currency is set.
        assertTrue(vault("bankBalance Nope").contains("There was no Bank Account found under this name (Nope)"));
    }

    @Test
    void h3BankCalls() throws Exception {
        // Alex joins only to serve as a non-owner in the owner and member checks.
        run("join Steve op", "join Alex", "plugin Vault");
        vaultCurrency();
        assertEquals("[vault] true", vault("hasBankSupport"));
        // createBank needs an existing owner account, so the unknown name "Nobody" is refused.
        assertTrue(vault("createBank Vaulty Nobody").contains("type=FAILURE, errorMessage=No Account found with this name"));
        assertTrue(vault("createBank Vaulty Steve").contains("type=SUCCESS"));
        assertEquals("[vault] [Vaulty]", vault("getBanks"));
        assertEquals("Steve", plugin().getBankAccounts().name("Vaulty").orElseThrow().getOwner().getName());

        // bankDeposit adds the money (mended: it only checked before).
        assertTrue(vault("bankDeposit Vaulty 50").contains("amount=50.0, balance=50.0, type=SUCCESS"));
        assertTrue(vault("bankBalance Vaulty").contains("balance=50.0, type=SUCCESS"));
        assertTrue(vault("bankHas Vaulty 50").contains("type=SUCCESS"));
        // 51 exceeds the 50 held, so the check fails and reports the unchanged balance.
        assertTrue(vault("bankHas Vaulty 51").contains("balance=50.0, type=FAILURE, errorMessage=Bank Account Vaulty does not have enough balance"));
        assertTrue(vault("bankWithdraw Vaulty 20").contains("balance=30.0, type=SUCCESS"));
        // without overdraft the bank must hold the amount
        assertTrue(vault("bankWithdraw Vaulty 31").contains("balance=30.0, type=FAILURE, errorMessage=Bank Account Vaulty does not have enough balance"));
        // The bank balance is stored as the owner's on-bank Gems: 50 deposited minus 20 withdrawn
        // is 30.
        assertEquals(30, account("Steve").getBalance(currency("Gems")).getOnBank());
        double limit = plugin().getBankFeatureRegistry().getDefaultBankBalanceLimit();
        // 30 + (limit - 29) is limit + 1, one over the default cap, so the deposit is refused and
        // the balance stays at 30.
        assertTrue(vault("bankDeposit Vaulty " + (limit - 29)).contains("balance=30.0, type=FAILURE, errorMessage=Bank Account Vaulty cant accept balance"));

        assertTrue(vault("isBankOwner Vaulty Steve").contains("type=SUCCESS"));
        assertTrue(vault("isBankOwner Vaulty Alex").contains("errorMessage=Account (Alex) is not the owner of Bank Account Vaulty"));
        // the owner has owner access, as for a bank made through /bank
        assertTrue(vault("isBankMember Vaulty Steve").contains("type=SUCCESS"));
        assertTrue(vault("isBankMember Vaulty Alex").contains("errorMessage=Account (Alex) is not part of Bank Account Vaulty"));
        // An unknown player fails as "no account" rather than as "not part of".
        assertTrue(vault("isBankMember Vaulty Nobody").contains("There was no Account found under this name (Nobody)"));

        assertTrue(vault("deleteBank Vaulty").contains("type=SUCCESS"));
        assertEquals("[vault] []", vault("getBanks"));
        // A second delete fails because the bank is already gone.
        assertTrue(vault("deleteBank Vaulty").contains("type=FAILURE"));
    }

    @Test
    void h4CreatePlayerAccountByName() throws Exception {
        // Alex joins and quits so the server knows his name and UUID while he is offline. His
        // account is then deleted so that createByName has to create it again.
        run("join Alex", "quit Alex", "plugin Vault");
        UUID alex = account("Alex").getUuid();
        server.sync(() -> {
            account("Alex").delete();
            return null;
        });
        // A known player keeps the real UUID; an unknown name gets a fake one.
        assertTrue(createByName("alex"));
        // The name given in lower case still yields Alex's original UUID.
        assertEquals(alex, account("alex").getUuid());
        assertTrue(createByName("Shop"));
        // "Shop" matches no known player, so the new account gets a generated UUID whose first
        // four groups are zeros.
        assertTrue(account("Shop").getUuid().toString().startsWith("00000000-0000-0000-0000-"));
    }

    @Test
    void h5Format() throws Exception {
        run("plugin Vault");
        vaultCurrency();
        // 1234.5 is grouped with a comma, given two decimals and the plural name; 1 takes the
        // singular "Gem".
        assertEquals("[vault] 1,234.50 Gems", vault("format 1234.5"));
        assertEquals("[vault] 1.00 Gem", vault("format 1"));
        assertEquals("[vault] Gems", vault("currencyNameSingular"));
        assertEquals("[vault] -1", vault("fractionalDigits"));
    }

    @Test
    void h6Placeholders() throws Exception {
        run("join Steve op", "join Alex", "plugin Vault", "plugin PlaceholderAPI",
                "console /addbalance Steve 1500", "console /addbalance Alex 2500");
        vaultCurrency();
        // Steve's bank gets 250.5 on top of his 1500 in hand, so his total is 1500 + 250.5 =
        // 1750.5.
        run("vault createBank Vaulty Steve", "vault bankDeposit Vaulty 250.5");
        assertEquals("1,500.00 Gems|250.50 Gems|1,750.50 Gems",
                papi("%uecon_balance_Gems_hand%|%uecon_balance_Gems_bank%|%uecon_balance_Gems_total%"));
        // Unformatted values drop grouping and a trailing ".0", and the lower-case "gems" still
        // finds the currency.
        assertEquals("1500|250.5|1750.5",
                papi("%uecon_balance_gems_hand_unformatted%|%uecon_balance_Gems_bank_unformatted%|%uecon_balance_Gems_total_unformatted%"));
        // Alex's 2500 ranks first and Steve second. Steve's ranked value reads 1500, his hand
        // amount, not his 1750.5 total.
        assertEquals("Alex|Steve|2,500.00 Gems|1500",
                papi("%uecon_balancetop_Gems_name_1%|%uecon_balancetop_Gems_name_2%|%uecon_balancetop_Gems_balance_1%|%uecon_balancetop_Gems_balance_2_unformatted%"));
        // The six parts cover an unknown currency twice, rank 3 with only two players, rank 0, the
        // unknown field "rank", and an unknown placeholder, which yields empty text.
        assertEquals("INVALID CURRENCY|INVALID CURRENCY|INVALID PLACE|INVALID PLACE|INVALID ARGUMENT|",
                papi("%uecon_balance_Coins_hand%|%uecon_balancetop_Coins_name_1%|%uecon_balancetop_Gems_name_3%|%uecon_balancetop_Gems_balance_0%|%uecon_balancetop_Gems_rank_1%|%uecon_unknown%"));
        // A player without an account resolves to nothing.
        assertEquals("[papi] ", run("papi Ghost %uecon_balance_Gems_hand%"));

        // Each remaining-time placeholder must read as one or more number-and-unit pairs, such as
        // "2h 30m".
        for (String time : new String[]{"CreationCost", "ItemStorageCost", "ExpStorageCost", "InterestInterval", "EmployeeCost", "TransactionLimitInterval"})
            assertTrue(papi("%uecon_bank_remaining" + time + "%").matches("(\\d+[a-z]+ ?)+"), time);
    }

    @Test
    void h8TownyNamesMapToTheirUuids() throws Exception {
        // The town is registered with a random UUID before Towny is announced, so the hook can
        // resolve its name.
        UUID oak = UUID.randomUUID();
        TownyAPI.getInstance().addTown(new Town("Oak", oak));
        try {
            run("plugin Vault", "plugin Towny");
            // "town-Oak" maps to the town's registered UUID, while "towny-server" maps to the
            // fixed UUID checked below.
            createByName("town-Oak");
            createByName("towny-server");
            assertEquals(oak, account("town-Oak").getUuid());
            assertEquals("a73f39b0-1b7c-4930-b4a3-ce101812d926", account("towny-server").getUuid().toString());
        } finally {
            TownyAPI.getInstance().clear();
        }
    }
}
