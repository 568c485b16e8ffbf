package me.DorleTo.UltraEconomy.base.storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.DorleTo.UltraEconomy.base.TechPlugin;

/**
 * The MySQL (MariaDB) settings, kept in {@code <dataFolder>/mysql.json}, and the one shared
 * connection. Setters change the settings in memory; save() writes them. The plug-in's instance
 * is made at enable and keeps its values until the next one (the settings pane edits the file
 * through an instance of its own).
 */
public class MySQLManager {

    private final TechPlugin<?> plugin;
    private final File file;

    private String host = "localhost";
    private int port = 3306;
    private String database = "ultraeconomy";
    private String user = "root";
    private String password = "";
    private boolean enabled = false;
    private String ownServerName = "";

    private Connection connection;

    /**
     * Reads the settings file, or writes one with the defaults when there is none.
     */
    public MySQLManager(TechPlugin<?> plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "mysql.json");

        if (!file.exists()) {
            save();
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            // missing keys keep their defaults
            if (has(json, "host")) host = json.get("host").getAsString();
            if (has(json, "port")) port = json.get("port").getAsInt();
            if (has(json, "database")) database = json.get("database").getAsString();
            if (has(json, "user")) user = json.get("user").getAsString();
            if (has(json, "password")) password = json.get("password").getAsString();
            if (has(json, "enabled")) enabled = json.get("enabled").getAsBoolean();
            if (has(json, "ownServerName")) ownServerName = json.get("ownServerName").getAsString();
        } catch (IOException | RuntimeException e) {
            plugin.log("Could not read " + file + ", MySQL stays disabled: " + e);
            enabled = false;
        }
    }

    private static boolean has(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull();
    }

    public void save() {
        JsonObject json = new JsonObject();
        json.addProperty("host", host);
        json.addProperty("port", port);
        json.addProperty("database", database);
        json.addProperty("user", user);
        json.addProperty("password", password);
        json.addProperty("enabled", enabled);
        json.addProperty("ownServerName", ownServerName);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(json).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.log("Could not save " + file + ": " + e);
        }
    }

    /**
     * The shared connection, opened with the current settings on first use and reopened when it
     * was lost. Callers synchronize on this manager while they use it.
     */
    public synchronized Connection getConnection() throws SQLException {
        if (connection != null && !connection.isValid(2)) close();
        if (connection == null) {
            // loads the driver, which DriverManager does not find by itself inside a plugin jar
            try {
                Class.forName("org.mariadb.jdbc.Driver");
            } catch (ClassNotFoundException e) {
                throw new SQLException("The MariaDB driver is missing", e);
            }
            connection = DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + database, user, password);
        }
        return connection;
    }

    public synchronized void close() {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.log("Could not close the MySQL connection: " + e.getMessage());
        }
        connection = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * "" when unset, never null.
     */
    public String getOwnServerName() {
        return ownServerName;
    }

    public void setOwnServerName(String ownServerName) {
        this.ownServerName = ownServerName == null ? "" : ownServerName;
    }
}
