/*
 * Runs the chunkregenerate command end to end and checks its chat replies, the blocks and entities
 * it leaves, and the files it writes. Before each test the working folder is emptied, then start()
 * makes a server and the world "world", loads the plug-in's classes and joins a player; after each
 * test the server is stopped. A test may stop and start again to make the plug-in reread its
 * config. Expected terrain comes from worlds made with the same seed, including one named
 * ChunkRegenerator_<world> whose contents the regeneration copies.
 */
package telnovan.chunkregenerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.minecart.CommandMinecart;
import org.bukkit.entity.minecart.ExplosiveMinecart;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.entity.minecart.RideableMinecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInEntity.StandInPlayer;
import standin.StandInServer;

/**
 * Drives the plug-in as the stand-in server loads it, in surefire's working directory (target/server).
 */
class ChunkRegeneratorTest {
    /**
     * Each list is the full, ordered set of replies to one command, so assertEquals against run()
     * also fails on any extra or missing message.
     */
    private static final List<String> REGENERATED = List.of("ChunkRegenerator: Regeneration started!", "ChunkRegenerator: Regeneration completed!");
    private static final List<String> UNDONE = List.of("ChunkRegenerator: Undo started!", "ChunkRegenerator: Undo completed!");
    private static final List<String> NOTHING_TO_UNDO = List.of("ChunkRegenerator: No operations to undo present");
    /**
     * Set by start(); a test that stops and starts again gets a new server, world and player in
     * these fields.
     */
    private StandInServer server;
    private World world;
    private StandInPlayer player;

    //server
        @BeforeEach
        void startInAnEmptyFolder() throws Exception {
            try (Stream<Path> files = Files.walk(Path.of("."))) {
                // Reverse order puts ./plugins/ChunkRegeneratorConfig.txt ahead of ./plugins, so
                // contents go before their folder; File.delete returns false instead of throwing
                // where it cannot delete.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
            start();
        }
        private void start() throws Exception {
            server = new StandInServer();
            // Made before load, so "world" already exists when the plug-in enables.
            world = new WorldCreator("world").createWorld();
            // Relative to target/server this is target/classes.
            server.load(new File("../classes"));
            player = server.join(world);
        }
        @AfterEach
        void stop() {
            // The last test relies on stopping to empty the undo world's region and entities
            // folders.
            server.stop();
        }
    //helpers
        private List<String> run(StandInPlayer _player, String _arguments) {
            _player.messages.clear();
            server.dispatch(_player, "chunkregenerate " + _arguments);
            // A copy, so later commands that add to the player's messages do not change a list a
            // test still holds.
            return List.copyOf(_player.messages);
        }
        private static <T> List<T> entities(Chunk _chunk, Class<T> _type) {
            // isInstance also matches subtypes, so asking for ItemFrame returns glow item frames
            // too; this is why the undo test counts 2.
            return Arrays.stream(_chunk.getEntities()).filter(_type::isInstance).map(_type::cast).toList();
        }
        private static <T> T only(Chunk _chunk, Class<T> _type) {
            List<T> found = entities(_chunk, _type);
            assertEquals(1, found.size(), _type.getSimpleName());
            return found.get(0);
        }
        private static InventoryHolder container(Block _block) {
            // This is a cast, so a block whose state holds no inventory throws ClassCastException.
            return (InventoryHolder) _block.getState();
        }

    @Test
    void enableWritesTheConfigWhoseLimitBoundsTheUndos() throws Exception {
        assertEquals("MAX_NUMBER_OF_OPERATIONS_SAVED=64\n", Files.readString(Path.of("plugins/ChunkRegeneratorConfig.txt")));
        assertNotNull(Bukkit.getWorld("ChunkRegenerator_Undo"));
        assertEquals(NOTHING_TO_UNDO, run(player, "undo"));

        // Stopping and starting again makes the plug-in read the rewritten limit; with 2, the
        // oldest of three operations is dropped, so the third undo finds nothing.
        server.stop();
        Files.writeString(Path.of("plugins/ChunkRegeneratorConfig.txt"), "MAX_NUMBER_OF_OPERATIONS_SAVED=2\n");
        start();
        for (int i = 0; i != 3; i++) {
            assertEquals(REGENERATED, run(player, "here nofill noframes"));
        }
        assertEquals(UNDONE, run(player, "undo"));
        assertEquals(UNDONE, run(player, "undo"));
        assertEquals(NOTHING_TO_UNDO, run(player, "undo"));

        server.stop();
        // An empty file still lets the plug-in enable: the undo world exists and a regeneration
        // succeeds.
        Files.writeString(Path.of("plugins/ChunkRegeneratorConfig.txt"), "");
        start();
        assertNotNull(Bukkit.getWorld("ChunkRegenerator_Undo"));
        assertEquals(REGENERATED, run(player, "here nofill noframes"));
    }

    @Test
    void rangeRegeneratesTheChunksBetweenCornersGivenHighToLow() {
        for (int x = 1; x <= 3; x++) {
            world.getChunkAt(x, 0).getBlock(5, 100, 5).setType(Material.GOLD_BLOCK, true);
            world.getChunkAt(x, 0).getBlock(6, 40, 6).setType(Material.AIR, true);
        }
        // Chunk corners (2,0) then (1,0), higher x first, cover x=1 and x=2 only; chunk 3 keeps
        // its gold block.
        assertEquals(REGENERATED, run(player, "2 0 1 0 fill frames"));

        // Same seed, so this world shows what generation puts at (6,40,6), whatever that block is.
        World fresh = new WorldCreator("fresh").seed(world.getSeed()).createWorld();
        for (int x = 1; x <= 2; x++) {
            assertEquals(Material.AIR, world.getChunkAt(x, 0).getBlock(5, 100, 5).getType());
            assertEquals(fresh.getChunkAt(x, 0).getBlock(6, 40, 6).getType(), world.getChunkAt(x, 0).getBlock(6, 40, 6).getType());
        }
        assertEquals(Material.GOLD_BLOCK, world.getChunkAt(3, 0).getBlock(5, 100, 5).getType());
    }

    @Test
    void hereRegeneratesOnlyThePlayersChunk() {
        Block inside = world.getChunkAt(0, 0).getBlock(5, 100, 5);
        // A neighbour across the z border shows that the regeneration stops at the player's own
        // chunk (0,0).
        Block outside = world.getChunkAt(0, -1).getBlock(5, 100, 5);
        inside.setType(Material.GOLD_BLOCK, true);
        outside.setType(Material.GOLD_BLOCK, true);

        assertEquals(REGENERATED, run(player, "here fill frames"));
        assertEquals(Material.AIR, inside.getType());
        assertEquals(Material.GOLD_BLOCK, outside.getType());
    }

    @Test
    void fillAndFramesModesDecideWhatComesFromTheGeneratedChunk() {
        // Made beforehand with the plug-in's name for its copy of "world" and the same seed; the
        // chest, frame and minecart placed here show up in the regenerated chunk.
        World copy = new WorldCreator("ChunkRegenerator_world").seed(world.getSeed()).createWorld();
        Chunk generated = copy.getChunkAt(0, 0);
        Chunk live = world.getChunkAt(0, 0);
        generated.getBlock(5, 100, 5).setType(Material.CHEST, true);
        container(generated.getBlock(5, 100, 5)).getInventory().setItem(3, new ItemStack(Material.DIAMOND));
        ((ItemFrame) copy.spawnEntity(new Location(copy, 3, 101, 3), EntityType.ITEM_FRAME)).setItem(new ItemStack(Material.DIAMOND));
        ((StorageMinecart) copy.spawnEntity(new Location(copy, 7, 101, 7), EntityType.MINECART_CHEST)).getInventory().setItem(0, new ItemStack(Material.DIAMOND));

        assertEquals(REGENERATED, run(player, "here fill frames"));
        // With fill, container contents come from the generated chunk: chest slot 3 and the
        // minecart's slot 0 hold its diamonds. With frames, its item frame comes too.
        assertEquals(Material.DIAMOND, container(live.getBlock(5, 100, 5)).getInventory().getItem(3).getType());
        assertEquals(Material.DIAMOND, only(live, ItemFrame.class).getItem().getType());
        assertEquals(Material.DIAMOND, only(live, StorageMinecart.class).getInventory().getItem(0).getType());

        // With nofill noframes the chest block still comes across but empty, the frame is left
        // out, and the minecart stays with an empty inventory.
        assertEquals(REGENERATED, run(player, "here nofill noframes"));
        assertEquals(Material.CHEST, live.getBlock(5, 100, 5).getType());
        assertNull(container(live.getBlock(5, 100, 5)).getInventory().getItem(3));
        assertEquals(List.of(), entities(live, ItemFrame.class));
        assertNull(only(live, StorageMinecart.class).getInventory().getItem(0));
    }

    @Test
    void undoPutsBackBlocksSpawnersFramesAndMinecarts() {
        Chunk live = world.getChunkAt(0, 0);
        live.getBlock(1, 100, 1).setType(Material.OAK_DOOR, true);
        live.getBlock(2, 100, 1).setType(Material.FURNACE, true);
        live.getBlock(3, 100, 1).setType(Material.CHEST, true);
        container(live.getBlock(3, 100, 1)).getInventory().setItem(5, new ItemStack(Material.DIAMOND));
        live.getBlock(4, 100, 1).setType(Material.SPAWNER, true);
        CreatureSpawner spawner = (CreatureSpawner) live.getBlock(4, 100, 1).getState();
        spawner.setDelay(7);
        spawner.setSpawnedType(EntityType.ZOMBIE);
        // getState() gives a snapshot, so without update() the delay of 7 and the zombie type
        // would not reach the block, and undo could not be shown to restore them.
        spawner.update();
        for (EntityType type : List.of(EntityType.ITEM_FRAME, EntityType.GLOW_ITEM_FRAME)) {
            // x = 1 + ordinal puts the plain frame at x=1 and the glow frame at x=2, both inside
            // chunk (0,0).
            ItemFrame frame = (ItemFrame) world.spawnEntity(new Location(world, 1 + type.ordinal(), 101, 3), type);
            frame.setItem(new ItemStack(Material.DIAMOND));
            frame.setFacingDirection(BlockFace.EAST);
            frame.setRotation(Rotation.CLOCKWISE);
        }
        for (EntityType type : List.of(EntityType.MINECART, EntityType.MINECART_CHEST, EntityType.MINECART_HOPPER, EntityType.MINECART_TNT, EntityType.MINECART_FURNACE, EntityType.MINECART_COMMAND)) {
            // x = ordinal spreads the carts from 2 (MINECART) to 7 (MINECART_COMMAND), one per
            // block, all in chunk (0,0).
            Object minecart = world.spawnEntity(new Location(world, type.ordinal(), 101, 5), type);
            // Only the chest and hopper carts hold an inventory and get a diamond in slot 1; the
            // command cart gets a command, and the rest stay plain.
            if (minecart instanceof InventoryHolder holder) {
                holder.getInventory().setItem(1, new ItemStack(Material.DIAMOND));
            } else if (minecart instanceof CommandMinecart commandMinecart) {
                commandMinecart.setCommand("say back");
            }
        }

        assertEquals(REGENERATED, run(player, "here nofill noframes"));
        assertEquals(Material.AIR, live.getBlock(3, 100, 1).getType());
        // No entity is left, so every frame and minecart found after undo must come from what the
        // operation saved.
        assertEquals(0, live.getEntities().length);

        assertEquals(UNDONE, run(player, "undo"));
        assertEquals(List.of(Material.OAK_DOOR, Material.FURNACE, Material.CHEST, Material.SPAWNER), Stream.of(1, 2, 3, 4).map(x -> live.getBlock(x, 100, 1).getType()).toList());
        assertEquals(Material.DIAMOND, container(live.getBlock(3, 100, 1)).getInventory().getItem(5).getType());
        CreatureSpawner restored = (CreatureSpawner) live.getBlock(4, 100, 1).getState();
        assertEquals(7, restored.getDelay());
        assertEquals(EntityType.ZOMBIE, restored.getSpawnedType());
        for (ItemFrame frame : entities(live, ItemFrame.class)) {
            assertEquals(List.of(Material.DIAMOND, BlockFace.EAST, Rotation.CLOCKWISE), List.of(frame.getItem().getType(), frame.getFacing(), frame.getRotation()));
        }
        // The count is 2 because entities(live, ItemFrame.class) also returns the glow frame; the
        // next line checks that exactly one of them is a glow frame.
        assertEquals(2, entities(live, ItemFrame.class).size());
        only(live, GlowItemFrame.class);
        only(live, RideableMinecart.class);
        only(live, ExplosiveMinecart.class);
        only(live, PoweredMinecart.class);
        assertEquals(Material.DIAMOND, only(live, StorageMinecart.class).getInventory().getItem(1).getType());
        assertEquals(Material.DIAMOND, only(live, HopperMinecart.class).getInventory().getItem(1).getType());
        assertEquals("say back", only(live, CommandMinecart.class).getCommand());
    }

    @Test
    void undoTakesThePlayersOwnOperationsNewestFirst() {
        StandInPlayer other = server.join(world);
        Block block = world.getChunkAt(0, 0).getBlock(5, 100, 5);
        block.setType(Material.GOLD_BLOCK, true);
        run(player, "here fill frames");
        block.setType(Material.STONE, true);
        run(player, "here fill frames");

        // The other player has run nothing, so undo is refused and the block keeps its regenerated
        // AIR.
        assertEquals(NOTHING_TO_UNDO, run(other, "undo"));
        assertEquals(Material.AIR, block.getType());
        // Newest first: the first undo brings back STONE, set before the second run, and the next
        // brings back GOLD_BLOCK.
        assertEquals(UNDONE, run(player, "undo"));
        assertEquals(Material.STONE, block.getType());
        assertEquals(UNDONE, run(player, "undo"));
        assertEquals(Material.GOLD_BLOCK, block.getType());
    }

    @Test
    void mistakesAreAnsweredAndChangeNothing() {
        Block block = world.getChunkAt(0, 0).getBlock(5, 100, 5);
        block.setType(Material.GOLD_BLOCK, true);
        List<String> console = new ArrayList<>();
        // A method reference serves as the sender because CommandSender has only sendMessage; it
        // is no Player, so the command is refused.
        server.dispatch(console::add, "chunkregenerate here fill frames");
        assertEquals(List.of("ChunkRegenerator: Only a Player can use this command"), console);

        // Covers no arguments, two numbers, an unknown word or action, a decimal or a letter as a
        // coordinate, and a wrong fill or frames word.
        for (String arguments : List.of("", "0 0 fill frames", "there fill frames", "redo", "1.5 0 2 0 fill frames", "0 0 a 0 fill frames", "here full frames", "0 0 0 0 fill pictures")) {
            assertEquals(List.of("ChunkRegenerator: Invalid arguments"), run(player, arguments), arguments);
        }
        assertEquals(NOTHING_TO_UNDO, run(player, "undo"));
        // Standing in the plug-in's undo world is refused even with valid arguments.
        player.location = new Location(Bukkit.getWorld("ChunkRegenerator_Undo"), 8, 100, 8);
        assertEquals(List.of("ChunkRegenerator: Hey! You shouldn't be here!"), run(player, "here fill frames"));

        assertEquals(Material.GOLD_BLOCK, block.getType());
        assertNull(Bukkit.getWorld("ChunkRegenerator_world"));
    }

    @Test
    void copyWorldFilesGoAfterEachOperationAndUndoWorldFilesAtStop() throws Exception {
        // A nether world keeps its region and entities files under DIM-1, so the copy's folders
        // are checked there.
        World nether = new WorldCreator("world_nether").environment(World.Environment.NETHER).createWorld();
        World copy = new WorldCreator("ChunkRegenerator_world_nether").environment(World.Environment.NETHER).seed(nether.getSeed()).createWorld();
        copy.spawnEntity(new Location(copy, 1, 100, 1), EntityType.MINECART);
        player.location = new Location(nether, 8, 100, 8);

        assertEquals(REGENERATED, run(player, "here fill frames"));
        assertArrayEquals(new String[0], new File("ChunkRegenerator_world_nether/DIM-1/region").list());
        assertArrayEquals(new String[0], new File("ChunkRegenerator_world_nether/DIM-1/entities").list());
        // Chunk (0,0) lies in region r.0.0, which covers chunks 0 to 31 on each axis.
        assertTrue(new File("ChunkRegenerator_Undo/region/r.0.0.mca").exists());

        // An extra file the operation did not write shows that stop() clears the folder whatever
        // it holds.
        Files.createFile(Path.of("ChunkRegenerator_Undo/entities/r.0.0.mca"));
        server.stop();
        assertArrayEquals(new String[0], new File("ChunkRegenerator_Undo/region").list());
        assertArrayEquals(new String[0], new File("ChunkRegenerator_Undo/entities").list());
    }
}
