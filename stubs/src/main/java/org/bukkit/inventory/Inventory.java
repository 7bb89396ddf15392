// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.inventory;

import java.util.ListIterator;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    void clear();

    ListIterator<ItemStack> iterator();
}
