package com.valdeza.AdvancementRewards.economy;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.plugin.RegisteredServiceProvider;

/** EconomyService backed by Vault. */
public class VaultEconomyService implements EconomyService {

    private final Logger logger;
    private Economy economy;

    public VaultEconomyService(Logger logger) {
        this.logger = logger;
    }

    /**
     * Hook into Vault. The preferred provider is config-driven ({@code auto} uses Vault's
     * default; otherwise a registered provider only wins when its plugin name matches), and a
     * request that matches nothing warns and falls back rather than disabling money silently.
     *
     * @return true if an economy provider is available
     */
    public boolean setup(Server server, String preferredProvider) {
        // Cleared first so a repeated setup after a reload can't keep a provider that is gone.
        economy = null;
        if (server.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }

        if (preferredProvider != null && !preferredProvider.equalsIgnoreCase("auto")) {
            for (RegisteredServiceProvider<Economy> rsp
                    : server.getServicesManager().getRegistrations(Economy.class)) {
                // The match is against the registering plugin's name, ignoring case, and the first
                // match wins.
                if (rsp.getPlugin().getName().equalsIgnoreCase(preferredProvider)) {
                    economy = rsp.getProvider();
                    break;
                }
            }
            if (economy == null) {
                logger.warning("Configured economy provider '" + preferredProvider
                        + "' was not found; falling back to the default provider.");
            }
        }

        if (economy == null) {
            // The ServicesManager returns the highest-priority registration. It is also used when
            // the named provider wasn't found.
            RegisteredServiceProvider<Economy> rsp =
                    server.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                economy = rsp.getProvider();
            }
        }

        if (economy != null) {
            logger.info("Hooked into economy provider: " + economy.getName());
        }
        return economy != null;
    }

    @Override
    public boolean isAvailable() {
        return economy != null;
    }

    @Override
    public void deposit(OfflinePlayer player, double amount) {
        // With no provider the deposit is silently skipped.
        if (economy != null) {
            economy.depositPlayer(player, amount);
        }
    }

    @Override
    public String format(double amount) {
        if (economy != null) {
            return economy.format(amount);
        }
        // Without a provider, whole amounts are shown without a decimal part
        if (amount == Math.floor(amount) && !Double.isInfinite(amount)) {
            return String.valueOf((long) amount);
        }
        return String.valueOf(amount);
    }

    @Override
    public String getProviderName() {
        return economy != null ? economy.getName() : "none";
    }
}
