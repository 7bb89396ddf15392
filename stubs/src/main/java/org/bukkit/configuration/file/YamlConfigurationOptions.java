// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    String header = "";
    boolean copyDefaults;

    public YamlConfigurationOptions header(String _header) {
        header = _header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean _copyDefaults) {
        copyDefaults = _copyDefaults;
        return this;
    }
}
