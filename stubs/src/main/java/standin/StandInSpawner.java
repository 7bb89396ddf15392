// Stand-in for a Bukkit server, not the real thing: see the README.
package standin;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

/**
 * A spawner's settings, which its block keeps. getState() hands out a copy, and the copy's update() writes it back.
 */
class StandInSpawner implements CreatureSpawner, Cloneable {
    private StandInBlock block;
    private int delay = 20;
    private int maxNearbyEntities = 6;
    private int maxSpawnDelay = 800;
    private int minSpawnDelay = 200;
    private int requiredPlayerRange = 16;
    private int spawnCount = 4;
    private int spawnRange = 4;
    private EntityType spawnedType = EntityType.PIG;

    StandInSpawner copy(StandInBlock _block) {
        try {
            StandInSpawner copy = (StandInSpawner) clone();
            copy.block = _block;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean update() {
        return block.setSpawner(copy(null));
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int _delay) {
        delay = _delay;
    }

    public int getMaxNearbyEntities() {
        return maxNearbyEntities;
    }

    public void setMaxNearbyEntities(int _maxNearbyEntities) {
        maxNearbyEntities = _maxNearbyEntities;
    }

    public int getMaxSpawnDelay() {
        return maxSpawnDelay;
    }

    /**
     * This setter and setMinSpawnDelay take any value, where a Bukkit server throws if the minimum
     * spawn delay would end up above the maximum.
     */
    public void setMaxSpawnDelay(int _delay) {
        maxSpawnDelay = _delay;
    }

    public int getMinSpawnDelay() {
        return minSpawnDelay;
    }

    public void setMinSpawnDelay(int _delay) {
        minSpawnDelay = _delay;
    }

    public int getRequiredPlayerRange() {
        return requiredPlayerRange;
    }

    public void setRequiredPlayerRange(int _requiredPlayerRange) {
        requiredPlayerRange = _requiredPlayerRange;
    }

    public int getSpawnCount() {
        return spawnCount;
    }

    public void setSpawnCount(int _spawnCount) {
        spawnCount = _spawnCount;
    }

    public int getSpawnRange() {
        return spawnRange;
    }

    public void setSpawnRange(int _spawnRange) {
        spawnRange = _spawnRange;
    }

    public EntityType getSpawnedType() {
        return spawnedType;
    }

    public void setSpawnedType(EntityType _creatureType) {
        spawnedType = _creatureType;
    }
}
