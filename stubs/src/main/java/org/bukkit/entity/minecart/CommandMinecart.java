// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Entity;

public interface CommandMinecart extends Entity {
    String getCommand();

    void setCommand(String command);
}
