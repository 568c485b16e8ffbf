/*
 * Keeps each entry as one row of a per-name table, which the constructor creates if absent. Every
 * statement runs inside synchronized(manager), so all storages sharing that MySQLManager use its
 * connection one call at a time. Failures in table creation, loadAll and load throw
 * IllegalStateException, while save and delete only log them. save is an upsert on the unique key
 * column, so a key keeps the id of its first insert, and that id orders loadAll.
 */
package me.DorleTo.UltraEconomy.base.storage.implementations;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.storage.MySQLManager;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;

/**
 * One table per storage name, {@code ue_<name in lower case>}: an id that keeps the insertion
 * order, the key (case-sensitive, unique) and the state as JSON text. The connection comes from
 * the plugin's MySQLManager.
 */
public class MySQL extends StorageImplementation {

    private final MySQLManager manager;
    private final String table;

    public MySQL(TechPlugin<?> plugin, String name) {
        super(plugin, name);
        this.manager = plugin.getMySQLManager();
        // the names are fixed in code, never user input
        this.table = "`ue_" + name.toLowerCase(Locale.ROOT) + "`";

        synchronized (manager) {
            try (Statement statement = manager.getConnection().createStatement()) {
                // utf8mb4_bin compares keys byte for byte, so "Steve" and "steve" are separate
                // rows; 191 characters at up to 4 bytes is 764 bytes, inside the 767-byte index
                // limit of older InnoDB row formats.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " ("
                        + "`id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
                        + "`key` VARCHAR(191) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL UNIQUE, "
                        + "`state` LONGTEXT CHARACTER SET utf8mb4 NOT NULL"
                        + ") DEFAULT CHARSET=utf8mb4");
            } catch (SQLException e) {
                // Thrown from the constructor, so StorageImplementation.create rethrows it and the
                // storage cannot open.
                throw new IllegalStateException("Could not create the MySQL table for " + name + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * In insertion order.
     */
    @Override
    public Map<String, JsonObject> loadAll() {
        Map<String, JsonObject> all = new LinkedHashMap<>();
        synchronized (manager) {
            try (Statement statement = manager.getConnection().createStatement();
                 ResultSet result = statement.executeQuery("SELECT `key`, `state` FROM " + table + " ORDER BY `id`")) {
                while (result.next()) {
                    String key = result.getString(1);
                    try {
                        // A row whose state is not a JSON object is logged and left out of the
                        // map; the row stays in the table.
                        all.put(key, JsonParser.parseString(result.getString(2)).getAsJsonObject());
                    } catch (RuntimeException e) {
                        plugin.log("Could not read " + name + " entry " + key + ": " + e);
                    }
                }
            } catch (SQLException e) {
                // An SQL failure aborts the whole load, unlike a bad row.
                throw new IllegalStateException("Could not load " + name + " from MySQL: " + e.getMessage(), e);
            }
        }
        return all;
    }

    @Override
    public JsonObject load(String key) {
        synchronized (manager) {
            try (PreparedStatement statement = manager.getConnection().prepareStatement("SELECT `state` FROM " + table + " WHERE `key` = ?")) {
                statement.setString(1, key);
                try (ResultSet result = statement.executeQuery()) {
                    // Parse errors here reach the caller as runtime exceptions.
                    return result.next() ? JsonParser.parseString(result.getString(1)).getAsJsonObject() : null;
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Could not load " + name + " entry " + key + " from MySQL: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void save(String key, JsonObject state) {
        // Compact JSON, unlike the pretty-printed files of LocalFile.
        String json = state.toString();
        synchronized (manager) {
            try (PreparedStatement statement = manager.getConnection().prepareStatement(
                    "INSERT INTO " + table + " (`key`, `state`) VALUES (?, ?) ON DUPLICATE KEY UPDATE `state` = ?")) {
                statement.setString(1, key);
                statement.setString(2, json);
                statement.setString(3, json);
                statement.executeUpdate();
            } catch (SQLException e) {
                // Only logged: SimpleStorage still holds the new state in memory, so memory and
                // table differ until the next successful save.
                plugin.log("Could not save " + name + " entry " + key + " to MySQL: " + e.getMessage());
            }
        }
    }

    @Override
    public void delete(String key) {
        synchronized (manager) {
            try (PreparedStatement statement = manager.getConnection().prepareStatement("DELETE FROM " + table + " WHERE `key` = ?")) {
                statement.setString(1, key);
                // A key with no row deletes zero rows and raises no error.
                statement.executeUpdate();
            } catch (SQLException e) {
                plugin.log("Could not delete " + name + " entry " + key + " from MySQL: " + e.getMessage());
            }
        }
    }
}
