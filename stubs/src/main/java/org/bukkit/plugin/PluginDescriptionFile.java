// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String _name, String _version, String _mainClass) {
        name = _name;
        version = _version;
        main = _mainClass;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
