// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit.entity;

public enum EntityType { ITEM_FRAME, GLOW_ITEM_FRAME, MINECART, MINECART_CHEST, MINECART_HOPPER, MINECART_TNT, MINECART_FURNACE, MINECART_COMMAND, PIG, ZOMBIE }
