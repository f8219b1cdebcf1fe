// Stand-in for Bukkit's block types (1.12 names).
package org.bukkit;

public enum Material {
	AIR, STONE_PLATE, WALL_SIGN, STONE_BUTTON
}
