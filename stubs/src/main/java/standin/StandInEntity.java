// Stand-in for a Bukkit server, not the real thing: see the README.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.CommandMinecart;
import org.bukkit.entity.minecart.ExplosiveMinecart;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.entity.minecart.RideableMinecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

// An entity at a location of its world, and one kind of it per type that the world spawns.
public class StandInEntity implements org.bukkit.entity.Entity {
    public Location location;
    private final UUID uniqueId = UUID.randomUUID();

    /**
     * Returns the entity's own Location object, so changing what it returns moves the entity; a
     * Bukkit server returns a new Location on each call.
     */
    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void remove() {
        ((StandInWorld) location.getWorld()).entities.remove(this);
    }

    static class Frame extends StandInEntity implements ItemFrame {
        private ItemStack item = new ItemStack(Material.AIR);
        private BlockFace facing = BlockFace.SOUTH;
        private Rotation rotation = Rotation.NONE;

        public ItemStack getItem() {
            return item;
        }

        /**
         * Keeps this very stack and getItem() hands it back, null included, where a Bukkit server
         * stores a copy of the item and returns copies.
         */
        public void setItem(ItemStack _item) {
            item = _item;
        }

        public BlockFace getFacing() {
            return facing;
        }

        public void setFacingDirection(BlockFace _face) {
            facing = _face;
        }

        public Rotation getRotation() {
            return rotation;
        }

        public void setRotation(Rotation _rotation) {
            rotation = _rotation;
        }
    }

    static class GlowFrame extends Frame implements GlowItemFrame {
    }

    static class Rideable extends StandInEntity implements RideableMinecart {
    }

    static class Explosive extends StandInEntity implements ExplosiveMinecart {
    }

    static class Powered extends StandInEntity implements PoweredMinecart {
    }

    static class Holder extends StandInEntity implements InventoryHolder {
        private final Inventory inventory;

        Holder(int _size) {
            inventory = new StandInInventory(_size);
        }

        public Inventory getInventory() {
            return inventory;
        }
    }

    static class Storage extends Holder implements StorageMinecart {
        Storage() {
            super(27);
        }
    }

    static class Hopper extends Holder implements HopperMinecart {
        Hopper() {
            super(5);
        }
    }

    static class Command extends StandInEntity implements CommandMinecart {
        private String command = "";

        public String getCommand() {
            return command;
        }

        public void setCommand(String _command) {
            command = _command;
        }
    }

    // a player prints what is sent to him and keeps it
    public static class StandInPlayer extends StandInEntity implements Player {
        public final List<String> messages = new ArrayList<>();

        public void sendMessage(String _message) {
            messages.add(_message);
            System.out.println(_message);
        }
    }
}
