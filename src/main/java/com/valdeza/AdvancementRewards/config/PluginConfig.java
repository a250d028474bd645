/*
 * Reads config.yml into plugin settings (update notice flag, economy provider name, storage
 * settings) and keeps the raw advancement-rewards section, so that rewards can be parsed later
 * once an economy service exists. load must run before buildRewards, or the section is null and no
 * rewards are built. The editing methods never touch the cached rewards: each reloads the file
 * with comments kept, changes it and saves it, so the in-memory rewards stay stale until load and
 * buildRewards run again. exportConfigJson and applyEditorConfig translate between the YAML layout
 * and an editor's JSON shape, where each reward is a bare money number or an object with money and
 * items.
 */
package com.valdeza.AdvancementRewards.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdeza.AdvancementRewards.economy.EconomyService;
import com.valdeza.AdvancementRewards.reward.MoneyReward;
import com.valdeza.AdvancementRewards.reward.Reward;
import com.valdeza.AdvancementRewards.reward.RewardParser;
import com.valdeza.AdvancementRewards.storage.StorageSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginConfig {

    /** Char is unused in Material/advancement names, so dotted keys aren't split into paths. */
    private static final char SAFE_SEPARATOR = ' ';

    private final JavaPlugin plugin;
    private final File configFile;

    private boolean notifyUpdate = true;
    private String economyProvider = "auto";
    private StorageSettings storageSettings = StorageSettings.sqliteDefault();

    private ConfigurationSection rewardsSection;
    /**
     * Empty until buildRewards runs, and replaced as a whole by it, so getRewards returns null for
     * every key before then.
     */
    private Map<String, List<Reward>> rewards = new HashMap<>();
    private boolean hasMoneyRewards;

    public PluginConfig(JavaPlugin plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
    }

    /** Load plugin settings and locate the rewards section. Reward parsing happens later via buildRewards(). */
    public void load() {
        // Comments are not parsed here because this config is only read, never saved.
        YamlConfiguration yaml = newConfig(false);
        try {
            yaml.load(configFile);
        } catch (Exception e) {
            // On a read failure the error is only logged; the getters below then return their
            // defaults for whatever was not read.
            plugin.getLogger().severe("Could not read config.yml: " + e.getMessage());
        }

        notifyUpdate = yaml.getBoolean("notify-update", true);

        ConfigurationSection economy = yaml.getConfigurationSection("economy");
        // A missing economy section and a missing provider key both give "auto".
        economyProvider = economy != null ? economy.getString("provider", "auto") : "auto";

        storageSettings = readStorageSettings(yaml);
        rewardsSection = yaml.getConfigurationSection("advancement-rewards");
    }

    /** Parse rewards with the given economy service. */
    public void buildRewards(EconomyService economy, Logger logger) {
        // Rewards are parsed into a local map and assigned to the field only after parsing
        // finishes.
        Map<String, List<Reward>> parsed = new HashMap<>();
        boolean money = false;
        if (rewardsSection != null) {
            RewardParser parser = new RewardParser(economy, logger);
            for (String key : rewardsSection.getKeys(false)) {
                List<Reward> list = parser.parse(key, rewardsSection.get(key));
                // Keys whose entries parse to an empty list are left out, so getRewards returns
                // null for them and getConfiguredKeys omits them.
                if (!list.isEmpty()) {
                    parsed.put(key, list);
                    for (Reward r : list) {
                        // hasMoneyRewards becomes true if any parsed reward of any advancement is
                        // a MoneyReward.
                        if (r instanceof MoneyReward) money = true;
                    }
                }
            }
        }
        this.rewards = parsed;
        this.hasMoneyRewards = money;
        logger.info("Loaded rewards for " + parsed.size() + " advancement(s).");
    }

    /** The configured rewards for an advancement, or null if none are configured. */
    public List<Reward> getRewards(String advancementKey) {
        return rewards.get(advancementKey);
    }

    /** All advancement keys that have at least one configured reward. */
    public Set<String> getConfiguredKeys() {
        // This is a view of the current map; a later buildRewards assigns a new map, so the
        // returned set does not reflect it.
        return rewards.keySet();
    }

    public boolean isNotifyUpdate() {
        return notifyUpdate;
    }

    public String getEconomyProvider() {
        return economyProvider;
    }

    public StorageSettings getStorageSettings() {
        return storageSettings;
    }

    private static StorageSettings readStorageSettings(YamlConfiguration yaml) {
        ConfigurationSection storage = yaml.getConfigurationSection("storage");
        if (storage == null) {
            return StorageSettings.sqliteDefault();
        }

        String type = storage.getString("type", "sqlite");
        // Each MariaDB field falls back on its own, so a missing mariadb section gives all
        // defaults, e.g. port 3306 and host localhost.
        ConfigurationSection maria = storage.getConfigurationSection("mariadb");
        String host = maria != null ? maria.getString("host", "localhost") : "localhost";
        int port = maria != null ? maria.getInt("port", 3306) : 3306;
        String database = maria != null ? maria.getString("database", "advancementrewards") : "advancementrewards";
        String username = maria != null ? maria.getString("username", "root") : "root";
        String password = maria != null ? maria.getString("password", "") : "";

        return new StorageSettings(type, host, port, database, username, password);
    }

    public boolean hasMoneyRewards() {
        return hasMoneyRewards;
    }

    // ---------------------------------------------------------------------
    // Editing: mutates the rewards section persisted in config.yml
    // ---------------------------------------------------------------------

    /** Set the money reward for an advancement, preserving any configured items. */
    public boolean setMoney(String advancementKey, double amount) {
        // freshEditable gives null only when config.yml exists but cannot be read, and then
        // nothing is changed.
        YamlConfiguration yaml = freshEditable();
        if (yaml == null) {
            return false;
        }
        String path = path(advancementKey);
        Object existing = yaml.get(path);
        // A section holds money plus items, so only its money key is replaced; a number or missing
        // entry becomes the bare amount, e.g. "x: 10" set to 50 gives "x: 50.0".
        if (existing instanceof ConfigurationSection section) {
            section.set("money", amount);
        } else {
            yaml.set(path, amount);
        }
        return save(yaml);
    }

    /** Append a fixed item reward, preserving the advancement's current money reward. */
    public boolean addItem(String advancementKey, Material material, int amount) {
        YamlConfiguration yaml = freshEditable();
        if (yaml == null) {
            return false;
        }
        String path = path(advancementKey);
        Object existing = yaml.get(path);

        ConfigurationSection section;
        if (existing instanceof ConfigurationSection cs) {
            section = cs;
        } else {
            // A shorthand number is carried over as the new section's money key; any other
            // non-section value is dropped.
            Double money = existing instanceof Number n ? n.doubleValue() : null;
            // The scalar value is cleared first so that a section can be created at the same path.
            yaml.set(path, null);
            section = yaml.createSection(path);
            if (money != null) {
                section.set("money", money);
            }
        }

        List<Map<String, Object>> items = new ArrayList<>();
        // Existing items are copied into string-keyed LinkedHashMaps, keeping their key order, so
        // the new item can be appended after them.
        for (Map<?, ?> raw : section.getMapList("items")) {
            LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : raw.entrySet()) {
                copy.put(String.valueOf(e.getKey()), e.getValue());
            }
            items.add(copy);
        }
        Map<String, Object> newItem = new LinkedHashMap<>();
        newItem.put("material", material.name());
        newItem.put("amount", amount);
        items.add(newItem);
        section.set("items", items);

        return save(yaml);
    }

    /** Remove all configured rewards for an advancement. */
    public boolean remove(String advancementKey) {
        YamlConfiguration yaml = freshEditable();
        if (yaml == null) {
            return false;
        }
        String path = path(advancementKey);
        // Returns false without saving when the key is absent; false also comes from a failed read
        // or save.
        if (!yaml.isSet(path)) {
            return false;
        }
        yaml.set(path, null);
        return save(yaml);
    }

    // ---------------------------------------------------------------------
    // Full-config editor
    // ---------------------------------------------------------------------

    /** The editable config as JSON: advancementRewards as shorthand numbers or rich objects. */
    public JsonObject exportConfigJson() {
        // Returns null only when an existing config.yml cannot be read.
        YamlConfiguration yaml = freshEditable();
        if (yaml == null) {
            return null;
        }
        JsonObject root = new JsonObject();

        JsonObject economy = new JsonObject();
        ConfigurationSection economySection = yaml.getConfigurationSection("economy");
        economy.addProperty("provider", economySection != null
                ? economySection.getString("provider", "auto") : "auto");
        root.add("economy", economy);

        root.addProperty("notifyUpdate", yaml.getBoolean("notify-update", true));

        JsonObject rewards = new JsonObject();
        ConfigurationSection section = yaml.getConfigurationSection("advancement-rewards");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                Object node = section.get(key);
                // Shorthand numbers are exported as doubles, e.g. "x: 5" becomes 5.0; entries of
                // any other type are left out of the export.
                if (node instanceof Number n) {
                    rewards.addProperty(key, n.doubleValue());
                } else if (node instanceof ConfigurationSection cs) {
                    JsonObject rich = new JsonObject();
                    // money is included only when set, but items is always present, possibly as an
                    // empty array.
                    if (cs.isSet("money")) {
                        rich.addProperty("money", cs.getDouble("money"));
                    }
                    JsonArray items = new JsonArray();
                    for (Map<?, ?> raw : cs.getMapList("items")) {
                        JsonObject item = itemToJson(raw);
                        // Items without a material are skipped.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    rich.add("items", items);
                    rewards.add(key, rich);
                }
            }
        }
        root.add("advancementRewards", rewards);
        return root;
    }

    private static JsonObject itemToJson(Map<?, ?> raw) {
        Object material = raw.get("material");
        if (material == null) {
            return null;
        }
        JsonObject item = new JsonObject();
        item.addProperty("material", material.toString());
        Object amount = raw.get("amount");
        // A missing or non-numeric amount gives 1; a fractional one is truncated, e.g. 2.7 becomes
        // 2.
        item.addProperty("amount", amount instanceof Number n ? n.intValue() : 1);
        Object name = raw.get("name");
        if (name != null) {
            item.addProperty("name", name.toString());
        }
        Object lore = raw.get("lore");
        // Lore is exported only when it is a list, with each line turned into a string.
        if (lore instanceof List<?> lines) {
            JsonArray array = new JsonArray();
            for (Object line : lines) {
                array.add(String.valueOf(line));
            }
            item.add("lore", array);
        }
        return item;
    }

    /** Replace the rewards and plugin settings from a sanitized editor config. */
    public boolean applyEditorConfig(JsonObject sanitized) {
        YamlConfiguration yaml = freshEditable();
        if (yaml == null) {
            return false;
        }
        // The whole rewards section is cleared first, so any advancement absent from the input is
        // removed from the file.
        yaml.set("advancement-rewards", null);

        JsonObject rewards = sanitized.getAsJsonObject("advancementRewards");
        if (rewards != null) {
            for (Map.Entry<String, JsonElement> entry : rewards.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                // Numbers are written as shorthand money and objects as rich entries; values of
                // other JSON types are ignored.
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    yaml.set(path(key), value.getAsDouble());
                } else if (value.isJsonObject()) {
                    writeRichEntry(yaml, path(key), value.getAsJsonObject());
                }
            }
        }

        String provider = "auto";
        JsonObject economy = sanitized.getAsJsonObject("economy");
        if (economy != null && economy.has("provider")) {
            provider = economy.get("provider").getAsString();
        }
        // An existing economy section is reused, so its other keys are kept.
        ConfigurationSection economySection = yaml.getConfigurationSection("economy");
        if (economySection == null) {
            economySection = yaml.createSection("economy");
        }
        economySection.set("provider", provider);

        // When notifyUpdate is absent, the value already in the file stays as it is.
        if (sanitized.has("notifyUpdate")) {
            yaml.set("notify-update", sanitized.get("notifyUpdate").getAsBoolean());
        }
        // The backup copies the file as it is on disk, before this apply is saved.
        backupConfig();
        return save(yaml);
    }

    /** Copies config.yml to config.yml.bak, replacing any earlier backup. */
    private void backupConfig() {
        if (!configFile.exists()) {
            return;
        }
        try {
            File backup = new File(configFile.getParentFile(), "config.yml.bak");
            Files.copy(configFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            plugin.getLogger().warning("Could not back up config.yml before applying: " + e.getMessage());
        }
    }

    private static void writeRichEntry(YamlConfiguration yaml, String path, JsonObject entry) {
        // money is null when the key is missing or holds JSON null.
        Double money = entry.has("money") && !entry.get("money").isJsonNull()
                ? entry.get("money").getAsDouble() : null;
        JsonArray items = entry.has("items") && entry.get("items").isJsonArray()
                ? entry.getAsJsonArray("items") : new JsonArray();

        // Money with no items collapses to shorthand, e.g. {money: 25, items: []} gives "x: 25.0";
        // an entry with neither becomes an empty section.
        if (items.isEmpty() && money != null) {
            yaml.set(path, money);
            return;
        }
        yaml.set(path, null);
        ConfigurationSection section = yaml.createSection(path);
        if (money != null) {
            section.set("money", money);
        }
        if (!items.isEmpty()) {
            List<Map<String, Object>> itemList = new ArrayList<>();
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                // Each item needs a material string here.
                map.put("material", item.get("material").getAsString());
                // A missing amount is written as 1.
                map.put("amount", item.has("amount") ? item.get("amount").getAsInt() : 1);
                if (item.has("name") && !item.get("name").isJsonNull()) {
                    String name = item.get("name").getAsString();
                    // Empty names and, below, empty lore lists are left out of the written item.
                    if (!name.isEmpty()) {
                        map.put("name", name);
                    }
                }
                if (item.has("lore") && item.get("lore").isJsonArray()) {
                    JsonArray lore = item.getAsJsonArray("lore");
                    if (!lore.isEmpty()) {
                        List<String> loreLines = new ArrayList<>();
                        for (JsonElement line : lore) {
                            loreLines.add(line.getAsString());
                        }
                        map.put("lore", loreLines);
                    }
                }
                itemList.add(map);
            }
            section.set("items", itemList);
        }
    }

    /** The config.yml to edit, empty when there is none yet; null when it exists but can't be read. */
    private YamlConfiguration freshEditable() {
        // Comments are parsed so that saving this config writes them back.
        YamlConfiguration yaml = newConfig(true);
        try {
            yaml.load(configFile);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not read config.yml for editing: " + e.getMessage());
            // A missing file yields an empty config so edits create it; an existing but unreadable
            // file yields null so callers stop instead of saving over it.
            return configFile.exists() ? null : yaml;
        }
        return yaml;
    }

    private static YamlConfiguration newConfig(boolean keepComments) {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().pathSeparator(SAFE_SEPARATOR);
        if (keepComments) {
            // Comments are written back on save only when they were parsed on load.
            yaml.options().parseComments(true);
        }
        return yaml;
    }

    private boolean save(YamlConfiguration yaml) {
        try {
            // Every editing method returns this result, so false means the change did not reach
            // the file.
            yaml.save(configFile);
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save config.yml: " + e.getMessage());
            return false;
        }
    }

    private static String path(String advancementKey) {
        // For example "x" gives "advancement-rewards x", one level below the rewards section.
        return "advancement-rewards" + SAFE_SEPARATOR + advancementKey;
    }
}
