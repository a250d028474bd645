// Stand-in for the Bukkit API (a Minecraft server), not the real one: a few materials, enough to run the plug-in.
package org.bukkit;

import java.util.Locale;

public enum Material {
    DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, BREAD, COOKED_BEEF, TORCH, DIAMOND_SWORD, IRON_PICKAXE;

    /** The material of that name, in any case and with or without "minecraft:", or null. */
    public static Material matchMaterial(String name) {
        String wanted = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(wanted)) {
                return material;
            }
        }
        return null;
    }
}
