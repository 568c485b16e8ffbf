/*
 * Lists the three stages of a trade in order, each with a numeric id from 1 to 3 and a coloured
 * glass-pane icon: gray, yellow, then green.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import me.DorleTo.UltraEconomy.base.item.XMaterial;

public enum TradeStatus {

    OPENED(1, XMaterial.GRAY_STAINED_GLASS_PANE),
    LOCKED(2, XMaterial.YELLOW_STAINED_GLASS_PANE),
    CONFIRMED(3, XMaterial.GREEN_STAINED_GLASS_PANE);

    private final int id;
    private final XMaterial icon;

    TradeStatus(int id, XMaterial icon) {
        this.id = id;
        this.icon = icon;
    }

    public int getI() {
        return id;
    }

    public XMaterial getIcon() {
        return icon;
    }

}
