// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends BlockState {
    int getDelay();

    void setDelay(int delay);

    int getMaxNearbyEntities();

    void setMaxNearbyEntities(int maxNearbyEntities);

    int getMaxSpawnDelay();

    void setMaxSpawnDelay(int delay);

    int getMinSpawnDelay();

    void setMinSpawnDelay(int delay);

    int getRequiredPlayerRange();

    void setRequiredPlayerRange(int requiredPlayerRange);

    int getSpawnCount();

    void setSpawnCount(int spawnCount);

    int getSpawnRange();

    void setSpawnRange(int spawnRange);

    EntityType getSpawnedType();

    void setSpawnedType(EntityType creatureType);
}
