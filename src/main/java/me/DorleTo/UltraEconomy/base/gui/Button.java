package me.DorleTo.UltraEconomy.base.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.DorleTo.UltraEconomy.base.item.CustomItem;
import me.DorleTo.UltraEconomy.base.item.XMaterial;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One slot of a view: the item shown there and the actions run when it is clicked.
 */
public class Button {

    private CustomItem item = new CustomItem(XMaterial.AIR);
    private final List<Consumer<ActionType>> actions = new ArrayList<>();

    public CustomItem material(XMaterial material) {
        item = new CustomItem(material);
        return item;
    }

    public CustomItem material(XMaterial material, int modelId) {
        item = new CustomItem(material).addModelId(modelId);
        return item;
    }

    public CustomItem material(Material material) {
        item = new CustomItem(new ItemStack(material), false);
        return item;
    }

    public CustomItem item() {
        return item;
    }

    public Button name(String name) {
        item.name(name);
        return this;
    }

    /**
     * Sets a blank name (used on placeholder panes).
     */
    public Button name() {
        item.name();
        return this;
    }

    public Button lore(String... lore) {
        item.lore(lore);
        return this;
    }

    /**
     * Adds an action; every action of the button runs on a click.
     */
    public Button action(Consumer<ActionType> action) {
        actions.add(action);
        return this;
    }

    public Button setItem(CustomItem item) {
        this.item = item;
        return this;
    }

    /**
     * Shows a copy of the given stack.
     */
    public Button stack(ItemStack stack) {
        item = new CustomItem(stack, true);
        return this;
    }

    List<Consumer<ActionType>> getActions() {
        return actions;
    }
}
