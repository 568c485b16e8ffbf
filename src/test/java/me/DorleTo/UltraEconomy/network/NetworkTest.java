/*
 * Runs the plugin against a local MariaDB test database, with MySQL on and the own server name
 * "lobby". "proxy <names>" lines act as the proxy sending its server list. prepare empties storage
 * by dropping every ue_ table and then writes mysql.json. The tests cover how the list arrives,
 * how the MySQL settings pane saves, and how a currency chooses which servers it syncs with.
 * Settings are only taken up at enable, so a test that changes them rewrites mysql.json or uses
 * the pane and then calls restart().
 */
package me.DorleTo.UltraEconomy.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.ServerTest;
import me.DorleTo.UltraEconomy.base.networking.NServer;

import org.junit.jupiter.api.Test;

/**
 * The proxy side's server list reaching this server (N1, N2), the MySQL pane, and a currency's
 * server sync (K10). MySQL on, own server name "lobby"; the ue_* tables are dropped first.
 */
class NetworkTest extends ServerTest {

    @Override
    protected void prepare(File dataFolder) throws IOException {
        // Connects with the same host, database, user and empty password that are written to
        // mysql.json below.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
             Statement s = c.createStatement()) {
            List<String> tables = new ArrayList<>();
            // The underscore is escaped because LIKE treats "_" as any single character; only
            // names beginning with the literal "ue_" are matched.
            try (ResultSet r = s.executeQuery("SHOW TABLES LIKE 'ue\\_%'")) {
                while (r.next()) tables.add(r.getString(1));
            }
            // Names are collected first and dropped afterwards, since running another statement on
            // the same Statement would close the open ResultSet.
            for (String table : tables) s.execute("DROP TABLE IF EXISTS " + table);
        } catch (SQLException e) {
            // SQL errors are rethrown as IOException to fit prepare's signature.
            throw new IOException(e);
        }
        mysql(dataFolder, true, "lobby");
    }

    private static void mysql(File dataFolder, boolean enabled, String ownServerName) throws IOException {
        dataFolder.mkdirs();
        // Overwrites any earlier file, so a call before restart() replaces the enabled flag and
        // the own server name together.
        Files.write(new File(dataFolder, "mysql.json").toPath(), ("{\"host\":\"127.0.0.1\",\"port\":3306,\"database\":\"test\",\"user\":\"root\","
                + "\"password\":\"\",\"enabled\":" + enabled + ",\"ownServerName\":\"" + ownServerName + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private List<String> servers() {
        // getServerList stays null until a proxy list arrives, so this helper is only called after
        // one has.
        return plugin().getServerList().stream().map(NServer::getName).collect(Collectors.toList());
    }

    /** N1, N2: the proxy's list arrives (sent at start, and asked for on a join); all three conditions are needed. */
    @Test
    void serverListReachesThisServer() throws IOException {
        run("join Steve");
        assertFalse(plugin().isConnectedToNetwork());
        assertNull(plugin().getServerList());

        // "wait 1" lets the proxy message be handled before the state is checked.
        run("proxy lobby,survival", "wait 1");
        assertTrue(plugin().isConnectedToNetwork());
        assertEquals(List.of("lobby", "survival"), servers());
        NServer lobby = plugin().getThisServer().orElseThrow();
        assertEquals("lobby", lobby.getName());
        assertEquals("127.0.0.1", lobby.getIp());
        assertEquals(server.getPort(), lobby.getPort());
        // Steve, who joined before the list came, is counted on lobby, and survival has no
        // players.
        assertEquals(List.of("Steve"), new ArrayList<>(lobby.getPlayers()));
        assertTrue(plugin().getNetworkManager().getServerFromName("survival").orElseThrow().getPlayers().isEmpty());

        // The proxy stops with the server; a new one started before anyone joins sends nothing until asked.
        mysql(plugin().getDataFolder(), true, "");
        restart();
        run("proxy hub,survival", "wait 1");
        assertFalse(plugin().getNetworkManager().getData().isPresent());
        run("join Alex", "wait 2");
        assertEquals(List.of("hub", "survival"), servers());
        assertFalse(plugin().isConnectedToNetwork());
    }

    /** The MySQL pane saves at once, but this enable keeps its settings until the next one. */
    @Test
    void mySQLPaneTakesEffectAtNextEnable() throws IOException {
        // Slot 41 opens Settings and 7 the MySQL tab; an emerald block at 31 shows MySQL is on,
        // and the name reads lobby.
        String out = run("join Steve op", "proxy lobby,survival", "wait 1", "Steve /uecon", "Steve click 41", "Steve click 7");
        assertTrue(out.contains("31: EMERALD_BLOCK") && out.contains("Current: lobby"), out);

        // Slot 31 turns MySQL off and slot 40 sets the name to "hub". The running plugin still
        // reports enabled and "lobby" until the next enable.
        out = run("Steve click 31", "Steve click 40", "Steve chat hub");
        assertTrue(out.contains("31: REDSTONE_BLOCK") && out.contains("Current: hub"), out);
        assertTrue(plugin().getMySQLManager().isEnabled());
        assertEquals("lobby", plugin().getOwnServerName());
        assertTrue(plugin().isConnectedToNetwork());

        // In the port field, "abc" and 70000 are both rejected and 3307 is accepted.
        out = run("Steve click 22", "Steve chat abc", "Steve chat 70000", "Steve chat 3307");
        assertEquals(2, count(out, "This is not a valid value"), out);
        assertTrue(out.contains("Current: 3307"), out);
        // A blank host is rejected, and cancel keeps 127.0.0.1.
        out = run("Steve click 20", "Steve chat  ", "Steve chat cancel");
        assertTrue(out.contains("This is not a valid value") && out.contains("Current: 127.0.0.1"), out);

        // After the restart, the saved pane values apply: MySQL is off, the port is 3307 and the
        // name is hub. File storage is in use, so /uetransfer refuses to run.
        restart();
        assertFalse(plugin().getMySQLManager().isEnabled());
        assertEquals(3307, plugin().getMySQLManager().getPort());
        assertEquals("hub", plugin().getOwnServerName());
        assertTrue(new File(plugin().getDataFolder(), "storage/Currencies").isDirectory());
        assertTrue(run("console /uetransfer File MySQL").contains("MySQL has to be enabled to use this command"));
        // The proxy data now arrives, but with MySQL off the server is still not counted as
        // connected.
        run("join Steve", "proxy hub,survival", "wait 1");
        assertTrue(plugin().getNetworkManager().getData().isPresent());
        assertFalse(plugin().isConnectedToNetwork());
    }

    /** K10: storage settings sync a currency with all servers, only this one, or those picked. */
    @Test
    void currencyServerSync() {
        run("join Steve op", "proxy hub,survival", "wait 1", "Steve /uecon", "Steve click 20");
        // The proxy list lacks "lobby", so this server is not registered and the non-synced list
        // stays empty.
        String out = run("Steve click 13 shift_left", "Steve click 13 right");
        assertTrue(out.contains("opens \"Gems > Storage Settings\"") && out.contains("This Server is not correctly registered!"), out);
        assertTrue(currency("Gems").getNonSyncedServers().isEmpty());

        // Once lobby is listed, shift_left and then right on slot 13 restrict Gems to this server,
        // leaving survival and creative unsynced.
        run("proxy lobby,survival,creative", "wait 1", "Steve click 31", "Steve click 13 shift_left", "Steve click 13 right");
        assertEquals(List.of("survival", "creative"), currency("Gems").getNonSyncedServers());
        // A drop click syncs Gems with every listed server.
        out = run("Steve click 13 drop");
        assertTrue(out.contains("Synced Servers: | - lobby | - survival | - creative"), out);
        assertTrue(currency("Gems").getNonSyncedServers().isEmpty());

        // Slot 13 left opens the picker. The clicks on 1, 2 and 0 are refused with a message that
        // at least one server must stay selected, and the unsynced list is unchanged.
        out = run("Steve click 13 left", "Steve click 1", "Steve click 2", "Steve click 0");
        assertTrue(out.contains("opens \"Gems > Server Sync Picker\"") && out.contains("You need to have at least one Server selected"), out);
        assertEquals(List.of("survival", "creative"), currency("Gems").getNonSyncedServers());
        // Slot 15 and then 0 end with lobby shown as a white pane at slot 0.
        out = run("Steve click 15", "Steve click 0");
        assertTrue(out.contains("0: WHITE_STAINED_GLASS_PANE x1 \"lobby\""), out);

        // Not synced with this server: not listed here, though still stored.
        assertTrue(plugin().getCurrencies().isEmpty());
        // The currency store still holds one entry even though this server's currency list is
        // empty.
        assertEquals(1, plugin().getCurrencyStorage().get().size());
        out = run("Steve close", "Steve /uecon");
        assertFalse(out.contains("- Gems"), out);
    }
}
