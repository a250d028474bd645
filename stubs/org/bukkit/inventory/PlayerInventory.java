// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    /** Adds the stacks; returns those that did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
