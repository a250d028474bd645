// Stand-in for the Bukkit API (a Minecraft server), not the real one: nested values addressed by paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;

    protected ConfigurationSection() {
        root = this;
    }

    private ConfigurationSection(ConfigurationSection root) {
        this.root = root;
    }

    /** The character that splits a path into nested keys; a file's options set it. */
    protected char pathSeparator() {
        return root == this ? '.' : root.pathSeparator();
    }

    /** The keys of this section (deep listing is not kept by this stand-in). */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    public Object get(String path) {
        int split = path.indexOf(pathSeparator());
        // An empty path looks up the key "" here, while Bukkit's get returns the section itself
        // for it.
        if (split < 0) {
            return map.get(path);
        }
        return map.get(path.substring(0, split)) instanceof ConfigurationSection child
                ? child.get(path.substring(split + 1)) : null;
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    /** Sets a value, creating the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int split = path.indexOf(pathSeparator());
        if (split < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value);
            }
            return;
        }
        String key = path.substring(0, split);
        ConfigurationSection child = map.get(key) instanceof ConfigurationSection section ? section : null;
        if (child == null && value == null) {
            return;
        }
        (child != null ? child : createSection(key)).set(path.substring(split + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection(root);
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Any non-null element is kept through toString here, while Bukkit keeps only
                // strings and primitive wrappers such as numbers and booleans, so a nested map or
                // list is dropped there.
                if (value != null) {
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof Map<?, ?> entry) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    /** Replaces the contents with a loaded map; nested maps become sections. */
    protected void fromMap(Map<?, ?> values) {
        map.clear();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> nested) {
                ConfigurationSection section = new ConfigurationSection(root);
                section.fromMap(nested);
                value = section;
            }
            map.put(String.valueOf(entry.getKey()), value);
        }
    }

    /** The contents as plain nested maps, for saving. */
    protected Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return values;
    }
}
