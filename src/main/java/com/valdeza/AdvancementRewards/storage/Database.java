/*
 * Holds one JDBC connection, either to a SQLite file in the plugin's data folder or to a MariaDB
 * server as chosen by the storage settings, plus one daemon thread on which database work is
 * queued. start queues opening the connection and creating the table. Other classes submit tasks
 * to executor and call connection from inside them, and a dropped connection is reopened on
 * demand. close queues the connection close behind pending tasks and waits up to five seconds for
 * the queue to drain.
 */
package com.valdeza.AdvancementRewards.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Owns the JDBC connection for player data (SQLite or MariaDB) and the single
 * dedicated I/O thread that all database work is funnelled through.
 */
public final class Database {

    private final JavaPlugin plugin;
    private final StorageSettings settings;

    /**
     * A single-thread executor runs tasks one at a time in submit order, so work queued after
     * start runs after its schema step; as a daemon thread it does not keep the JVM alive.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AdvancementRewards-DB");
        t.setDaemon(true);
        return t;
    });

    /**
     * volatile so that a value written on one thread is seen by any thread that reads it.
     */
    private volatile Connection connection;

    public Database(JavaPlugin plugin, StorageSettings settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    public ExecutorService executor() {
        return io;
    }

    public boolean isSqlite() {
        return settings.isSqlite();
    }

    /** Opens the connection and ensures the schema exists, on the I/O thread. */
    public void start() {
        // Failures are logged here, because an exception in a submitted task would otherwise sit
        // in the returned Future, which is not read.
        io.submit(() -> {
            try {
                connection();
                createSchema();
                plugin.getLogger().info("Player data store ready (" + (isSqlite() ? "SQLite" : "MariaDB") + ").");
            } catch (Exception e) {
                plugin.getLogger().severe("Could not initialise the player-data database: " + e.getMessage());
            }
        });
    }

    /** Returns a live connection, reopening it if it has been dropped. Call from the I/O thread only. */
    public Connection connection() throws SQLException {
        // isValid waits up to two seconds for its check; a null or invalid connection is reopened.
        if (connection == null || !connection.isValid(2)) {
            open();
        }
        return connection;
    }

    private void open() throws SQLException {
        // Any previous connection is closed first so that a reconnect does not leave it open.
        closeQuietly();
        if (isSqlite()) {
            // Class.forName registers the driver with DriverManager; a missing driver becomes an
            // IllegalStateException, which start logs.
            loadDriver("org.sqlite.JDBC");
            File file = new File(plugin.getDataFolder(), "playerdata.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        } else {
            loadDriver("org.mariadb.jdbc.Driver");
            // The URL is built from host, port and database name, and the credentials are passed
            // separately as connection properties.
            String url = "jdbc:mariadb://" + settings.host() + ":" + settings.port() + "/" + settings.database();
            Properties props = new Properties();
            props.setProperty("user", settings.username());
            props.setProperty("password", settings.password());
            connection = DriverManager.getConnection(url, props);
        }
    }

    private void loadDriver(String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("JDBC driver not available: " + className, e);
        }
    }

    private void createSchema() throws SQLException {
        // MariaDB gets bounded VARCHAR and BIGINT columns, and 36 characters fits a UUID's text
        // form; SQLite gets TEXT and INTEGER.
        String idType = isSqlite() ? "TEXT" : "VARCHAR(36)";
        String advType = isSqlite() ? "TEXT" : "VARCHAR(255)";
        String tsType = isSqlite() ? "INTEGER" : "BIGINT";
        // IF NOT EXISTS makes repeated starts harmless, and the composite primary key allows one
        // row per player and advancement, which the store's insert-or-ignore relies on.
        String ddl = "CREATE TABLE IF NOT EXISTS claimed_advancements ("
                + "uuid " + idType + " NOT NULL, "
                + "advancement " + advType + " NOT NULL, "
                + "claimed_at " + tsType + " NOT NULL, "
                + "PRIMARY KEY (uuid, advancement))";
        try (Statement statement = connection().createStatement()) {
            statement.executeUpdate(ddl);
        }
    }

    /** Drains the I/O queue so pending writes can finish, then closes the connection. */
    public void close() {
        // The close task is queued behind earlier writes, so those run first as long as they
        // finish within the wait.
        io.submit(this::closeQuietly);
        io.shutdown();
        try {
            // Tasks still pending after five seconds are interrupted with shutdownNow.
            if (!io.awaitTermination(5, TimeUnit.SECONDS)) {
                io.shutdownNow();
            }
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private void closeQuietly() {
        // The field is cleared before closing so that connection reopens instead of returning a
        // closed connection; errors on close are ignored.
        Connection current = connection;
        connection = null;
        if (current != null) {
            try {
                current.close();
            } catch (SQLException ignored) {
            }
        }
    }
}
