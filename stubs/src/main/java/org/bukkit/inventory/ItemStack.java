// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;

    public ItemStack(Material _type) {
        type = _type;
    }

    public Material getType() {
        return type;
    }
}
