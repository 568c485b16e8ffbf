package me.DorleTo.UltraEconomy.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.UltraEconomy;

import org.junit.jupiter.api.Test;

/**
 * /uecon > Settings: the tabs, the prefix, and the Miscellaneous pane's three toggles (SP1-SP4).
 * Four tabs sit at raw slots 1, 3, 5, 7 (five at 0, 2, 4, 6, 8); the back button at 49.
 */
class SettingsPanesTest extends ServerTest {

    private String openMisc() {
        return run("join Steve op", "Steve /uecon", "Steve click 41", "Steve click 3");
    }

    /** SP1: the four panes, the prefix edit, the debugger tab while debugging, and back to the overview. */
    @Test
    void settingsViewTabsPrefixAndBack() {
        String out = run("join Steve op", "Steve /uecon", "Steve click 41");
        assertTrue(out.contains("opens \"Settings » Customisation\" (54 slots)"), out);
        assertTrue(out.contains("3: BOWL x1 \"Miscellaneous\"") && out.contains("5: BOOK x1 \"Language\"")
                && out.contains("7: ENDER_CHEST x1 \"MySQL\""), out);
        assertFalse(out.contains("REPEATER"), out);

        out = run("Steve click 31", "Steve chat &bShop &8»");
        assertTrue(out.contains("[Steve] Shop » "), out);
        assertEquals("&bShop &8»", plugin().getPrefixText());

        UltraEconomy.isDebugging = true;
        try {
            out = run("Steve click 7");
            assertTrue(out.contains("opens \"Settings » MySQL\"") && out.contains("8: REPEATER"), out);
        } finally {
            UltraEconomy.isDebugging = false;
        }
        out = run("Steve click 49");
        assertTrue(out.contains("opens \"Ultra Economy"), out);
    }

    /** SP2: the splitter toggle switches amounts between 1,234.50 and 1.234,50 and back. */
    @Test
    void splitterToggle() {
        openMisc();
        run("console /setBalance Steve 1234.5");
        assertEquals("1,234.50 Gems", currency("Gems").getFormat().format(1234.5).replaceAll("§.", ""));
        String out = run("Steve click 20");
        assertTrue(out.contains("20: EMERALD") && out.contains("| >###.###.###,## (dot usage)"), out);
        assertFalse(plugin().getLocalRegistry().isUsingCommaToFormat());
        out = run("Steve close", "Steve /withdraw Gems 1000");
        assertTrue(out.contains("You successfully have withdrawn 1.000,00 Gems"), out);

        // and back (kept over a restart: StorageFileTest)
        run("Steve /uecon", "Steve click 41", "Steve click 3", "Steve click 20");
        assertTrue(plugin().getLocalRegistry().isUsingCommaToFormat());
    }

    /** SP3: formatted placeholders give the short form in placeholders and format(), not in formatRaw(). */
    @Test
    void formattedPlaceholderToggle() {
        openMisc();
        run("plugin PlaceholderAPI", "console /setBalance Steve 1500");
        assertTrue(run("papi Steve %uecon_balance_Gems_hand%").contains("[papi] 1,500.00 Gems"));
        String out = run("Steve click 24");
        assertTrue(out.contains("Status: Enabled"), out);
        assertTrue(run("papi Steve %uecon_balance_Gems_hand%").contains("[papi] 1.5K Gems"));
        assertEquals("[papi] 1500", run("papi Steve %uecon_balance_Gems_hand_unformatted%"));
        assertEquals("1,500.00 Gems", currency("Gems").getFormat().formatRaw(1500).replaceAll("§.", ""));
        run("Steve click 24");
        assertFalse(plugin().getformattedPlaceholder());
    }

    /** SP4: redeeming a currency item shows the action bar only while notices are on. */
    @Test
    void actionBarNoticesToggle() {
        run("join Steve op", "console /setBalance Steve 100", "Steve /withdraw Gems 10");
        assertTrue(run("Steve use").contains("[Steve actionbar] You received 10.00 Gems"));
        openMisc();
        String out = run("Steve click 31");
        assertTrue(out.contains("Click to enable Action Bar Notices") && out.contains("Status: Disabled"), out);
        out = run("Steve close", "Steve /withdraw Gems 10", "Steve use");
        assertFalse(out.contains("actionbar"), out);
        assertEquals(100, hand("Steve", "Gems"));
    }
}
