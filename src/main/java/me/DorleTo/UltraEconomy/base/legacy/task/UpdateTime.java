package me.DorleTo.UltraEconomy.base.legacy.task;

/**
 * The periods an UpdateEvent is fired for. SEC fires once a second.
 */
public enum UpdateTime {

    SEC(1000L);

    private final long millis;

    UpdateTime(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }

}
