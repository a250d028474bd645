// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    char pathSeparator = '.';
    private boolean parseComments;

    public YamlConfigurationOptions pathSeparator(char value) {
        pathSeparator = value;
        return this;
    }

    /** Kept as a flag only: this stand-in does not keep comments when it saves. */
    public YamlConfigurationOptions parseComments(boolean value) {
        parseComments = value;
        return this;
    }
}
