/*
 * Reruns every StorageFileTest test with MySQL as the backend by overriding prepare, which empties
 * the plug-in's tables on the local MariaDB and writes MySQL settings into the data folder before
 * the plug-in enables.
 */
package me.DorleTo.UltraEconomy.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The tests of StorageFileTest with MySQL (the local MariaDB) as the backend.
 */
class StorageMySQLTest extends StorageFileTest {

    /**
     * The database and the settings are ready before the plug-in enables, so each inherited test
     * starts on an empty MySQL.
     */
    @Override
    protected void prepare(File dataFolder) throws IOException {
        useMySQL(dataFolder, true);
    }

    /**
     * Empties the plug-in's tables and points the settings at the local MariaDB.
     */
    static void useMySQL(File dataFolder, boolean enabled) throws IOException {
        // Every ue_ table is dropped so that no rows from an earlier test remain, and the first
        // enable seeds Gems just as it does on File.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP TABLE IF EXISTS ue_currencies, ue_accounts, ue_banks, ue_transactions, ue_loggedtrades, ue_bankaccountmovements, ue_registry");
        } catch (SQLException e) {
            // The SQL failure is wrapped so that it fits prepare's IOException signature.
            throw new IOException(e);
        }
        // The data folder may not exist yet, and writeString needs its parent folder.
        dataFolder.mkdirs();
        // The enabled flag lets StorageTransferTest write the same settings with MySQL switched
        // off.
        Files.writeString(new File(dataFolder, "mysql.json").toPath(), "{\"host\":\"127.0.0.1\",\"port\":3306,\"database\":\"test\",\"user\":\"root\","
                + "\"password\":\"\",\"enabled\":" + enabled + ",\"ownServerName\":\"\"}");
    }
}
