// Stand-in for a Minecraft server: one world, the online players, plugins, services and ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final File pluginsFolder;
	//The description of the plugin being created, read by JavaPlugin
	public PluginDescriptionFile loading;
	private final List<World> worlds = Collections.singletonList(new World());
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final CommandSender console = new CommandSender("CONSOLE");
	//Each task with its next tick and its period, 0 to run once
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();
	private long tick = 0;

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.server = this;
	}

	//Loads the plugin that the plugin.yml on the classpath names
	public JavaPlugin loadPlugin() throws Exception {
		return loadPlugin(new InputStreamReader(getClass().getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
	}

	public JavaPlugin loadPlugin(Reader pluginYml) throws Exception {
		loading = new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(pluginYml));
		JavaPlugin plugin = (JavaPlugin) Class.forName(loading.getMain()).newInstance();
		pluginManager.addPlugin(plugin);
		plugin.onEnable();
		return plugin;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Player join(String name) {
		Player player = new Player(name);
		players.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player) {
		// The player leaves the list before PlayerQuitEvent fires, whereas Bukkit still counts
		// them online during the event.
		players.remove(player.getName());
		pluginManager.callEvent(new PlayerQuitEvent(player));
	}

	public void interact(Player player, Action action, Block block) {
		pluginManager.callEvent(new PlayerInteractEvent(player, action, block));
	}

	//Hands "name args..." to the plugin whose plugin.yml names the command
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			// Matches only exact command names from plugin.yml, ignoring aliases, and a false
			// result sends no usage message, unlike Bukkit.
			if (plugin.getDescription().getCommands().containsKey(words[0]))
				return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		sender.sendMessage("Unknown command: " + words[0]);
		return false;
	}

	public void schedule(Runnable task, long delay, long period) {
		tasks.put(task, new long[] { tick + delay, period });
	}

	//Advances the server by the given ticks, 20 a second
	public void tick(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
				if (task.getValue()[0] <= tick) {
					task.getValue()[0] += task.getValue()[1];
					task.getKey().run();
				}
			}
			tasks.values().removeIf(task -> task[1] == 0 && task[0] <= tick);
		}
	}
}
