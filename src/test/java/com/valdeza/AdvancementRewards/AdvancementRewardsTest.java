/*
 * Runs the plug-in end to end: each test writes files into a temporary server folder, starts
 * StandInServer there, types console lines as an admin or player would, stops it and checks the
 * printed output and the files left behind. Several tests start the server twice in the same
 * folder to prove that claims, migrations and config edits persist across restarts. The run, file
 * and config helpers all work on dir, which JUnit creates fresh for each test.
 */
package com.valdeza.AdvancementRewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.StandInServer;

/** Drives the plug-in through the stand-in server's console, as an admin would. */
class AdvancementRewardsTest {

    /**
     * The tests expect the bundled config to pay 100 money plus items for DIAMOND and 50 money for
     * STONE.
     */
    private static final String DIAMOND = "minecraft:story/mine_diamond";
    private static final String STONE = "minecraft:story/mine_stone";

    @TempDir
    Path dir;

    /** Starts the stand-in server in dir, types the lines into its console, stops it, and returns what it printed. */
    private String run(StandInServer.Bank otherEconomy, String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(dir.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        if (otherEconomy != null) {
            server.register(Economy.class, otherEconomy, otherEconomy::getName);
        }
        server.start();
        for (String line : lines) {
            server.line(line);
        }
        server.stop();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private Path file(String name) throws Exception {
        Path path = dir.resolve("plugins/AdvancementRewards/" + name);
        Files.createDirectories(path.getParent());
        return path;
    }

    /** Writes config.yml: the default one with the replacements given as pairs. */
    private void config(String... replacements) throws Exception {
        // Replacements are plain text swaps on the bundled config.yml, done in order; a target
        // that is not found leaves the text unchanged.
        String yaml = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            yaml = yaml.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(file("config.yml"), yaml);
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb"})
    void rewardIsPaidOnceAndTheClaimSurvivesARestart(String storage) throws Exception {
        config("type: sqlite", "type: " + storage, "username: root", "username: advancementrewards",
                "password: ''", "password: rewards-test");
        // A fresh name per run, so any claim that blocks a reward can only come from this run's
        // own earlier steps.
        String player = "P" + UUID.randomUUID().toString().substring(0, 8);
        // open_inventory has no reward and must print nothing: the expected text runs straight
        // from the claim refusal to the balance line.
        String out = run(null, "join " + player, "advancement " + player + " " + DIAMOND, "advancement " + player + " " + DIAMOND,
                "advancement " + player + " minecraft:story/open_inventory", "balance " + player, "inventory " + player);
        assertTrue(out.contains("Player data store ready (" + (storage.equals("sqlite") ? "SQLite" : "MariaDB") + ")"), out);
        assertTrue(out.contains("[" + player + "] Advancement reward: 100.00, 2x Shiny Stone, 5x BREAD (100.00 in money).\n"
                + "[" + player + "] You have already claimed the reward for this advancement.\n"
                + player + " has 100.00 (StandInEconomy)\n"
                + player + ": [2 DIAMOND \"Shiny Stone\" [A gift for your first diamond], 5 BREAD]\n"), out);

        // On the second start the claim is still refused while the balance shows 0.00, so the
        // claim persisted and no money was paid again; a second player with a filled inventory
        // gets the bread dropped at their feet before the reward message.
        out = run(null, "join " + player, "advancement " + player + " " + DIAMOND, "balance " + player,
                "join " + player + "x", "fill " + player + "x", "advancement " + player + "x " + DIAMOND);
        assertTrue(out.contains("already claimed the reward for this advancement.\n" + player + " has 0.00"), out);
        assertTrue(out.contains("On the ground at " + player + "x's feet: 5 BREAD\n[" + player + "x] Advancement reward"), out);
    }

    @Test
    void opsAreToldOfANewerVersionOnJoinAndOthersAreNot() throws Exception {
        // A local HTTP server on a free port (port 0) serves the newest version as text, with a
        // trailing newline that the checker trims.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("1.10.0\n".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        http.start();
        // The update checker reads this property in place of its built-in address; the finally
        // block clears it so later tests use the default.
        System.setProperty("advancementrewards.update-url", "http://localhost:" + http.getAddress().getPort() + "/latest");
        try {
            // Only Alex is an operator; 1.10.0 counts as newer than 1.0.0 because the second parts
            // compare as the numbers 10 and 0, and Bob gets no message at all.
            String out = run(null, "join Bob", "op Alex", "join Alex");
            assertTrue(out.contains("[Alex] A new version of AdvancementRewards is available: 1.10.0."
                    + " You are currently running version 1.0.0."), out);
            assertFalse(out.contains("[Bob]"), out);
        } finally {
            System.clearProperty("advancementrewards.update-url");
            http.stop(0);
        }
    }

    @Test
    void economyProviderIsChosenByPluginNameOrFallsBack() throws Exception {
        // Each case pairs the configured provider with the one expected to be hooked: auto and an
        // unknown name both fall back to StandInEconomy, while a registered name picks that
        // provider.
        String[][] cases = {{"auto", "StandInEconomy"}, {"OtherEco", "OtherEco"}, {"Missing", "StandInEconomy"}};
        for (String[] c : cases) {
            config("provider: auto", "provider: " + c[0]);
            // The player is named after the case, so claims stored in the shared folder by earlier
            // cases do not block this one.
            String out = run(new StandInServer.Bank("OtherEco"), "join " + c[0], "advancement " + c[0] + " " + STONE, "balance " + c[0]);
            assertTrue(out.contains("Hooked into economy provider: " + c[1] + "\n"), out);
            assertTrue(out.contains(c[0] + " has 50.00 (" + c[1] + ")"), out);
            assertEquals(c[0].equals("Missing"), out.contains("Configured economy provider 'Missing' was not found"), out);
        }
    }

    @Test
    void invalidRewardsAreSkippedWithAWarning() throws Exception {
        // Three rewards that each fail differently: a is neither a number nor a section, b has an
        // item without a material, and c has valid money but an unknown item.
        Files.writeString(file("config.yml"), "advancement-rewards:\n  a: plenty\n  b:\n    items:\n    - amount: 2\n"
                + "  c:\n    money: 7\n    items:\n    - material: NOT_A_MATERIAL\n");
        String out = run(null, "ar list");
        assertTrue(out.contains("Invalid reward for advancement 'a'"), out);
        assertTrue(out.contains("An item reward for 'b' is missing 'material'"), out);
        assertTrue(out.contains("Unknown material 'NOT_A_MATERIAL' for advancement 'c'"), out);
        // c survives with only its money, so a bad item drops just that item and the count is 1.
        assertTrue(out.contains("Loaded rewards for 1 advancement(s).") && out.contains("c: 7.00\n"), out);
    }

    @Test
    void legacyPlayerFilesAreImportedOnce() throws Exception {
        // Name-based UUIDs built from "OfflinePlayer:" plus the name, matching the players Alex
        // and Bob who join below.
        String alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString();
        String bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)).toString();
        Files.writeString(file("playerdata/" + alex + ".yml"), "completedAdvancements:\n- " + DIAMOND + "\n- " + STONE + "\n");
        Files.writeString(file("playerdata/" + bob + ".yml"), "completedAdvancements:\n- " + STONE + "\n");
        Files.writeString(file("playerdata/notes.yml"), "completedAdvancements:\n- " + DIAMOND + "\n");
        String out = run(null, "join Alex", "advancement Alex " + DIAMOND, "join Bob", "advancement Bob " + STONE);
        // notes.yml is not named by a UUID and is not counted: 2 claims for Alex plus 1 for Bob
        // make 3.
        assertTrue(out.contains("Migrated 3 claim(s) for 2 player(s)"), out);
        assertTrue(out.contains("[Alex] You have already claimed") && out.contains("[Bob] You have already claimed"), out);

        // With Bob's file gone and no Migrated line, the refused claim on the next start must come
        // from the stored data and not from a new import.
        Files.delete(file("playerdata/" + bob + ".yml"));
        out = run(null, "join Bob", "advancement Bob " + STONE);
        assertFalse(out.contains("Migrated"), out);
        assertTrue(out.contains("[Bob] You have already claimed"), out);
    }

    @Test
    void adminEditsTakeEffectWithoutARestart() throws Exception {
        String out = run(null, "ar set " + STONE + " 250", "join Alex", "advancement Alex " + STONE,
                "ar additem " + STONE + " iron_ingot 3", "ar list", "join Bob", "advancement Bob " + STONE,
                "ar remove " + STONE, "join Carl", "advancement Carl " + STONE);
        assertTrue(out.contains("[Alex] Advancement reward: 250.00 (250.00 in money)."), out);
        assertTrue(out.contains(STONE + ": 250.00, 3x IRON_INGOT"), out);
        assertTrue(out.contains("[Bob] Advancement reward: 250.00, 3x IRON_INGOT"), out);
        assertFalse(out.contains("[Carl]"), out);
        // remove also deletes the key from config.yml itself, not only from memory; Carl gets no
        // message at all.
        assertFalse(Files.readString(file("config.yml")).contains(STONE));
    }

    @Test
    void rejectedEditsLeaveConfigUnchanged() throws Exception {
        run(null);
        String before = Files.readString(file("config.yml"));
        Files.writeString(file("editor.json"), "{broken");
        // Each command fails a different check, the expected output shows the replies in order,
        // and none of them may write config.yml or a backup.
        String out = run(null, "ar additem x NOT_A_MATERIAL", "ar set x abc", "ar set x", "ar remove x", "ar apply");
        assertTrue(out.contains("Unknown material: NOT_A_MATERIAL\nNot a number (For input string: \"abc\").\nUsage: /ar"), out);
        assertTrue(out.contains("No rewards were configured for x.\nCould not read"), out);
        assertEquals(before, Files.readString(file("config.yml")));
        assertFalse(Files.exists(file("config.yml.bak")));

        // Appends text that breaks the YAML; set must then leave the file exactly as it was
        // instead of overwriting it.
        Files.writeString(file("config.yml"), before + "  bad: [\n");
        run(null, "ar set x 5");
        assertEquals(before + "  bad: [\n", Files.readString(file("config.yml")));
    }

    @Test
    void exportedJsonEditedAndAppliedTakesEffect() throws Exception {
        run(null, "ar export");
        JsonObject json = JsonParser.parseString(Files.readString(file("editor.json"))).getAsJsonObject();
        JsonObject rewards = json.getAsJsonObject("advancementRewards");
        rewards.addProperty(STONE, 75);
        // Gson's parser accepts keys without quotes; apply must drop NOT_A_MATERIAL while keeping
        // emerald, written as EMERALD.
        rewards.add("minecraft:story/smelt_iron", JsonParser.parseString(
                "{items: [{material: emerald, amount: 4}, {material: NOT_A_MATERIAL}]}"));
        Files.writeString(file("editor.json"), json.toString());
        String out = run(null, "ar apply", "join Alex", "advancement Alex minecraft:story/smelt_iron", "inventory Alex",
                "advancement Alex " + STONE, "balance Alex");
        assertTrue(out.contains("Applied editor.json: rewards for 3 advancement(s)"), out);
        assertTrue(out.contains("Alex: [4 EMERALD]\n") && out.contains("Alex has 75.00"), out);
        String yaml = Files.readString(file("config.yml"));
        assertTrue(yaml.contains("EMERALD") && !yaml.contains("NOT_A_MATERIAL"), yaml);
        // apply keeps the previous config.yml as config.yml.bak, which still holds the old 50.
        assertTrue(Files.readString(file("config.yml.bak")).contains("mine_stone: 50"));
    }
}
