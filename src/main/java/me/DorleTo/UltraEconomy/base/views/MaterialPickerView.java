/*
 * Lists materials as a pageable, searchable grid: getObjects supplies the items, the BasicSearch
 * matches typed text against two names per material, and construct turns each into a button. A
 * click calls choose with the view's player and the material; the view neither closes nor stops
 * further clicks, so the subclass decides what follows.
 */
package me.DorleTo.UltraEconomy.base.views;

import java.util.Arrays;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * Lets the player pick an item material (every XMaterial the server has, except air).
 */
public abstract class MaterialPickerView extends PageableGUI<XMaterial> {

    private final String pickerTitle;

    public MaterialPickerView(Player p, SpigotTechPlugin plugin, String title) {
        super(p, plugin);
        this.pickerTitle = title;
    }

    public abstract void choose(Player player, XMaterial material);

    @Override
    public String getTitle() {
        return pickerTitle;
    }

    @Override
    public XMaterial[] getObjects() {
        // XMaterial constants the running server lacks have an empty getBukkitMaterial and are
        // filtered out along with AIR, so no button uses an absent material; the array is rebuilt
        // on each call.
        return Arrays.stream(XMaterial.values())
                .filter(material -> material != XMaterial.AIR && material.getBukkitMaterial().isPresent())
                .toArray(XMaterial[]::new);
    }

    @Override
    public SearchFeature<XMaterial> getSearch() {
        return new BasicSearch<XMaterial>() {
            @Override
            public String[] getSearchableText(XMaterial material) {
                // Both the constant name and the readable name are searchable, so either form
                // finds the material.
                return new String[]{material.name(), material.getHumanName()};
            }
        };
    }

    private static final Phrase SELECT_LORE = Phrase.create("MaterialPickerView.lore.select", "Click to **select**", Colors.GRAY, Colors.GREEN);

    @Override
    public void construct(Button button, XMaterial material) {
        // §e is the legacy yellow colour code.
        button.material(material)
                .name("§e" + material.getHumanName())
                .lore(SELECT_LORE.get());
        // Passes p, the view's own player, to choose.
        button.action(type -> choose(p, material));
    }
}
