/*
 * Builds the reward list for one advancement from its raw config value. A bare number becomes one
 * money reward. A section may give a money amount and a list of item maps, each turned into an
 * item reward. Any other value yields an empty list. Problems are logged as warnings and the bad
 * part is left out rather than failing, so the result is never null but may be empty.
 */
package com.valdeza.AdvancementRewards.reward;

import com.valdeza.AdvancementRewards.economy.EconomyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/** Turns the raw YAML value for an advancement into a list of {@link Reward} objects. */
public class RewardParser {

    private final EconomyService economy;
    private final Logger logger;

    public RewardParser(EconomyService economy, Logger logger) {
        this.economy = economy;
        this.logger = logger;
    }

    /**
     * Parses one advancement's config entry. Accepted forms:
     * <pre>
     *   advancement: 150            # plain money
     *   advancement:
     *     money: 150
     *     items:
     *       - { material: DIAMOND, amount: 2, name: "&bShiny Stone", lore: ["&7A gift"] }
     * </pre>
     */
    public List<Reward> parse(String advancementKey, Object node) {
        List<Reward> rewards = new ArrayList<>();

        // Any numeric type counts as money, so both 150 and 150.5 work, widened to double.
        if (node instanceof Number number) {
            rewards.add(new MoneyReward(number.doubleValue(), economy));
            return rewards;
        }

        if (node instanceof ConfigurationSection section) {
            // isSet tells a missing key apart from an explicit value, so money: 0 still adds a
            // zero-amount reward.
            if (section.isSet("money")) {
                rewards.add(new MoneyReward(section.getDouble("money"), economy));
            }
            // getMapList keeps only list entries that are maps, and a missing items key gives an
            // empty loop.
            for (Map<?, ?> itemMap : section.getMapList("items")) {
                ItemReward item = parseItem(advancementKey, itemMap);
                if (item != null) {
                    rewards.add(item);
                }
            }
            if (rewards.isEmpty()) {
                logger.warning("Advancement '" + advancementKey
                        + "' has a reward section but no valid 'money' or 'items'.");
            }
            return rewards;
        }

        logger.warning("Invalid reward for advancement '" + advancementKey
                + "' — expected a number or a reward section.");
        return rewards;
    }

    private ItemReward parseItem(String advancementKey, Map<?, ?> map) {
        Object materialValue = map.get("material");
        if (materialValue == null) {
            logger.warning("An item reward for '" + advancementKey + "' is missing 'material'; skipping it.");
            return null;
        }
        // matchMaterial ignores case, so diamond matches DIAMOND; a null result means no such
        // material exists.
        Material material = Material.matchMaterial(materialValue.toString());
        if (material == null) {
            logger.warning("Unknown material '" + materialValue + "' for advancement '" + advancementKey + "'; skipping it.");
            return null;
        }

        // A missing or non-numeric amount defaults to 1, and a fractional one such as 2.7 is cut
        // to 2.
        int amount = map.get("amount") instanceof Number n ? n.intValue() : 1;
        // The name stays null when the key is absent, and any other value is turned into text.
        String name = map.get("name") != null ? map.get("name").toString() : null;

        List<String> lore = null;
        if (map.get("lore") instanceof List<?> rawLore) {
            lore = new ArrayList<>(rawLore.size());
            for (Object line : rawLore) {
                lore.add(String.valueOf(line));
            }
        }

        return new ItemReward(material, amount, name, lore);
    }
}
