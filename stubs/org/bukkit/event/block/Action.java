// Stand-in for Bukkit's interact actions.
package org.bukkit.event.block;

public enum Action {
	PHYSICAL, RIGHT_CLICK_BLOCK, LEFT_CLICK_BLOCK
}
