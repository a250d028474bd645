/*
 * Gives a configured stack of items to a player, optionally with a coloured display name and lore,
 * and describes that stack for reward messages and listings.
 */
package com.valdeza.AdvancementRewards.reward;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Adds a stack of items to the player's inventory, with an optional {@code &}-coloured name and lore; what does not fit drops at the player's feet. */
public class ItemReward implements Reward {

    private final Material material;
    private final int amount;
    private final String name;
    private final List<String> lore;

    public ItemReward(Material material, int amount, String name, List<String> lore) {
        this.material = material;
        this.amount = amount;
        this.name = name;
        this.lore = lore;
    }

    @Override
    public void grant(Player player) {
        ItemStack stack = new ItemStack(material, amount);
        ItemMeta meta = stack.getItemMeta();
        // The stack's meta can be null, and then the item is given without a name or lore.
        if (meta != null) {
            if (name != null) {
                meta.setDisplayName(color(name));
            }
            if (lore != null) {
                meta.setLore(lore.stream().map(ItemReward::color).toList());
            }
            stack.setItemMeta(meta);
        }
        // addItem returns what did not fit in the inventory; each leftover stack is dropped at the
        // player's location, so a full inventory loses nothing.
        for (ItemStack left : player.getInventory().addItem(stack).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    @Override
    public String describe() {
        // Uses the coloured name when one is set, otherwise the enum name, giving e.g. "2x Shiny
        // Stone" or "5x BREAD".
        return amount + "x " + (name != null ? color(name) : material.name());
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
