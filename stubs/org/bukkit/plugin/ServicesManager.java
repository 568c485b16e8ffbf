// Stand-in for the Bukkit API (not served here): org.bukkit.plugin.ServicesManager.
package org.bukkit.plugin;

import java.util.Collection;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    void unregister(Object provider);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    Collection<Class<?>> getKnownServices();
}
