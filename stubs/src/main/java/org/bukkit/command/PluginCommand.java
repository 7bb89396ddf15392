// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.command;

import standin.StandInServer;

public final class PluginCommand extends Command {
    public void setExecutor(CommandExecutor _executor) {
        StandInServer.current.executors.put(this, _executor);
    }
}
