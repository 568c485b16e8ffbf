/*
 * Base type for named placeholders: get looks up the account's player and passes player, account
 * and text to the subclass's replace, which returns the resulting string.
 */
package me.DorleTo.UltraEconomy.hooks;

import me.DorleTo.UltraEconomy.base.visual.Text;
import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class UeconPlaceholder {

    private final String name;
    private final String description;

    public UeconPlaceholder(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Wraps the name, passed through Text.firstUpperCase, in curly braces.
     */
    public String getNativePlaceholder(){
        return "{" + Text.firstUpperCase(name) + "}";
    }

    /**
     * A null account returns an empty string without calling replace; an unknown or offline player
     * is passed on as null, so replace must handle a null player.
     */
    public String get(Account account, String content){
        if(account == null) return "";

        Player p = Bukkit.getPlayer(account.getUuid());
        if(p != null && !p.isOnline()) p = null;

        return replace(p, account, content);
    }

    protected abstract String replace(Player p, Account account, String content);

}
