package me.DorleTo.UltraEconomy.bank;

import static org.junit.jupiter.api.Assertions.*;

import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;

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
        openBank("Alex", "Vault");
        page();
        // BA10: Extra Fees (raw 24) > Withdraw fee (raw 14) as a number getFee reads, then as a percentage; BA8: creation cost (shift-left)
        run("Admin click 24", "Admin click 14", "Admin chat 1500");
        assertEquals(1500, BankAccountMovementType.WITHDREW_BALANCE.getFee(0));
        run("Admin click 14", "Admin chat 10%", "Admin click 40");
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

    @Test
    void governmentTogglesRouteTheMoney() throws Exception {
        bankOn();
        server.sync(() -> { reg().setBankAccountCreationCost(30); return null; });
        // BA9: Government on (raw 20, Q) > its view (raw 20): start balance (raw 16) on, creation costs (raw 10) off
        page();
        run("Admin click 20 drop", "Admin click 20", "Admin click 16", "Admin click 10");
        assertTrue(reg().isGovernmentAccountTakingStartBalance() && !reg().isGovernmentAccountPuttingCreationCosts());
        // take start balance: the Government pays the start balance 100; put creation cost (off): the 30 stays out
        openBank("Alex", "Vault");
        assertEquals(-100, hand("Government", "Gems"));
        // put fees (on): the standing order creation cost 25 goes to the Government; then off (raw 12): it does not
        run("join Bob", "Alex /bank", "Alex click 20", "Alex click 15", "Alex click 0");
        assertEquals(-75, hand("Government", "Gems"));
        run("Admin click 12", "Alex /bank", "Alex click 20", "Alex click 0 drop", "Alex /bank", "Alex click 20", "Alex click 15", "Alex click 0");
        assertFalse(reg().isGovernmentAccountPuttingFees());
        assertEquals(50, inBank("Alex"));
        assertEquals(-75, hand("Government", "Gems"));
        // put item/exp storage cost (on): the item storage cost 4 reaches the Government, the creation cost 30 (off) not
        server.sync(() -> {
            bank("Alex").setHasItemStorage(true);
            reg().setOverdraftEnabled(true);
            reg().setItemStorageCost(4);
            reg().setItemStorageCostInterval(60);
            reg().setNextItemStorageCostInterval(0);
            reg().setBankAccountCreationCostInterval(60);
            reg().setNextBankAccountCreationCostInterval(0);
            return null;
        });
        run("wait 2.5");
        assertEquals(16, inBank("Alex"), 0.001);
        assertEquals(-71, hand("Government", "Gems"), 0.001);
    }
}
