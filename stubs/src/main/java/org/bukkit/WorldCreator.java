// Stand-in for the Bukkit API, not the real one: see the README.
package org.bukkit;

import java.util.Random;

import standin.StandInServer;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private long seed = new Random().nextLong();

    public WorldCreator(String _name) {
        name = _name;
    }

    public WorldCreator environment(World.Environment _environment) {
        environment = _environment;
        return this;
    }

    // NORMAL is the stand-in's only world type
    public WorldCreator type(WorldType _type) {
        return this;
    }

    public WorldCreator seed(long _seed) {
        seed = _seed;
        return this;
    }

    public World createWorld() {
        return StandInServer.current.createWorld(name, environment, seed);
    }
}
