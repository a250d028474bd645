/*
 * Starts the plug-in: loads the configuration, hooks the economy and builds the rewards, opens the
 * player-data database, imports old per-player files into it, optionally starts an update check,
 * then registers the three listeners and the admin command. The config, economy and messages
 * objects are created once and shared with the listeners and the command, so a later reload
 * changes what they see without registering anything again.
 */
package com.valdeza.AdvancementRewards;

import com.valdeza.AdvancementRewards.command.AdminCommand;
import com.valdeza.AdvancementRewards.config.Messages;
import com.valdeza.AdvancementRewards.config.PluginConfig;
import com.valdeza.AdvancementRewards.economy.VaultEconomyService;
import com.valdeza.AdvancementRewards.listener.AdvancementListener;
import com.valdeza.AdvancementRewards.listener.PlayerDataListener;
import com.valdeza.AdvancementRewards.listener.UpdateNotifyListener;
import com.valdeza.AdvancementRewards.storage.Database;
import com.valdeza.AdvancementRewards.storage.PlayerDataStore;
import com.valdeza.AdvancementRewards.update.UpdateChecker;

import java.io.File;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in's start: wires the config, economy, player-data store, listeners and admin command. */
public final class AdvancementRewards extends JavaPlugin {

    private PluginConfig config;
    private VaultEconomyService economy;
    private Messages messages;
    private Database database;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only when none is there, so the load
        // below always finds a file.
        saveDefaultConfig();
        config = new PluginConfig(this);
        economy = new VaultEconomyService(getLogger());
        messages = new Messages(this);
        // The config must be loaded before the database is built, since the storage settings are
        // read from it.
        reload();

        database = new Database(this, config.getStorageSettings());
        database.start();
        PlayerDataStore store = new PlayerDataStore(this, database);
        File legacyFolder = new File(getDataFolder(), "playerdata");
        // The marker file beside the legacy files lets a later start skip the import; the tests
        // expect no second migration.
        store.migrateLegacy(legacyFolder, new File(legacyFolder, ".migrated"));

        UpdateChecker updateChecker = new UpdateChecker(this);
        if (config.isNotifyUpdate()) {
            updateChecker.check();
        }

        PluginManager plugins = getServer().getPluginManager();
        plugins.registerEvents(new AdvancementListener(this, config, store, messages, economy), this);
        plugins.registerEvents(new PlayerDataListener(store), this);
        plugins.registerEvents(new UpdateNotifyListener(updateChecker, config), this);
        getCommand("advancementrewards").setExecutor(new AdminCommand(this, config, economy));
    }

    /** Reads config.yml and messages.yml, hooks the economy and builds the rewards; the start and /ar reload share it. */
    public void reload() {
        config.load();
        messages.load();
        // The economy is hooked before the rewards are built, because building them is handed the
        // economy.
        economy.setup(getServer(), config.getEconomyProvider());
        config.buildRewards(economy, getLogger());
        if (config.hasMoneyRewards() && !economy.isAvailable()) {
            getLogger().warning("Money rewards are configured, but no economy provider is available: they will not be paid.");
        }
    }

    @Override
    public void onDisable() {
        // Stays null when onEnable did not get as far as the database, so there is nothing to
        // close.
        if (database != null) {
            database.close();
        }
    }
}
