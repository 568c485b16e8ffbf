/*
 * Reads the per-player YAML files in the Essentials userdata folder and turns each one into an
 * ImportEntry. isPresent only checks that the folder exists. readData then parses every .yml file
 * into a UUID, a name and a balance.
 */
package me.DorleTo.UltraEconomy.importer.implementations;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.importer.ImportEntry;
import me.DorleTo.UltraEconomy.importer.ImporterImplementation;

import org.bukkit.configuration.file.YamlConfiguration;

public class Essentials extends ImporterImplementation {

    private final File userDataFolder = new File("plugins/Essentials/userdata");

    @Override
    public boolean isPresent() {
        return userDataFolder.exists();
    }

    @Override
    public List<ImportEntry> readData() {
        // listFiles returns null when the folder is missing or unreadable, and requireNonNull
        // turns that into a NullPointerException, so check isPresent first.
        return Arrays.stream(Objects.requireNonNull(userDataFolder.listFiles()))
                .filter(f -> f.getName().endsWith(".yml"))
                .map(f -> {
                    YamlConfiguration data = YamlConfiguration.loadConfiguration(f);
                    // The file name without .yml must be a UUID; any other name makes
                    // UUID.fromString throw, which aborts the whole read.
                    UUID uuid = UUID.fromString(f.getName().replace(".yml", ""));
                    String name = data.getString("last-account-name");
                    // The value is read through getString and parsed; a missing key gives 0, and a
                    // non-numeric value throws NumberFormatException.
                    double balance = (data.contains("money"))?Double.parseDouble(data.getString("money")):0;

                    return new ImportEntry(uuid, name, balance);
                }).collect(Collectors.toList());
    }
}
