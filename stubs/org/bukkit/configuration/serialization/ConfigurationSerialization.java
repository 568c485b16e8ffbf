// Stand-in for the Bukkit API (not served here): org.bukkit.configuration.serialization.ConfigurationSerialization
// (maps with the "==" alias key back to objects, through a static deserialize(Map), valueOf(Map) or a Map constructor).
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationSerialization {

    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<>();

    static {
        registerClass(org.bukkit.inventory.ItemStack.class);
        registerClass(standin.StandInItemMeta.class, "ItemMeta");
    }

    protected ConfigurationSerialization() {
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args, Class<? extends ConfigurationSerializable> clazz) {
        try {
            for (String name : new String[]{"deserialize", "valueOf"}) {
                try {
                    Method method = clazz.getDeclaredMethod(name, Map.class);
                    if (Modifier.isStatic(method.getModifiers()) && ConfigurationSerializable.class.isAssignableFrom(method.getReturnType())) {
                        method.setAccessible(true);
                        return (ConfigurationSerializable) method.invoke(null, args);
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
            Constructor<? extends ConfigurationSerializable> ctor = clazz.getDeclaredConstructor(Map.class);
            ctor.setAccessible(true);
            return ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure here becomes an IllegalArgumentException, whereas Bukkit logs
            // the failure and returns null.
            throw new IllegalArgumentException("Could not deserialize " + clazz.getName(), e);
        }
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) {
            throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        }
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) {
            throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        }
        return deserializeObject(args, clazz);
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.put(alias, clazz);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        // Bukkit only looks up registered aliases, but this stub also tries to load an
        // unregistered alias as a class name.
        Class<? extends ConfigurationSerializable> clazz = aliases.get(alias);
        if (clazz == null) {
            try {
                Class<?> c = Class.forName(alias);
                if (ConfigurationSerializable.class.isAssignableFrom(c)) {
                    clazz = (Class<? extends ConfigurationSerializable>) c;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return clazz;
    }

    /**
     * Bukkit takes the alias from the SerializableAs or DelegateDeserialization annotation, but
     * this stub returns the first registered alias whose class is a supertype of the argument.
     */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        for (Map.Entry<String, Class<? extends ConfigurationSerializable>> e : aliases.entrySet()) {
            if (e.getValue().isAssignableFrom(clazz)) {
                return e.getKey();
            }
        }
        return clazz.getName();
    }
}
