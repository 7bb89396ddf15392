// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit;

import java.util.Objects;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World _world, double _x, double _y, double _z) {
        world = _world;
        x = _x;
        y = _y;
        z = _z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Chunk getChunk() {
        return world.getChunkAt((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    @Override
    public boolean equals(Object _other) {
        // This stub has no yaw or pitch to compare, unlike Bukkit's Location, whose equals also
        // checks both angles.
        return _other instanceof Location location && location.world == world && location.x == x && location.y == y && location.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }
}
