package me.DorleTo.UltraEconomy.base.gui;

import org.bukkit.event.inventory.ClickType;

/**
 * The kind of click a button receives. A click matches at most one type.
 */
public enum ActionType {
    LEFT,
    RIGHT,
    SHIFT_LEFT,
    SHIFT_RIGHT,
    /** The drop key (Q), also with Ctrl. */
    Q,
    MIDDLE,
    NUMBER_KEY,
    OTHER;

    /**
     * Maps Bukkit's click type; a double click gives null (it follows two LEFT clicks).
     */
    static ActionType of(ClickType click) {
        switch (click.name()) {
            case "LEFT": return LEFT;
            case "RIGHT": return RIGHT;
            case "SHIFT_LEFT": return SHIFT_LEFT;
            case "SHIFT_RIGHT": return SHIFT_RIGHT;
            case "DROP":
            case "CONTROL_DROP": return Q;
            case "MIDDLE": return MIDDLE;
            case "NUMBER_KEY": return NUMBER_KEY;
            case "DOUBLE_CLICK": return null;
            default: return OTHER;
        }
    }
}
