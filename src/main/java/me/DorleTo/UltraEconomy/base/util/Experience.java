package me.DorleTo.UltraEconomy.base.util;

import org.bukkit.entity.Player;

/**
 * Experience maths in points. Level L to L+1 costs 2L+7 (L up to 15), 5L-38 (16 to 30) and 9L-158
 * (31 and above).
 */
public final class Experience {

    private Experience() {
    }

    /**
     * Total points needed to reach the start of the level.
     */
    public static int levelToExp(int level) {
        if (level <= 16) {
            return level * level + 6 * level;
        } else if (level <= 31) {
            return (int) (2.5 * level * level - 40.5 * level + 360);
        }
        return (int) (4.5 * level * level - 162.5 * level + 2220);
    }

    /**
     * Points from the level to the next one.
     */
    private static int expToNextLevel(int level) {
        if (level <= 15) {
            return 2 * level + 7;
        } else if (level <= 30) {
            return 5 * level - 38;
        }
        return 9 * level - 158;
    }

    /**
     * The player's points, from the level and the progress bar.
     */
    public static int getTotalExp(Player player) {
        int level = player.getLevel();
        return levelToExp(level) + Math.round(player.getExp() * expToNextLevel(level));
    }

    public static void addExp(Player player, int points) {
        setTotalExp(player, getTotalExp(player) + points);
    }

    /**
     * Removes points, stopping at 0.
     */
    public static void takeExp(Player player, int points) {
        setTotalExp(player, getTotalExp(player) - points);
    }

    private static void setTotalExp(Player player, int total) {
        total = Math.max(0, total);
        int level = 0;
        while (levelToExp(level + 1) <= total) {
            level++;
        }
        player.setLevel(level);
        player.setExp((total - levelToExp(level)) / (float) expToNextLevel(level));
        player.setTotalExperience(total);
    }

}
