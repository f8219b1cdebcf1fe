// Stand-in for Vault's economy service.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	/**
	 * Void here, unlike Vault's, which returns an EconomyResponse.
	 */
	void depositPlayer(OfflinePlayer player, double amount);

	double getBalance(OfflinePlayer player);
}
