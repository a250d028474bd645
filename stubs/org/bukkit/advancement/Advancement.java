// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.advancement;

import org.bukkit.NamespacedKey;

public interface Advancement {
    NamespacedKey getKey();
}
