/*
 * Exercises the TimeATM plugin class main end to end on the test Server. Each test starts with the
 * static MainTable and PlayerTable emptied and a new Server over a temporary folder. load()
 * enables Vault, then the plugin, and joins Alice and Bob. Tests then step on plates, press
 * buttons and advance ticks, and check pltable and tatable output, balances, sign lines and
 * messages.
 */
package com.talvivo.timeatm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//Drives the plugin through the stand-in server, as the example does
class MainTest {
	@TempDir
	File plugins;
	Server server;
	World world;
	Economy economy;
	main plugin;
	Player alice, bob;
	Player op = new Player("Op");
	/**
	 * Both are read in load(); payTicks turns the configured minutes into ticks, e.g. a value of 5
	 * gives 5 * 60 * 20 = 6000.
	 */
	int pay, payTicks;

	@BeforeEach
	void start() {
		// The tables are static on main and outlive each plugin instance, so without clearing,
		// players and ATMs from earlier tests would appear here.
		main.MainTable.clear();
		main.PlayerTable.clear();
		server = new Server(plugins);
		world = server.getWorlds().get(0);
	}

	void load() throws Exception {
		// Vault loads first because its onEnable registers the Economy service the plugin needs on
		// enable; the first test shows the plugin disabling without it.
		economy = (Economy) server.loadPlugin(new StringReader("name: Vault\nmain: net.milkbowl.vault.Vault"));
		plugin = (main) server.loadPlugin();
		pay = plugin.getConfig().getInt("money-amount");
		payTicks = plugin.getConfig().getInt("add-money-time") * 60 * 20;
		alice = server.join("Alice");
		bob = server.join("Bob");
	}

	//An ATM whose outer plate is at x,64,0
	void build(int x) {
		world.getBlockAt(x, 64, 0).setType(Material.STONE_PLATE);
		world.getBlockAt(x + 1, 64, 0).setType(Material.STONE_PLATE);
		world.getBlockAt(x + 2, 65, 0).setType(Material.WALL_SIGN);
		world.getBlockAt(x + 2, 65, -1).setType(Material.STONE_BUTTON);
		world.getBlockAt(x + 2, 65, 1).setType(Material.STONE_BUTTON);
	}

	void step(Player player, int x) {
		server.interact(player, Action.PHYSICAL, world.getBlockAt(x, 64, 0));
	}

	List<String> sign(int x) {
		Sign sign = (Sign) world.getBlockAt(x + 2, 65, 0).getState();
		return Arrays.asList(sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3));
	}

	List<String> run(String line) {
		// Cleared first so only this command's replies remain; the live list is returned, so
		// compare it before the next run().
		op.getMessages().clear();
		server.dispatchCommand(op, line);
		return op.getMessages();
	}

	@Test
	void enableWritesConfigAndWithoutVaultDisables() throws Exception {
		List<LogRecord> logged = new ArrayList<LogRecord>();
		Logger logger = Logger.getLogger("TimeATM");
		// add returns true, so records are still logged; the filter is removed right after so
		// other tests collect nothing.
		logger.setFilter(logged::add);
		server.loadPlugin();
		logger.setFilter(null);
		assertTrue(new File(plugins, "TimeATM/config.yml").isFile());
		assertTrue(logged.stream().anyMatch(record -> record.getLevel() == Level.SEVERE));
		assertNull(server.getPluginManager().getPlugin("TimeATM"));
		server.join("Alice");
		assertTrue(main.PlayerTable.isEmpty());
	}

	@Test
	void joinAndQuit() throws Exception {
		load();
		assertEquals(Arrays.asList("Alice 0", "Bob 0"), run("pltable"));
		server.quit(alice);
		assertEquals(Arrays.asList("Bob 0"), run("pltable"));
	}

	@Test
	void paysOnlinePlayersOnTime() throws Exception {
		load();
		// One tick before the interval nobody has been paid; the next tick pays each online player
		// pay, and every further interval adds pay again.
		server.tick(payTicks - 1);
		assertEquals(Arrays.asList("Alice 0", "Bob 0"), run("pltable"));
		server.tick(1);
		assertEquals(Arrays.asList("Alice " + pay, "Bob " + pay), run("pltable"));
		server.tick(payTicks);
		assertEquals(Arrays.asList("Alice " + 2 * pay, "Bob " + 2 * pay), run("pltable"));
	}

	@Test
	void atmShowsMoneyOnlyWhenWhole() throws Exception {
		load();
		build(10);
		world.getBlockAt(12, 65, 1).setType(Material.AIR);
		step(bob, 10);
		assertEquals(Arrays.asList(), run("tatable"));
		build(0);
		server.tick(payTicks);
		step(alice, 0);
		step(alice, 1);
		List<String> expected = new ArrayList<String>();
		for (int line = 1; line <= 4; line++)
			expected.add(plugin.getConfig().getString("atm-text-line-" + line).replace("{PLAYER_NAME}", "Alice").replace("{MONEY_AMOUNT}", "" + pay));
		assertEquals(expected, sign(0));
	}

	@Test
	void buttonWithdrawsForTheAtmsPlayerOnly() throws Exception {
		load();
		build(0);
		build(10);
		server.tick(payTicks);
		//Bob's row, still in stage 1, comes first
		step(bob, 10);
		step(alice, 0);
		step(alice, 1);
		server.interact(bob, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(2, 65, 1));
		assertEquals(0, economy.getBalance(bob));
		// Alice's own press deposits her whole amount, messages her, sets her sign idle and zeroes
		// her pltable amount while Bob keeps his.
		server.interact(alice, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(2, 65, -1));
		assertEquals(pay, economy.getBalance(alice));
		assertEquals(Arrays.asList(plugin.getConfig().getStringList("get-money-message").get(0).replace("{MONEY_AMOUNT_SUCCESS}", "" + pay)), alice.getMessages());
		assertEquals(Arrays.asList(plugin.getConfig().getString("atm-text-idle-1"), "", plugin.getConfig().getString("atm-text-idle-2"), ""), sign(0));
		assertEquals(Arrays.asList("Alice 0", "Bob " + pay), run("pltable"));
	}

	@Test
	void atmTimesOut() throws Exception {
		load();
		build(0);
		build(10);
		step(alice, 0);
		step(alice, 1);
		step(bob, 10);
		//3 s on the server's main thread
		server.tick(60);
		assertEquals(Arrays.asList(ChatColor.BLUE + "- TimeATM -", "", ChatColor.BLUE + "idle", ""), sign(0));
		assertEquals(Arrays.asList(), run("tatable"));
	}

	@Test
	void commands() throws Exception {
		load();
		assertEquals(Arrays.asList("TimeATM is working!"), run("atm"));
		build(0);
		step(alice, 0);
		// After one plate the entry already exists; its second and third lines give position x
		// 1.0, one past the plate, and the player.
		assertEquals(Arrays.asList("posx: 1.0 posy: 64.0 posz: 0.0", "player name: Alice"), run("tatable").subList(1, 3));
		run("taaddtime Bob 5");
		// A wrong argument count and a non-number each get their own error reply and leave Bob at
		// 5.
		assertEquals(Arrays.asList("[TimeATM] 參數過少/過多"), run("taaddtime Bob"));
		assertEquals(Arrays.asList("[TimeATM] 錯誤的參數型態"), run("taaddtime Bob 5x"));
		assertEquals(Arrays.asList("Alice 0", "Bob 5"), run("pltable"));
	}

	@Test
	void atmsInUseTogetherGetOwnIds() throws Exception {
		load();
		build(0);
		build(10);
		step(alice, 0);
		step(bob, 10);
		List<String> lines = run("tatable");
		assertNotEquals(lines.get(0), lines.get(9));
	}
}
