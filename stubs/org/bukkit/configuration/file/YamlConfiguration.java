// Stand-in for the Bukkit API (a Minecraft server), not the real one: YAML files read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    protected char pathSeparator() {
        return options.pathSeparator;
    }

    /** The file's contents, or an empty configuration when it cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        // Errors vanish silently here, while Bukkit logs an unreadable or invalid file at SEVERE
        // and stays quiet only when the file is missing.
        try {
            yaml.load(file);
        } catch (Exception ignored) {
        }
        return yaml;
    }

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException {
        Object data = new Yaml().load(reader);
        if (data != null && !(data instanceof Map)) {
            throw new IOException("Top level is not a map.");
        }
        fromMap(data != null ? (Map<?, ?>) data : Map.of());
    }

    public void save(File file) throws IOException {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(dumper).dump(toMap()));
    }
}
