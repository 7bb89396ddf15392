// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// Top-level keys only, which is all that bStats uses.
public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File _file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (_file.exists()) {
            try (FileReader reader = new FileReader(_file)) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null) {
                    configuration.values.putAll(loaded);
                }
            } catch (IOException e) {
                // This stub throws on a read failure, where Bukkit's loadConfiguration logs the
                // error and returns an empty configuration.
                throw new IllegalStateException("Cannot read " + _file, e);
            }
        }
        return configuration;
    }

    public boolean isSet(String _path) {
        // This stub looks only at loaded or saved values; Bukkit's isSet also counts defaults once
        // copyDefaults is on.
        return values.containsKey(_path);
    }

    public void addDefault(String _path, Object _value) {
        defaults.put(_path, _value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public void save(File _file) throws IOException {
        if (options.copyDefaults) {
            defaults.forEach(values::putIfAbsent);
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(_file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(_file.toPath(), options.header.replaceAll("(?m)^", "# ") + "\n" + new Yaml(dumperOptions).dump(values));
    }

    public boolean getBoolean(String _path, boolean _default) {
        return values.get(_path) instanceof Boolean value ? value : _default;
    }

    public String getString(String _path) {
        Object value = values.getOrDefault(_path, defaults.get(_path));
        return value == null ? null : value.toString();
    }
}
