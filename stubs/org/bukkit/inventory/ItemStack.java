// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        // This returns the live meta, while Bukkit hands out a copy, so call setItemMeta.
        return meta;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta;
        return true;
    }

    @Override
    public String toString() {
        return amount + " " + type + (meta.getDisplayName() != null ? " \"" + meta.getDisplayName() + "\"" : "")
                + (meta.getLore() != null ? " " + meta.getLore() : "");
    }
}
