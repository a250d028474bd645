package com.valdeza.AdvancementRewards.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * High-level, cached access to per-player claimed-advancement data.
 *
 * <p>Reads happen off the main thread when a player logs in; the result is cached in
 * a memory map so {@link #hasClaimed} can be answered instantly during advancement
 * events. Writes update the cache immediately and persist to the database
 * asynchronously on the I/O thread.
 */
public final class PlayerDataStore {

    private final JavaPlugin plugin;
    private final Database database;

    /** uuid -> claimed advancement keys, populated on login. */
    private final Map<UUID, Set<String>> cache = new ConcurrentHashMap<>();

    public PlayerDataStore(JavaPlugin plugin, Database database) {
        this.plugin = plugin;
        this.database = database;
    }

    /** Loads the player's claimed advancements into the cache. Must be called off the main thread. */
    public void load(UUID uuid) {
        try {
            // Blocks the caller for up to 5 seconds, queued behind any other work on the I/O
            // thread.
            Set<String> claimed = database.executor().submit(() -> select(uuid)).get(5, TimeUnit.SECONDS);
            // Concurrent set because it is filled here on the login thread and read and added to
            // on the main thread.
            Set<String> set = ConcurrentHashMap.newKeySet();
            set.addAll(claimed);
            cache.put(uuid, set);
        } catch (Exception e) {
            // After a failure or timeout, an empty set is kept so later calls work. Past claims
            // then read as unclaimed until a later successful load. putIfAbsent keeps any existing
            // entry.
            cache.putIfAbsent(uuid, ConcurrentHashMap.newKeySet());
            plugin.getLogger().warning("Could not load player data for " + uuid + ": " + e.getMessage());
        }
    }

    /** Drops a player's cache entry. */
    public void unload(UUID uuid) {
        cache.remove(uuid);
    }

    public boolean hasClaimed(UUID uuid, String advancementKey) {
        Set<String> set = cache.get(uuid);
        // A player with no entry, not yet loaded or already unloaded, reads as not claimed.
        return set != null && set.contains(advancementKey);
    }

    /** Records a claim in the cache immediately and persists it asynchronously. */
    public void markClaimed(UUID uuid, String advancementKey) {
        // The cache is updated before the write is queued, so a repeat event sees the claim at
        // once.
        cache.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(advancementKey);
        // The timestamp is taken at claim time, not when the queued write runs.
        final long now = System.currentTimeMillis();
        database.executor().submit(() -> insert(uuid, advancementKey, now));
    }

    /**
     * Runs only on the I/O thread, via the executor.
     */
    private Set<String> select(UUID uuid) throws Exception {
        Set<String> result = new HashSet<>();
        Connection connection = database.connection();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT advancement FROM claimed_advancements WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
            }
        }
        return result;
    }

    private void insert(UUID uuid, String advancementKey, long when) {
        // Both dialects skip rows that duplicate the primary key instead of failing. Reruns of the
        // migration rely on this.
        String sql = database.isSqlite()
                ? "INSERT OR IGNORE INTO claimed_advancements (uuid, advancement, claimed_at) VALUES (?, ?, ?)"
                : "INSERT IGNORE INTO claimed_advancements (uuid, advancement, claimed_at) VALUES (?, ?, ?)";
        try {
            Connection connection = database.connection();
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.setString(2, advancementKey);
                ps.setLong(3, when);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            // A failed write is only logged, and the cache still shows the claim for this session.
            plugin.getLogger().warning("Could not save claim '" + advancementKey + "' for " + uuid + ": " + e.getMessage());
        }
    }

    /**
     * Imports any legacy per-player {@code <uuid>.yml} files into the
     * database, then writes a marker so the import only ever runs once. Runs
     * asynchronously; a no-op if already migrated or there is nothing to migrate.
     */
    public void migrateLegacy(File legacyFolder, File marker) {
        // Checked on the caller thread before anything is queued.
        if (!legacyFolder.isDirectory() || marker.exists()) {
            return;
        }
        database.executor().submit(() -> {
            int players = 0;
            int claims = 0;
            // listFiles returns null on an I/O error, which is handled below as no files.
            File[] files = legacyFolder.listFiles((dir, name) -> name.endsWith(".yml"));
            if (files != null) {
                for (File file : files) {
                    // Strips the 4-character ".yml" suffix, leaving the 36-character UUID string.
                    String base = file.getName().substring(0, file.getName().length() - 4);
                    UUID uuid;
                    try {
                        uuid = UUID.fromString(base);
                    } catch (IllegalArgumentException ex) {
                        // Files not named as a UUID are skipped and not counted.
                        continue;
                    }
                    YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                    // Every UUID file counts, even one with no claims.
                    players++;
                    for (String advancement : yaml.getStringList("completedAdvancements")) {
                        // Counts insert attempts, including duplicates and failed writes.
                        insert(uuid, advancement, System.currentTimeMillis());
                        claims++;
                    }
                }
            }
            try {
                // If the marker cannot be written, the migration runs again next start. The
                // ignore-on-duplicate inserts make that repeat harmless.
                marker.createNewFile();
            } catch (Exception ignored) {
            }
            if (players > 0) {
                plugin.getLogger().info("Migrated " + claims + " claim(s) for " + players
                        + " player(s) from legacy playerdata into the database.");
            }
        });
    }
}
