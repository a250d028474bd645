// Stand-in for the Bukkit API (a Minecraft server), not the real one: the stand-in lets every login in.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    private final UUID uniqueId;

    public AsyncPlayerPreLoginEvent(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Result getLoginResult() {
        return Result.ALLOWED;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public enum Result {
        ALLOWED
    }
}
