/*
 * Registers a PlaceholderAPI expansion with identifier uecon and answers its requests from this
 * plugin's accounts, currencies, bank accounts and bank schedules. onRequest splits the request on
 * underscores and dispatches on the first part: balancetop rankings, which need no player;
 * per-player balances by currency; countdowns for bank intervals; and extra placeholders from
 * UltraEconomy.placeholders matched by full name. Money is rendered with the currency's plain
 * format, with its formatted variant when the plugin setting is on, or as a raw number when the
 * request ends in unformatted. Requests matching no branch yield an empty string.
 */
package me.DorleTo.UltraEconomy.hooks.pluginHooks;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.hooks.UeconPlaceholder;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.CurrencyFormat;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public class PlaceholderAPIHook {
    private final UltraEconomy plugin;
    /**
     * Refreshed from the plugin at the start of every request, so a settings change applies to the
     * next placeholder resolved.
     */
    private boolean isFormattedPlaceholder;
    /**
     * Replaced on every getDecimalFormat call with the pattern that fits the value.
     */
    private DecimalFormat decimalFormat;
    public PlaceholderAPIHook(UltraEconomy plugin) {
        this.plugin = plugin;

        new PlaceholderExpansion() {
            @Override
            public String getIdentifier() {
                return "uecon";
            }

            @Override
            public String getAuthor() {
                return "ExampleStudio";
            }

            @Override
            public String getVersion() {
                return "1.0.0";
            }

            @Override
            public boolean persist() {
                // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
                return true;
            }

            @Override
            public String onRequest(OfflinePlayer p, String s) {
                // The request arrives without the identifier, e.g. balance_gold_hand_unformatted
                // splits into balance, gold, hand and unformatted. A currency whose name contains
                // an underscore therefore cannot be addressed.
                String[] subargs = s.split("_");
                isFormattedPlaceholder = plugin.getformattedPlaceholder();
                // Balancetop is handled before the player null check, so rankings resolve even
                // when no player is given.
                if(subargs[0].equalsIgnoreCase("balancetop") && subargs.length >= 4) {

                    // An unknown currency name returns the text INVALID CURRENCY instead of an
                    // empty string.
                    Optional<Currency> currency = plugin.getCurrencies().name(subargs[1]);
                    if(!currency.isPresent()){
                        return "INVALID CURRENCY";
                    }
                    CurrencyFormat format = currency.get().getFormat();

                    // Ranks every account by its on-hand amount in the requested currency, highest
                    // first. Accounts with equal amounts keep the HashMap's iteration order, which
                    // is not defined.
                    HashMap<Account, Double> balanceTops = new HashMap<>() ;
                    for(Account account:plugin.getAccounts()){
                        balanceTops.put(account,account.getBalance(currency.get()).getOnHand());
                    }
                    List<Account> balanceTopsInOrder = new ArrayList<>();

                    balanceTops.entrySet().stream()
                            .sorted(Map.Entry.<Account, Double>comparingByValue().reversed())
                            .forEach(e -> balanceTopsInOrder.add(e.getKey()));

                    if(subargs[2].equalsIgnoreCase("name")){ // %uecon_balancetop_<currency>_name_<place>%
                        // Places are one-based: place 1 is the highest on-hand amount, and
                        // anything below 1 or above the account count returns INVALID PLACE. A
                        // non-numeric place makes Integer.parseInt throw NumberFormatException.
                        if(Integer.parseInt(subargs[3])<1){
                            return "INVALID PLACE";
                        }
                        if(Integer.parseInt(subargs[3])>balanceTopsInOrder.size()){
                            return "INVALID PLACE";
                        }
                        return balanceTopsInOrder.get(Integer.valueOf(subargs[3])-1).getName();
                    }else if(subargs[2].equalsIgnoreCase("balance")){ // %uecon_balancetop_<currency>_balance_<place>%
                        if(Integer.parseInt(subargs[3])<1){
                            return "INVALID PLACE";
                        }
                        if(Integer.parseInt(subargs[3])>balanceTopsInOrder.size()){
                            return "INVALID PLACE";
                        }
                        // The unformatted output shows the on-hand amount, while the formatted
                        // outputs show getSum of the same balance.
                        Balance balance =balanceTopsInOrder.get(Integer.parseInt(subargs[3])-1).getBalance(currency.get());
                        // unformatted is honoured only as the fifth part. Any other fifth part
                        // leaves the choice to the formatting setting.
                        if(subargs.length == 5 && subargs[4].equalsIgnoreCase("unformatted")){ // %uecon_balancetop_<currency>_balance_<place>_unformatted%
                            return getDecimalFormat(balance.getOnHand());
                        }else if(!isFormattedPlaceholder){ // %uecon_balancetop_<currency>_balance_<place>%
                            return format.format(balance.getSum());
                        }
                        return format.formattedFormat(balance.getSum());
                    }
                    return "INVALID ARGUMENT";
                }
                // Every placeholder from here on describes one player. A request with no player is
                // logged and answered with an empty string, and so is a player without an account.
                if(p == null){
                    plugin.log("Plugin tried getting the placeholder %uecon_"+s+"% with no player assigned!");
                    return "";
                }

                Optional<Account> optionalAccount = plugin.getAccounts().uuid(p.getUniqueId());

                if(!optionalAccount.isPresent())return "";

                if(subargs[0].equalsIgnoreCase("balance") && subargs.length>=3) {

                    Optional<Currency> currency = plugin.getCurrencies().name(subargs[1]);
                    if(!currency.isPresent()){
                        return "INVALID CURRENCY";
                    }
                    CurrencyFormat format = currency.get().getFormat();
                    Balance onHandBalance = optionalAccount.get().getBalance(currency.get());
                    // The bank account is optional and its balance is read with the currency's
                    // toStored form. When the player has no bank account, the bank figures below
                    // use 0.
                    Optional<Balance> optionalBalance = plugin.getBankAccounts().owner(optionalAccount.get())
                            .map(bankAccount -> bankAccount.getBalance(currency.get().toStored())); //so we can use these balances locally
                    // hand, bank, total and server each choose between unformatted, plain format
                    // and formatted format in the same way. Any other third part falls through to
                    // the checks below.
                    if(subargs[2].equalsIgnoreCase("hand")) { // %uecon_balance_<currency>_hand(_unformatted)%
                        if(subargs.length == 4 && subargs[3].equalsIgnoreCase("unformatted")){ // %uecon_balance_<currency>_hand_unformatted%
                            return getDecimalFormat(onHandBalance.getOnHand());
                        }else if(!isFormattedPlaceholder){ // %uecon_balance_<currency>_hand%
                            return format.format(onHandBalance.getOnHand());
                        }
                        return format.formattedFormat(onHandBalance.getOnHand());
                    } else if(subargs[2].equalsIgnoreCase("bank")) { // %uecon_balance_<currency>_bank(_unformatted)%
                        if(subargs.length == 4 && subargs[3].equalsIgnoreCase("unformatted")){ // %uecon_balance_<currency>_bank_unformatted%
                            return getDecimalFormat(optionalBalance.map(Balance::getOnBank).orElse(0d));
                        }if(!isFormattedPlaceholder) { // %uecon_balance_<currency>_bank%
                            return format.format(optionalBalance.map(Balance::getOnBank).orElse(0d));
                        }
                        return format.formattedFormat(optionalBalance.map(Balance::getOnBank).orElse(0d));
                    } else if(subargs[2].equalsIgnoreCase("total")) { // %uecon_balance_<currency>_total(_unformatted)%
                        if(subargs.length == 4 && subargs[3].equalsIgnoreCase("unformatted")){ // %uecon_balance_<currency>_total_unformatted%
                            return getDecimalFormat(onHandBalance.getOnHand() + optionalBalance.map(Balance::getOnBank).orElse(0d));
                        }else if(!isFormattedPlaceholder){ // %uecon_balance_<currency>_total%
                            return format.format(onHandBalance.getOnHand() + optionalBalance.map(Balance::getOnBank).orElse(0d));
                        }
                        return format.formattedFormat(onHandBalance.getOnHand() + optionalBalance.map(Balance::getOnBank).orElse(0d));
                    }
                    else if(subargs[2].equalsIgnoreCase("server")) { // %uecon_balance_<currency>_server(_unformatted)%
                        // server sums getSum over every account's balance in this currency,
                        // whoever the requesting player is.
                        double balance = plugin.getAccounts().stream().map(acc -> acc.getBalance(currency.get()).getSum()).mapToDouble(Double::doubleValue).sum();
                        if(subargs.length == 4 && subargs[3].equalsIgnoreCase("unformatted")){ // %uecon_balance_<currency>_server_unformatted%
                            return getDecimalFormat(balance);
                        }else if(!isFormattedPlaceholder){ // %uecon_balance_<currency>_server%
                            return format.format(balance);
                        }
                        return format.formattedFormat(balance);
                    }
                }
                // Each countdown is the next scheduled time minus the current time in
                // milliseconds, passed to Tools.getTimeString for display.
                if(subargs[0].equalsIgnoreCase("bank")) {
                    if(subargs[1].equalsIgnoreCase("remainingCreationCost")){
                        return Tools.getTimeString(plugin.getBankFeatureRegistry().getNextBankAccountCreationCostInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    }
                    if(subargs[1].equalsIgnoreCase("remainingItemStorageCost")){
                        return Tools.getTimeString(plugin.getBankFeatureRegistry().getNextItemStorageCostInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    }
                    if(subargs[1].equalsIgnoreCase("remainingExpStorageCost")){
                        return Tools.getTimeString(plugin.getBankFeatureRegistry().getNextExpStorageCostInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    }
                    if(subargs[1].equalsIgnoreCase("remainingInterestInterval")){
                        return Tools.getTimeString(plugin.getBankFeatureRegistry().getNextInterestInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    }
                    if(subargs[1].equalsIgnoreCase("remainingEmployeeCost")){
                        return Tools.getTimeString(plugin.getBankFeatureRegistry().getNextEmployeeCostInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    }
                    if(subargs[1].equalsIgnoreCase("remainingTransactionLimitInterval")){
                        return Tools.getTimeString(plugin.getBankFeatureRegistry().getNextTransactionLimitInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    }
                }
                // The whole request text must equal a registered name, ignoring case. The first
                // match answers with the player's account.
                for (UeconPlaceholder placeholder:UltraEconomy.placeholders) {
                    if(placeholder.getName().equalsIgnoreCase(s)){
                        return placeholder.get(optionalAccount.get(),s);
                    }
                }
                return "";
            }
        }.register();

    }

    /**
     * Expands any PlaceholderAPI placeholders in s for the given player.
     * PluginHookManager.replacePlaceholders routes through here.
     */
    public String replace(OfflinePlayer player, String s){
        return PlaceholderAPI.setPlaceholders(player, s);
    }

    /**
     * Uses a pattern with up to two decimals only when the value has a fractional part, then
     * removes commas. In a locale that groups with commas, 1234.5 gives 1,234.5 and returns
     * 1234.5, while 1000.0 returns 1000 with no decimal point.
     */
    private String getDecimalFormat(double value) {
        if(value%1!=0){
            decimalFormat = new DecimalFormat("#,###,###,##0.##");
        }else {
            decimalFormat = new DecimalFormat("#,###,###,##0");
        }
        return decimalFormat.format(value).replace(",", "");
    }
}
