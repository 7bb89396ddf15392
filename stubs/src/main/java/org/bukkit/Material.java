// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit;

public enum Material { AIR, BEDROCK, STONE, DIRT, GRASS_BLOCK, GRAVEL, SAND, RED_SAND, OAK_DOOR, FURNACE, CHEST, SPAWNER, GOLD_BLOCK, DIAMOND }
