// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
