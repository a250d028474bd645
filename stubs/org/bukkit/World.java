// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    Item dropItemNaturally(Location location, ItemStack item);
}
