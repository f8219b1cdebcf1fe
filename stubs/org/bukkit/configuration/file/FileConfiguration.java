// Stand-in for Bukkit's FileConfiguration: the top-level values of a YAML file.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileConfiguration {
	private final Map<String, Object> values;

	public FileConfiguration(Map<String, Object> values) {
		this.values = values;
	}

	public int getInt(String path) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public List<String> getStringList(String path) {
		// A non-list value throws here; Bukkit's gives an empty list.
		Object value = values.get(path);
		return value == null ? new ArrayList<String>() : (List<String>) value;
	}
}
