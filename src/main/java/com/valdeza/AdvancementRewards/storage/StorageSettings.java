package com.valdeza.AdvancementRewards.storage;

/** Connection settings for the player-data store; anything other than "mariadb" means SQLite. */
public record StorageSettings(String type, String host, int port, String database, String username, String password) {

    public boolean isSqlite() {
        // Case-insensitive, so "MariaDB" counts too. A null or unknown type means SQLite.
        return !"mariadb".equalsIgnoreCase(type);
    }

    /**
     * SQLite ignores the host, port and credential values.
     */
    public static StorageSettings sqliteDefault() {
        return new StorageSettings("sqlite", "localhost", 3306, "advancementrewards", "root", "");
    }
}
