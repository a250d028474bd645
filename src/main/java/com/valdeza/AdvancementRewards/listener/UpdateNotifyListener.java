/*
 * On join, tells players who hold the admin permission or are operators that the update checker
 * has found a newer release, and shows both the latest and the current version strings. Nothing is
 * sent when update notices are turned off in the config or no update is known.
 */
package com.valdeza.AdvancementRewards.listener;

import com.valdeza.AdvancementRewards.config.PluginConfig;
import com.valdeza.AdvancementRewards.update.UpdateChecker;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateNotifyListener implements Listener {

    private final UpdateChecker updateChecker;
    private final PluginConfig config;

    public UpdateNotifyListener(UpdateChecker updateChecker, PluginConfig config) {
        this.updateChecker = updateChecker;
        this.config = config;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The config flag and the checker are tested first, so the permission lookup only happens
        // when there is something to report.
        if (!config.isNotifyUpdate() || !updateChecker.isUpdateAvailable()) return;

        Player player = event.getPlayer();
        // Either the permission or operator status is enough to get the notice.
        if (!player.hasPermission("ar.admin") && !player.isOp()) return;

        player.sendMessage(ChatColor.YELLOW + "A new version of AdvancementRewards is available: "
                + updateChecker.getLatestVersion()
                + ". You are currently running version " + updateChecker.getCurrentVersion() + ".");
        player.sendMessage("Download it from: https://plugins.example/advancementrewards");
    }
}
