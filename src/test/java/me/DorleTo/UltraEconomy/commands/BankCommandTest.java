package me.DorleTo.UltraEconomy.commands;

import static org.junit.jupiter.api.Assertions.*;

import me.DorleTo.UltraEconomy.bank.BankTestBase;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;

import org.junit.jupiter.api.Test;

/** C5–C9 (the branches of /bank), C4 and C15 for bank balances. */
class BankCommandTest extends BankTestBase {

    /** Bank feature on with Gems and a start balance of 100, no fees; Alex (500 on hand, pays 100) opens "Vault". */
    private void aliceHasVault() throws Exception {
        // The feature must be on before a bank can be opened; bankOpensOwnBank shows that /bank
        // otherwise only answers with the disabled message.
        bankFeature();
        // Each /bank step here is wrapped in close commands, so no view from setup is still open
        // when a test's own lines run.
        openBank("Alex", "Vault");
        // opening the bank view applies the start balance
        run("Alex close", "Alex /bank", "Alex close");
    }

    @Test
    void bankOpensOwnBank() throws Exception {
        // Three checks in one run while the feature is still off: Alex has the permission but gets
        // the disabled message, Bob lacks the permission, and the console is refused as a
        // non-player.
        String out = run("join Alex", "perm Alex ultraeconomy.bank.own", "Alex /bank", "join Bob", "Bob /bank", "console /bank");
        assertTrue(out.contains("[Alex] UltraEconomy » This feature is currently disabled on this server"), out);
        assertTrue(out.contains("[Bob] UltraEconomy » You don't have permission to do that"), out);
        assertTrue(out.contains("[console] UltraEconomy » This command can only be executed by players"), out);
        // Switching the registry on with no main currency set shows that the currency check comes
        // after the enabled check.
        server.sync(() -> { reg().setEnabled(true); return null; });
        out = run("Alex /bank");
        assertTrue(out.contains("Missing main currency"), out);

        aliceHasVault();
        // an owner without other memberships goes straight to the bank
        out = run("Alex /bank");
        assertTrue(out.contains("[Alex] opens \"Vault > Managing\""), out);
        // an owner who also works at another bank starts at the list
        openBank("Bob", "Safe");
        run("Bob close");
        // Access to Bob's bank makes Alex a member of a second bank, and that switches /bank from
        // his own bank view to the list.
        server.sync(() -> { plugin().getBankAccounts().name("Safe").get().addAccess(account("Alex")); return null; });
        out = run("Alex close", "Alex /bank");
        assertTrue(out.contains("[Alex] opens \"Your Bank Accounts\""), out);

        // The account is deleted while Alex stays online, which reaches the branch for a missing
        // account.
        server.sync(() -> { account("Alex").delete(); return null; });
        out = run("Alex close", "Alex /bank");
        assertTrue(out.contains("Could not find account of Alex"), out);
    }

    @Test
    void bankOpenShowsAnotherPlayersBanks() throws Exception {
        aliceHasVault();
        // Steve is op. Bob has no bank, and Zed has no account at all. Bob's own-bank permission
        // does not cover /bank open, so he gets the usage line and no view.
        String out = run("join Steve op", "join Bob", "Steve /bank open Alex", "Steve /bank open Bob", "Steve /bank open Zed",
                "perm Bob ultraeconomy.bank.own", "Bob /bank open Alex");
        assertTrue(out.contains("[Steve] opens \"Alexs Banks Account\""), out);
        assertTrue(out.contains("Could not find Bob's bank account"), out);
        assertTrue(out.contains("Could not find account of Zed"), out);
        assertTrue(out.contains("[Bob] UltraEconomy » Usage: /bank"), out);
        assertFalse(out.contains("[Bob] opens"), out);
        // With the feature off again, /bank open is also stopped by the feature check, even for an
        // op.
        server.sync(() -> { reg().setEnabled(false); return null; });
        out = run("Steve close", "Steve /bank open Alex");
        assertTrue(out.contains("This feature is currently disabled on this server"), out);
    }

    @Test
    void bankBalanceWithdraw() throws Exception {
        aliceHasVault();
        // The counter is read before the withdraw, so the check below isolates this one move.
        int counter = bank("Alex").getTransactionCounter();
        String out = run("Alex /bank balance withdraw Gems 30");
        assertTrue(out.contains("Successfully withdrew 30.00 Gems from Vault"), out);
        // Bank 100 - 30 = 70. Hand 400 + 30 = 430, where 400 is the 500 start minus the 100 paid
        // to open.
        assertEquals(70, inBank("Alex"));
        assertEquals(430, hand("Alex", "Gems"));
        // one move counts once against the transaction limit, as in the bank view
        assertEquals(counter + 1, bank("Alex").getTransactionCounter());
        assertEquals(BankAccountMovementType.WITHDREW_BALANCE,
                plugin().getBankAccountMovements().bankAccount(bank("Alex")).get(0).getMovementType());

        // For this command the fraction 2.5 is refused as not a number. 71 is one more than the 70
        // left in the bank.
        out = run("Alex /bank balance withdraw Gems 2.5", "Alex /bank balance withdraw Gems 71");
        assertTrue(out.contains("Not a valid number"), out);
        assertTrue(out.contains("The bank account need at least 71.00 Gems to withdraw this amount"), out);
        assertEquals(70, inBank("Alex"));
    }

    @Test
    void bankBalanceWithSeveralBanksNeedsTheBankAndTheEmployeePermission() throws Exception {
        aliceHasVault();
        openBank("Bob", "Safe");
        run("Bob close");
        server.sync(() -> { plugin().getBankAccounts().name("Safe").get().addAccess(account("Alex")); return null; });
        // With two banks, leaving out the bank name gives the usage line with <BankAccount>.
        // Naming Safe refuses withdraw, deposit and pay, so access granted through addAccess alone
        // allows none of them.
        String out = run("Alex /bank balance withdraw Gems 10", "Alex /bank balance Safe withdraw Gems 10",
                "Alex /bank balance Safe deposit Gems 10", "Alex /bank balance Safe pay Bob Gems 10");
        assertTrue(out.contains("Usage: /bank balance <BankAccount> withdraw <Currency> <Value>"), out);
        assertEquals(3, count(out, "You don't have access to that command"), out);
        out = run("Alex /bank balance Vault withdraw Gems 10");
        // Naming his own bank works: bank 100 - 10 = 90, hand 400 + 10 = 410.
        assertTrue(out.contains("Successfully withdrew 10.00 Gems from Vault"), out);
        assertEquals(90, inBank("Alex"));
        assertEquals(410, hand("Alex", "Gems"));
    }

    @Test
    void bankBalanceDeposit() throws Exception {
        aliceHasVault();
        String out = run("Alex /bank balance deposit Gems 50");
        assertTrue(out.contains("Successfully deposited 50.00 Gems to Vault"), out);
        assertEquals(150, inBank("Alex"));
        assertEquals(350, hand("Alex", "Gems"));
        // The account's on-bank figure for Gems matches the bank's own total of 150.
        assertEquals(150, account("Alex").getBalance(currency("Gems")).getOnBank());

        server.sync(() -> { reg().setDefaultBankBalanceLimit(1000); return null; });
        // With a limit of 1000 and 150 in the bank, depositing 851 would reach 1001 and is stopped
        // by the limit. 351 stays under the limit at 501 but is one more than the 350 on hand. -5
        // is not a valid number.
        out = run("Alex /bank balance deposit Gems 851", "Alex /bank balance deposit Gems 351", "Alex /bank balance deposit Gems -5");
        assertTrue(out.contains("Upgrade your bank account to deposit more than 1000.0 Gems into your bank account!"), out);
        assertTrue(out.contains("The account need at least 351.00 Gems to deposit this amount"), out);
        assertTrue(out.contains("Not a valid number"), out);
        assertEquals(150, inBank("Alex"));
        assertEquals(350, hand("Alex", "Gems"));
    }

    @Test
    void bankBalancePay() throws Exception {
        aliceHasVault();
        // Pay takes from the bank and lands on Bob's hand. Unlike bank withdraw, it accepts the
        // fraction 12.5.
        String out = run("join Bob", "Alex /bank balance pay Bob Gems 12.5");
        assertTrue(out.contains("[Alex] UltraEconomy » Successfully transferred 12.50 Gems to Bob"), out);
        assertTrue(out.contains("[Bob] UltraEconomy » You got 12.50 Gems from Bank Account Vault"), out);
        // 100 - 12.5 = 87.5 left in the bank.
        assertEquals(87.5, inBank("Alex"));
        assertEquals(12.5, hand("Bob", "Gems"));

        // 88 is 0.5 more than the 87.5 left. Once Bob turns payments off, even 1 is refused before
        // the amount matters.
        out = run("Alex /bank balance pay Bob Gems 88", "perm Bob ultraeconomy.paytoggle", "Bob /paytoggle", "Alex /bank balance pay Bob Gems 1");
        assertTrue(out.contains("You need at least 88.00 Gems in your bank account to execute this payment"), out);
        assertTrue(out.contains("Bob does not accept any payments"), out);
        assertEquals(87.5, inBank("Alex"));

        // with overdraft the bank may go down to minus the limit
        server.sync(() -> {
            reg().setOverdraftEnabled(true);
            reg().setOverdraftLimit(50);
            return null;
        });
        // Bob first turns payments back on. With a limit of 50 the bank may go to -50: 87.5 - 120
        // = -32.5 passes, while a further 18 would reach -50.5 and is refused. Bob ends with 12.5
        // + 120 = 132.5.
        out = run("Bob /paytoggle", "Alex /bank balance pay Bob Gems 120", "Alex /bank balance pay Bob Gems 18");
        assertTrue(out.contains("Successfully transferred 120.00 Gems to Bob"), out);
        assertTrue(out.contains("You need at least 18.00 Gems in your bank account to execute this payment"), out);
        assertEquals(-32.5, inBank("Alex"));
        assertEquals(132.5, hand("Bob", "Gems"));
    }

    @Test
    void balanceResetBankAndBothLastsAfterRestart() throws Exception {
        aliceHasVault();
        // Resetting the bank leaves Alex's hand at 400.
        String out = run("join Steve op", "Steve /balance reset bank Gems");
        assertTrue(out.contains("Successfully reset the bank balance of Gems for all accounts"), out);
        assertEquals(400, hand("Alex", "Gems"));
        // The restart shows the zero was stored, both in the bank and in the account's on-bank
        // figure. The next run joins the players again.
        restart();
        assertEquals(0, inBank("Alex"));
        assertEquals(0, account("Alex").getBalance(currency("Gems")).getOnBank());

        // Alex first deposits 40, so hand (360) and bank (40) are both non-zero before "reset
        // both" clears them.
        out = run("join Steve op", "join Alex", "Alex /bank balance deposit Gems 40", "Steve /balance reset both Gems");
        assertTrue(out.contains("Successfully reset the hand and bank balance of Gems for all accounts"), out);
        assertEquals(0, inBank("Alex"));
        assertEquals(0, hand("Alex", "Gems"));
    }

    @Test
    void balanceTopByBankAndBoth() throws Exception {
        aliceHasVault();
        // Steve gets 450 on hand but has no bank.
        run("join Steve op", "console /setbalance Steve 450");
        // The bank ranking counts only bank money, so Alex's 100 is listed and Steve is absent.
        String out = run("Steve /baltop Gems bank");
        assertTrue(out.contains("=== Balance Top (Gems Bank)  ==="), out);
        assertTrue(out.contains("- Alex, Gems: 100.00 Gems"), out);
        assertFalse(out.contains("- Steve"), out);
        out = run("Steve /baltop Gems both");
        assertTrue(out.contains("=== Balance Top (Gems Hand & Bank)  ==="), out);
        // The "both" ranking adds hand and bank: Alex's 400 + 100 = 500 is placed above Steve's
        // 450, which the output positions confirm.
        int alex = out.indexOf("- Alex, Gems: 500.00 Gems"), steve = out.indexOf("- Steve, Gems: 450.00 Gems");
        assertTrue(alex > 0 && steve > alex, out);
    }
}
