// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.plugin;

import java.util.Collection;

public interface ServicesManager {
    /** The preferred provider of the service (here: the first registered), or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service);
}
