// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.entity;

import org.bukkit.Rotation;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Entity {
    ItemStack getItem();

    void setItem(ItemStack item);

    BlockFace getFacing();

    void setFacingDirection(BlockFace face);

    Rotation getRotation();

    void setRotation(Rotation rotation);
}
