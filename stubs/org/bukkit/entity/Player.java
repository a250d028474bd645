// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends OfflinePlayer, CommandSender {
    PlayerInventory getInventory();

    World getWorld();

    Location getLocation();
}
