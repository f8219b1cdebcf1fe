// Stand-in for Bukkit's BukkitRunnable: runs on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/**
	 * Returns no BukkitTask and never refuses a second scheduling, unlike Bukkit.
	 */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		plugin.getServer().schedule(this, delay, period);
	}

	public void runTaskLater(JavaPlugin plugin, long delay) {
		plugin.getServer().schedule(this, delay, 0);
	}
}
