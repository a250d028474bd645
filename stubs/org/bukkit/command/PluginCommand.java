// Stand-in for the Bukkit API (a Minecraft server), not the real one: a command that plugin.yml declares.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        // Null until set here; Bukkit starts with the owning plug-in as executor.
        return executor;
    }
}
