// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface World {
    String getName();

    UUID getUID();

    long getSeed();

    Environment getEnvironment();

    Chunk getChunkAt(int x, int z);

    int getMinHeight();

    int getMaxHeight();

    Entity spawnEntity(Location location, EntityType type);

    void setKeepSpawnInMemory(boolean keepLoaded);

    enum Environment { NORMAL, NETHER, THE_END }
}
