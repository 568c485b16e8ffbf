/*
 * Creates currency items and reads them back. newItem builds the display item from the currency's
 * icon, name format and description. It then stores the currency key and the value of one item as
 * NBT tags. getItemBalance recognizes items by those two tags and returns the currency reference
 * together with the value of the whole stack.
 */
package me.DorleTo.UltraEconomy.item;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.debug.Debugger;
import me.DorleTo.UltraEconomy.base.item.CustomItem;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.dependencies.nbt.NBTItem;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CurrencyItemFactory {

    public static ItemStack newItem(Currency currency, double amount) {
        // Negative amounts are clamped to 0, so an item never carries a negative value.
        if (amount < 0) amount = 0;

        CustomItem customItem = new CustomItem(currency.getIcon())
                .name(currency.getFormat().format(amount))
                .addModelId(currency.getModelId())
                .setDamage(currency.getDamage());

        currency.addFormattedDescriptionLinesToCustomItem(customItem);

        // Only these NBT tags are read back by getItemBalance; the name and lore are display only.
        NBTItem nbtItem = new NBTItem(customItem.get());
        nbtItem.setString("currency", currency.getKey());
        nbtItem.setDouble("amount", amount);

        return nbtItem.getItem();
    }

    public static Optional<ItemBalance> getItemBalance(UltraEconomy plugin, ItemStack item) {
        if (item== null || item.getType() == Material.AIR)
            return Optional.empty();

        NBTItem nbtItem = new NBTItem(item);

        Debugger.debug("CurrencyItemFactory", "Item: " + item.toString());

        if (nbtItem.hasNBTData() &&
                nbtItem.hasTag("currency") &&
                nbtItem.hasTag("amount")) {
            String currencyKey = nbtItem.getString("currency");
            // Stored holds the key plus a lookup against the currency storage; ItemRedeemManager
            // treats its get() as possibly empty.
            Stored<Currency> currency = new Stored<>(currencyKey, plugin::getCurrencyStorage);

            // The tag holds the value of a single item, so the stack total is value times count,
            // e.g. 2.5 on a stack of 4 gives 10.0.
            double amount = nbtItem.getDouble("amount") * item.getAmount();

            return Optional.of(new ItemBalance(currency, amount));
        }

        return Optional.empty();
    }
}
