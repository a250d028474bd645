package com.valdeza.AdvancementRewards.economy;

import org.bukkit.OfflinePlayer;

/** Abstraction over an economy plugin, so rewards never depend on Vault directly. */
public interface EconomyService {

    /** Whether an economy provider is available and can be used. */
    boolean isAvailable();

    /** Deposit a currency amount into a player's balance. */
    void deposit(OfflinePlayer player, double amount);

    /** Format a currency amount as the provider displays it. */
    String format(double amount);

    /** Human-readable name of the active provider. */
    String getProviderName();
}
