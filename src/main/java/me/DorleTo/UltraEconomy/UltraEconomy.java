/*
 * Acts as the Spigot-side core of the economy plugin and implements UltraEconomyAPI. onEnable
 * builds everything in a fixed order: static handles, network manager, three local registries, six
 * storages sharing one backend class, then commands, feature handlers and plugin hooks. Most of
 * the remaining methods are accessors that delegate to those objects, so callers reach storages,
 * lists and registries through this single instance. createPayment moves on-hand money of one
 * currency between two accounts and logs a Transaction.
 */
package me.DorleTo.UltraEconomy;

import java.util.ArrayList;
import java.util.Optional;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.addons.AddonManager;
import me.DorleTo.UltraEconomy.base.networking.NServer;
import me.DorleTo.UltraEconomy.base.networking.ServerList;
import me.DorleTo.UltraEconomy.base.networking.SpigotNetworkManager;
import me.DorleTo.UltraEconomy.base.registry.RegistrationChoice;
import me.DorleTo.UltraEconomy.base.storage.implementations.LocalFile;
import me.DorleTo.UltraEconomy.base.storage.implementations.MySQL;
import me.DorleTo.UltraEconomy.commands.AddBalanceCommand;
import me.DorleTo.UltraEconomy.commands.BalanceCommand;
import me.DorleTo.UltraEconomy.commands.BalanceTopCommand;
import me.DorleTo.UltraEconomy.commands.BankCommand;
import me.DorleTo.UltraEconomy.commands.MainCommand;
import me.DorleTo.UltraEconomy.commands.PayBalanceCommand;
import me.DorleTo.UltraEconomy.commands.PayToggleCommand;
import me.DorleTo.UltraEconomy.commands.RemoveBalanceCommand;
import me.DorleTo.UltraEconomy.commands.SetBalanceCommand;
import me.DorleTo.UltraEconomy.commands.UENotifyCommand;
import me.DorleTo.UltraEconomy.commands.UETransferCommand;
import me.DorleTo.UltraEconomy.commands.WithdrawCommand;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeature;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.features.governmentSystem.GovernmentSystem;
import me.DorleTo.UltraEconomy.features.governmentSystem.GovernmentSystemRegistry;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.DisabledLoseMoneyOnDeathWorldsRegistry;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeathHandler;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeathRegistry;
import me.DorleTo.UltraEconomy.features.mobDrops.DisabledMobDropsWorldsRegistry;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDropHandler;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDropsRegistry;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeSystem;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeSystemRegistry;
import me.DorleTo.UltraEconomy.hooks.PluginHookManager;
import me.DorleTo.UltraEconomy.hooks.UeconPlaceholder;
import me.DorleTo.UltraEconomy.item.CurrencyItemDisableEvents;
import me.DorleTo.UltraEconomy.item.ItemRedeemManager;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.Transaction;
import me.DorleTo.UltraEconomy.objects.list.AccountList;
import me.DorleTo.UltraEconomy.objects.list.BankAccountList;
import me.DorleTo.UltraEconomy.objects.list.BankAccountMovementsList;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;
import me.DorleTo.UltraEconomy.objects.list.LoggedTradeList;
import me.DorleTo.UltraEconomy.objects.list.TransactionList;
import me.DorleTo.UltraEconomy.objects.storages.AccountStorage;
import me.DorleTo.UltraEconomy.objects.storages.BankAccountMovementsStorage;
import me.DorleTo.UltraEconomy.objects.storages.BankAccountStorage;
import me.DorleTo.UltraEconomy.objects.storages.CurrencyStorage;
import me.DorleTo.UltraEconomy.objects.storages.LoggedTradeStorage;
import me.DorleTo.UltraEconomy.objects.storages.StorageController;
import me.DorleTo.UltraEconomy.objects.storages.TransactionStorage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class UltraEconomy extends SpigotTechPlugin implements StorageController, UltraEconomyAPI {

    public static final UeconPlaceholder[] placeholders = {
    };
    /**
     * Both statics are assigned in onEnable and stay null until then, so getAPI and getInstance
     * return null if called earlier.
     */
    public static UltraEconomyAPI api;
    public static UltraEconomy instance;
    private CurrencyStorage currencyStorage;
    private AccountStorage accountStorage;
    private BankAccountStorage bankAccountStorage;
    private TransactionStorage transactionStorage;
    private LoggedTradeStorage loggedTradeStorage;
    private BankAccountMovementsStorage bankAccountMovementsStorage;
    private LocalRegistry localRegistry;
    private DisabledLoseMoneyOnDeathWorldsRegistry disabledLoseMoneyOnDeathWorldsRegistry;
    private DisabledMobDropsWorldsRegistry disabledMobDropsWorldsRegistry;
    private AddonManager addonManager;
    private SpigotNetworkManager networkManager;
    private TradeSystem tradeSystem;
    private LoseMoneyOnDeathHandler dropMoneyOnDeath;
    private MobDropHandler mobDropHandler;
    private GovernmentSystem governmentSystem;
    private BankFeature bankFeature;
    private PluginHookManager pluginHookManager;

    /**
     * Only passes the host JavaPlugin to the base class; all setup is done in onEnable.
     */
    public UltraEconomy(JavaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void onEnable() {
        enableMetrics(17229);

        api = this;
        instance = this;
        // No addon manager is created, so getAddonManager returns null.
        addonManager = null;

        networkManager = new SpigotNetworkManager(this);

        // LocalRegistry looks up currencies through a method reference to getCurrencyStorage.
        // Registering it before currencyStorage is assigned below therefore does not fix the
        // storage at this point, because the field is read whenever the lookup runs.
        localRegistry = getRegistry().register(new LocalRegistry(this), RegistrationChoice.LOCAL);
        disabledLoseMoneyOnDeathWorldsRegistry = getRegistry().register(DisabledLoseMoneyOnDeathWorldsRegistry.class, RegistrationChoice.LOCAL);
        disabledMobDropsWorldsRegistry = getRegistry().register(DisabledMobDropsWorldsRegistry.class, RegistrationChoice.LOCAL);

        // One backend is chosen for all six storages: MySQL when the MySQL manager is enabled,
        // otherwise LocalFile.
        final Class storageClass = getMySQLManager().isEnabled() ? MySQL.class : LocalFile.class;

        // Storages are built before the commands and feature handlers. Those objects all receive
        // this instance and can reach the storages through the getters.
        currencyStorage = new CurrencyStorage(this, storageClass);
        accountStorage = new AccountStorage(this, storageClass);
        bankAccountStorage = new BankAccountStorage(this, storageClass);
        transactionStorage = new TransactionStorage(this, storageClass);
        loggedTradeStorage = new LoggedTradeStorage(this, storageClass);
        bankAccountMovementsStorage = new BankAccountMovementsStorage(this, storageClass);

        // Command objects are created only for the effects of their constructors, and no reference
        // to them is kept.
        new MainCommand(this);
        new BalanceCommand(this);
        new BankCommand(this);
        new WithdrawCommand(this);
        new SetBalanceCommand(this);
        new AddBalanceCommand(this);
        new RemoveBalanceCommand(this);
        new PayBalanceCommand(this);
        new BalanceTopCommand(this);
        new UETransferCommand(this);
        new UENotifyCommand(this);
        new PayToggleCommand(this);

        // The feature handlers are kept in fields because the registry getters below delegate to
        // them. Calling those getters before this point throws a NullPointerException.
        tradeSystem = new TradeSystem(this);
        dropMoneyOnDeath = new LoseMoneyOnDeathHandler(this);
        mobDropHandler = new MobDropHandler(this);
        governmentSystem = new GovernmentSystem(this);
        bankFeature = new BankFeature(this);
        new ItemRedeemManager(this);
        new CurrencyItemDisableEvents(this);

        // Plugin hooks are set up last, after the storages, registries and features exist.
        pluginHookManager = new PluginHookManager(this);
    }

    public TradeSystemRegistry getTradeSystemRegistry() {
        return tradeSystem.getRegistry();
    }

    public LoseMoneyOnDeathRegistry getDropMoneyOnDeathRegistry() {
        return dropMoneyOnDeath.getRegistry();
    }

    public MobDropsRegistry getMobDropsRegistry() {
        return mobDropHandler.getRegistry();
    }

    public BankFeatureRegistry getBankFeatureRegistry() {
        return bankFeature.getRegistry();
    }

    @Override
    protected void onDisable() {

    }

    public AddonManager getAddonManager() {
        return addonManager;
    }

    /**
     * Returns false without changing anything when amount is negative or exceeds the sender's
     * on-hand balance in that currency. Zero is allowed and still logs a Transaction. Example:
     * with 50 on hand, paying 60 returns false, while paying 50 succeeds and leaves 0.
     */
    public boolean createPayment(Account account, Account recipient, Currency currency, double amount) {

        if(amount < 0D)
            return false;

        Balance balance = account.getBalance(currency);
        Balance recipientBalance = recipient.getBalance(currency);
        // Bukkit.getPlayer returns null for a player who is not online, so the Optional is empty
        // when the recipient is offline.
        Optional<Player> player = Optional.ofNullable(Bukkit.getPlayer(recipient.getUuid()));

        // The check runs before any balance changes, so a failed check leaves both balances as
        // they were.
        if (balance.getOnHand() < amount) {
            return false;
        }

        // The sender is debited before the recipient is credited, and both balances are in the
        // same currency.
        balance.removeHand(amount);
        recipientBalance.addHand(amount);

        // The receiving sound plays only when the recipient is online and the currency defines a
        // sound. It uses that currency's volume and pitch.
        if (player.isPresent() && currency.getReceivingSound().isPresent() && player.get().isOnline()) {
            player.get().playSound(player.get().getLocation(), currency.getReceivingSound().get(), currency.getReceivingSoundVolume(), currency.getReceivingSoundPitch());
        }

        // The Transaction is recorded only after the money has moved, so a payment that returns
        // false leaves no record.
        transactionStorage.create(new Transaction(account, recipient, currency, amount));
        return true;
    }

    @Override
    public Optional<Currency> getVaultCurrency() {
        // Delegates to LocalRegistry, so the result is empty until a Vault currency has been set
        // or loaded.
        return localRegistry.getVaultCurrency();
    }

    @Override
    public ServerList getAvailableServers() {
        // May return null, because getServerList returns null when the network manager has no
        // data.
        return getServerList();
    }

    /**
     * Hands the currency to LocalRegistry in Stored form, and that setter then calls sync().
     */
    public void setVaultCurrency(Currency currency) {
        localRegistry.setVaultCurrency(currency.toStored());
    }

    public boolean getformattedPlaceholder(){
        return localRegistry.getformattedPlaceholder();
    }

    public void setformattedPlaceholder(boolean formatted){
        localRegistry.setformattedPlaceholder(formatted);
    }

    public DisabledLoseMoneyOnDeathWorldsRegistry getDisabledLoseMoneyOnDeathWorldsRegistry() {
        return disabledLoseMoneyOnDeathWorldsRegistry;
    }

    /**
     * The getter and setter pass the list straight through to the mob-drop disabled-worlds
     * registry.
     */
    public ArrayList<String> getDisabledMobDropsWorlds(){
        return disabledMobDropsWorldsRegistry.getDisabledWorlds();
    }

    public void setDisabledMobDropsWorlds(ArrayList<String> worlds){
        disabledMobDropsWorldsRegistry.setDisabledWorlds(worlds);
    }

    public ArrayList<String> getDisabledLoseMoneyOnDeathWorlds(){
        return disabledLoseMoneyOnDeathWorldsRegistry.getDisabledWorlds();
    }

    /**
     * Replaces the disabled-world list held by the lose-money-on-death registry, which is the list
     * that getDisabledLoseMoneyOnDeathWorlds reads.
     */
    public void setDisabledLoseMoneyOnDeathWorldsRegistry(ArrayList<String> worlds){
        disabledLoseMoneyOnDeathWorldsRegistry.setDisabledWorlds(worlds);
    }

    public static UltraEconomy getInstance() {
        return instance;
    }

    public CurrencyStorage getCurrencyStorage() {
        return currencyStorage;
    }

    public AccountStorage getAccountStorage() {
        return accountStorage;
    }

    public TransactionStorage getTransactionStorage() {
        return transactionStorage;
    }

    public LoggedTradeStorage getLoggedTradeStorage() {
        return loggedTradeStorage;
    }

    public BankAccountStorage getBankAccountStorage(){ return bankAccountStorage; }

    public BankAccountMovementsStorage getBankAccountMovementsStorage(){ return bankAccountMovementsStorage; }

    public AccountList getAccounts() {
        return accountStorage.getAccounts();
    }

    public CurrencyList getCurrencies() {
        return currencyStorage.getCurrencies();
    }

    public TransactionList getTransactions() {
        return transactionStorage.getTransactions();
    }

    public LoggedTradeList getLoggedTrades() {
        return loggedTradeStorage.getLoggedTrades();
    }

    public BankAccountMovementsList getBankAccountMovements(){ return bankAccountMovementsStorage.getBankAccountMovements(); }

    public static UltraEconomyAPI getAPI() {
        return api;
    }

    public LocalRegistry getLocalRegistry() {
        return localRegistry;
    }

    public BankAccountList getBankAccounts() { return bankAccountStorage.getBankAccounts(); }

    public boolean isSendingActionBarNotices() {
        return localRegistry.isSendingActionBarNotices();
    }

    /**
     * Flips the stored flag through LocalRegistry's setter, which then calls sync().
     */
    public void toggleSendingActionBarNotices() {
        localRegistry.setSendingActionBarNotices(!localRegistry.isSendingActionBarNotices());
    }

    public GovernmentSystemRegistry getGovernmentSystemRegistry() {
        return governmentSystem.getRegistry();
    }

    public GovernmentSystem getGovernmentSystem() {
        return governmentSystem;
    }

    public void checkGovernmentAccount(){
        governmentSystem.checkCreateGovernment();
    }

    public Optional<Currency> getBankCurrency(){
        return getBankFeatureRegistry().getUsedCurrency();
    }

    /**
     * All three conditions must hold: network data is present, MySQL is enabled and the own server
     * name is not empty. For example, with MySQL off the result is false even if network data
     * exists.
     */
    public boolean isConnectedToNetwork() {
        return networkManager.getData().isPresent() && getMySQLManager().isEnabled() && !getOwnServerName().isEmpty();
    }

    public SpigotNetworkManager getNetworkManager() {
        return networkManager;
    }

    public Optional<NServer> getThisServer() {
        return networkManager.getThisServer();
    }

    /**
     * Returns null, not an empty list, when the network manager has no data yet, so callers of
     * this method and of getAvailableServers must check for null.
     */
    public ServerList getServerList() {
        return getNetworkManager().getData().isPresent() ? getNetworkManager().getData().get().getServerList() : null;
    }

}
