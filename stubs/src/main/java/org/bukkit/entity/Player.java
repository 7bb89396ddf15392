// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
}
