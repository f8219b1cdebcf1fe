// Stand-in host: Alice uses an ATM, then each line of standard input runs as a console command.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.plugin.java.JavaPlugin;

public class Example {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		Economy economy = (Economy) server.loadPlugin(new StringReader("name: Vault\nmain: net.milkbowl.vault.Vault"));
		JavaPlugin timeAtm = server.loadPlugin();
		Player alice = server.join("Alice");
		server.join("Bob");
		//The ATM: two stone plates, a wall sign and two stone buttons
		World world = server.getWorlds().get(0);
		world.getBlockAt(0, 64, 0).setType(Material.STONE_PLATE);
		world.getBlockAt(1, 64, 0).setType(Material.STONE_PLATE);
		world.getBlockAt(2, 65, 0).setType(Material.WALL_SIGN);
		world.getBlockAt(2, 65, -1).setType(Material.STONE_BUTTON);
		world.getBlockAt(2, 65, 1).setType(Material.STONE_BUTTON);
		server.tick(timeAtm.getConfig().getInt("add-money-time") * 60 * 20L);
		server.interact(alice, Action.PHYSICAL, world.getBlockAt(0, 64, 0));
		server.interact(alice, Action.PHYSICAL, world.getBlockAt(1, 64, 0));
		printSign(world);
		server.interact(alice, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(2, 65, -1));
		printSign(world);
		System.out.println("Alice's balance: " + economy.getBalance(alice));
		System.out.println("Alice's messages: " + alice.getMessages());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			server.dispatchCommand(server.getConsoleSender(), line);
	}

	static void printSign(World world) {
		Sign sign = (Sign) world.getBlockAt(2, 65, 0).getState();
		System.out.println("sign: [" + sign.getLine(0) + "] [" + sign.getLine(1) + "] [" + sign.getLine(2) + "] [" + sign.getLine(3) + "]");
	}
}
