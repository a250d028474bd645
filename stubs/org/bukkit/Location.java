// Stand-in for the Bukkit API (a Minecraft server), not the real one: a place in a world.
package org.bukkit;

public class Location {
}
