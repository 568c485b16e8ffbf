package me.DorleTo.UltraEconomy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.legacy.task.UpdateEvent;
import me.DorleTo.UltraEconomy.base.legacy.task.UpdateTime;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountBalanceSetEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Phrases and their colours, the repeating UpdateEvent, events fired through UEconEvent.call.
 */
class FrameworkCoreTest extends ServerTest {

    @Test
    void phraseRendersColoursAndSegmentsAndReadsItsTranslation() throws Exception {
        // the first colour is the base, each ** segment takes the next one, then back to the base
        assertEquals("§7a §cb§7 c §ad§7 e", Phrase.create("test.core.phrase", "a **b** c **d** e", Colors.GRAY, Colors.RED, Colors.GREEN).get());
        // a phrase of the program, as a command prints it
        assertTrue(String.join("\n", server.run("console /uetransfer File MySQL")).contains("§7§cMySQL§7 has to be enabled to use this command"));

        // the disable writes every phrase under its key; a translated text is read at the next enable
        server.stop();
        // The file is read only after stop, since the disable writes it. The stored text keeps its
        // ** markers, not colour codes.
        File file = new File(dir, "plugins/UltraEconomy/translations/en.json");
        String json = Files.readString(file.toPath());
        assertTrue(json.contains("\"requirement.mysqlEnabled.disabled\": \"**MySQL** has to be enabled to use this command\""), json);
        // The edit is written before the next start, so the new enable reads it. The same segment
        // colouring then applies to the translated text.
        Files.writeString(file.toPath(), json.replace("**MySQL** has to be enabled to use this command", "Erst **MySQL** einschalten"));
        // Starting on the same dir keeps the edited translations folder.
        server = StandInServer.start(dir);
        assertTrue(String.join("\n", server.run("console /uetransfer File MySQL")).contains("§7Erst §cMySQL§7 einschalten"));
    }

    @Test
    void repeatingUpdateEventReachesARegisteredListener() throws Exception {
        List<UpdateTime> fired = new CopyOnWriteArrayList<>();
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void on(UpdateEvent event) {
                fired.add(event.getUpdateTime());
                onMain.add(Bukkit.isPrimaryThread());
            }
        });
        run("wait 3.5");
        // 3.5 seconds should give about three one-second ticks; the range of 2 to 4 allows for
        // where the timer starts and stops.
        assertTrue(fired.size() >= 2 && fired.size() <= 4, fired.toString());
        assertTrue(fired.stream().allMatch(t -> t == UpdateTime.SEC) && !onMain.contains(false));

        // the plug-in's disable stops the ticker
        server.sync(() -> {
            server.getPluginManager().disablePlugin(server.getPlugin());
            return null;
        });
        // The count is taken after the disable, and 1.5 seconds later it must not have grown.
        int count = fired.size();
        run("wait 1.5");
        assertEquals(count, fired.size());
    }

    @Test
    void eventCalledThroughUEconEventReachesAListenerWithItsValues() throws Exception {
        // The first set to 20 happens before the listener exists, so only the change from 20 to 50
        // is captured, as one event.
        run("join Steve", "console /setBalance Steve 20");
        List<AccountBalanceSetEvent> events = new CopyOnWriteArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void on(AccountBalanceSetEvent event) {
                events.add(event);
            }
        });
        run("console /setBalance Steve 50");
        assertEquals(1, events.size());
        AccountBalanceSetEvent event = events.get(0);
        assertSame(account("Steve"), event.getAccount());
        assertSame(currency("Gems"), event.getCurrency());
        assertEquals(20, event.getOldBalance());
        assertEquals(50, event.getNewBalance());
    }
}
