package com.valdeza.AdvancementRewards.reward;

import org.bukkit.entity.Player;

/** A single thing a player gets for earning an advancement. */
public interface Reward {

    /** Gives this reward to the player. */
    void grant(Player player);

    /** A short, human-readable description used in the "reward received" message. */
    String describe();
}
