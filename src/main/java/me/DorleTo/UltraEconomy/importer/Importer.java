/*
 * Lists the supported source plug-ins; each pairs a display name and an icon with one
 * ImporterImplementation built when the enum loads and shared by all callers.
 */
package me.DorleTo.UltraEconomy.importer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.importer.implementations.Essentials;

/**
 * The economy plug-ins whose balances can be imported.
 */
public enum Importer {
    /**
     * getName gives "Essentials" while the built-in name() still gives "ESSENTIALS".
     */
    ESSENTIALS("Essentials", XMaterial.EMERALD, new Essentials());

    private final String name;
    private final XMaterial icon;
    private final ImporterImplementation implementation;

    Importer(String name, XMaterial icon, ImporterImplementation implementation) {
        this.name = name;
        this.icon = icon;
        this.implementation = implementation;
    }

    /**
     * The importers whose data is present.
     */
    public static List<Importer> getAvailableImporters() {
        // isPresent is asked again on every call, in declaration order; the result is a new list,
        // empty when no source's data is found.
        return Arrays.stream(values()).filter(importer -> importer.implementation.isPresent()).collect(Collectors.toList());
    }

    public String getName() {
        return name;
    }

    public XMaterial getIcon() {
        return icon;
    }

    public ImporterImplementation getImplementation() {
        return implementation;
    }
}
