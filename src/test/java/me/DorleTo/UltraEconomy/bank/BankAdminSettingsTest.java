package me.DorleTo.UltraEconomy.bank;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** BA1–BA16: /uecon > Features > Bank Feature (button slots minus one = raw slots). */
class BankAdminSettingsTest extends BankTestBase {

    String page() {
        return run("join Admin op", "Admin /uecon", "Admin click 31", "Admin click 22");
    }

    @Test
    void currencyFirstThenEnableThenStartBalanceAndLimit() {
        // BA2 before BA1: the toggle stays red glass until a currency is picked
        assertTrue(page().contains("4: RED_STAINED_GLASS"));
        run("Admin click 4");
        assertFalse(reg().isEnabled());
        run("Admin click 22", "Admin click 13");
        assertEquals("Gems", reg().getUsedCurrency().orElseThrow().getName());
        // BA1
        run("Admin click 4");
        assertTrue(reg().isEnabled());
        // BA3, BA4: whole numbers ≥ 0; a refused answer keeps the prompt open
        assertTrue(run("Admin click 16", "Admin chat -3").contains("Not a valid number"));
        run("Admin chat 40");
        assertEquals(40, reg().getStartBankBalance());
        run("Admin click 28", "Admin chat 900");
        assertEquals(900, reg().getDefaultBankBalanceLimit());
        run("Admin click 4");
        assertFalse(reg().isEnabled());
    }

    @Test
    void feesStandingOrdersUpgradesAndPurge() throws Exception {
        bankOn();
        openBank("Alex", false, "Vault");
        page();
        // BA10: Extra Fees (raw 24) > Withdraw fee (raw 14) as a percentage; BA8: creation cost (shift-left)
        run("Admin click 24", "Admin click 14", "Admin chat 10%", "Admin click 40");
        assertEquals("10.00%", reg().getWithdrawFee());
        assertTrue(run("Admin click 19 shift_left", "Admin chat abc").contains("Not a valid number or percentage"));
        run("Admin chat 5%");
        assertEquals("5%", reg().getStandingOrderCreationCost());
        // BA15: Upgrades (raw 34) > add one; a second with the same name is refused
        int before = reg().getBankAccountUpgrade().size();
        run("Admin click 34", "Admin click 15", "Admin chat Gold");
        assertEquals(before + 1, reg().getBankAccountUpgrade().size());
        run("Admin click 15", "Admin chat Gold", "Admin chat cancel");
        assertEquals(before + 1, reg().getBankAccountUpgrade().size());
        // BA16: purge sets the bank part of every account to the start balance
        server.sync(() -> { account("Alex").getBalance(currency("Gems")).setBank(555); return null; });
        page();
        run("Admin click 52", "Admin click 11");
        assertEquals(100, account("Alex").getBalance(currency("Gems")).getOnBank());
        assertEquals(100, account("Admin").getBalance(currency("Gems")).getOnBank());
    }
}
