// Stand-in for a Bukkit server, not the real thing: see the README.
package standin;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A block of a chunk. There are no physics. A new type gives the block a fresh state; its data carries only its
 * type, and a door's data is Bisected, a furnace's Directional.
 */
public class StandInBlock implements Block {
    private final StandInChunk chunk;
    private final int index;

    StandInBlock(StandInChunk _chunk, int _index) {
        chunk = _chunk;
        index = _index;
    }

    public Material getType() {
        return chunk.types[index];
    }

    public void setType(Material _type, boolean _applyPhysics) {
        chunk.types[index] = _type;
        chunk.states.remove(index);
    }

    public BlockData getBlockData() {
        return getType() == Material.OAK_DOOR ? new BisectedData(getType()) : getType() == Material.FURNACE ? new DirectionalData(getType()) : new Data(getType());
    }

    // data of the block's own type keeps its state
    public void setBlockData(BlockData _data) {
        if (((Data) _data).type != getType()) {
            setType(((Data) _data).type, false);
        }
    }

    /**
     * A snapshot, but for a chest, whose inventory is the block's own. A spawner's snapshot writes its settings back
     * on update(); another block's has nothing to write, and its update() tells whether the block's type is the same.
     */
    public BlockState getState() {
        Material type = getType();
        if (type == Material.CHEST) {
            return new Container((Inventory) chunk.states.computeIfAbsent(index, key -> new StandInInventory(27)));
        } else if (type == Material.SPAWNER) {
            return ((StandInSpawner) chunk.states.computeIfAbsent(index, key -> new StandInSpawner())).copy(this);
        }
        return () -> getType() == type;
    }

    // the spawner's update() writes this copy of its settings into the block
    boolean setSpawner(StandInSpawner _settings) {
        if (getType() != Material.SPAWNER) {
            return false;
        }
        chunk.states.put(index, _settings);
        return true;
    }

    static class Data implements BlockData {
        final Material type;

        Data(Material _type) {
            type = _type;
        }
    }

    static class BisectedData extends Data implements Bisected {
        BisectedData(Material _type) {
            super(_type);
        }
    }

    static class DirectionalData extends Data implements Directional {
        DirectionalData(Material _type) {
            super(_type);
        }
    }

    record Container(Inventory getInventory) implements BlockState, InventoryHolder {
        public boolean update() {
            return true;
        }
    }
}
