/*
 * Rewards a player the first time they complete an advancement that has rewards configured. On
 * each completion event it looks up the reward list by the advancement's key, checks the
 * player-data store for an earlier claim, grants every reward in list order, records the claim,
 * and sends one chat message naming all rewards together with the summed money total. The
 * duplicate check reads only the store's in-memory cache, which is filled at login.
 */
package com.valdeza.AdvancementRewards.listener;

import com.valdeza.AdvancementRewards.config.Messages;
import com.valdeza.AdvancementRewards.config.PluginConfig;
import com.valdeza.AdvancementRewards.economy.EconomyService;
import com.valdeza.AdvancementRewards.reward.MoneyReward;
import com.valdeza.AdvancementRewards.reward.Reward;
import com.valdeza.AdvancementRewards.storage.PlayerDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Grants advancement rewards when a player completes an advancement, reacting to
 * {@link PlayerAdvancementDoneEvent} directly. A player can only claim each advancement
 * once (tracked per-player in the player-data store).
 */
public class AdvancementListener implements Listener {

    private final JavaPlugin plugin;
    private final PluginConfig config;
    private final PlayerDataStore store;
    private final Messages messages;
    private final EconomyService economy;

    public AdvancementListener(JavaPlugin plugin, PluginConfig config, PlayerDataStore store, Messages messages, EconomyService economy) {
        this.plugin = plugin;
        this.config = config;
        this.store = store;
        this.messages = messages;
        this.economy = economy;
    }

    @EventHandler
    public void onPlayerAdvancement(PlayerAdvancementDoneEvent event) {
        // The namespaced key string is used both for the reward lookup and as the claim record's
        // key.
        String advancementKey = event.getAdvancement().getKey().toString();
        List<Reward> rewards = config.getRewards(advancementKey);
        // Advancements with no configured rewards are ignored silently and are never recorded as
        // claimed.
        if (rewards == null || rewards.isEmpty()) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // This is checked before granting, so a second completion of the same key only gets the
        // already-claimed message.
        if (store.hasClaimed(uuid, advancementKey)) {
            player.sendMessage(messages.get("already-claimed"));
            return;
        }

        List<String> rewardNames = new ArrayList<>(rewards.size());
        // Only MoneyReward amounts are summed, while item rewards add to the name list only; with
        // money rewards of 100 and 50 plus one item, the amount placeholder gets 150 formatted.
        double moneyGiven = 0;
        for (Reward reward : rewards) {
            reward.grant(player);
            rewardNames.add(reward.describe());
            if (reward instanceof MoneyReward money) {
                moneyGiven += money.getAmount();
            }
        }
        // The claim is marked after all grants, and the store updates its cache at once and writes
        // to the database on its I/O thread.
        store.markClaimed(uuid, advancementKey);

        // Placeholders are passed as name and value pairs; with no money rewards the amount shown
        // is zero formatted.
        player.sendMessage(messages.get("reward-received",
                "${rewards}", String.join(", ", rewardNames),
                "${amount}", economy.format(moneyGiven)));
    }
}
