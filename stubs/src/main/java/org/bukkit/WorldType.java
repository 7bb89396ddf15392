// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit;

public enum WorldType { NORMAL }
