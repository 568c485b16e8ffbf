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
}
