package me.DorleTo.UltraEconomy.features.tradeSystem;

import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import me.DorleTo.UltraEconomy.dependencies.gson.JsonObject;

public class TradeSystemRegistry extends RegistryStorable {
    private boolean tradeCommand = true;
    private boolean clickToTrade = false;

    public TradeSystemRegistry() {
        super("tradeSystem");
    }

    @Override
    public void setState(JsonObject json) {
        this.tradeCommand = json.get("tradeCommand").getAsBoolean();
        this.clickToTrade = json.get("clickToTrade").getAsBoolean();
    }

    @Override
    public JsonObject getState() {
        JsonObject json = new JsonObject();

        json.addProperty("tradeCommand", tradeCommand);
        json.addProperty("clickToTrade", clickToTrade);

        return json;
    }

    public boolean isTradeCommandEnabled() {
        return this.tradeCommand;
    }

    public void setTradeCommandEnabled(boolean tradeCommand) {
        this.tradeCommand = tradeCommand;
        sync();
    }

    public boolean isClickToTradeEnabled() {
        return this.clickToTrade;
    }

    public void setClickToTradeEnabled(boolean clickToTrade) {
        this.clickToTrade = clickToTrade;
        sync();
    }
}
