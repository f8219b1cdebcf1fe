// Stand-in for Vault with an economy plugin behind it: keeps each player's balance.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	@Override
	public void onEnable() {
		getServer().getServicesManager().register(Economy.class, this);
	}

	/**
	 * Returns nothing here, whereas Vault's Economy.depositPlayer returns an EconomyResponse.
	 */
	public void depositPlayer(OfflinePlayer player, double amount) {
		balances.merge(player.getName(), amount, Double::sum);
	}

	public double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getName(), 0.0);
	}
}
