// Stand-in for a Bukkit server, not the real thing: see the README.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * A 16 x 384 x 16 chunk. It is generated in layers from the world's seed: bedrock at the bottom, then stone, three
 * of dirt, grass at a surface height that depends on the seed and the column, and air above.
 */
public class StandInChunk implements Chunk {
    private final StandInWorld world;
    private final int x;
    private final int z;
    final Material[] types = new Material[16 * 384 * 16];
    // the inventory of a chest, the settings of a spawner, by block index
    final Map<Integer, Object> states = new HashMap<>();

    StandInChunk(StandInWorld _world, int _x, int _z) {
        world = _world;
        x = _x;
        z = _z;
        for (int bx = 0; bx < 16; bx++) {
            for (int bz = 0; bz < 16; bz++) {
                int surface = 60 + new Random(world.getSeed() + (x * 16L + bx) * 341873128712L + (z * 16L + bz) * 132897987541L).nextInt(8);
                for (int y = -64; y < 320; y++) {
                    types[index(bx, y, bz)] = y == -64 ? Material.BEDROCK : y < surface - 3 ? Material.STONE : y < surface ? Material.DIRT : y == surface ? Material.GRASS_BLOCK : Material.AIR;
                }
            }
        }
    }

    private static int index(int _x, int _y, int _z) {
        return ((_y + 64) * 16 + _z) * 16 + _x;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    public Block getBlock(int _x, int _y, int _z) {
        return new StandInBlock(this, index(_x, _y, _z));
    }

    public Entity[] getEntities() {
        return world.entities.stream().filter(entity -> entity.getLocation().getChunk() == this).toArray(Entity[]::new);
    }

    // chunks stay in memory
    public boolean load(boolean _generate) {
        return true;
    }

    /**
     * Saving writes the block types, a byte each, into this chunk's slot of its region file, and its entities, a line
     * each, to the file of the same name in entities/.
     */
    public boolean unload(boolean _save) {
        if (_save) {
            String fileName = "r." + (x >> 5) + "." + (z >> 5) + ".mca";
            byte[] blocks = new byte[types.length];
            for (int i = 0; i != types.length; i++) {
                blocks[i] = (byte) types[i].ordinal();
            }
            StringBuilder entities = new StringBuilder();
            for (Entity entity : getEntities()) {
                entities.append(entity.getClass().getSimpleName()).append(' ').append(entity.getLocation().getX()).append(' ').append(entity.getLocation().getY()).append(' ').append(entity.getLocation().getZ()).append('\n');
            }
            try (RandomAccessFile region = new RandomAccessFile(new File(world.folder, "region/" + fileName), "rw")) {
                region.seek(((x & 31) + (z & 31) * 32L) * blocks.length);
                region.write(blocks);
                if (entities.length() > 0) {
                    Files.writeString(new File(world.folder, "entities/" + fileName).toPath(), entities, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return true;
    }
}
