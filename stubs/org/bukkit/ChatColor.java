// Stand-in for Bukkit's chat colours.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only BLUE here, unlike Bukkit's full set.
	 */
	BLUE('9');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
