/*
 * A reward that pays a fixed amount through the economy service and describes itself as that
 * amount, formatted by the same service.
 */
package com.valdeza.AdvancementRewards.reward;

import com.valdeza.AdvancementRewards.economy.EconomyService;

import org.bukkit.entity.Player;

/** Deposits a configured amount of money into the player's account. */
public class MoneyReward implements Reward {

    private final double amount;
    private final EconomyService economy;

    public MoneyReward(double amount, EconomyService economy) {
        this.amount = amount;
        this.economy = economy;
    }

    @Override
    public void grant(Player player) {
        // When no economy is available the deposit is skipped without an error, but describe still
        // reports the amount.
        if (economy.isAvailable()) {
            economy.deposit(player, amount);
        }
    }

    @Override
    public String describe() {
        return economy.format(amount);
    }

    public double getAmount() {
        return amount;
    }
}
