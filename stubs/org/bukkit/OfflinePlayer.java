// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
