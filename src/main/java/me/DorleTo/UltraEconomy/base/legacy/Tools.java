package me.DorleTo.UltraEconomy.base.legacy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formatting helpers for durations and enum names.
 */
public final class Tools {

    private static final long[] UNIT_MILLIS = {TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(1), TimeUnit.MINUTES.toMillis(1), TimeUnit.SECONDS.toMillis(1)};
    private static final String[] UNIT_SHORT = {"d", "h", "m", "s"};
    private static final String[] UNIT_WORD = {"day", "hour", "minute", "second"};

    private Tools() {
    }

    /**
     * A duration in milliseconds, e.g. "1d 2h 3m 4s".
     */
    public static String getTimeString(long millis) {
        return getTimeString(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * A duration such as "1d 2h 3m 4s". Zero units are left out; negative durations give "0s".
     */
    public static String getTimeString(long amount, TimeUnit unit) {
        return getTimeString(amount, unit, Integer.MAX_VALUE);
    }

    /**
     * Like getTimeString(amount, unit), showing at most maxUnits of the largest non-zero units.
     */
    public static String getTimeString(long amount, TimeUnit unit, int maxUnits) {
        long rest = Math.max(0L, unit.toMillis(amount));
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < UNIT_MILLIS.length && parts.size() < maxUnits; i++) {
            long count = rest / UNIT_MILLIS[i];
            rest %= UNIT_MILLIS[i];
            if (count > 0) parts.add(count + UNIT_SHORT[i]);
        }
        return parts.isEmpty() ? "0s" : String.join(" ", parts);
    }

    /**
     * How long ago something happened in its largest unit, e.g. "5 minutes ago" or "1 day ago".
     */
    public static String getFormattedAgoString(long amount, TimeUnit unit) {
        long millis = Math.max(0L, unit.toMillis(amount));
        for (int i = 0; i < UNIT_MILLIS.length; i++) {
            long count = millis / UNIT_MILLIS[i];
            if (count > 0 || i == UNIT_MILLIS.length - 1) {
                return count + " " + UNIT_WORD[i] + (count == 1 ? "" : "s") + " ago";
            }
        }
        return "";
    }

    /**
     * ZOMBIE_VILLAGER becomes "Zombie Villager".
     */
    public static String getEnumName(Enum<?> value) {
        String[] words = value.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }

}
