package me.DorleTo.UltraEconomy.base.legacy.utils;

import org.bukkit.Bukkit;

/**
 * Server versions in release order, named after the CraftBukkit package (v1_13_R1 ...).
 */
public enum MinecraftVersion {

    V1_8_R1, V1_8_R2, V1_8_R3,
    V1_9_R1, V1_9_R2,
    V1_10_R1,
    V1_11_R1,
    V1_12_R1,
    V1_13_R1, V1_13_R2,
    V1_14_R1,
    V1_15_R1,
    V1_16_R1, V1_16_R2, V1_16_R3,
    V1_17_R1,
    V1_18_R1, V1_18_R2,
    V1_19_R1, V1_19_R2, V1_19_R3,
    V1_20_R1, V1_20_R2, V1_20_R3, V1_20_R4,
    V1_21_R1, V1_21_R2, V1_21_R3, V1_21_R4;

    private static MinecraftVersion serversVersion;

    public boolean isAboveOrEqual(MinecraftVersion other) {
        return ordinal() >= other.ordinal();
    }

    /**
     * Read once from the CraftBukkit package name. Servers without a versioned package are matched by
     * Bukkit.getBukkitVersion() ("1.20.4-R0.1-SNAPSHOT") to the newest constant of that minor version,
     * otherwise to the newest constant.
     */
    public static MinecraftVersion getServersVersion() {
        if (serversVersion == null) {
            serversVersion = detect();
        }
        return serversVersion;
    }

    private static MinecraftVersion detect() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        String last = packageName.substring(packageName.lastIndexOf('.') + 1);
        if (last.startsWith("v1_")) {
            try {
                return valueOf("V" + last.substring(1));
            } catch (IllegalArgumentException ignored) {
                // An unknown package version falls through to the version string.
            }
        }

        String[] numbers = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        MinecraftVersion found = null;
        if (numbers.length >= 2) {
            String minorPrefix = "V" + numbers[0] + "_" + numbers[1] + "_";
            for (MinecraftVersion version : values()) {
                if (version.name().startsWith(minorPrefix)) found = version;
            }
        }
        return found != null ? found : values()[values().length - 1];
    }

}
