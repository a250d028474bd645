// Stand-in for the Bukkit API (a Minecraft server), not the real one: an item lying in the world.
package org.bukkit.entity;

public interface Item {
}
