// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    // the server hands the description of the plug-in it is creating over
    private final PluginDescriptionFile description = StandInServer.loading;

    public File getDataFolder() {
        return new File("plugins", description.getName());
    }

    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return StandInServer.current.plugins.contains(this);
    }

    public PluginCommand getCommand(String _name) {
        return StandInServer.current.commands.get(_name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
