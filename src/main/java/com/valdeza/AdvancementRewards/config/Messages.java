package com.valdeza.AdvancementRewards.config;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Player-facing texts from messages.yml in the data folder, with {@code &} colour codes turned into colours. */
public class Messages {

    private final JavaPlugin plugin;
    private YamlConfiguration messages = new YamlConfiguration();

    public Messages(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Copies the default messages.yml into the data folder when it is missing, then reads it. */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            // replace is false, so an existing messages.yml is never overwritten.
            plugin.saveResource("messages.yml", false);
        }
        // The whole object is replaced, so keys removed from the file vanish on reload.
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** The coloured message, or the key itself when messages.yml lacks it. */
    public String get(String key) {
        // A missing key shows as its own key text rather than null.
        return ChatColor.translateAlternateColorCodes('&', messages.getString(key, key));
    }

    /** The coloured message with each placeholder replaced by the value that follows it. */
    public String get(String key, String... placeholdersAndValues) {
        String message = get(key);
        // Pairs apply in order. A trailing placeholder without a value is ignored. A value that
        // contains a later placeholder gets replaced too.
        for (int i = 0; i + 1 < placeholdersAndValues.length; i += 2) {
            message = message.replace(placeholdersAndValues[i], placeholdersAndValues[i + 1]);
        }
        return message;
    }
}
