// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.scheduler;

public interface BukkitTask {
}
