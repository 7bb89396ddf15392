// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import standin.StandInServer;

public final class Bukkit {
    private Bukkit() {
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public static World getWorld(String _name) {
        return StandInServer.current.worlds.get(_name);
    }

    public static World getWorld(UUID _uid) {
        return getWorlds().stream().filter(world -> world.getUID().equals(_uid)).findFirst().orElse(null);
    }

    public static List<World> getWorlds() {
        return new ArrayList<>(StandInServer.current.worlds.values());
    }

    public static BukkitScheduler getScheduler() {
        // This stub only queues the task on StandInServer.current and returns an empty task, where
        // Bukkit's runTask runs it on the next server tick.
        return (_plugin, _task) -> {
            StandInServer.current.tasks.add(_task);
            return new BukkitTask() {};
        };
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return StandInServer.current.players;
    }

    public static boolean getOnlineMode() {
        return false;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static String getName() {
        return "StandInServer";
    }
}
