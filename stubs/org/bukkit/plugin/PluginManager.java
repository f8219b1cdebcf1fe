// Stand-in for Bukkit's PluginManager: the enabled plugins and their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<Listener, JavaPlugin>();

	public void addPlugin(JavaPlugin plugin) {
		plugins.put(plugin.getDescription().getName(), plugin);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public JavaPlugin[] getPlugins() {
		return plugins.values().toArray(new JavaPlugin[0]);
	}

	//Takes the plugin off the list and stops its events
	public void disablePlugin(JavaPlugin plugin) {
		// onDisable is not called and the plugin's tasks keep running, unlike Bukkit.
		plugins.values().remove(plugin);
		listeners.values().removeIf(plugin::equals);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	//Calls every @EventHandler method whose parameter takes the event
	public void callEvent(PlayerEvent event) {
		for (Listener listener : new ArrayList<Listener>(listeners.keySet())) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						// A handler's exception propagates as IllegalStateException here, whereas
						// Bukkit logs it and still calls the other handlers.
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
