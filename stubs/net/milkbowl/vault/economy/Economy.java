// Stand-in for Vault's economy API, not the real one: standin.StandInServer registers an in-memory provider.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String getName();

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    String format(double amount);
}
