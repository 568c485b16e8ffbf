/*
 * Creates experience bottle items that carry an exp amount in a tradeLevel NBT tag, and reads that
 * amount back from stacks. The trade system registry decides whether the name and lore call the
 * amount levels or points. The stored tag is just the number, whichever label was used.
 */
package me.DorleTo.UltraEconomy.item;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.item.CustomItem;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.dependencies.nbt.NBTItem;
import me.DorleTo.UltraEconomy.features.tradeSystem.Trade;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ExpItemFactory {

    /**
     * Templates for the item name and lore; newItem replaces %amount% and %type% in them.
     */
    private static final Phrase NEW_ITEM_NAME = Phrase.create("expItemFactory.newItem.name", "%amount% %type%", Colors.LightPink);
    private static final Phrase NEW_ITEM_LORE = Phrase.create("expItemFactory.newItem.lore", "Exp %type% which will be traded", Colors.GRAY);


    public static ItemStack newItem(int exp) {
        // The levels-or-points setting is read when the item is built, so an existing item's label
        // reflects the setting at creation time.
        CustomItem customItem = new CustomItem(XMaterial.EXPERIENCE_BOTTLE).name(NEW_ITEM_NAME.get()
                        .replace("%amount%", String.valueOf(exp))
                        .replace("%type%", (UltraEconomy.getInstance().getTradeSystemRegistry().isTradeExpLevels()) ? Trade.wordLevels : Trade.wordPoints))
                .lore(NEW_ITEM_LORE.get().replace("%type%", (UltraEconomy.getInstance().getTradeSystemRegistry().isTradeExpLevels()) ? Trade.wordLevels : Trade.wordPoints));

        NBTItem nbtItem = new NBTItem(customItem.get());
        nbtItem.setInteger("tradeLevel", exp);

        return nbtItem.getItem();
    }

    public static Optional<ItemExp> getExpLevel(UltraEconomy plugin, ItemStack item) {
        // Null and air stacks carry no NBT and return empty straight away.
        if (item== null || item.getType() == Material.AIR)
            return Optional.empty();

        NBTItem nbtItem = new NBTItem(item);

        if (nbtItem.hasNBTData() &&
                nbtItem.hasKey("tradeLevel")) {

            // The total is the per-item value times the stack size, e.g. 5 on a stack of 3 gives
            // 15; the product is plain int arithmetic.
            int exp = nbtItem.getInteger("tradeLevel") * item.getAmount();

            return Optional.of(new ItemExp(exp));
        }

        return Optional.empty();
    }
}
