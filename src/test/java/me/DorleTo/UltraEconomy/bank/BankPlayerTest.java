package me.DorleTo.UltraEconomy.bank;

import static org.junit.jupiter.api.Assertions.*;

import static me.DorleTo.UltraEconomy.objects.EmployeePermissions.*;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.events.bank.BankAccountUpgradingEvent;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;

/** BK1–BK26: /bank as owner, employee and admin (BankView raw slots: balances 13, access 28, settings 52). */
class BankPlayerTest extends BankTestBase {

    // BankView > Manage Balance > (deposit 11 | payment 13 | withdraw 15) > Gems > type in > confirm
    String money(String player, String kind, String amount) {
        return run(player + " /bank", player + " click 13", player + " click " + kind, player + " click 13",
                player + " click 13", player + " chat " + amount, player + " click 31");
    }

    // the same for an employee, whose /bank opens the list first
    String employeeMoney(String player, String kind, String amount) {
        return run(player + " /bank", player + " click 13", player + " click 13", player + " click " + kind, player + " click 13",
                player + " click 13", player + " chat " + amount, player + " click 31");
    }

    @Test
    void createBankChargesTheCostAndSeedsTheStartBalance() throws Exception {
        bankOn();
        // refused with too little on hand
        String out = run("join Bob", "perm Bob ultraeconomy.bank.own", "Bob /bank", "Bob click 11");
        assertTrue(out.contains("You need at least 100.00 Gems to create a new Bank Account"), out);
        assertTrue(plugin().getBankAccounts().isEmpty());
        out = openBank("Alex", "Vault");
        assertTrue(out.contains("opens \"Your Bank Accounts\""), out);
        assertEquals(400, hand("Alex", "Gems"));
        assertEquals("Vault", bank("Alex").getName());
        assertEquals(100, bank("Alex").getBalance(currency("Gems").toStored()).getOnBank());
        assertEquals(100, account("Alex").getBalance(currency("Gems")).getOnBank());
    }

    @Test
    void depositWithdrawAndPayThroughTheGui() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        run("join Bob");
        // BK4: 50 in, the hand pays 50 + fee 5
        money("Alex", "11", "50");
        assertEquals(150, inBank("Alex"));
        assertEquals(345, hand("Alex", "Gems"));
        // BK5: 30 out, the bank pays 30 + fee 2
        money("Alex", "15", "30");
        assertEquals(118, inBank("Alex"));
        assertEquals(375, hand("Alex", "Gems"));
        // BK6: 10 to Bob, the bank pays 10 + fee 1
        String out = money("Alex", "13", "10") + run("Alex click 0");
        assertTrue(out.contains("[Bob] UltraEconomy » You got 10.00 Gems from Bank Account Vault"), out);
        assertEquals(107, inBank("Alex"));
        assertEquals(10, hand("Bob", "Gems"));
        assertEquals(3, plugin().getBankAccountMovements().size());
    }

    @Test
    void balanceChecksRefuse() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        run("join Bob");
        // the bank limit, then the hand (amount + fee)
        server.sync(() -> { reg().setDefaultBankBalanceLimit(300); return null; });
        assertTrue(money("Alex", "11", "250").contains("Upgrade your bank account to deposit more than"));
        // the hand less the fee caps the amount already at the type-in (396 > 400 − 5)
        assertTrue(money("Alex", "11", "396").contains("You don't have enough to withdraw this amount!"));
        run("Alex chat cancel");
        // the withdraw amount is capped at bank − fee: 99 is refused at the type-in
        assertTrue(money("Alex", "15", "99").contains("You don't have enough to withdraw this amount!"));
        run("Alex chat cancel");
        // pay toggle
        server.sync(() -> { account("Bob").setPayToggle(true); return null; });
        assertTrue((money("Alex", "13", "5") + run("Alex click 0")).contains("Bob does not accept any payments"));
        assertEquals(100, inBank("Alex"));
        assertEquals(400, hand("Alex", "Gems"));
        // a currency blocked for the bank
        server.sync(() -> { currency("Gems").setIsBlockedForBank(true); return null; });
        assertTrue(money("Alex", "11", "5").contains("This currency can't be used in the Bank Feature!"));
        // the transaction limit, only while it is switched on
        server.sync(() -> { currency("Gems").setIsBlockedForBank(false); reg().setDefaultTransactionLimit(5); return null; });
        assertFalse(run("Alex /bank", "Alex click 13").contains("Your Bank reached his Transaction Limit!"));
        server.sync(() -> { reg().setTransactionLimitEnabled(true); return null; });
        assertTrue(run("Alex /bank", "Alex click 13").contains("Your Bank reached his Transaction Limit!"));
        assertEquals(100, inBank("Alex"));
    }

    @Test
    void payAnotherBank() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        openBank("Bob", "Safe");
        String out = run("Alex /bank", "Alex click 13", "Alex click 13 right", "Alex click 13", "Alex click 13", "Alex chat 20", "Alex click 31", "Alex click 0");
        assertTrue(out.contains("[Bob] UltraEconomy » You got 20.00 Gems from Bank Account Vault"), out);
        assertEquals(79, inBank("Alex"));
        assertEquals(120, inBank("Bob"));
        assertEquals(120, account("Bob").getBalance(currency("Gems")).getOnBank());
    }

    @Test
    void accessesAndTheirPermissions() throws Exception {
        bankOn();
        server.sync(() -> { reg().setEmployeeCost(30); return null; });
        openBank("Alex", "Vault");
        run("join Bob", "perm Bob ultraeconomy.bank.own");
        // BK9: Manage Access > Create Access > Bob; the bank pays the access cost
        String out = run("Alex /bank", "Alex click 28", "Alex click 15", "Alex click 0");
        assertTrue(out.contains("Successfully created a new access to Vault for Bob and 30.00 Gems in fees"), out);
        assertEquals(70, inBank("Alex"));
        BankAccount bank = bank("Alex");
        assertEquals(0, bank.getEmployees().get(account("Bob").toStored()));
        // Bob without permissions: the list, the bank, red panes only
        out = run("Bob /bank", "Bob click 13");
        assertTrue(out.contains("13: RED_STAINED_GLASS_PANE"), out);
        assertFalse(out.contains("52: COMMAND_BLOCK"), out);
        // BK11: Alex allows deposit (AccessView raw slot 10)
        run("Alex /bank", "Alex click 28", "Alex click 0", "Alex click 10");
        assertTrue(bank.hasPermissionAsEmployee(account("Bob"), EmployeePermissions.BALANCE_DEPOSIT));
        // Bob chosen again: neither charged nor reset
        run("Alex /bank", "Alex click 28", "Alex click 15", "Alex click 0");
        assertEquals(70, inBank("Alex"));
        assertTrue(bank.hasPermissionAsEmployee(account("Bob"), EmployeePermissions.BALANCE_DEPOSIT));
        run("console /addbalance Bob 200");
        employeeMoney("Bob", "11", "20");
        assertEquals(90, inBank("Alex"));
        assertEquals(175, hand("Bob", "Gems"));
        // the slot-32 create path for someone with access only
        run("Bob /bank", "Bob click 31", "Bob chat BobBank");
        assertEquals("BobBank", bank("Bob").getName());
        // BK10: Q removes the access
        out = run("Alex /bank", "Alex click 28", "Alex click 0 drop");
        assertTrue(out.contains("You have successfully deleted the access for Bob of the bank account Vault"), out);
        assertFalse(bank.getEmployees().containsKey(account("Bob").toStored()));
        // refused when the bank cannot pay the access cost
        server.sync(() -> { reg().setEmployeeCost(1000); return null; });
        out = run("Alex /bank", "Alex click 28", "Alex click 15", "Alex click 0");
        assertTrue(out.contains("You need at least 1,000.00 Gems to create a new access"), out);
        assertEquals(90, inBank("Alex"));
        // refused at the access limit
        server.sync(() -> { reg().setDefaultEmployeeLimit(0); return null; });
        out = run("Alex /bank", "Alex click 28", "Alex click 15", "Alex click 0");
        assertTrue(out.contains("You have reached the limit of accesses for this bank account"), out);
        assertEquals(1, bank.getEmployees().size());
    }

    @Test
    void itemAndExpStorage() throws Exception {
        bankOn();
        server.sync(() -> {
            reg().setItemStorageCost(50); reg().setExpStorageCost(60); reg().setDefaultItemStorageLimit(1);
            reg().setItemStorageDepositFee("1"); reg().setItemStorageWithdrawFee("2"); reg().setExpStorageDepositFee("3"); reg().setExpStorageWithdrawFee("4");
            return null;
        });
        openBank("Alex", "Vault");
        // BK15: right click on Item Storage (raw 30) buys it from the bank
        run("Alex /bank", "Alex click 30 right");
        assertTrue(bank("Alex").getHasItemStorage());
        assertEquals(50, inBank("Alex"));
        // BK19 refused: 50 < 60; then free
        assertTrue(run("Alex click 32 right").contains("You need at least 60.00 Gems in your bank account to purchase exp storage"));
        server.sync(() -> { reg().setExpStorageCost(0); return null; });
        run("Alex /bank", "Alex click 32 right");
        assertTrue(bank("Alex").getHasExpStorage());
        // BK16: shift-click a stack of the own inventory into the storage; the slot limit refuses the next
        String out = run("Alex give DIRT 10", "Alex give STONE 1", "Alex /bank", "Alex click 30", "Alex invclick 0 shift_left");
        assertTrue(out.contains("Successfully deposited 10 x DIRT into your bank account's item storage"), out);
        assertTrue(run("Alex invclick 1").contains("Upgrade your bank account to deposit more items"));
        assertEquals(10, bank("Alex").getItems().get(0).getAmount());
        // BK17: a left click takes one back
        out = run("Alex click 0");
        assertTrue(out.contains("Successfully withdrawn 1 x DIRT"), out);
        assertEquals(9, bank("Alex").getItems().get(0).getAmount());
        // BK18: the right-option button locks withdrawals
        run("Alex click 51");
        assertFalse(bank("Alex").getItemStorageWithdraw());
        run("Alex click 0");
        assertEquals(9, bank("Alex").getItems().get(0).getAmount());
        // BK20: 20 exp points in (limit 25), then 10 more are refused; BK21: 5 back
        out = run("Alex exp 20", "Alex /bank", "Alex click 32", "Alex click 13", "Alex chat 20", "Alex click 31");
        assertEquals(20, bank("Alex").getExpPoints());
        assertEquals(0, server.player("Alex").getTotalExperience());
        assertTrue(run("Alex exp 10", "Alex click 32", "Alex click 13", "Alex chat 10", "Alex click 31").contains("Upgrade your bank account to deposit more than 25 levels"));
        run("Alex /bank", "Alex click 32 right", "Alex click 13", "Alex chat 5", "Alex click 31");
        assertEquals(15, bank("Alex").getExpPoints());
        assertEquals(15, server.player("Alex").getTotalExperience());
        // the fees of the four moves left the hand
        assertEquals(400 - 1 - 2 - 3 - 4, hand("Alex", "Gems"));
        // a deposit refused for its fee cancels the click too
        server.sync(() -> { reg().setDefaultItemStorageLimit(2); reg().setItemStorageDepositFee("1000"); return null; });
        List<Boolean> cancelled = new ArrayList<>();
        listen(new Listener() {
            @EventHandler(priority = EventPriority.MONITOR)
            public void on(InventoryClickEvent event) {
                cancelled.add(event.isCancelled());
            }
        });
        assertTrue(run("Alex /bank", "Alex click 30", "Alex invclick 1").contains("You need at least 1,000.00 Gems to deposit this item"));
        assertTrue(cancelled.get(cancelled.size() - 1));
    }

    @Test
    void renameIconTransferAndDelete() throws Exception {
        bankOn();
        server.sync(() -> { reg().setRenameFee(10); reg().setIconChangeFee(5); reg().setTransferOwnershipFee(0); return null; });
        openBank("Alex", "Vault");
        run("join Bob");
        // BK23: Bank Settings (raw 52) > Rename (raw 12) > confirm (raw 11) > name; the fee leaves the bank
        run("Alex /bank", "Alex click 52", "Alex click 12", "Alex click 11", "Alex chat Treasury");
        assertEquals("Treasury", bank("Alex").getName());
        assertEquals(90, inBank("Alex"));
        // BK24: Icon (raw 14) takes the fee 5 from the bank, the picker stores Diamond Chestplate (raw 11);
        // a damageable icon takes a damage value (shift-left) and a model id (right)
        String out = run("Alex /bank", "Alex click 52", "Alex click 14", "Alex click 11", "Alex click 14 shift_left", "Alex chat 7", "Alex click 14 right", "Alex chat 3");
        assertTrue(out.contains("Treasury > Icon"), out);
        assertEquals(XMaterial.DIAMOND_CHESTPLATE, bank("Alex").getIcon().get());
        assertEquals(7, bank("Alex").getDamage());
        assertEquals(3, bank("Alex").getModelId());
        assertEquals(85, inBank("Alex"));
        assertTrue(plugin().getBankAccountMovements().stream().anyMatch(m -> m.getMovementType() == BankAccountMovementType.CHANGED_ICON));
        server.sync(() -> { reg().setIconChangeFee(1000); return null; });
        assertTrue(run("Alex click 14").contains("You need at least 1,000.00 Gems to change the Bank Account Icon"));
        // BK22: the movements list holds the rename
        out = run("Alex /bank", "Alex click 24");
        assertTrue(out.contains("Rename"), out);
        // BK25: Ownership (raw 20) > Bob > confirm
        out = run("Alex /bank", "Alex click 52", "Alex click 20", "Alex click 0", "Alex click 11");
        assertTrue(out.contains("Successfully transferred your bank account (Treasury) to Bob"), out);
        assertEquals(85, inBank("Bob"));
        assertTrue(plugin().getBankAccounts().owner(account("Alex")).isEmpty());
        // refused: Alex's new bank can't go to Bob, who owns one now; Alex kept his access to the old
        // bank, so his list offers the second create path (raw 31)
        run("console /addbalance Alex 100", "Alex /bank", "Alex click 31", "Alex chat Second");
        assertEquals("Second", bank("Alex").getName());
        out = run("Alex /bank", "Alex click 14", "Alex click 52", "Alex click 20", "Alex click 0", "Alex click 11");
        assertTrue(out.contains("User Bob already own a bank account"), out);
        // the new owner got owner access: Bob (no admin) deposits 10 (fee 5)
        run("perm Bob ultraeconomy.bank.own", "console /addbalance Bob 100");
        money("Bob", "11", "10");
        assertEquals(95, inBank("Bob"));
        // BK26 as the owner: every currency's bank balance goes to Bob's hand
        Currency coins = server.sync(() -> plugin().getCurrencyStorage().create(new Currency("Coins", "", XMaterial.GOLD_NUGGET)));
        server.sync(() -> { bank("Bob").setBalance(coins, 30); return null; });
        out = run("Bob /bank", "Bob click 52", "Bob click 24", "Bob click 11");
        assertTrue(out.contains("Successfully deleted your bank account"), out);
        assertTrue(plugin().getBankAccounts().owner(account("Bob")).isEmpty());
        assertEquals(180, hand("Bob", "Gems"));
        assertEquals(30, hand("Bob", "Coins"));
    }

    @Test
    void upgradeAndDowngradeTheBank() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        List<BankAccountUpgradingEvent> heard = new ArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void on(BankAccountUpgradingEvent event) {
                heard.add(event);
            }
        });
        assertTrue(run("Alex /bank", "Alex click 34").contains("No Upgrades Available"));
        // BA15: the editor (UpgradeView: name raw 10, price raw 19, balance limit raw 32, back raw 49) makes Gold
        // for 60; a negative price keeps the prompt open
        run("join Admin op", "Admin /uecon", "Admin click 31", "Admin click 22", "Admin click 34", "Admin click 15", "Admin chat Tier",
                "Admin click 0", "Admin click 10", "Admin chat Gold", "Admin click 19", "Admin chat -5", "Admin chat 60",
                "Admin click 32", "Admin chat 5000", "Admin click 49");
        // BK8: Upgrades (raw 34) > the only offer (raw 22) > confirm, refused while the bank has spent the price meanwhile
        run("Alex /bank", "Alex click 34", "Alex click 22");
        server.sync(() -> bank("Alex").removeBalance(currency("Gems"), 50));
        run("Alex click 11");
        assertFalse(bank("Alex").getUpgrade().isPresent());
        server.sync(() -> bank("Alex").addBalance(currency("Gems"), 50));
        String out = run("Alex /bank", "Alex click 34", "Alex click 22", "Alex click 11");
        assertTrue(out.contains("Successfully upgraded your bank account to Gold for 60.00 Gems"), out);
        assertEquals(40, inBank("Alex"));
        assertEquals(5000, bank("Alex").getBankBalanceLimit());
        assertEquals(1, heard.size());
        assertTrue(plugin().getBankAccountMovements().stream().anyMatch(m -> m.getMovementType() == BankAccountMovementType.UPGRADED_BANK_ACCOUNT));
        // Silver for 20 is a downgrade: hidden while downgrades are off (list raw 16), else refunds 40
        run("Admin click 15", "Admin chat Silver", "Admin click 1", "Admin click 19", "Admin chat 20", "Admin click 49", "Admin click 16");
        assertFalse(reg().isUpgradeDowngradeAllowed());
        assertTrue(run("Alex /bank", "Alex click 34").contains("No Upgrades Available"));
        run("Admin click 16", "Alex /bank", "Alex click 34", "Alex click 22", "Alex click 11");
        assertEquals("Silver", bank("Alex").getUpgrade().get().getName());
        assertEquals(80, inBank("Alex"));
        // refused: Gold now costs 1000, 980 more than Silver
        run("Admin click 0", "Admin click 19", "Admin chat 1000");
        assertTrue(run("Alex /bank", "Alex click 34", "Alex click 22").contains("You need at least 980.00 Gems to purchase this upgrade"));
        // BK22: a click in Recent Transactions (raw 24) removes a movement
        run("Alex /bank", "Alex click 24", "Alex click 0");
        assertEquals(1, plugin().getBankAccountMovements().size());
        // BA15 switched off: no Upgrades button
        server.sync(() -> { reg().setUpgradesEnabled(false); return null; });
        assertFalse(run("Alex /bank").contains("\n  34: "));
    }

    @Test
    void eachEmployeePermissionUnlocksItsButton() throws Exception {
        bankOn();
        server.sync(() -> { reg().setItemStorageCost(0); reg().setExpStorageCost(0); return null; });
        openBank("Alex", "Vault");
        run("join Bob", "perm Bob ultraeconomy.bank.own", "Alex /bank", "Alex click 30 right", "Alex click 32 right");
        server.sync(() -> { bank("Alex").addAccess(account("Bob")); return null; });
        // permission, its AccessView raw slot, Bob's step after opening the bank, what only the permission shows
        Object[][] bits = {
                {BALANCE_DEPOSIT, 10, "Bob click 13", "11: EMERALD"}, {BALANCE_WITHDRAW, 19, "Bob click 13", "15: HOPPER"},
                {BALANCE_PAY, 28, "Bob click 13", "13: PAPER"}, {ACCOUNT_MOVEMENTS, 30, "Bob show", "24: BOOK"},
                {EXP_STORAGE_DEPOSIT, 14, "Bob show", "Left Click to deposit"}, {EXP_STORAGE_WITHDRAW, 23, "Bob show", "Right Click to withdraw"},
                {ITEM_STORAGE_WITHDRAW, 32, "Bob show", "30: ENDER_CHEST"}, {ITEM_STORAGE_DEPOSIT, 41, "Bob show", "30: ENDER_CHEST"},
                {RENAME, 21, "Bob click 52", "12: NAME_TAG"}, {ICON_CHANGE, 12, "Bob click 52", "14: GOLD_INGOT"},
                {TRANSFER_OWNERSHIP, 16, "Bob click 52", "20: PAPER"}, {DELETE_BANK_ACCOUNT, 25, "Bob click 52", "24: REDSTONE_BLOCK"}};
        run("Alex /bank", "Alex click 28", "Alex click 0");
        for (Object[] bit : bits) {
            String without = run("Bob /bank", "Bob click 13", (String) bit[2]);
            run("Alex click " + bit[1]);
            assertTrue(bank("Alex").hasPermissionAsEmployee(account("Bob"), (EmployeePermissions) bit[0]));
            String with = run("Bob /bank", "Bob click 13", (String) bit[2]);
            run("Alex click " + bit[1]);
            assertFalse(without.contains((String) bit[3]), bit[0] + without);
            assertTrue(with.contains((String) bit[3]), bit[0] + with);
        }
        assertEquals(0, bank("Alex").getEmployees().get(account("Bob").toStored()));
    }

    @Test
    void adminOpensAnotherBank() throws Exception {
        bankOn();
        openBank("Alex", "Vault");
        run("join Admin op");
        // BK2: the list of Alex's banks, then the bank with every button
        String out = run("Admin /bank open Alex", "Admin click 13");
        assertTrue(out.contains("Alexs Banks Account"), out);
        assertTrue(out.contains("opens \"Vault > Managing\""), out);
        assertTrue(out.contains("28: TRIPWIRE_HOOK") && out.contains("52: COMMAND_BLOCK"), out);
        // BK3: Next Intervals
        assertTrue(out.contains("46: CLOCK x1 \"Next Intervals\""), out);
    }
}
