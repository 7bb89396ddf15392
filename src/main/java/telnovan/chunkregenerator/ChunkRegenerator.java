/*
 * A Bukkit plugin that keeps, per player, a capped history of chunk regeneration operations so
 * they can be undone. On enable it reads the history limit from a config file, or creates that
 * file with the default. It then creates or loads the "ChunkRegenerator_Undo" world and registers
 * a CommandTree executor for "chunkregenerate". On disable it deletes the region and entity files
 * of that world. The static DATABASE map is used as a stack per player: addElementDATABASE pushes
 * an operation and retrieveElementDATABASE pops the newest, while the add* and getUndos* methods
 * all work on the newest operation, so they must follow a push for that player.
 */
package telnovan.chunkregenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.BlockFace;
import org.bukkit.command.PluginCommand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChunkRegenerator extends JavaPlugin {
    //config.txt
        public static final String CONFIG_PATH = "./plugins/ChunkRegeneratorConfig.txt";
    //Bukkit
        public void onEnable() {
            Bukkit.getLogger().info("Initializing \"ChunkRegenerator\" plug-in");
            //bStats
                int pluginId = 17898;
                Metrics metrics = new Metrics(this, pluginId);

            //checking config.txt file is there
                try {
                    // A missing file is created holding the current limit, so a first start with
                    // the default writes the single line "MAX_NUMBER_OF_OPERATIONS_SAVED=64".
                    if(!Files.exists(Paths.get(CONFIG_PATH))) {
                        //creating file
                            Files.createFile(Paths.get(CONFIG_PATH));
                            // The writer opens the empty file that was just created and fills it
                            // with the one config line.
                            FileWriter myWriter = new FileWriter(CONFIG_PATH);
                            myWriter.write("MAX_NUMBER_OF_OPERATIONS_SAVED=" + MAX_NUMBER_OF_OPERATIONS_SAVED + "\n");
                            myWriter.close();
                    }
                    else {
                        //importing data
                            File myFile = new File(CONFIG_PATH);
                            // Only the first line is read, and only the text after its first '='
                            // is used as the limit. If that fails, the default stays.
                            try (Scanner myReader = new Scanner(myFile)) {
                                String[] maxNumberOfOperationsSavedLine = myReader.nextLine().split("=");
                                // For "MAX_NUMBER_OF_OPERATIONS_SAVED=10" the split gives
                                // ["MAX_NUMBER_OF_OPERATIONS_SAVED", "10"], so the limit becomes
                                // 10. For "A=10=5" index 1 is still "10". An empty file, a line
                                // without '=' or a non-number throws a RuntimeException, which is
                                // caught below.
                                MAX_NUMBER_OF_OPERATIONS_SAVED = Integer.parseInt(maxNumberOfOperationsSavedLine[1]);
                            }
                    }
                } catch (IOException | RuntimeException e) {
                    // RuntimeException is caught along with IOException, so a malformed config
                    // only logs an error and keeps the default, and enabling carries on.
                    Bukkit.getLogger().log(Level.SEVERE, "ChunkRegenerator: A problem occurred while checking config.txt file");
                }

            //creating world where original chunks will be stored
                WorldCreator wc = new WorldCreator("ChunkRegenerator_Undo");
                wc.environment(World.Environment.NORMAL);
                wc.type(WorldType.NORMAL);
                // createWorld loads the world if it exists or generates it. A null result throws
                // here, which stops onEnable before the command is registered. Its spawn area is
                // not kept loaded.
                Objects.requireNonNull(wc.createWorld()).setKeepSpawnInMemory(false);

            //activating commandTree
                Objects.requireNonNull(getCommand("chunkregenerate")).setExecutor(new CommandTree());

            Bukkit.getLogger().info("\"ChunkRegenerator\" activated");
        }
        /**
         * Only plain files directly inside region/ and entities/ are deleted; the directories
         * stay. If a directory is missing, listFiles returns null and requireNonNull throws,
         * ending onDisable before the log line.
         */
        public void onDisable() {
            //removing .mca files from ChunkRegenerator_Undo
            {
                //regions
                {
                    //getting .mca files in ChunkRegenerator_Undo\region
                        Set<String> regionFiles = Stream.of(Objects.requireNonNull(new File("./ChunkRegenerator_Undo/region/").listFiles()))
                                .filter(file -> !file.isDirectory())
                                .map(File::getName)
                                .collect(Collectors.toSet());
                    //and deleting them
                        for(String s : regionFiles) {
                            try {
                                // Each deletion is tried on its own, so one failure is logged and
                                // the remaining files are still deleted.
                                Files.delete(Paths.get("./ChunkRegenerator_Undo/region/" + s));
                            } catch (IOException e) {
                                Bukkit.getLogger().log(Level.SEVERE, "ChunkRegenerator: A problem occurred while deleting useless .mca files");
                            }
                        }
                }

                //entities
                {
                    //getting .mca files in ChunkRegenerator_Undo\entities
                        Set<String> entitiesFiles = Stream.of(Objects.requireNonNull(new File("./ChunkRegenerator_Undo/entities/").listFiles()))
                                .filter(file -> !file.isDirectory())
                                .map(File::getName)
                                .collect(Collectors.toSet());
                    //and deleting them
                        for(String s : entitiesFiles) {
                            try {
                                // The same per-file handling as for region files applies here.
                                Files.delete(Paths.get("./ChunkRegenerator_Undo/entities/" + s));
                            } catch (IOException e) {
                                Bukkit.getLogger().log(Level.SEVERE, "ChunkRegenerator: A problem occurred while deleting useless .mca files");
                            }
                        }
                }
            }

            Bukkit.getLogger().info("\"ChunkRegenerator\" deactivated");
        }
    //DATABASE content functions
        public static void addElementDATABASE(UUID _playerUUID, UUID _worldUUID, ArrayList<Integer> _chunksX, ArrayList<Integer> _chunksZ) {
            // The player's history list is created the first time that player records an
            // operation.
            if(!DATABASE.containsKey(_playerUUID)) {
                //creating entry for player
                    DATABASE.put(_playerUUID, new ArrayList<>());
            }

            // Building the operation advances the shared undo counters, so every call reserves new
            // undo chunks even if the operation is later evicted.
            ChunkRegeneratorOperation cro = new ChunkRegeneratorOperation(_worldUUID, _chunksX, _chunksZ);

            //saving element in 'DATABASE'
                //removing element if it exceeds MAX_NUMBER_OF_OPERATIONS_SAVED
                    if(DATABASE.get(_playerUUID).size() == MAX_NUMBER_OF_OPERATIONS_SAVED) {
                        // When the list is full, the oldest entry (index 0) is dropped before
                        // appending. With a limit of 64, the 65th operation evicts the first and
                        // the size stays 64.
                        DATABASE.get(_playerUUID).remove(0);
                    }
                DATABASE.get(_playerUUID).add(cro);
        }
        /**
         * Pops the newest operation, so after pushes A, B, C the calls return C, then B, then A,
         * then null. It returns null for an unknown player or an emptied list.
         */
        public static ChunkRegeneratorOperation retrieveElementDATABASE(UUID _playerUUID) {
            if(!DATABASE.containsKey(_playerUUID) || DATABASE.get(_playerUUID).size() == 0) {
                return null;
            }

            /*
            * Retrieval of last saved operation (given that 'DATABASE' contain at least one element)
            */
            int nOfOperations = DATABASE.get(_playerUUID).size();
            ChunkRegeneratorOperation cro = DATABASE.get(_playerUUID).get(nOfOperations - 1);
            // remove(int) deletes by index, so the popped operation leaves the history for good.
            DATABASE.get(_playerUUID).remove(nOfOperations - 1); //removing element from DATABASE

            return cro;
        }
    //addItemFrames
        public static void addItemFrames(UUID _playerUUID, HashSet<ItemFrameData> _itemFrameData) {
            // Appends one set to the player's newest operation, so the list holds one set per
            // call, in call order. An unknown player gives a NullPointerException and an empty
            // history an IndexOutOfBoundsException, so call this after addElementDATABASE.
            DATABASE.get(_playerUUID).get(DATABASE.get(_playerUUID).size() - 1).originalItemFrames.add(_itemFrameData);
        }
    //addMinecartContents
        public static void addRideableMinecarts(UUID _playerUUID, HashSet<RideableMinecartData> _RideableMinecartData) {
            // Each minecart method follows the same pattern and preconditions as addItemFrames,
            // feeding its own list on the newest operation.
            DATABASE.get(_playerUUID).get(DATABASE.get(_playerUUID).size() - 1).originalRideableMinecarts.add(_RideableMinecartData);
        }
        public static void addStorageMinecarts(UUID _playerUUID, HashSet<StorageMinecartData> _storageMinecartData) {
            DATABASE.get(_playerUUID).get(DATABASE.get(_playerUUID).size() - 1).originalStorageMinecarts.add(_storageMinecartData);
        }
        public static void addHopperMinecarts(UUID _playerUUID, HashSet<HopperMinecartData> _hopperMinecartData) {
            DATABASE.get(_playerUUID).get(DATABASE.get(_playerUUID).size() - 1).originalHopperMinecarts.add(_hopperMinecartData);
        }
        public static void addExplosiveMinecarts(UUID _playerUUID, HashSet<ExplosiveMinecartData> _explosiveMinecartData) {
            DATABASE.get(_playerUUID).get(DATABASE.get(_playerUUID).size() - 1).originalExplosiveMinecarts.add(_explosiveMinecartData);
        }
        public static void addPoweredMinecarts(UUID _playerUUID, HashSet<PoweredMinecartData> _poweredMinecartData) {
            DATABASE.get(_playerUUID).get(DATABASE.get(_playerUUID).size() - 1).originalPoweredMinecarts.add(_poweredMinecartData);
        }
        public static void addCommandMinecarts(UUID _playerUUID, HashSet<CommandMinecartData> _commandMinecartData) {
            DATABASE.get(_playerUUID).get(DATABASE.get(_playerUUID).size() - 1).originalCommandMinecarts.add(_commandMinecartData);
        }
    //undo related functions
        public static ArrayList<Integer> getUndosX(UUID _playerUUID) {
            // Returns the operation's own list, not a copy, so changes through it alter the stored
            // operation. It has the same preconditions as addItemFrames.
            int nOfOperations = DATABASE.get(_playerUUID).size();
            return DATABASE.get(_playerUUID).get(nOfOperations - 1).undoChunksX;
        }
        public static ArrayList<Integer> getUndosZ(UUID _playerUUID) {
            // Entries pair by index with getUndosX, giving one undo chunk (x, z) per original
            // chunk.
            int nOfOperations = DATABASE.get(_playerUUID).size();
            return DATABASE.get(_playerUUID).get(nOfOperations - 1).undoChunksZ;
        }
    //objects
        //chunkregeneratoroperation object
        public static class ChunkRegeneratorOperation {
            //general info
                public final UUID operationWorld;

            //chunk related info
                //original chunks
                    public final ArrayList<Integer> originalChunksX;
                    /**
                     * Index i of X pairs with index i of Z. The lists are kept as passed in, so
                     * later changes by the caller show here.
                     */
                    public final ArrayList<Integer> originalChunksZ;

                //undo chunks
                    public final ArrayList<Integer> undoChunksX;
                    /**
                     * These lists get one entry per element of originalChunksX; index i is the
                     * undo-world chunk reserved for original chunk i.
                     */
                    public final ArrayList<Integer> undoChunksZ;

            //backup data
                public final ArrayList<HashSet<ItemFrameData>> originalItemFrames;
                /**
                 * Each backup list gains one HashSet per matching add* call on ChunkRegenerator.
                 */
                public final ArrayList<HashSet<RideableMinecartData>> originalRideableMinecarts;
                public final ArrayList<HashSet<StorageMinecartData>> originalStorageMinecarts;
                public final ArrayList<HashSet<HopperMinecartData>> originalHopperMinecarts;
                public final ArrayList<HashSet<ExplosiveMinecartData>> originalExplosiveMinecarts;
                public final ArrayList<HashSet<PoweredMinecartData>> originalPoweredMinecarts;
                public final ArrayList<HashSet<CommandMinecartData>> originalCommandMinecarts;

            public ChunkRegeneratorOperation(UUID _operationWorld, ArrayList<Integer> _originalChunksX, ArrayList<Integer> _originalChunksZ) {
                //general info
                    operationWorld = _operationWorld;

                //chunk related info
                    //original chunks
                        originalChunksX = _originalChunksX;
                        originalChunksZ = _originalChunksZ;

                    //undo chunks
                        undoChunksX = new ArrayList<>();
                        undoChunksZ = new ArrayList<>();

                /*
                * One undo chunk per original chunk: undo chunks are laid out in rows along x,
                * moving to the next z row once UNDO_X reaches UNDO_COORDINATE_LIMIT
                */
                for(int i = 0; i != _originalChunksX.size(); i++) {
                    // The pre-increment means x starts at 1. From (0, 0), 33 chunks get x 1..32 at
                    // z 0; after the 32nd, x resets and z becomes 1, so the 33rd gets (1, 1).
                    // Column 0 is never used.
                    undoChunksX.add(++UNDO_X);
                    undoChunksZ.add(UNDO_Z);

                    // The check runs after adding, so x = 32 is used before the row wraps.
                    if(UNDO_X == UNDO_COORDINATE_LIMIT) { //UNDO_COORDINATE_LIMIT * 16 = 512 blocks
                        UNDO_X = 0;
                        // z grows without bound. The counters are static and shared by every
                        // player and operation, and start again at 0 when the class is loaded.
                        UNDO_Z++;
                    }
                }

                //backup data
                    originalItemFrames = new ArrayList<>();
                    originalRideableMinecarts = new ArrayList<>();
                    originalStorageMinecarts = new ArrayList<>();
                    originalHopperMinecarts = new ArrayList<>();
                    originalExplosiveMinecarts = new ArrayList<>();
                    originalPoweredMinecarts = new ArrayList<>();
                    originalCommandMinecarts = new ArrayList<>();
            }
        }
        //itemframe object
        public static class ItemFrameData {
            /**
             * A holder storing the references passed in; location and itemStack are not copied.
             */
            public final Location location;
            public final ItemStack itemStack;
            public final BlockFace facing;
            public final Rotation rotation;
            public final boolean isGlowing;

            public ItemFrameData(Location _location, ItemStack _itemStack, BlockFace _blockface, Rotation _rotation, boolean _isGlowing) {
                location = _location;
                itemStack = _itemStack;
                facing = _blockface;
                rotation = _rotation;
                isGlowing = _isGlowing;
            }
        }
        //minecart objects
        public static class RideableMinecartData {
            /**
             * Only the position is kept for this minecart kind.
             */
            public final Location location;
            public RideableMinecartData(Location _location) {
                location = _location;
            }
        }
        public static class StorageMinecartData {
            public final Location location;
            /**
             * The inventory list is stored as given, so the caller must not reuse it.
             */
            public final ArrayList<ItemStack> inventory;

            public StorageMinecartData(Location _location, ArrayList<ItemStack> _inventory) {
                location = _location;
                inventory = _inventory;
            }
        }
        public static class HopperMinecartData {
            public final Location location;
            /**
             * Like StorageMinecartData, this keeps position and inventory by reference.
             */
            public final ArrayList<ItemStack> inventory;

            public HopperMinecartData(Location _location, ArrayList<ItemStack> _inventory) {
                location = _location;
                inventory = _inventory;
            }
        }
        public static class ExplosiveMinecartData {
            public final Location location;
            public ExplosiveMinecartData(Location _location) {
                location = _location;
            }
        }
        public static class PoweredMinecartData {
            public final Location location;
            public PoweredMinecartData(Location _location) {
                location = _location;
            }
        }
        public static class CommandMinecartData {
            public final Location location;
            /**
             * The command text is kept next to the position.
             */
            public final String command;
            public CommandMinecartData(Location _location, String _command) {
                location = _location;
                command = _command;
            }
        }
    //global variables
        public static int MAX_NUMBER_OF_OPERATIONS_SAVED = 64; //can be modified in config.txt
        /**
         * Maps each player UUID to their operations, ordered oldest to newest.
         */
        public static Map<UUID, ArrayList<ChunkRegeneratorOperation>> DATABASE = new HashMap<>(); //database where original chunk info will be stored
        /**
         * UNDO_X holds the last x handed out in the current row, not the next one.
         */
        private static int UNDO_X = 0; //start coordinates from where the undo chunks will be stored in ChunkRegenerator_Undo
        private static int UNDO_Z = 0;
        private static final int UNDO_COORDINATE_LIMIT = 32; //undo row length in chunks (512 blocks)
}
