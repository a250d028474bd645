/*
 * Handles the admin command: each sub-command's argument count is checked, then a handler reads or
 * edits the rewards through the shared config. Every write goes through saved, which reloads the
 * whole plug-in so that edits take effect at once. Export and apply round-trip the configuration
 * through editor.json in the data folder, and apply filters the edited JSON through sanitize
 * before anything is written.
 */
package com.valdeza.AdvancementRewards.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.valdeza.AdvancementRewards.AdvancementRewards;
import com.valdeza.AdvancementRewards.config.PluginConfig;
import com.valdeza.AdvancementRewards.economy.EconomyService;
import com.valdeza.AdvancementRewards.reward.Reward;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** /advancementrewards (alias /ar): reload, list and edit the configured rewards, or edit them all as JSON. */
public class AdminCommand implements CommandExecutor {

    private static final String USAGE = "Usage: /ar reload | list | set <advancement> <amount>"
            + " | additem <advancement> <material> [amount] | remove <advancement> | export | apply";

    private final AdvancementRewards plugin;
    private final PluginConfig config;
    private final EconomyService economy;

    public AdminCommand(AdvancementRewards plugin, PluginConfig config, EconomyService economy) {
        this.plugin = plugin;
        this.config = config;
        this.economy = economy;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        // Minimum argument counts including the sub-command; an unknown or missing sub-command
        // gets Integer.MAX_VALUE, so it always fails the check and gets the usage text, which is
        // why the default branch below can only be apply. Example: "set x" has 2 arguments, below
        // 3, so only the usage is shown.
        int needed = switch (sub) {
            case "reload", "list", "export", "apply" -> 1;
            case "set", "additem" -> 3;
            case "remove" -> 2;
            default -> Integer.MAX_VALUE;
        };
        if (args.length < needed) {
            sender.sendMessage(ChatColor.RED + USAGE);
            return true;
        }
        try {
            switch (sub) {
                case "reload" -> reload(sender, "Reloaded");
                case "list" -> list(sender);
                // An amount such as "abc" throws from Double.parseDouble before the config is
                // touched, and the catch below reports it.
                case "set" -> saved(sender, config.setMoney(args[1], Double.parseDouble(args[2])), "Saved config.yml");
                case "additem" -> addItem(sender, args);
                case "remove" -> {
                    if (!config.remove(args[1])) {
                        sender.sendMessage(ChatColor.RED + "No rewards were configured for " + args[1] + ".");
                        // Returns without reloading because nothing was written.
                        return true;
                    }
                    saved(sender, true, "Saved config.yml");
                }
                case "export" -> export(sender);
                default -> apply(sender);
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Not a number (" + e.getMessage() + ").");
        }
        return true;
    }

    /** Reloads config.yml and messages.yml, hooks the economy again and rebuilds the rewards. */
    private void reload(CommandSender sender, String done) {
        plugin.reload();
        sender.sendMessage(ChatColor.GREEN + done + ": rewards for " + config.getConfiguredKeys().size()
                + " advancement(s), economy: " + economy.getProviderName() + ".");
    }

    /** After a write to config.yml: reloads and replies with done, or says that it could not be saved. */
    private void saved(CommandSender sender, boolean saved, String done) {
        // saved is false when config.yml could not be written; no reload happens then, so the
        // running rewards stay as they were.
        if (saved) {
            reload(sender, done);
        } else {
            sender.sendMessage(ChatColor.RED + "Could not save config.yml; see the log.");
        }
    }

    private void list(CommandSender sender) {
        if (config.getConfiguredKeys().isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No advancement rewards are configured.");
        }
        // A TreeSet copy lists the advancements in sorted order; when there are none, only the
        // message above is sent.
        for (String key : new TreeSet<>(config.getConfiguredKeys())) {
            List<String> rewards = config.getRewards(key).stream().map(Reward::describe).toList();
            sender.sendMessage(ChatColor.YELLOW + key + ": " + ChatColor.GREEN + String.join(", ", rewards));
        }
    }

    private void addItem(CommandSender sender, String[] args) {
        // The material is checked before the amount is parsed, so an unknown material is reported
        // even when the amount is also bad.
        Material material = Material.matchMaterial(args[2]);
        if (material == null) {
            sender.sendMessage(ChatColor.RED + "Unknown material: " + args[2]);
            return;
        }
        int amount = args.length > 3 ? Integer.parseInt(args[3]) : 1;
        saved(sender, config.addItem(args[1], material, amount), "Saved config.yml");
    }

    private File editorFile() {
        return new File(plugin.getDataFolder(), "editor.json");
    }

    private void export(CommandSender sender) {
        File file = editorFile();
        try {
            // A null export becomes an exception carrying the text given, which the catch turns
            // into a "Could not write" reply; with HTML escaping off, characters such as the & of
            // colour codes stay readable instead of becoming unicode escapes.
            Files.writeString(file.toPath(), new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(Objects.requireNonNull(config.exportConfigJson(), "config.yml could not be read; see the log")));
            sender.sendMessage(ChatColor.GREEN + "Exported the rewards to " + file.getPath() + ".");
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Could not write " + file.getPath() + ": " + e.getMessage());
        }
    }

    private void apply(CommandSender sender) {
        File file = editorFile();
        JsonObject edited;
        try {
            // A read failure, bad JSON or a top-level value that is not an object all end here,
            // and the whole exception is shown; config.yml is not touched.
            edited = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Could not read " + file.getPath() + ": " + e);
            return;
        }
        saved(sender, config.applyEditorConfig(sanitize(edited)), "Applied " + file.getName());
    }

    /**
     * Keeps what applyEditorConfig can write: rewards that are a number, or an object whose money, when present,
     * is a number and whose items each have a known material (written as its name). The rest is dropped with a warning.
     */
    private JsonObject sanitize(JsonObject edited) {
        JsonObject sanitized = new JsonObject();
        // The economy section is kept whole, but only when its provider is a plain value;
        // notifyUpdate likewise must be a plain value, and any other top-level key is dropped.
        if (edited.get("economy") instanceof JsonObject economySection
                && economySection.get("provider") instanceof JsonPrimitive) {
            sanitized.add("economy", economySection);
        }
        if (edited.get("notifyUpdate") instanceof JsonPrimitive notifyUpdate) {
            sanitized.add("notifyUpdate", notifyUpdate);
        }
        JsonObject rewards = new JsonObject();
        if (edited.get("advancementRewards") instanceof JsonObject editedRewards) {
            for (Map.Entry<String, JsonElement> entry : editedRewards.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                if (isNumber(value)) {
                    rewards.add(key, value);
                } else if (value instanceof JsonObject rich && (!rich.has("money") || isNumber(rich.get("money")))) {
                    rewards.add(key, sanitizeItems(key, rich));
                } else {
                    plugin.getLogger().warning("Dropped the reward for '" + key + "': expected a number or {money, items}.");
                }
            }
        }
        // Always added, and empty when the edited JSON had no rewards object.
        sanitized.add("advancementRewards", rewards);
        return sanitized;
    }

    private JsonObject sanitizeItems(String key, JsonObject rich) {
        JsonObject kept = new JsonObject();
        if (rich.has("money")) {
            kept.add("money", rich.get("money"));
        }
        JsonArray items = new JsonArray();
        // A missing or non-array items value yields an empty list rather than an error.
        if (rich.get("items") instanceof JsonArray editedItems) {
            for (JsonElement element : editedItems) {
                Material material = element instanceof JsonObject item && item.get("material") instanceof JsonPrimitive name
                        ? Material.matchMaterial(name.getAsString()) : null;
                if (material == null) {
                    plugin.getLogger().warning("Dropped an item of '" + key + "' with an unknown material: " + element);
                    continue;
                }
                // A copy leaves the parsed input unchanged; only the material is rewritten to its
                // enum name, e.g. "emerald" becomes "EMERALD", while other fields such as amount
                // pass through as given.
                JsonObject item = element.getAsJsonObject().deepCopy();
                item.addProperty("material", material.name());
                items.add(item);
            }
        }
        kept.add("items", items);
        return kept;
    }

    private static boolean isNumber(JsonElement element) {
        // Only a JSON number counts; the string "7" does not.
        return element instanceof JsonPrimitive primitive && primitive.isNumber();
    }
}
