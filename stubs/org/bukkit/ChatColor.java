// Stand-in for the Bukkit API (a Minecraft server), not the real one: the colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    /** Turns altColorChar followed by a colour or format code (0-9, a-f, k-o, r) into that colour. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Unlike Bukkit, this stub does not lowercase the code.
        return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9A-Fa-fK-Ok-oRr])", String.valueOf(COLOR_CHAR));
    }
}
