/*
 * Adapts the plugin's accounts, bank accounts and a single Vault currency to Vault's Economy
 * interface, so other plugins can read and change balances through one shared service. Building an
 * instance registers it with Bukkit's services manager, and unregister removes it again. Player
 * operations look up an account by name, with OfflinePlayer overloads passing the player's name
 * and world arguments ignored. They then act on the on-hand part of that account's balance in the
 * currency returned by getVaultCurrency. Bank operations look up a BankAccount by name, leave
 * checks and changes to it, and report each outcome as an EconomyResponse. Account and bank
 * creation store the new object first and then fire a creation event; name-only account creation
 * derives its UUID through checkFakePlayer.
 */
package me.DorleTo.UltraEconomy.hooks.pluginHooks;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.events.account.AccountCreationEvent;
import me.DorleTo.UltraEconomy.events.bank.BankAccountCreationEvent;
import me.DorleTo.UltraEconomy.hooks.PluginHookManager;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;

/**
 * Keeps no balances or lookups of its own: each call reads the plugin's stores and currency
 * afresh, so results follow changes made elsewhere in the plugin.
 */
public class VaultHook implements Economy {

    /**
     * Source of the account and bank stores, the storages used to create new entries, and the
     * Vault currency; its bootstrap is the plugin object the service is registered under.
     */
    private UltraEconomy plugin;

    public VaultHook(UltraEconomy plugin){
        this.plugin = plugin;
        // Registration happens inside the constructor, so the provider is live as soon as it is
        // built. Highest priority places it ahead of lower-priority Economy providers when other
        // plugins ask the services manager for one.
        Bukkit.getServer().getServicesManager().register(Economy.class, this, plugin.getBootstrap(), ServicePriority.Highest);
    }

    /**
     * Removes the registration made in the constructor; call it when the provider should stop
     * being offered to other plugins.
     */
    public void unregister(){
        Bukkit.getServer().getServicesManager().unregister(this);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return "UltraEconomy";
    }

    @Override
    public boolean hasBankSupport() {
        return true;
    }

    @Override
    public int fractionalDigits() {
        // Vault uses -1 to mean amounts are not rounded to a fixed number of decimal places.
        return -1;
    }


    @Override
    public String format(double amount) {
        // With no Vault currency set, an empty string is returned instead of a formatted number;
        // otherwise the currency's own format object renders the amount.
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();

        if (vaultCurrency.isPresent()){
            Currency currency = vaultCurrency.get();
            return currency.getFormat().format(amount);
        }

        return "";
    }

    @Override
    public String currencyNamePlural() {
        // The plural and singular names are the same value, because both return the currency's
        // single name.
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();

        if (vaultCurrency.isPresent()){
            Currency currency = vaultCurrency.get();
            return currency.getName();
        }

        return "";
    }

    @Override
    public String currencyNameSingular() {
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();

        if (vaultCurrency.isPresent()){
            Currency currency = vaultCurrency.get();
            return currency.getName();
        }

        return "";
    }


    @Override
    public boolean hasAccount(String s) {
        // An account counts as present only when the name lookup finds it; no UUID is consulted.
        return plugin.getAccounts().name(s).isPresent();
    }

    @Override
    public boolean hasAccount(OfflinePlayer offlinePlayer) {
        // Looks the account up by the player's name, not by UUID, so the match depends on the
        // stored account name.
        return hasAccount(offlinePlayer.getName());
    }


    @Override
    public boolean hasAccount(String s, String s1) {
        return hasAccount(s);
    }

    @Override
    public boolean hasAccount(OfflinePlayer player, String worldName) {
        return hasAccount(player.getName());
    }

    @Override
    public double getBalance(String playerName) {
        Optional<Account> accountOptional = plugin.getAccounts().name(playerName);
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();


        // A missing account and a missing currency both fall through to 0, so callers cannot tell
        // them apart from an empty balance.
        if (accountOptional.isPresent() && vaultCurrency.isPresent()){
            Account account = accountOptional.get();
            Currency currency = vaultCurrency.get();

            // Only the on-hand amount of the currency's balance is reported.
            return account.getBalance(currency).getOnHand();
        }

        return 0;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return getBalance(player.getName());
    }

    @Override
    public double getBalance(String s, String s1) {
        return getBalance(s);
    }

    @Override
    public double getBalance(OfflinePlayer player, String worldName) {
        return getBalance(player.getName());
    }

    @Override
    public boolean has(String s, double v) {
        // Because getBalance yields 0 when no account is found, has("unknown", 0) gives 0 >= 0 and
        // returns true, while any positive amount returns false.
        return getBalance(s) >= v;
    }

    @Override
    public boolean has(OfflinePlayer player, double v) {
        return has(player.getName(), v);
    }

    @Override
    public boolean has(String s, String s1, double v) {
        return has(s, v);
    }

    @Override
    public boolean has(OfflinePlayer player, String worldName, double v) {
        return has(player.getName(), v);
    }

    @Override
    public EconomyResponse withdrawPlayer(String name, double amount) {
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();
        Optional<Account> accountOptional = plugin.getAccounts().name(name);

        if (vaultCurrency.isPresent() && accountOptional.isPresent()){
            Currency currency = vaultCurrency.get();
            Account account = accountOptional.get();

            Balance balance = account.getBalance(currency);

            // The balance is checked before anything is removed, so this path never takes more
            // than is on hand. For example, with 50 on hand a withdrawal of 80 fails and leaves
            // 50.
            if (balance.getOnHand() >= amount){
                balance.removeHand(amount);
                // The reported balance is read after the removal, so withdrawing 20 from 50
                // reports 30.
                return new EconomyResponse(amount, balance.getOnHand(), EconomyResponse.ResponseType.SUCCESS, null);
            }

            // A shortfall returns the unchanged balance and a null error message, unlike the
            // missing-account branch below.
            return new EconomyResponse(0, balance.getOnHand(), EconomyResponse.ResponseType.FAILURE, null);
        }else{
            // Either the currency or the account is absent, so there is no balance to report and 0
            // is returned.
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Vault Currency not defined or Account not found");
        }
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return withdrawPlayer(player.getName(), amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(String s, String s1, double v) {
        return withdrawPlayer(s, v);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount) {
        return withdrawPlayer(player.getName(), amount);
    }

    @Override
    public EconomyResponse depositPlayer(String name, double amount) {
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();
        Optional<Account> accountOptional = plugin.getAccounts().name(name);

        if (vaultCurrency.isPresent() && accountOptional.isPresent()){
            Currency currency = vaultCurrency.get();
            Account account = accountOptional.get();

            Balance balance = account.getBalance(currency);
            // Unlike bankDeposit, nothing is checked here before the amount is added.
            balance.addHand(amount);

            return new EconomyResponse(amount, balance.getOnHand(), EconomyResponse.ResponseType.SUCCESS, null);
        }

        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Vault Currency not defined or Account not found");
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return depositPlayer(player.getName(), amount);
    }

    @Override
    public EconomyResponse depositPlayer(String s, String s1, double v) {
        return depositPlayer(s, v);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount) {
        return depositPlayer(player.getName(), amount);
    }

    @Override
    public EconomyResponse createBank(String s, String playerName) {
        // Here s is the new bank's name and playerName selects the account that will own it.
        Optional<Account> accountOptional = plugin.getAccounts().name(playerName);

        if (!accountOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "No Account found with this name");
        }

        // The object returned by create is the one used from here on: it gets owner access, goes
        // into the event and supplies the response values.
        BankAccount account = plugin.getBankAccountStorage().create(new BankAccount(plugin, accountOptional.get(), s));
        // Owner access is granted before the event fires, so listeners already see the owner
        // attached.
        account.addOwnerAccess(accountOptional.get());
        BankAccountCreationEvent event = new BankAccountCreationEvent(account);
        event.call(plugin, event);

        // The response carries no amount and reports the bank's start balance as its balance.
        return new EconomyResponse(0, account.getStartBalance(), EconomyResponse.ResponseType.SUCCESS, "Bank Account ("+ account.getName() +") was created successfully in behalf of " + accountOptional.get().getName());
    }

    @Override
    public EconomyResponse createBank(String s, OfflinePlayer offlinePlayer) {
        // Looks up an account under the bank name, not the player's name; the result is used only
        // in the nameless-player branch.
        Optional<Account> accountOptional = plugin.getAccounts().name(s);
        // A player with no name is treated as a fake player. If no account exists under the bank
        // name, one is created with the player's UUID and named after the bank, and the account
        // under the bank name becomes the owner of the new bank.
        if (offlinePlayer.getName() == null){
            //Fake Player
            if (!accountOptional.isPresent()) plugin.getAccountStorage().create(new Account(plugin, offlinePlayer.getUniqueId(), s));
            // Passes the bank name as both bank and owner name, so the account named after the
            // bank, found earlier or just created, becomes the owner.
            return createBank(s, s);
        }

        // A player with a name is resolved to an owner account through that name.
        return createBank(s, offlinePlayer.getName());

    }

    @Override
    public EconomyResponse deleteBank(String bankName) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);

        if (!bankOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        // The bank is deleted first. The name in the success message is then read from the same
        // object after delete() has run.
        bankOptional.get().delete();
        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, "Bank Account was successfully deleted ("+ bankOptional.get().getName() +")");
    }

    @Override
    public EconomyResponse bankBalance(String s) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(s);
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();

        // The bank is checked before the currency, so a missing bank is reported even when the
        // currency is also missing.
        if (!bankOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ s +")");
        }

        if (!vaultCurrency.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "No Vault Currency defined");
        }

        BankAccount bank = bankOptional.get();
        Currency currency = vaultCurrency.get();

        // The balance is the bank's own balance in the Vault currency, not an owner's on-hand
        // amount.
        return new EconomyResponse(0, bank.getBalance(currency), EconomyResponse.ResponseType.SUCCESS, "UltraEconomy does not offer a BankAPI");
    }

    @Override
    public EconomyResponse bankHas(String bankName, double checkAmount) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();

        if (!bankOptional.isPresent()){
            // Bank responses echo the requested amount even on failure, while the balance is 0
            // when there is nothing to read.
            return new EconomyResponse(checkAmount, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        if (!vaultCurrency.isPresent()){
            return new EconomyResponse(checkAmount, 0, EconomyResponse.ResponseType.FAILURE, "No Vault Currency defined");
        }

        // canAfford alone decides the result; no balance is changed by this method.
        if (!bankOptional.get().canAfford(vaultCurrency.get(), checkAmount)){
            return new EconomyResponse(checkAmount, bankOptional.get().getBalance(vaultCurrency.get()), EconomyResponse.ResponseType.FAILURE, "Bank Account " + bankOptional.get().getName() + " does not have enough balance");
        }

        return new EconomyResponse(checkAmount, bankOptional.get().getBalance(vaultCurrency.get()), EconomyResponse.ResponseType.SUCCESS, "Bank Account " + bankOptional.get().getName() + " has enough balance");
    }

    @Override
    public EconomyResponse bankWithdraw(String bankName, double amount) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();

        if (!bankOptional.isPresent()){
            return new EconomyResponse(amount, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        if (!vaultCurrency.isPresent()){
            return new EconomyResponse(amount, 0, EconomyResponse.ResponseType.FAILURE, "No Vault Currency defined");
        }

        // The check and the removal happen in one call, so there is no separate affordability
        // test. On failure the reported balance is read after the attempt.
        if (!bankOptional.get().removeBalanceIfRequirementsArePassed(vaultCurrency.get(), amount)){
            return new EconomyResponse(amount, bankOptional.get().getBalance(vaultCurrency.get()), EconomyResponse.ResponseType.FAILURE, "Bank Account " + bankOptional.get().getName() + " does not have enough balance");
        }

        return new EconomyResponse(amount, bankOptional.get().getBalance(vaultCurrency.get()), EconomyResponse.ResponseType.SUCCESS, "Bank Account " + bankOptional.get().getName() + " successfully withdrew " + amount);
    }

    @Override
    public EconomyResponse bankDeposit(String bankName, double amount) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();

        if (!bankOptional.isPresent()){
            return new EconomyResponse(amount, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        if (!vaultCurrency.isPresent()){
            return new EconomyResponse(amount, 0, EconomyResponse.ResponseType.FAILURE, "No Vault Currency defined");
        }

        // Acceptance is checked first and the balance is added in a second call, so the response
        // balance already includes the deposit.
        if (!bankOptional.get().canAcceptBalance(vaultCurrency.get(), amount)){
            return new EconomyResponse(amount, bankOptional.get().getBalance(vaultCurrency.get()), EconomyResponse.ResponseType.FAILURE, "Bank Account " + bankOptional.get().getName() + " cant accept balance");
        }

        bankOptional.get().addBalance(vaultCurrency.get(), amount);
        return new EconomyResponse(amount, bankOptional.get().getBalance(vaultCurrency.get()), EconomyResponse.ResponseType.SUCCESS, "Successfully deposited " + amount + " to Bank Account " + bankOptional.get().getName());

    }

    @Override
    public EconomyResponse isBankOwner(String bankName, String playerName) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);
        Optional<Account> accountOptional = plugin.getAccounts().name(playerName);

        if (!bankOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        if (!accountOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Account found under this name ("+ playerName +")");
        }

        // Only the bank's single owner account, compared with equals, passes; any other account
        // fails even if it exists.
        if (!bankOptional.get().getOwner().equals(accountOptional.get())){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Account ("+ playerName +") is not the owner of Bank Account "+ bankOptional.get().getName());
        }

        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, "Account ("+ playerName +") is owner of Bank Account "+ bankOptional.get().getName());

    }

    @Override
    public EconomyResponse isBankOwner(String bankName, OfflinePlayer player) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);
        // This overload finds the account by the player's UUID, unlike the String overload, so it
        // matches even if the stored account name differs from the player's current name.
        Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());

        if (!bankOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        if (!accountOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Account found under this name ("+ player.getName() +")");
        }

        if (!bankOptional.get().getOwner().equals(accountOptional.get())){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Account ("+ player.getName() +") is not the owner of Bank Account "+ bankOptional.get().getName());
        }

        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, "Account ("+ player.getName() +") is owner of Bank Account "+ bankOptional.get().getName());
    }

    @Override
    public EconomyResponse isBankMember(String bankName, String playerName) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);
        Optional<Account> accountOptional = plugin.getAccounts().name(playerName);

        if (!bankOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        if (!accountOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Account found under this name ("+ playerName +")");
        }

        // Membership means passing hasPermissionAsEmployee for the resolved account.
        if (!bankOptional.get().hasPermissionAsEmployee(accountOptional.get())){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Account ("+ playerName +") is not part of Bank Account "+ bankOptional.get().getName());
        }

        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, "Account ("+ playerName +") is member of Bank Account "+ bankOptional.get().getName());

    }

    @Override
    public EconomyResponse isBankMember(String bankName, OfflinePlayer player) {
        Optional<BankAccount> bankOptional = plugin.getBankAccounts().name(bankName);
        Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());

        if (!bankOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Bank Account found under this name ("+ bankName +")");
        }

        if (!accountOptional.isPresent()){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "There was no Account found under this name ("+ player.getName() +")");
        }

        if (!bankOptional.get().hasPermissionAsEmployee(accountOptional.get())){
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Account ("+ player.getName() +") is not part of Bank Account "+ bankOptional.get().getName());
        }

        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, "Account ("+ player.getName() +") is member of Bank Account "+ bankOptional.get().getName());

    }

    @Override
    public List<String> getBanks() {
        // Lists the names of every bank account in the order the store's stream yields them.
        return plugin.getBankAccounts().stream().map(BankAccount::getName).collect(Collectors.toList());
    }

    @Override
    public boolean createPlayerAccount(String s) {
        // No existence check comes before create, and true is returned in every case; the event
        // fires only after the account has been stored.
        Account account = plugin.getAccountStorage().create(new Account(plugin, checkFakePlayer(s), s));
        AccountCreationEvent event = new AccountCreationEvent(account);
        event.call(plugin, event);
        return true;
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer offlinePlayer) {
        // The player's own UUID and name are used directly, without going through checkFakePlayer.
        Account account = plugin.getAccountStorage().create(new Account(plugin, offlinePlayer.getUniqueId(), offlinePlayer.getName()));
        AccountCreationEvent event = new AccountCreationEvent(account);
        event.call(plugin, event);
        return true;
    }

    @Override
    public boolean createPlayerAccount(String s, String s1) {
        // The world argument is ignored, and the UUID comes from checkFakePlayer as in the
        // single-argument form.
        Account account = plugin.getAccountStorage().create(new Account(plugin, checkFakePlayer(s), s));
        AccountCreationEvent event = new AccountCreationEvent(account);
        event.call(plugin, event);
        return true;
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer offlinePlayer, String s) {

        // The second argument is ignored, and the player's UUID and name are used as in the
        // single-argument form.
        Account account = plugin.getAccountStorage().create(new Account(plugin, offlinePlayer.getUniqueId(), offlinePlayer.getName()));
        AccountCreationEvent event = new AccountCreationEvent(account);
        event.call(plugin, event);
        return true;
    }

    /**
     * Picks a UUID for a name from three sources in order: a known offline player whose name
     * matches ignoring case, then Towny if it is running, and otherwise a random fake UUID not yet
     * used by any account.
     */
    private UUID checkFakePlayer(String displayName) {

        // Players with no recorded name are filtered out before the comparison, so
        // equalsIgnoreCase is only called on real names.
        if (Arrays.stream(Bukkit.getOfflinePlayers())
                .filter(player -> player.getName() != null)
                .filter(player -> player.getName().equalsIgnoreCase(displayName))
                .findFirst()
                .isPresent()){
            // Once a match exists, the UUID comes from Bukkit's name lookup rather than from the
            // matched player object.
            return Bukkit.getOfflinePlayer(displayName).getUniqueId();
        }

        // When Towny is running, its UUID for the name is returned and no fake UUID is generated.
        if (PluginHookManager.isTownyRunning()) return TownyUtils.getAccountUUID(displayName);

        //Fake Player
        //Get random 9 digit number
        int randomNumber = (int)(Math.random() * 1000000000);
        // The random number lies between 0 and 999,999,999 and is zero-padded to twelve digits to
        // fill the last UUID group. For example, 12345 becomes
        // 00000000-0000-0000-0000-000000012345.
        UUID fakeUuid = UUID.fromString("00000000-0000-0000-0000-" + String.format("%012d", randomNumber));

        // If an account already holds the drawn UUID, the method calls itself to draw again,
        // repeating until an unused UUID is found.
        if (plugin.getAccounts().uuid(fakeUuid).isPresent()){
            return checkFakePlayer(displayName);
        }else{
            return fakeUuid;
        }

    }
}
