package me.DorleTo.UltraEconomy.bank;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * T1–T7 and G1–G2: intervals set on /uecon > Features > Bank (raw slots: interest 10, overdraft 18,
 * government 20, transaction limit 25, creation cost 26, item storage 30, exp storage 32, employee 47);
 * the time picker adds seconds at raw 11 and confirms at 32.
 */
class BankTasksTest extends BankTestBase {

    static final String[] FIVE_SECONDS = {"Admin click 11", "Admin click 11", "Admin click 11", "Admin click 11", "Admin click 11", "Admin click 32"};

    String admin(String... lines) {
        run("join Admin op", "Admin /uecon", "Admin click 31", "Admin click 22");
        return run(lines);
    }

    /** Sets the interval behind the button to 5 s; the tests wait 6.5 s after the last one. */
    void every5s(String slot) {
        run("Admin click " + slot + " right");
        run(FIVE_SECONDS);
    }

    @Test
    void interestAndTransactionCounterReset() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        admin("Admin click 10", "Admin chat 10");
        every5s("10");
        run("Admin click 10 drop");
        every5s("25");
        assertTrue(reg().isInterestEnabled());
        assertEquals(10f, reg().getInterestPercentage());
        assertEquals(5, bank("Alex").getTransactionCounter());
        run("wait 6.5");
        // T1: 100 + 10 %; T6: counter back to 0
        assertEquals(110, inBank("Alex"), 0.001);
        assertEquals(110, account("Alex").getBalance(currency("Gems")).getOnBank(), 0.001);
        assertEquals(0, bank("Alex").getTransactionCounter());
    }

    @Test
    void interestIsCappedAtTheLimitAndPaidByTheGovernment() throws Exception {
        bankOn();
        server.sync(() -> { reg().setDefaultBankBalanceLimit(104); return null; });
        openBank("Alex", "Vault");
        admin("Admin click 20 drop", "Admin click 20", "Admin click 14", "Admin click 31", "Admin click 10", "Admin chat 10");
        assertTrue(reg().isGovernmentAccountEnabled() && reg().isGovernmentAccountTakingInterests());
        every5s("10");
        run("Admin click 10 drop", "wait 6.5");
        assertEquals(104, inBank("Alex"), 0.001);
        // G1 and G2: the Government exists and paid the capped 4
        assertEquals(-4, hand("Government", "Gems"), 0.001);
        // above a lowered limit no interest is paid and nothing is taken
        server.sync(() -> { reg().setDefaultBankBalanceLimit(100); return null; });
        run("wait 5.5");
        assertEquals(104, inBank("Alex"), 0.001);
        assertEquals(-4, hand("Government", "Gems"), 0.001);
    }

    @Test
    void creationCostIntervalChargesAndLiquidatesWithOverdraft() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        // cost 120, overdraft on with a limit of 50, the Government takes the creation costs
        admin("Admin click 26", "Admin chat 120", "Admin click 18 drop", "Admin click 18", "Admin chat 50", "Admin click 20 drop");
        every5s("26");
        run("wait 6.5");
        assertEquals(-20, inBank("Alex"), 0.001);
        assertEquals(120, hand("Government", "Gems"), 0.001);
        // next: −20 − 120 < −50, so the bank is dissolved into the owner's hand
        run("wait 6");
        assertTrue(plugin().getBankAccounts().isEmpty());
        assertEquals(380, hand("Alex", "Gems"), 0.001);
    }

    @Test
    void accessAndStorageFeesWithoutOverdraft() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        openBank("Bob", "Safe");
        // Alex's bank has an access for Bob and both storages; T2 charges 5 once; the Government takes the fees
        server.sync(() -> {
            bank("Alex").addAccess(account("Bob"));
            bank("Alex").setHasExpStorage(true);
            bank("Alex").setHasItemStorage(true);
            reg().setGovernmentAccountEnabled(true);
            reg().setBankAccountCreationCost(5);
            reg().setBankAccountCreationCostInterval(60);
            reg().setNextBankAccountCreationCostInterval(0);
            return null;
        });
        // employee cost 7 per access, exp storage cost 3, item storage cost 2, all every 5 s
        admin("Admin click 47 shift_left", "Admin chat 7", "Admin click 32 shift_left", "Admin chat 3", "Admin click 30 shift_left", "Admin chat 2");
        every5s("47");
        every5s("32");
        every5s("30");
        run("wait 6.5");
        // T2: 5; T3: 7 × (2 entries − 1); T4: 3; T5: 2. Bob's bank, with no access or storage, pays T2 only
        assertEquals(83, inBank("Alex"), 0.001);
        assertEquals(95, inBank("Bob"), 0.001);
        // G2: the Government gets what the banks paid
        assertEquals(22, hand("Government", "Gems"), 0.001);
    }

    @Test
    void standingOrderRunsAndIsPostponedWhenShort() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        run("join Bob");
        // costs as shares: creation 5 % of the new order's amount (still 0), execution 10 %; the Government takes the fees
        server.sync(() -> {
            reg().setStandingOrderCreationCost("5%");
            reg().setStandingOrderExecutionCost("10%");
            reg().setGovernmentAccountEnabled(true);
            return null;
        });
        // BK12: Standing Order (raw 20) > Add (raw 15) > Bob > Gems > reset the 1 m start (raw 30), 2 s
        run("Alex /bank", "Alex click 20", "Alex click 15", "Alex click 0", "Alex click 13", "Alex click 30", "Alex click 11", "Alex click 11", "Alex click 32");
        assertEquals(100, inBank("Alex"));
        // BK13: the amount (a minus sign is dropped)
        String out = run("Alex click 0", "Alex chat -40");
        assertEquals(40, bank("Alex").getStandingOrders().get(account("Bob").toStored()).getPaidBalance());
        // T7: 40 + execution cost 4 leave the bank while it holds the 40 (100 → 56 → 12), Bob gets 40 each time;
        // then 12 is short, so later runs are postponed
        out += run("wait 6");
        assertTrue(out.contains("You received 40.00 Gems from Vault"), out);
        assertTrue(out.contains("Your Bank Account sent 40.00 Gems to Bob"), out);
        assertEquals(12, inBank("Alex"), 0.001);
        assertEquals(80, hand("Bob", "Gems"));
        assertEquals(8, hand("Government", "Gems"), 0.001);
        // an offline payee gets the record that /pay makes
        run("quit Bob");
        server.sync(() -> { bank("Alex").addBalance(currency("Gems"), 40); return null; });
        run("wait 3.5");
        assertEquals(8, inBank("Alex"), 0.001);
        assertTrue(account("Bob").getReceivedBalanceWhileOffline().containsValue(40.0));
        // the bank holds the 40 but not the execution cost besides: postponed
        server.sync(() -> { bank("Alex").addBalance(currency("Gems"), 32); return null; });
        run("wait 3.5");
        assertEquals(40, inBank("Alex"), 0.001);
        // a currency blocked for the bank: no payment and no fee, the sender is told
        run("join Bob");
        server.sync(() -> { bank("Alex").addBalance(currency("Gems"), 100); currency("Gems").setIsBlockedForBank(true); return null; });
        out = run("wait 4");
        assertTrue(out.contains("The Standing Order of Bob wasn't executed as the currency Gems was getting blocked for bank usage!"), out);
        assertEquals(120, hand("Bob", "Gems"));
        assertEquals(12, hand("Government", "Gems"), 0.001);
        // BK12 refusals: one order per payee, and the creation cost
        server.sync(() -> { currency("Gems").setIsBlockedForBank(false); return null; });
        out = run("Alex /bank", "Alex click 20", "Alex click 15", "Alex click 0");
        assertTrue(out.contains("Bob already has a standing order"), out);
        server.sync(() -> { reg().setStandingOrderCreationCost("500"); return null; });
        assertTrue(run("Alex /bank", "Alex click 20", "Alex click 15").contains("You need at least 500.00 Gems to create a new Standing Order"));
        // BK14: Q deletes the order
        run("Alex /bank", "Alex click 20", "Alex click 0 drop");
        assertTrue(bank("Alex").getStandingOrders().isEmpty());
    }

    @Test
    void standingOrdersMayUseTheOverdraft() throws Exception {
        bankOn();
        server.sync(() -> { reg().setOverdraftEnabled(true); reg().setOverdraftLimit(50); reg().setStandingOrderCreationCost("120"); return null; });
        openBank("Alex", "Vault");
        run("join Bob");
        // BK12: 100 − 120 = −20 stays above −50; an order of 20 every 2 s
        run("Alex /bank", "Alex click 20", "Alex click 15", "Alex click 0", "Alex click 13", "Alex click 30", "Alex click 11", "Alex click 11", "Alex click 32", "Alex click 0", "Alex chat 20");
        assertEquals(-20, inBank("Alex"));
        // T7: −20 − 20 = −40 stays above −50, so it pays (with the execution cost 10); then −50 − 20 is below: postponed
        run("wait 4");
        assertEquals(20, hand("Bob", "Gems"));
        assertEquals(-50, inBank("Alex"), 0.001);
        run("wait 2");
        assertEquals(20, hand("Bob", "Gems"));
        // BK12 refused: −50 − 120 is below −50
        assertTrue(run("Alex /bank", "Alex click 20", "Alex click 15").contains("You need at least 120.00 Gems to create a new Standing Order"));
        // a payee whose account is gone: the order is skipped without an error
        run("quit Bob");
        server.sync(() -> { bank("Alex").addBalance(currency("Gems"), 100); account("Bob").delete(); return null; });
        String out = run("wait 2.5");
        assertFalse(out.contains("Could not pass event"), out);
        assertEquals(50, inBank("Alex"), 0.001);
    }
}
