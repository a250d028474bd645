// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.scheduler;

public interface BukkitTask {
}
