/*
 * Tests the currency editor through slot clicks and chat replies, then checks the Currency object
 * and, after a restart, that each change was stored. openEditor reaches the editor from /uecon.
 * Slots there open the toggles, sounds and import views, and chat lines answer the prompt a click
 * opens. The click type (plain, right, shift_left or drop) picks a different action on the same
 * slot. Sound and pay effects are checked in the output.
 */
package me.DorleTo.UltraEconomy.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Sound;
import org.junit.jupiter.api.Test;

/**
 * K6–K9, K11: the currency editor (/uecon > Currencies > left click) and the views it opens.
 */
class CurrencyEditorTest extends ServerTest {

    /** Opens the editor of the first listed currency (Gems) as the op Steve. */
    private String openEditor() {
        // Slot 20 opens the currency list. With a single currency it sits in slot 13; with two,
        // vaultButtonPicksTheVaultCurrency finds them at 12 and 14.
        return run("join Steve op", "Steve /uecon", "Steve click 20", "Steve click 13");
    }

    @Test
    void editorChangesIconDamageModelNameDescriptionFormatsAndStartBalance() {
        String out = openEditor();
        assertTrue(out.contains("opens \"Gems > Editing\" (54 slots)"), out);
        assertTrue(out.contains("  11: EMERALD x1 \"Icon\" | Left Click to change Icon | Right Click to change Custom Model Data"), out);

        // An emerald has no durability: shift-left does nothing.
        out = run("Steve click 11 shift_left");
        assertFalse(out.contains("Durability"), out);

        // Slot 11 opens an icon picker, and 47 starts a search typed in chat, whose first match
        // lands in slot 0.
        out = run("Steve click 11", "Steve click 47", "Steve chat stone pickaxe");
        assertTrue(out.contains("  0: STONE_PICKAXE x1 \"Stone Pickaxe\""), out);
        // Once the icon is a pickaxe, shift-left offers the damage prompt, because this item has
        // durability.
        out = run("Steve click 0");
        assertEquals(XMaterial.STONE_PICKAXE, currency("Gems").getIcon());
        assertTrue(out.contains("Shift + Left Click to change Damage Value"), out);

        // The word is refused and the prompt stays open, so the later "chat 12" still answers it.
        out = run("Steve click 11 shift_left", "Steve chat abc");
        assertTrue(out.contains("[Steve title] Durability / Type in Durability value"), out);
        assertTrue(out.contains("[Steve] UltraEconomy » Not a valid number"), out);
        // Right click on the icon slot prompts for model data, here set to 7.
        run("Steve chat 12", "Steve click 11 right", "Steve chat 7");
        assertEquals(12, currency("Gems").getDamage());
        assertEquals(7, currency("Gems").getModelId());

        // "cancel" leaves the prompt and returns to the editor.
        out = run("Steve click 15", "Steve chat 100.5", "Steve chat cancel");
        // 100.5 is refused here, while 100 is accepted below; the start balance stays 0 until
        // then.
        assertTrue(out.contains("Not a valid number"), out);
        assertTrue(out.contains("opens \"Gems > Editing\""), out);
        assertEquals(0, currency("Gems").getStartBalance());
        run("Steve click 15", "Steve chat 100");

        // Slot 19 sets the description, and & colour codes are stored as §.
        run("Steve click 19", "Steve chat &cShiny");
        // Slot 29 sets the singular format with a plain click and the plural with a right click.
        // {Amount} becomes the amount with two decimals, so format(1) uses the singular and
        // format(3) the plural.
        run("Steve click 29", "Steve chat &b{Amount} Coin", "Steve click 29 right", "Steve chat &b{Amount} Coins");
        // Renaming reopens the editor under the new name, and after the restart the currency is
        // found only as Gold Bar.
        out = run("Steve click 21", "Steve chat Gold Bar");
        assertTrue(out.contains("opens \"Gold Bar > Editing\""), out);

        restart();
        Currency c = currency("Gold Bar");
        assertEquals(XMaterial.STONE_PICKAXE, c.getIcon());
        assertEquals(12, c.getDamage());
        assertEquals(7, c.getModelId());
        assertEquals("§cShiny", c.getDescription());
        assertEquals(100, c.getStartBalance());
        assertEquals("§b1.00 Coin", c.getFormat().format(1));
        assertEquals("§b3.00 Coins", c.getFormat().format(3));
        // A new account starts with the start balance.
        run("join Alex");
        assertEquals(100, hand("Alex", "Gold Bar"));
    }

    @Test
    void vaultButtonPicksTheVaultCurrency() throws Exception {
        // A second currency splits the list over slots 12 and 14, ordered by key comparison, so
        // each slot is worked out from the keys.
        server.sync(() -> plugin().getCurrencyStorage().create(new Currency("Alpha", "x", XMaterial.GOLD_INGOT)));
        run("join Steve op", "Steve /uecon", "Steve click 20");
        String gemsSlot = currency("Gems").getKey().compareTo(currency("Alpha").getKey()) < 0 ? "12" : "14";
        String alphaSlot = gemsSlot.equals("12") ? "14" : "12";
        assertFalse(plugin().getVaultCurrency().isPresent());

        // Slot 52 of the editor is the Vault button.
        String out = run("Steve click " + gemsSlot, "Steve click 52");
        assertTrue(out.contains("This currency is currently Vault enabled"), out);
        assertEquals(currency("Gems"), plugin().getVaultCurrency().get());

        // Another currency replaces it; clicking it again keeps it.
        run("Steve click 49", "Steve click " + alphaSlot, "Steve click 52", "Steve click 52");
        assertEquals(currency("Alpha"), plugin().getVaultCurrency().get());

        restart();
        assertEquals(currency("Alpha"), plugin().getVaultCurrency().get());
    }

    @Test
    void togglesViewFlipsFlagsButNotTheBankMainCurrency() throws Exception {
        openEditor();
        // Steve gets 30 to try payments, with Alex as the payee.
        run("join Alex", "console /setbalance Steve 30");
        // In the editor, slot 13 opens the toggles view, unlike slot 13 of the list.
        String out = run("Steve click 13");
        assertTrue(out.contains("opens \"Gems > Toggleable Settings\" (54 slots)"), out);

        // Slot 11 is payable, as its second click below shows.
        run("Steve click 11", "Steve click 15", "Steve click 25", "Steve click 29");
        Currency gems = currency("Gems");
        assertFalse(gems.getIsPayable());
        assertFalse(gems.getIsTradable());
        assertFalse(gems.getIsWithdrawable());
        assertTrue(gems.isDecimalBlocked());
        // With payable off, /pay is refused.
        assertTrue(run("Steve /pay Alex 5").contains("This currency can't be used making transactions"));
        run("Steve click 11");
        assertTrue(gems.getIsPayable());
        // Payable is on again but decimals are blocked, so 5.5 is refused.
        assertTrue(run("Steve /pay Alex 5.5").contains("This currency does not allow decimals"));

        // Tax free, exchange usage and (bank feature off) bank usage have no action.
        run("Steve click 22", "Steve click 33", "Steve click 19");
        assertFalse(gems.isTaxFree());
        assertTrue(gems.isExchangeable());
        assertFalse(gems.getIsBlockedForBank());

        // The bank's main currency cannot be blocked.
        bankFeature();
        out = run("wait 0.3", "Steve click 19", "Steve show");
        assertTrue(out.contains("You can't block the main used currency"), out);
        assertFalse(gems.getIsBlockedForBank());
        server.sync(() -> {
            // Clearing the used currency removes that protection, so the next click blocks Gems
            // for the bank.
            plugin().getBankFeatureRegistry().setUsedCurrency(null);
            return null;
        });
        run("wait 0.3", "Steve click 19");
        assertTrue(gems.getIsBlockedForBank());

        // Slot 49 leads back to the editor.
        out = run("Steve click 49");
        assertTrue(out.contains("opens \"Gems > Editing\""), out);
        restart();
        assertFalse(currency("Gems").getIsTradable());
        assertTrue(currency("Gems").getIsBlockedForBank());
        assertTrue(currency("Gems").isDecimalBlocked());
    }

    @Test
    void soundsViewSelectsPlaysEditsAndResetsSounds() {
        openEditor();
        // Slot 23 opens the sounds view.
        String out = run("Steve click 23");
        assertTrue(out.contains("opens \"Gems > Sound Settings\" (36 slots)"), out);

        // Without a sound, play and the volume/pitch editor do nothing.
        out = run("Steve click 11 right", "Steve click 11 shift_left");
        assertFalse(out.contains("sound]") || out.contains("Pitch Editor"), out);

        // Slot 11 holds the picking-up sound. The search "orb_pickup" puts the matching sound in
        // slot 0, where right click plays it and a plain click selects it.
        out = run("Steve click 11", "Steve click 47", "Steve chat orb_pickup");
        assertTrue(out.contains("  0: MUSIC_DISC_13 x1 \"ENTITY_EXPERIENCE_ORB_PICKUP\" | Left Click to select sound | Right Click to play sound"), out);
        out = run("Steve click 0 right", "Steve click 0");
        assertTrue(out.contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"), out);
        assertTrue(out.contains("Selected Sound: ENTITY_EXPERIENCE_ORB_PICKUP"), out);
        assertEquals(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, currency("Gems").getPickingUpSound().get());

        // Pitch +0.1 twice, volume typed in (a word first), Q saves both.
        out = run("Steve click 11 shift_left", "Steve click 11", "Steve click 11", "Steve click 24 shift_left", "Steve chat loud");
        assertTrue(out.contains("opens \"Volume & Pitch Editor\" (54 slots)"), out);
        assertTrue(out.contains("Please enter a valid number"), out);
        out = run("Steve chat 0.5", "Steve click 20 drop");
        assertTrue(out.contains("Current Pitch: 1.2 | Current Volume: 0.5"), out);
        assertEquals(0.5f, currency("Gems").getPickingUpSoundVolume());
        // The tolerance absorbs float rounding of 1.0 + 0.1 + 0.1.
        assertEquals(1.2f, currency("Gems").getPickingUpSoundPitch(), 0.001);

        // The receiving sound is picked the same way; Q resets the picking-up sound.
        run("Steve click 15", "Steve click 47", "Steve chat chest_open", "Steve click 0", "Steve click 11 drop");
        assertFalse(currency("Gems").getPickingUpSound().isPresent());
        assertEquals(Sound.BLOCK_CHEST_OPEN, currency("Gems").getReceivingSound().get());
        // The payee hears the receiving sound.
        out = run("join Alex", "console /setbalance Steve 30", "Steve /pay Alex 5");
        assertTrue(out.contains("[Alex sound] BLOCK_CHEST_OPEN"), out);

        // Slot 31 leads back to the editor.
        out = run("Steve click 31");
        assertTrue(out.contains("opens \"Gems > Editing\""), out);
        restart();
        assertEquals(Sound.BLOCK_CHEST_OPEN, currency("Gems").getReceivingSound().get());
        assertFalse(currency("Gems").getPickingUpSound().isPresent());
        assertEquals(0.5f, currency("Gems").getPickingUpSoundVolume());
    }

    @Test
    void importReadsEssentialsUserdata() throws Exception {
        // Without the folder the editor has no import button.
        String out = openEditor();
        assertFalse(out.contains("Import Data"), out);
        run("quit Steve");

        // Essentials keeps its userdata under plugins/ of the server's working folder.
        File folder = new File("plugins/Essentials/userdata");
        // This records whether plugins/ existed before, so the cleanup removes it only if this
        // test created it.
        boolean made = !new File("plugins").exists();
        // mkdirs returns false when the folder already exists, hence the second check.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        // Notch gets a fresh UUID that no player has, so the import must create his account under
        // that UUID.
        UUID notch = UUID.randomUUID();
        try {
            Files.writeString(new File(folder, notch + ".yml").toPath(), "last-account-name: Notch\nmoney: '123.5'\n");
            // Steve joins before his file is written, so his real UUID names it and the import
            // adds to his existing account.
            run("join Steve op");
            UUID steve = server.player("Steve").getUniqueId();
            Files.writeString(new File(folder, steve + ".yml").toPath(), "last-account-name: Steve\nmoney: '40'\n");
            // A file without money yields an account at 0.
            Files.writeString(new File(folder, UUID.randomUUID() + ".yml").toPath(), "last-account-name: Nomoney\n");

            out = run("Steve /uecon", "Steve click 20", "Steve click 13");
            // Slot 46 now shows the importer, because the folder exists.
            assertTrue(out.contains("  46: ITEM_FRAME x1 \"Import Data\" | Click to select plugin |  | Available Importers: | - Essentials"), out);
            out = run("Steve click 46");
            assertTrue(out.contains("opens \"Gems > Import Data\" (9 slots)"), out);
            assertTrue(out.contains("  2: EMERALD x1 \"Essentials\" | Click to import"), out);
            out = run("Steve click 2");
            assertTrue(out.contains("[Steve] UltraEconomy » Successfully imported balances from Essentials"), out);
            assertEquals(40, hand("Steve", "Gems"));
            assertEquals(123.5, hand("Notch", "Gems"));
            assertEquals(notch, account("Notch").getUuid());
            assertEquals(0, hand("Nomoney", "Gems"));
        } finally {
            // Cleanup runs even if an assertion fails: the files, the userdata folder, the
            // Essentials folder, and plugins/ only when this test made it.
            for (File f : folder.listFiles()) f.delete();
            folder.delete();
            folder.getParentFile().delete();
            if (made) folder.getParentFile().getParentFile().delete();
        }
        // The restart comes after the files are gone, so the 123.5 must come from the plug-in's
        // own storage.
        restart();
        assertEquals(123.5, hand("Notch", "Gems"));
    }
}
