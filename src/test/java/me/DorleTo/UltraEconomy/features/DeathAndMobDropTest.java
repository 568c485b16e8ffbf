/*
 * Builds lose-money-on-death and mob-drop rules by replaying click and chat scripts in the /uecon
 * Features screens, then checks the stored rule fields, their survival across restart, and what
 * happens when Steve dies or kills a mob. The script arrays are shared: a NEW_ script creates a
 * rule and opens its editor, and the matching EDIT_ script only works when run right after it,
 * with that editor still open. Drops are read back from the server output through the DROPPED
 * pattern, and deathRule and drop return the first registry entry, so the tests rely on one rule
 * existing.
 */
package me.DorleTo.UltraEconomy.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeath;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDrop;

import org.bukkit.entity.EntityType;
import standin.StandInServer;
import org.junit.jupiter.api.Test;

/**
 * F3–F5 and E1–E3: lose-money-on-death and mob-drop rules made under /uecon → Features,
 * then applied when a player dies or kills a mob.
 */
class DeathAndMobDropTest extends ServerTest {

    /** From /uecon: a new death rule, then its editor (Entry). */
    private static final String[] NEW_DEATH_RULE = {"join Steve op", "Steve /uecon", "Steve click 31", "Steve click 16", "Steve click 15"};
    /** In the Entry editor: 20 %, enabled, dropped, Gems, world "world". */
    private static final String[] EDIT_DEATH_RULE = {"Steve click 31", "Steve chat 20", "Steve click 12", "Steve click 14",
            "Steve click 29", "Steve click 13", "Steve click 31", "Steve click 33", "Steve click 0", "Steve click 13", "Steve close"};
    /** From /uecon: a new mob drop, then its editor. */
    private static final String[] NEW_DROP = {"join Steve op", "Steve /uecon", "Steve click 31", "Steve click 29", "Steve click 15"};
    /** In the drop editor: 10–20, 100 %, world "world", zombies only, Gems (last, so that it is saved by itself). */
    private static final String[] EDIT_DROP = {"Steve click 12 left", "Steve chat 10", "Steve click 12 right", "Steve chat 20",
            "Steve click 14", "Steve chat 100", "Steve click 33", "Steve click 0", "Steve click 13",
            "Steve click 31", "Steve click 51", "Steve click 47", "Steve chat zombie", "Steve click 0", "Steve click 13",
            "Steve click 29", "Steve click 13", "Steve click 31"};

    /**
     * Captures the amount of an emerald item dropped in world "world"; "Gems?" matches both the
     * singular "Gem" and the plural "Gems".
     */
    private static final Pattern DROPPED = Pattern.compile("\\[world\\] dropped EMERALD x1 \"([0-9.]+) Gems?\"");

    private LoseMoneyOnDeath deathRule() {
        // iterator().next() throws NoSuchElementException on an empty registry, so this only works
        // after a rule has been created.
        return plugin().getDropMoneyOnDeathRegistry().getEntryList().iterator().next();
    }

    private MobDrop drop() {
        return plugin().getMobDropsRegistry().getDropList().iterator().next();
    }

    /**
     * Collects every drop amount in output order; an empty list means nothing dropped.
     */
    private List<Double> dropped(String out) {
        List<Double> amounts = new ArrayList<>();
        Matcher m = DROPPED.matcher(out);
        while (m.find())
            amounts.add(Double.parseDouble(m.group(1)));
        return amounts;
    }

    @Test
    void f3CreateAndDeleteDeathRule() {
        run(NEW_DEATH_RULE);
        LoseMoneyOnDeath rule = deathRule();
        // A fresh death rule is disabled, at 0 %, with no worlds or currencies and no physical
        // drop.
        assertFalse(rule.isEnabled());
        assertEquals(0, rule.getPercentage());
        assertTrue(rule.getWorlds().isEmpty() && rule.getCurrencies().isEmpty() && !rule.isDropPhysically());
        // Slot 49 goes back to the rule list, where the rule sits at slot 0 and Q deletes it with
        // no confirm view.
        assertTrue(run("Steve click 49").contains("0: COMMAND_BLOCK x1 \"Entry\""));
        run("Steve click 0 drop");
        assertTrue(plugin().getDropMoneyOnDeathRegistry().getEntryList().isEmpty());
    }

    @Test
    void f4EditDeathRuleAndWrongPercentages() {
        run(NEW_DEATH_RULE);
        // Slot 31 opens the percentage prompt; 101 is refused as too high, 0 as too low and 12.5
        // as not a whole number, each time keeping the prompt open and the percentage at 0.
        String out = run("Steve click 31", "Steve chat 101", "Steve chat 0", "Steve chat 12.5");
        assertTrue(out.contains("The typed in value must be smaller than 100"));
        assertTrue(out.contains("The typed in value must be greater than 0"));
        assertTrue(out.contains("Could not identify 12.5 as a number"));
        assertEquals(0, deathRule().getPercentage());
        // The prompt must be cancelled before the edit script, whose first click reopens it.
        run("Steve chat cancel");
        run(EDIT_DEATH_RULE);

        restart();
        LoseMoneyOnDeath rule = deathRule();
        assertTrue(rule.isEnabled() && rule.isDropPhysically());
        assertEquals(20, rule.getPercentage());
        assertEquals(Set.of("world"), rule.getWorlds());
        assertEquals(Set.of(currency("Gems")), rule.getCurrencies());
    }

    @Test
    void e1DeathInListedWorldLosesPercentage() {
        run(NEW_DEATH_RULE);
        run(EDIT_DEATH_RULE);
        run("console /addbalance Steve 200");
        // 20 % of 200 is 40, dropped as one emerald item and taken from the hand, leaving 160.
        assertEquals(List.of(40.0), dropped(run("Steve die")));
        assertEquals(160, hand("Steve", "Gems"));

        // Not a listed world: nothing happens.
        run("Steve world nether");
        assertTrue(dropped(run("Steve die")).isEmpty());
        assertEquals(160, hand("Steve", "Gems"));

        // Without "drop physically" the money is only taken.
        run("Steve world world", "Steve /uecon", "Steve click 31", "Steve click 16", "Steve click 0", "Steve click 14", "Steve close");
        assertTrue(dropped(run("Steve die")).isEmpty());
        assertEquals(128, hand("Steve", "Gems"));
    }

    @Test
    void e1AnOlderSingleRuleAppliesOutsideTheDisabledWorlds() throws Exception {
        // The server is stopped so the registry files can be written before the next start reads
        // them.
        server.stop();
        File registry = new File(dir, "plugins/UltraEconomy/storage/Registry");
        // An older layout: one rule at 10 %, enabled and dropping, plus a map of disabled worlds
        // holding only "nether"; after loading, the rule lists just "world".
        Files.writeString(new File(registry, "loseMoneyOnDeath.json").toPath(), "{\"percentage\": 10, \"enabled\": true, \"drop\": true}");
        Files.writeString(new File(registry, "disabledLoseMoneyOnDeathWorlds.json").toPath(), "{\"nether\": false}");
        // The server field is reassigned so that plugin() and the other helpers use the new
        // instance.
        server = StandInServer.start(dir);
        assertEquals(Set.of("world"), deathRule().getWorlds());
    }

    @Test
    void f5CreateDropAndWrongEntries() {
        run(NEW_DROP);
        MobDrop drop = drop();
        // A fresh drop pays 25 % between 50 and 80, covers ZOMBIE but not ARROW, has no worlds or
        // currencies and allows spawner mobs.
        assertEquals(25, drop.getPercentage());
        assertEquals(50, drop.getFrom());
        assertEquals(80, drop.getTo());
        assertTrue(drop.getEntities().contains(EntityType.ZOMBIE) && !drop.getEntities().contains(EntityType.ARROW));
        assertTrue(drop.getWorlds().isEmpty() && drop.getCurrencies().isEmpty() && drop.isSpawnedBySpawnerAllowed());

        // Left click on slot 12 sets the lower bound, refusing -5, 80.5 (not below the upper bound
        // 80) and "ten" before taking 30; right click sets the upper bound, refusing 29.9 and "x"
        // before taking 40; slot 14 sets the percentage, refusing 101, 0 and 2.5 before taking 60,
        // so bounds take decimals and the percentage only whole numbers.
        String out = run("Steve click 12 left", "Steve chat -5", "Steve chat 80.5", "Steve chat ten", "Steve chat 30",
                "Steve click 12 right", "Steve chat 29.9", "Steve chat x", "Steve chat 40",
                "Steve click 14", "Steve chat 101", "Steve chat 0", "Steve chat 2.5", "Steve chat 60");
        assertTrue(out.contains("The value cannot be negative"));
        assertTrue(out.contains("The value must be smaller than 80.0"));
        assertTrue(out.contains("The input ten is not a floating point number"));
        assertTrue(out.contains("The value must be bigger than 30.0"));
        assertTrue(out.contains("The input x is not a floating point number"));
        assertTrue(out.contains("The typed in value must be smaller than 100"));
        assertTrue(out.contains("The typed in value must be greater than 0"));
        assertTrue(out.contains("Could not identify 2.5 as a number"));
        assertEquals(30, drop.getFrom());
        assertEquals(40, drop.getTo());
        assertEquals(60, drop.getPercentage());

        // Q on slot 31 of the drop editor turns off spawner mobs.
        run("Steve click 31 drop");
        assertFalse(drop.isSpawnedBySpawnerAllowed());
        run(EDIT_DROP);
        restart();
        drop = drop();
        assertEquals(Set.of(EntityType.ZOMBIE), drop.getEntities());
        assertEquals(Set.of("world"), drop.getWorlds());
        assertEquals(Set.of(currency("Gems")), drop.getCurrencies());
        assertEquals(100, drop.getPercentage());

        // After restart Steve must join again before reopening the drop list, where Q on slot 0
        // deletes the drop.
        run("join Steve op", "Steve /uecon", "Steve click 31", "Steve click 29", "Steve click 0 drop");
        assertTrue(plugin().getMobDropsRegistry().getDropList().isEmpty());
    }

    @Test
    void e2KillingListedMobInListedWorldDrops() {
        run(NEW_DROP);
        run(EDIT_DROP);
        run("Steve close");
        // Eight kills sample the random amount; each must be one whole number from 10 to 20, since
        // Math.rint returns the amount unchanged only for whole values.
        for (int i = 0; i < 8; i++) {
            List<Double> amounts = dropped(run("Steve kill ZOMBIE"));
            assertEquals(1, amounts.size());
            double amount = amounts.get(0);
            assertTrue(amount >= 10 && amount <= 20 && amount == Math.rint(amount), "amount " + amount);
        }
        // A cow is not in the entity set, and the nether is not a listed world, so neither drops.
        assertTrue(dropped(run("Steve kill COW")).isEmpty());
        run("Steve world nether");
        assertTrue(dropped(run("Steve kill ZOMBIE")).isEmpty());
    }

    @Test
    void e3SpawnerMobsOnlyWhereAllowed() {
        run(NEW_DROP);
        run(EDIT_DROP);
        // The edit script keeps spawner mobs allowed, so the spawner zombie drops; Q on slot 31
        // while the editor is still open then blocks spawner mobs but not natural ones.
        assertEquals(1, dropped(run("Steve kill ZOMBIE spawner")).size());
        run("Steve click 31 drop", "Steve close");
        assertTrue(dropped(run("Steve kill ZOMBIE spawner")).isEmpty());
        assertEquals(1, dropped(run("Steve kill ZOMBIE")).size());
    }
}
