/*
 * Keeps the player-data cache in step with sessions. A player's claims are loaded in the
 * asynchronous pre-login phase, where the blocking database read of up to five seconds does not
 * stall the main thread, and are dropped again on quit.
 */
package com.valdeza.AdvancementRewards.listener;

import com.valdeza.AdvancementRewards.storage.PlayerDataStore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Loads the player-data cache for each allowed login, and unloads it on quit. */
public final class PlayerDataListener implements Listener {

    private final PlayerDataStore store;

    public PlayerDataListener(PlayerDataStore store) {
        this.store = store;
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // Logins already denied at this point are skipped, which avoids a database read for them.
        if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            store.load(event.getUniqueId());
        }
    }

    /**
     * MONITOR runs after the other quit handlers, so they can still read the cache before the
     * entry is dropped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        store.unload(event.getPlayer().getUniqueId());
    }
}
