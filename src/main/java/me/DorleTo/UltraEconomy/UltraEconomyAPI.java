/*
 * Declares the entry points other code uses to reach the economy's account, currency, transaction,
 * trade and bank lists, the account storage, the feature registries, the Vault currency and the
 * server list. UltraEconomy implements it and publishes itself through the static getAPI once
 * onEnable has run.
 */
package me.DorleTo.UltraEconomy;

import java.util.Optional;

import me.DorleTo.UltraEconomy.base.networking.ServerList;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.DisabledLoseMoneyOnDeathWorldsRegistry;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeathRegistry;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDropsRegistry;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeSystemRegistry;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.AccountList;
import me.DorleTo.UltraEconomy.objects.list.BankAccountList;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;
import me.DorleTo.UltraEconomy.objects.list.LoggedTradeList;
import me.DorleTo.UltraEconomy.objects.list.TransactionList;
import me.DorleTo.UltraEconomy.objects.storages.AccountStorage;

public interface UltraEconomyAPI {

    AccountList getAccounts();

    CurrencyList getCurrencies();

    TransactionList getTransactions();

    LoggedTradeList getLoggedTrades();

    BankAccountList getBankAccounts();

    LoseMoneyOnDeathRegistry getDropMoneyOnDeathRegistry();

    BankFeatureRegistry getBankFeatureRegistry();

    LocalRegistry getLocalRegistry();

    MobDropsRegistry getMobDropsRegistry();

    DisabledLoseMoneyOnDeathWorldsRegistry getDisabledLoseMoneyOnDeathWorldsRegistry();

    TradeSystemRegistry getTradeSystemRegistry();

    /**
     * Empty until a Vault currency has been set or loaded in the local registry.
     */
    Optional<Currency> getVaultCurrency();

    /**
     * UltraEconomy returns null here when no network data is available, so callers must check for
     * null.
     */
    ServerList getAvailableServers();

    AccountStorage getAccountStorage();

}
