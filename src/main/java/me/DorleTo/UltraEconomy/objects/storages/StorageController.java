/*
 * Single access point for the plugin's six typed storages, with one getter for each kind of stored
 * object.
 */
package me.DorleTo.UltraEconomy.objects.storages;

public interface StorageController {

    CurrencyStorage getCurrencyStorage();
    AccountStorage getAccountStorage();
    TransactionStorage getTransactionStorage();
    LoggedTradeStorage getLoggedTradeStorage();
    BankAccountStorage getBankAccountStorage();
    BankAccountMovementsStorage getBankAccountMovementsStorage();

}
