// Stand-in for a sign's state: lines change in this copy until update() writes them to the block.
package org.bukkit.block;

public class Sign extends BlockState {
	private final Block block;
	private final String[] lines;

	Sign(Block block) {
		this.block = block;
		lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	/**
	 * Void and always writes; Bukkit's returns false if the type changed.
	 */
	public void update() {
		System.arraycopy(lines, 0, block.lines, 0, lines.length);
	}
}
