// Stand-in for a Bukkit server, not the real thing: see the README.
package standin;

import java.util.Arrays;
import java.util.ListIterator;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

// A fixed number of slots; an empty slot holds null.
class StandInInventory implements Inventory {
    private final ItemStack[] items;

    StandInInventory(int _size) {
        items = new ItemStack[_size];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int _index) {
        return items[_index];
    }

    public void setItem(int _index, ItemStack _item) {
        items[_index] = _item;
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    public ListIterator<ItemStack> iterator() {
        return Arrays.asList(items).listIterator();
    }
}
