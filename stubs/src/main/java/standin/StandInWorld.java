// Stand-in for a Bukkit server, not the real thing: see the README.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * A world held in memory. Its folder is laid out as a Bukkit server lays it out: region/ and entities/ under the
 * world's name, or under its DIM-1 (nether) or DIM1 (end) folder.
 */
public class StandInWorld implements World {
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final long seed;
    private final Environment environment;
    final File folder;
    final Map<Long, StandInChunk> chunks = new HashMap<>();
    final List<StandInEntity> entities = new ArrayList<>();

    StandInWorld(String _name, Environment _environment, long _seed) {
        name = _name;
        environment = _environment;
        seed = _seed;
        folder = new File(_name, _environment == Environment.NETHER ? "DIM-1" : _environment == Environment.THE_END ? "DIM1" : "");
        new File(folder, "region").mkdirs();
        new File(folder, "entities").mkdirs();
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public long getSeed() {
        return seed;
    }

    public Environment getEnvironment() {
        return environment;
    }

    // a chunk is generated when it is first asked for
    public Chunk getChunkAt(int _x, int _z) {
        return chunks.computeIfAbsent(((long) _x << 32) | (_z & 0xffffffffL), key -> new StandInChunk(this, _x, _z));
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Entity spawnEntity(Location _location, EntityType _type) {
        StandInEntity entity = switch (_type) {
            case ITEM_FRAME -> new StandInEntity.Frame();
            case GLOW_ITEM_FRAME -> new StandInEntity.GlowFrame();
            case MINECART -> new StandInEntity.Rideable();
            case MINECART_CHEST -> new StandInEntity.Storage();
            case MINECART_HOPPER -> new StandInEntity.Hopper();
            case MINECART_TNT -> new StandInEntity.Explosive();
            case MINECART_FURNACE -> new StandInEntity.Powered();
            case MINECART_COMMAND -> new StandInEntity.Command();
            default -> throw new IllegalArgumentException("The stand-in server has no mobs: " + _type);
        };
        entity.location = _location;
        entities.add(entity);
        return entity;
    }

    // a spawn chunk that is not kept in memory is unloaded, and so saved
    public void setKeepSpawnInMemory(boolean _keepLoaded) {
        if (!_keepLoaded) {
            getChunkAt(0, 0).unload(true);
        }
    }
}
