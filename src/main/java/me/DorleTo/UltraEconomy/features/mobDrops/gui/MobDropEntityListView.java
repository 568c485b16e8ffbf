/*
 * Pageable, searchable menu for choosing which living entity types a single MobDrop applies to.
 * Each entry shows whether its type is in the drop's entity set and toggles it on click. An extra
 * option button selects or clears every listed type at once. All changes are written straight into
 * the MobDrop passed in, and getObjects supplies both the listed entries and the set that the bulk
 * actions act on.
 */
package me.DorleTo.UltraEconomy.features.mobDrops.gui;

import java.util.Arrays;
import java.util.Comparator;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDrop;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public abstract class MobDropEntityListView extends PageableGUI<EntityType> {

    /**
     * Edited in place by every click; the view keeps no separate copy of the selection.
     */
    private final MobDrop drop;

    public MobDropEntityListView(Player player, SpigotTechPlugin plugin, MobDrop drop) {
        super(player, plugin);

        this.drop = drop;
    }

    private static final Phrase GUI_TITLE = Phrase.create("MobDropEntityListView.gui.title",
            "Drop > Entities");

    @Override
    public String getTitle(){
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<EntityType> getSearch() {
        // Search matches the readable enum name, the same text used for each button's title.
        return new BasicSearch<EntityType>() {
            @Override
            public String[] getSearchableText(EntityType entityType) {
                return new String[]{Tools.getEnumName(entityType)};
            }
        };
    }

    @Override
    public EntityType[] getObjects() {
        // Offers only living types, sorted by constant name so the paging order stays stable; the
        // bulk actions reuse this same list.
        return Arrays.stream(EntityType.values())
                .filter(EntityType::isAlive)
                .sorted(Comparator.comparing(Enum::name))
                .toArray(EntityType[]::new);
    }

    private static final Phrase BUTTON_LORE_TOGGLE = Phrase.create("MobDropEntityListView.button.lore.toggle",
            "Click to", Colors.GRAY);

    private static final Phrase BUTTON_LORE_TOGGLE_SELECTED = Phrase.create("MobDropEntityListView.button.lore.toggle.selected",
            "deselect", Colors.YELLOW);

    private static final Phrase BUTTON_LORE_TOGGLE_DESELECTED = Phrase.create("MobDropEntityListView.button.lore.toggle.deselected",
            "select", Colors.RED);

    private static final Phrase BUTTON_LORE_DESCRIPTION_SELECTED = Phrase.create("MobDropEntityListView.button.lore.description.selected",
            "This drop may be dropped by this mob", Colors.GRAY);

    private static final Phrase BUTTON_LORE_DESCRIPTION_DESELECTED = Phrase.create("MobDropEntityListView.button.lore.description.deselected",
            "This mob does not drop this drop", Colors.GRAY);

    @Override
    public void construct(Button button, EntityType entityType) {
        // Selection state is read once, when the button is built, and the click action uses this
        // captured value to choose between remove and add.
        boolean isEntityTypeSelected = drop.getEntities().contains(entityType);

        XMaterial material = isEntityTypeSelected ? XMaterial.YELLOW_STAINED_GLASS_PANE: XMaterial.WHITE_STAINED_GLASS_PANE;
        String title = Animation.wave(Tools.getEnumName(entityType), isEntityTypeSelected ? Colors.YELLOW : Colors.Gray, Colors.WHITE);
        String lineOne = BUTTON_LORE_TOGGLE.get() + " " + (isEntityTypeSelected ? BUTTON_LORE_TOGGLE_SELECTED.get(): BUTTON_LORE_TOGGLE_DESELECTED.get());
        // An empty second lore line separates the click hint from the description.
        String lineTwo = "";
        String lineThree = isEntityTypeSelected ? BUTTON_LORE_DESCRIPTION_SELECTED.get() : BUTTON_LORE_DESCRIPTION_DESELECTED.get();

        button
                .material(material)
                .name(title)
                .lore(lineOne, lineTwo, lineThree);

        button.action(type -> {
            if(isEntityTypeSelected) {
                drop.removeEntity(entityType);
            } else {
                drop.addEntity(entityType);
            }
        });
    }

    private static final Phrase MODEL_NAME_SELECT_ALL = Phrase.create("MobDropEntityListView.model.name.selectAll",
            "Select All");

    private static final Phrase MODEL_NAME_DESELECT_ALL = Phrase.create("MobDopEntityListView.model.name.deselectAll",
            "Deselect All");

    private static final Phrase MODEL_LORE_CLICK = Phrase.create("MobDropEntityListView.model.click",
            "Click to", Colors.GRAY);

    private static final Phrase MODEL_LORE_CLICK_SELECT_ALL = Phrase.create("MobDropEntityListView.model.click.selectAll",
            "select all");

    private static final Phrase MODEL_LORE_CLICK_DESELECT_ALL = Phrase.create("MobDropEntityListView.model.click.deselectAll",
            "deselect all");

    @Override
    protected void construct(Model model) {
        // Builds the pageable layout before the extra button is placed at getRightOptionSlot.
        super.construct(model);

        // Only emptiness is checked: with no types selected the button offers select-all, and with
        // one or more selected it offers deselect-all, even when only some are chosen.
        boolean isEntityListEmpty = drop.getEntities().isEmpty();

        model.button(getRightOptionSlot(), button -> {
            button
                    .material(isEntityListEmpty ? XMaterial.WATER_BUCKET : XMaterial.BUCKET)
                    .name(Animation.wave(isEntityListEmpty ? MODEL_NAME_SELECT_ALL.get() : MODEL_NAME_DESELECT_ALL.get(), Colors.DarkCyan, Colors.Cyan))
                    .lore(MODEL_LORE_CLICK.get() + " " + (isEntityListEmpty ? MODEL_LORE_CLICK_SELECT_ALL.get() : MODEL_LORE_CLICK_DESELECT_ALL.get()));

            button.action(type -> {

                if(isEntityListEmpty) {
                    // Select-all adds each type from getObjects, so non-living types are never
                    // added this way.
                    for(EntityType entityType: getObjects())
                        drop.addEntity(entityType);
                } else {
                    // Deselect-all removes only the living types listed by getObjects; any other
                    // type in the drop's set is left in place.
                    for(EntityType entityType: getObjects())
                        drop.removeEntity(entityType);
                }
            });
        });
    }
}
