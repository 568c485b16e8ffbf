package me.DorleTo.UltraEconomy.base.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What one render of a view looks like: title, size and the buttons by slot. Slots count from 1
 * (slot 1 is the top-left corner, slot rows*9 the bottom-right one).
 */
public class Model {

    private String title = "";
    private int slots = 54;
    private final Map<Integer, Consumer<Button>> buttons = new LinkedHashMap<>();

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    /**
     * Puts a button on a slot (from 1); a second button on the same slot replaces the first.
     */
    public void button(int slot, Consumer<Button> builder) {
        buttons.remove(slot);
        buttons.put(slot, builder);
    }

    String getTitle() {
        return title;
    }

    int getSlots() {
        return slots;
    }

    Map<Integer, Consumer<Button>> getButtons() {
        return buttons;
    }
}
