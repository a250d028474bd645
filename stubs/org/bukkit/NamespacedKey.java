// Stand-in for the Bukkit API (a Minecraft server), not the real one.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    /** Reads "namespace:key"; a bare key is in the minecraft namespace. */
    public static NamespacedKey fromString(String string) {
        // Never null here; Bukkit returns null for invalid keys.
        int colon = string.indexOf(':');
        return colon < 0 ? new NamespacedKey("minecraft", string)
                : new NamespacedKey(string.substring(0, colon), string.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
