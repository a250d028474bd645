package com.valdeza.AdvancementRewards.update;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/** Reads the newest released version off the main thread and compares it with the running one. */
public class UpdateChecker {

    /** The latest version as plain text, beside the download page that admins are pointed to. */
    private static final String LATEST_VERSION_URL = "https://plugins.example/advancementrewards/latest-version";

    private final JavaPlugin plugin;
    /**
     * Written by the async task and read on the main thread, hence volatile; null until a fetch
     * succeeds.
     */
    private volatile String latestVersion;

    public UpdateChecker(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Fetches the latest version asynchronously; the system property advancementrewards.update-url points elsewhere. */
    public void check() {
        // Read on every check, so a property set before check() takes effect.
        String url = System.getProperty("advancementrewards.update-url", LATEST_VERSION_URL);
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                // Five-second limits keep an unresponsive host from holding the async worker.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    // trim drops a trailing newline, e.g. "1.10.0\n" becomes 1.10.0.
                    latestVersion = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
            } catch (Exception e) {
                // A failure leaves latestVersion null, so no update is reported.
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }

    public boolean isUpdateAvailable() {
        return latestVersion != null && compare(latestVersion, getCurrentVersion()) > 0;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getCurrentVersion() {
        return plugin.getDescription().getVersion();
    }

    /** Compares dotted versions part by part, by each part's leading number. */
    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Integer.compare(number(left, i), number(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        // Keeps only the leading digits: 2-SNAPSHOT gives 2, rc1 gives 0.
        String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
