// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Block getBlock(int x, int y, int z);

    Entity[] getEntities();

    boolean load(boolean generate);

    boolean unload(boolean save);
}
