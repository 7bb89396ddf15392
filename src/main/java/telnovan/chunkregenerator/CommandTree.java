/*
 * Handles a player command that either overwrites a rectangle of chunks with chunks generated by a
 * second world of the same seed and environment, or undoes the player's last such overwrite.
 * Regeneration runs in two passes. The first pass copies each original chunk into the
 * "ChunkRegenerator_Undo" world at coordinates handed out by ChunkRegenerator, then records and
 * removes its item frames and minecarts. The second pass copies the generated blocks over the
 * originals. Undo copies the saved blocks back and re-spawns the recorded entities. Both paths end
 * in deleteMCAs, and every list they share is matched by the same index i.
 */
package telnovan.chunkregenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.CommandMinecart;
import org.bukkit.entity.minecart.ExplosiveMinecart;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.entity.minecart.RideableMinecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields; everything kept between two commands is stored through ChunkRegenerator's
 * static methods under the player's UUID.
 */
public class CommandTree implements CommandExecutor {  // The class exclusively used to represent the commands tree and its actions after the commands are run.

    /**
     * "onCommand" method which dispatches the command to the undo or to the regeneration depending on the number of arguments.
     * */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String @NotNull [] args) {
        // The whole operation depends on the sender's location, world and UUID, so console and
        // command-block senders are refused.
        if (sender instanceof Player player) {
            // The argument count picks the action: one argument for undo, three for "here" plus
            // the fill and frame modes, and six for x1 z1 x2 z2 plus the two modes. Every branch
            // returns true, so Bukkit never shows the command's usage text; errors are reported by
            // message instead.
            switch (args.length) {
                case 1 -> {
                    return undo(player, args[0]);
                }
                case 3 -> {
                    if (args[0].equals("here")) {
                        // Both corners are set to the chunk the player stands in, so the range is
                        // a single chunk; for example, a player standing in chunk (3, -2) produces
                        // the corners "3", "-2", "3", "-2".
                        return regenerateChunks(
                                player,
                                String.valueOf(player.getLocation().getChunk().getX()),
                                String.valueOf(player.getLocation().getChunk().getZ()),
                                String.valueOf(player.getLocation().getChunk().getX()),
                                String.valueOf(player.getLocation().getChunk().getZ()),
                                args[1],
                                args[2]
                        );
                    } else {
                        player.sendMessage("ChunkRegenerator: Invalid arguments");
                        return true;
                    }
                }
                case 6 -> {
                    return regenerateChunks(
                            player,
                            args[0],
                            args[1],
                            args[2],
                            args[3],
                            args[4],
                            args[5]
                    );
                }
                default -> {
                    sender.sendMessage("ChunkRegenerator: Invalid arguments");
                    return true;
                }
            }
        } else {
            sender.sendMessage("ChunkRegenerator: Only a Player can use this command");
            return true;
        }
    }

    /**
     * "undo" method which restores the chunks, item frames and minecarts saved by the player's last regeneration.
     * */
    private static boolean undo(@NotNull Player player, String action) {
        // Only the exact word "undo" is accepted as a one-argument command.
        if (action.equals("undo")) {
            ChunkRegenerator.ChunkRegeneratorOperation cro = ChunkRegenerator.retrieveElementDATABASE(player.getUniqueId());
            // A null record means nothing is stored under this player's UUID, so no world is
            // touched.
            if (cro == null) {
                player.sendMessage("ChunkRegenerator: No operations to undo present");
                return true;
            } else {
                player.sendMessage("ChunkRegenerator: Undo started!");
                ArrayList<Chunk> storedChunks = new ArrayList<>();
                ArrayList<Chunk> toBeUndoChunks = new ArrayList<>();
                // The four coordinate lists are read with the same index, so undo chunk i holds
                // the saved copy of original chunk i. requireNonNull throws if the undo world or
                // the operation's world is not loaded.
                for (int i = 0; i != cro.undoChunksX.size(); i++) {
                    storedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_Undo")).getChunkAt(cro.undoChunksX.get(i), cro.undoChunksZ.get(i)));
                    toBeUndoChunks.add(Objects.requireNonNull(Bukkit.getWorld(cro.operationWorld)).getChunkAt(cro.originalChunksX.get(i), cro.originalChunksZ.get(i)));
                }
                for (int i = 0; i != storedChunks.size(); i++) {
                    // load(true) generates the chunk if it does not exist yet, so block reads
                    // never hit an empty chunk.
                    storedChunks.get(i).load(true);
                    toBeUndoChunks.get(i).load(true);
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            // The target world's height range is used for both chunks. For a world
                            // from -64 up to a max of 320, that is 384 layers, or 16 × 16 × 384 =
                            // 98304 replaceBlock calls per chunk; mustFill is true so container
                            // contents come back as well.
                            for (int y = toBeUndoChunks.get(i).getWorld().getMinHeight(); y < toBeUndoChunks.get(i).getWorld().getMaxHeight(); y++) {
                                replaceBlock(storedChunks.get(i), toBeUndoChunks.get(i), x, y, z, true);
                            }
                        }
                    }
                    // Frames and listed minecart kinds currently in the chunk are removed before
                    // the recorded ones are spawned; otherwise each undo would leave duplicates.
                    // Contents are emptied before remove() is called.
                    for (Entity e : toBeUndoChunks.get(i).getEntities()) {
                        if (e instanceof ItemFrame itemframe) {
                            itemframe.setItem(new ItemStack(Material.AIR));
                            itemframe.remove();
                        } else if (e instanceof RideableMinecart rideableMinecart) {
                            rideableMinecart.remove();
                        } else if (e instanceof StorageMinecart storageMinecart) {
                            storageMinecart.getInventory().clear();
                            storageMinecart.remove();
                        } else if (e instanceof HopperMinecart hopperMinecart) {
                            hopperMinecart.getInventory().clear();
                            hopperMinecart.remove();
                        } else if (e instanceof ExplosiveMinecart explosiveMinecart) {
                            explosiveMinecart.remove();
                        } else if (e instanceof PoweredMinecart poweredMinecart) {
                            poweredMinecart.remove();
                        } else if (e instanceof CommandMinecart commandMinecart) {
                            commandMinecart.remove();
                        }
                    }
                    // Entry i of each per-chunk list holds the entities captured from chunk i
                    // during regeneration; the isEmpty check skips a kind when no list was stored
                    // at all.
                    if (!cro.originalItemFrames.isEmpty()) {
                        for (ChunkRegenerator.ItemFrameData ifd : cro.originalItemFrames.get(i)) {
                            // The saved glow flag picks the entity type, and the saved facing,
                            // rotation and item are applied to the new frame. The location carries
                            // the original world, because it was built with it when captured.
                            ItemFrame itemFrame = (ItemFrame) Objects.requireNonNull(ifd.location.getWorld()).spawnEntity(ifd.location, ifd.isGlowing ? EntityType.GLOW_ITEM_FRAME : EntityType.ITEM_FRAME);
                            itemFrame.setFacingDirection(ifd.facing);
                            itemFrame.setRotation(ifd.rotation);
                            itemFrame.setItem(ifd.itemStack);
                        }
                    }
                    if (!cro.originalRideableMinecarts.isEmpty()) {
                        for (ChunkRegenerator.RideableMinecartData rmd : cro.originalRideableMinecarts.get(i)) {
                            // Rideable carts are restored by position only.
                            Objects.requireNonNull(rmd.location.getWorld()).spawnEntity(rmd.location, EntityType.MINECART);
                        }
                    }
                    if (!cro.originalStorageMinecarts.isEmpty()) {
                        for (ChunkRegenerator.StorageMinecartData smd : cro.originalStorageMinecarts.get(i)) {
                            StorageMinecart storageMinecart = (StorageMinecart) Objects.requireNonNull(smd.location.getWorld()).spawnEntity(smd.location, EntityType.MINECART_CHEST);
                            // Each snapshot slot goes back into the same slot of the new cart.
                            for (int slot = 0; slot != smd.inventory.size(); slot++) {
                                storageMinecart.getInventory().setItem(slot, smd.inventory.get(slot));
                            }
                        }
                    }
                    if (!cro.originalHopperMinecarts.isEmpty()) {
                        for (ChunkRegenerator.HopperMinecartData hmd : cro.originalHopperMinecarts.get(i)) {
                            HopperMinecart hopperMinecart = (HopperMinecart) Objects.requireNonNull(hmd.location.getWorld()).spawnEntity(hmd.location, EntityType.MINECART_HOPPER);
                            // Slots are restored by index, just as for storage carts above.
                            for (int slot = 0; slot != hmd.inventory.size(); slot++) {
                                hopperMinecart.getInventory().setItem(slot, hmd.inventory.get(slot));
                            }
                        }
                    }
                    if (!cro.originalExplosiveMinecarts.isEmpty()) {
                        for (ChunkRegenerator.ExplosiveMinecartData emd : cro.originalExplosiveMinecarts.get(i)) {
                            // TNT and furnace carts carry only a position, so nothing else is
                            // restored for them.
                            Objects.requireNonNull(emd.location.getWorld()).spawnEntity(emd.location, EntityType.MINECART_TNT);
                        }
                    }
                    if (!cro.originalPoweredMinecarts.isEmpty()) {
                        for (ChunkRegenerator.PoweredMinecartData pmd : cro.originalPoweredMinecarts.get(i)) {
                            Objects.requireNonNull(pmd.location.getWorld()).spawnEntity(pmd.location, EntityType.MINECART_FURNACE);
                        }
                    }
                    if (!cro.originalCommandMinecarts.isEmpty()) {
                        for (ChunkRegenerator.CommandMinecartData cmd : cro.originalCommandMinecarts.get(i)) {
                            CommandMinecart commandMinecart = (CommandMinecart) Objects.requireNonNull(cmd.location.getWorld()).spawnEntity(cmd.location, EntityType.MINECART_COMMAND);
                            // The saved command string is the only state a command cart gets back.
                            commandMinecart.setCommand(cmd.command);
                        }
                    }
                    // unload(true) saves both chunks, so the restored blocks persist.
                    storedChunks.get(i).unload(true);
                    toBeUndoChunks.get(i).unload(true);
                }
                // Region and entity files of the generated copy worlds are removed; the undo world
                // is excluded by getMCAFolder.
                deleteMCAs();
                player.sendMessage("ChunkRegenerator: Undo completed!");
                return true;
            }
        } else {
            player.sendMessage("ChunkRegenerator: Invalid arguments");
            return true;
        }
    }

    /**
     * "regenerateChunks" method which saves the chunks in the given range for a later undo and replaces them with freshly generated ones.
     * */
    @SuppressWarnings("SameParameterValue")
    private static boolean regenerateChunks(@NotNull Player player, String x1, String z1, String x2, String z2, String fillMode, String frameMode) {
        // Each coordinate must be an optional minus sign followed by digits: "-12" passes, while
        // "+3", "1.5" and "" fail.
        if (!x1.matches("-?\\d+")) {
            player.sendMessage("ChunkRegenerator: Invalid arguments");
            return true;
        }
        if (!z1.matches("-?\\d+")) {
            player.sendMessage("ChunkRegenerator: Invalid arguments");
            return true;
        }
        if (!x2.matches("-?\\d+")) {
            player.sendMessage("ChunkRegenerator: Invalid arguments");
            return true;
        }
        if (!z2.matches("-?\\d+")) {
            player.sendMessage("ChunkRegenerator: Invalid arguments");
            return true;
        }
        // fillMode decides whether container and storage-cart contents are copied from the
        // generated chunk. frameMode decides whether generated item frames are spawned in the
        // second pass.
        if (!fillMode.equals("fill") && !fillMode.equals("nofill")) {
            player.sendMessage("ChunkRegenerator: Invalid arguments");
            return true;
        }
        if (!frameMode.equals("frames") && !frameMode.equals("noframes")) {
            player.sendMessage("ChunkRegenerator: Invalid arguments");
            return true;
        }
        // Worlds with the plugin's prefix are the generated copies and the undo world, so a player
        // standing in one cannot regenerate inside it.
        if (player.getWorld().getName().startsWith("ChunkRegenerator_")) {
            player.sendMessage("ChunkRegenerator: Hey! You shouldn't be here!");
            return true;
        } else {
            player.sendMessage("ChunkRegenerator: Regeneration started!");
            // The copy world reuses the player world's environment and seed, so it generates the
            // original terrain. For example, "world_nether" gives "ChunkRegenerator_world_nether"
            // with the nether environment, which getMCAFolder later maps to "/DIM-1/".
            WorldCreator wc = new WorldCreator("ChunkRegenerator_" + player.getWorld().getName());
            wc.environment(Objects.requireNonNull(Bukkit.getWorld(player.getWorld().getName())).getEnvironment());
            wc.type(WorldType.NORMAL);
            wc.seed(Objects.requireNonNull(Bukkit.getWorld(player.getWorld().getName())).getSeed());
            // createWorld loads the world or creates it. Spawn chunks are not kept loaded, so only
            // chunks explicitly loaded below stay in memory.
            Objects.requireNonNull(wc.createWorld()).setKeepSpawnInMemory(false);
            // The parameter order changes here: getInvolvedChunks takes x1, x2, z1, z2, while this
            // method receives x1, z1, x2, z2.
            ArrayList<ArrayList<Chunk>> involvedChunks = getInvolvedChunks(player, Integer.parseInt(x1), Integer.parseInt(x2), Integer.parseInt(z1), Integer.parseInt(z2));
            ArrayList<Integer> originalChunksX = new ArrayList<>();
            ArrayList<Integer> originalChunksZ = new ArrayList<>();
            // Index 1 holds chunks of the player's world; their coordinates are what undo later
            // resolves in the recorded world.
            for (Chunk ch : involvedChunks.get(1)) {
                originalChunksX.add(ch.getX());
                originalChunksZ.add(ch.getZ());
            }
            // The operation must be registered before the first pass, because getUndosX and
            // getUndosZ are read back by index right below to find each chunk's slot in the undo
            // world.
            ChunkRegenerator.addElementDATABASE(player.getUniqueId(), player.getWorld().getUID(), originalChunksX, originalChunksZ);
            // First pass: each original chunk is copied into its undo slot, and its frames and
            // minecarts are snapshotted and removed.
            for (int i = 0; i != involvedChunks.get(0).size(); i++) {
                involvedChunks.get(1).get(i).load(true);
                Chunk copyCurrentChunk = Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_Undo")).getChunkAt(ChunkRegenerator.getUndosX(player.getUniqueId()).get(i), ChunkRegenerator.getUndosZ(player.getUniqueId()).get(i));
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = involvedChunks.get(1).get(i).getWorld().getMinHeight(); y < involvedChunks.get(1).get(i).getWorld().getMaxHeight(); y++) {
                            // The source is the original chunk and the target is the undo copy,
                            // with mustFill true, so container contents are saved too.
                            replaceBlock(involvedChunks.get(1).get(i), copyCurrentChunk, x, y, z, true);
                        }
                    }
                }
                // One set per entity kind is built for every chunk and handed to ChunkRegenerator
                // in loop order. This gives the index-matched per-chunk lists that undo reads with
                // get(i).
                HashSet<ChunkRegenerator.ItemFrameData> itemframes = new HashSet<>();
                HashSet<ChunkRegenerator.RideableMinecartData> rideableMinecarts = new HashSet<>();
                HashSet<ChunkRegenerator.StorageMinecartData> storageMinecarts = new HashSet<>();
                HashSet<ChunkRegenerator.HopperMinecartData> hopperMinecarts = new HashSet<>();
                HashSet<ChunkRegenerator.ExplosiveMinecartData> explosiveMinecarts = new HashSet<>();
                HashSet<ChunkRegenerator.PoweredMinecartData> poweredMinecarts = new HashSet<>();
                HashSet<ChunkRegenerator.CommandMinecartData> commandMinecarts = new HashSet<>();
                for (Entity e : involvedChunks.get(1).get(i).getEntities()) {
                    if (e instanceof ItemFrame currentItemFrame) {
                        // The location keeps only x, y and z in the player's world, so yaw and
                        // pitch are zero. The item, facing, rotation and glow flag are captured
                        // before the item is cleared and the frame removed.
                        itemframes.add(new ChunkRegenerator.ItemFrameData(new Location(involvedChunks.get(1).get(i).getWorld(), currentItemFrame.getLocation().getX(), currentItemFrame.getLocation().getY(), currentItemFrame.getLocation().getZ()), currentItemFrame.getItem(), currentItemFrame.getFacing(), currentItemFrame.getRotation(), e instanceof GlowItemFrame));
                        currentItemFrame.setItem(new ItemStack(Material.AIR));
                        currentItemFrame.remove();
                    } else if (e instanceof RideableMinecart currentRideableMinecart) {
                        rideableMinecarts.add(new ChunkRegenerator.RideableMinecartData(new Location(involvedChunks.get(1).get(i).getWorld(), currentRideableMinecart.getLocation().getX(), currentRideableMinecart.getLocation().getY(), currentRideableMinecart.getLocation().getZ())));
                        currentRideableMinecart.remove();
                    } else if (e instanceof StorageMinecart currentStorageMinecart) {
                        ArrayList<ItemStack> newStorageMinecartInventory = new ArrayList<>();
                        // Slots are read in order, so position n in the list is the slot number
                        // that undo writes back to.
                        for (ItemStack is : currentStorageMinecart.getInventory()) {
                            newStorageMinecartInventory.add(is);
                        }
                        storageMinecarts.add(new ChunkRegenerator.StorageMinecartData(new Location(involvedChunks.get(1).get(i).getWorld(), currentStorageMinecart.getLocation().getX(), currentStorageMinecart.getLocation().getY(), currentStorageMinecart.getLocation().getZ()), newStorageMinecartInventory));
                        currentStorageMinecart.getInventory().clear();
                        currentStorageMinecart.remove();
                    } else if (e instanceof HopperMinecart currentHopperMinecart) {
                        ArrayList<ItemStack> newHopperMinecartInventory = new ArrayList<>();
                        for (ItemStack is : currentHopperMinecart.getInventory()) {
                            newHopperMinecartInventory.add(is);
                        }
                        hopperMinecarts.add(new ChunkRegenerator.HopperMinecartData(new Location(involvedChunks.get(1).get(i).getWorld(), currentHopperMinecart.getLocation().getX(), currentHopperMinecart.getLocation().getY(), currentHopperMinecart.getLocation().getZ()), newHopperMinecartInventory));
                        currentHopperMinecart.getInventory().clear();
                        currentHopperMinecart.remove();
                    } else if (e instanceof ExplosiveMinecart currentExplosiveMinecart) {
                        explosiveMinecarts.add(new ChunkRegenerator.ExplosiveMinecartData(new Location(involvedChunks.get(1).get(i).getWorld(), currentExplosiveMinecart.getLocation().getX(), currentExplosiveMinecart.getLocation().getY(), currentExplosiveMinecart.getLocation().getZ())));
                        currentExplosiveMinecart.remove();
                    } else if (e instanceof PoweredMinecart currentPoweredMinecart) {
                        poweredMinecarts.add(new ChunkRegenerator.PoweredMinecartData(new Location(involvedChunks.get(1).get(i).getWorld(), currentPoweredMinecart.getLocation().getX(), currentPoweredMinecart.getLocation().getY(), currentPoweredMinecart.getLocation().getZ())));
                        currentPoweredMinecart.remove();
                    } else if (e instanceof CommandMinecart currentCommandMinecart) {
                        // The command string is captured along with the position.
                        commandMinecarts.add(new ChunkRegenerator.CommandMinecartData(new Location(involvedChunks.get(1).get(i).getWorld(), currentCommandMinecart.getLocation().getX(), currentCommandMinecart.getLocation().getY(), currentCommandMinecart.getLocation().getZ()), currentCommandMinecart.getCommand()));
                        currentCommandMinecart.remove();
                    }
                }
                ChunkRegenerator.addItemFrames(player.getUniqueId(), itemframes);
                ChunkRegenerator.addRideableMinecarts(player.getUniqueId(), rideableMinecarts);
                ChunkRegenerator.addStorageMinecarts(player.getUniqueId(), storageMinecarts);
                ChunkRegenerator.addHopperMinecarts(player.getUniqueId(), hopperMinecarts);
                ChunkRegenerator.addExplosiveMinecarts(player.getUniqueId(), explosiveMinecarts);
                ChunkRegenerator.addPoweredMinecarts(player.getUniqueId(), poweredMinecarts);
                ChunkRegenerator.addCommandMinecarts(player.getUniqueId(), commandMinecarts);
                // Both chunks are saved on unload, so the undo copy is on disk before the second
                // pass starts.
                involvedChunks.get(1).get(i).unload(true);
                copyCurrentChunk.unload(true);
            }
            // Second pass: chunk i of the generated world (index 0) is copied onto chunk i of the
            // player's world (index 1), which lies at the same coordinates.
            for (int i = 0; i != involvedChunks.get(0).size(); i++) {
                involvedChunks.get(0).get(i).load(true);
                involvedChunks.get(1).get(i).load(true);
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = involvedChunks.get(0).get(i).getWorld().getMinHeight(); y < involvedChunks.get(0).get(i).getWorld().getMaxHeight(); y++) {
                            // The "fill" mode alone carries container contents over; "nofill"
                            // copies blocks only.
                            replaceBlock(involvedChunks.get(0).get(i), involvedChunks.get(1).get(i), x, y, z, fillMode.equals("fill"));
                        }
                    }
                }
                boolean mustRegenerateFrames = frameMode.equals("frames");
                // Locations already spawned in this chunk are remembered, so a second frame or
                // storage cart at the same x, y and z is skipped. Frames and carts share one set.
                // For example, two generated frames at (10, 64, 5) yield one frame.
                HashSet<Location> alreadyOccupiedLocations = new HashSet<>();
                for (Entity e : involvedChunks.get(0).get(i).getEntities()) {
                    if (mustRegenerateFrames && e instanceof ItemFrame itemFrame) {
                        // The entity is read from the generated chunk, but its coordinates are
                        // rebuilt in the player's world, where the copy is spawned.
                        Location location = new Location(involvedChunks.get(1).get(i).getWorld(), itemFrame.getLocation().getX(), itemFrame.getLocation().getY(), itemFrame.getLocation().getZ());
                        if (!alreadyOccupiedLocations.contains(location)) {
                            ItemFrame newItemFrame = (ItemFrame) involvedChunks.get(1).get(i).getWorld().spawnEntity(location, itemFrame instanceof GlowItemFrame ? EntityType.GLOW_ITEM_FRAME : EntityType.ITEM_FRAME);
                            newItemFrame.setFacingDirection(itemFrame.getFacing());
                            newItemFrame.setRotation(itemFrame.getRotation());
                            newItemFrame.setItem(itemFrame.getItem());
                        }
                        alreadyOccupiedLocations.add(location);
                    } else if (e instanceof StorageMinecart storageMinecart) {
                        Location location = new Location(involvedChunks.get(1).get(i).getWorld(), storageMinecart.getLocation().getX(), storageMinecart.getLocation().getY(), storageMinecart.getLocation().getZ());
                        if (!alreadyOccupiedLocations.contains(location)) {
                            StorageMinecart newStorageMinecart = (StorageMinecart) involvedChunks.get(1).get(i).getWorld().spawnEntity(location, EntityType.MINECART_CHEST);
                            if (fillMode.equals("fill")) {
                                // Items are copied slot by slot from the generated cart only in
                                // "fill" mode; otherwise the new cart starts empty.
                                for (int slot = 0; slot != storageMinecart.getInventory().getSize(); slot++) {
                                    newStorageMinecart.getInventory().setItem(slot, storageMinecart.getInventory().getItem(slot));
                                }
                            }
                        }
                        alreadyOccupiedLocations.add(location);
                    }
                }
                // The generated chunk is unloaded without saving, while the regenerated original
                // is saved.
                involvedChunks.get(0).get(i).unload(false);
                involvedChunks.get(1).get(i).unload(true);
            }
            // Region and entity files of the generated copy worlds are deleted, while the undo
            // world's files are kept for a later undo.
            deleteMCAs();
            player.sendMessage("ChunkRegenerator: Regeneration completed!");
            return true;
        }
    }

    /**
     * "getInvolvedChunks" method which collects the chunks of the range from the generated copy world (index 0) and from the player's world (index 1).
     * */
    private static ArrayList<ArrayList<Chunk>> getInvolvedChunks(@NotNull Player player, int chunkX1, int chunkX2, int chunkZ1, int chunkZ2) {
        // Both lists are appended in the same order, so index i in each refers to the same chunk
        // coordinates. The copy world must already exist, which regenerateChunks ensures by
        // creating it first.
        ArrayList<Chunk> generatedChunks = new ArrayList<>();
        ArrayList<Chunk> toBeRegeneratedChunks = new ArrayList<>();
       // Nine branches cover each ordering of the corners. Each axis runs from corner 1 toward
       // corner 2 inclusive, with X outer and Z inner. For example, x1=2, x2=1, z1=0, z2=1 yields
       // (2,0), (2,1), (1,0), (1,1), which is (|dx|+1) × (|dz|+1) = 4 chunks.
       if (chunkX1 < chunkX2) {
            if (chunkZ1 < chunkZ2) {
                for (int i = chunkX1; i <= chunkX2; i++) {
                    for (int j = chunkZ1; j <= chunkZ2; j++) {
                        generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(i, j));
                        toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(i, j));
                    }
                }
            }
            if (chunkZ1 == chunkZ2) {
                for (int i = chunkX1; i <= chunkX2; i++) {
                    generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(i, chunkZ1));
                    toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(i, chunkZ1));
                }
            }
            if (chunkZ1 > chunkZ2) {
                for (int i = chunkX1; i <= chunkX2; i++) {
                    for (int j = chunkZ1; j >= chunkZ2; j--) {
                        generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(i, j));
                        toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(i, j));
                    }
                }
            }
        }
        if (chunkX1 == chunkX2) {
            if (chunkZ1 < chunkZ2) {
                for (int j = chunkZ1; j <= chunkZ2; j++) {
                    generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(chunkX1, j));
                    toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(chunkX1, j));
                }
            }
            // Equal corners give exactly one chunk, which is the "here" case.
            if (chunkZ1 == chunkZ2) {
                generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(chunkX1, chunkZ1));
                toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(chunkX1, chunkZ1));
            }
            if (chunkZ1 > chunkZ2) {
                for (int j = chunkZ1; j >= chunkZ2; j--) {
                    generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(chunkX1, j));
                    toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(chunkX1, j));
                }
            }
        }
        if (chunkX1 > chunkX2) {
            if (chunkZ1 < chunkZ2) {
                for (int i = chunkX1; i >= chunkX2; i--) {
                    for (int j = chunkZ1; j <= chunkZ2; j++) {
                        generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(i, j));
                        toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(i, j));
                    }
                }
            }
            if (chunkZ1 == chunkZ2) {
                for (int i = chunkX1; i >= chunkX2; i--) {
                    generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(i, chunkZ1));
                    toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(i, chunkZ1));
                }
            }
            if (chunkZ1 > chunkZ2) {
                for (int i = chunkX1; i >= chunkX2; i--) {
                    for (int j = chunkZ1; j >= chunkZ2; j--) {
                        generatedChunks.add(Objects.requireNonNull(Bukkit.getWorld("ChunkRegenerator_" + player.getWorld().getName())).getChunkAt(i, j));
                        toBeRegeneratedChunks.add(Objects.requireNonNull(player.getWorld()).getChunkAt(i, j));
                    }
                }
            }
        }
        // Index 0 holds the generated copies and index 1 the chunks of the player's world, the
        // layout regenerateChunks reads.
        return new ArrayList<>(Arrays.asList(generatedChunks, toBeRegeneratedChunks));
    }

    /**
     * "replaceBlock" method which allows to regenerate a single block.
     * */
    private static void replaceBlock(@NotNull Chunk fromChunk, @NotNull Chunk toChunk, int chunkX, int chunkY, int chunkZ, boolean mustFill) {
        //noinspection DataFlowIssue
        toChunk.getBlock(chunkX, chunkY, chunkZ).setType(fromChunk.getBlock(chunkX, chunkY, chunkZ).getType(), !(fromChunk.getBlock(chunkX, chunkY, chunkZ).getBlockData() instanceof Bisected) && !(fromChunk.getBlock(chunkX, chunkY, chunkZ).getBlockData() instanceof Directional) && fromChunk.getBlock(chunkX, chunkY, chunkZ).getType() != Material.GRAVEL && fromChunk.getBlock(chunkX, chunkY, chunkZ).getType() != Material.SAND && fromChunk.getBlock(chunkX, chunkY, chunkZ).getType() != Material.RED_SAND);
        // The second setType argument turns physics off for bisected and directional blocks and
        // for gravel, sand and red sand. This keeps doors, tall plants and falling blocks from
        // updating or dropping while their neighbours are still being copied. setBlockData then
        // copies the full block state, such as facing or half.
        toChunk.getBlock(chunkX, chunkY, chunkZ).setBlockData(fromChunk.getBlock(chunkX, chunkY, chunkZ).getBlockData());
        // The source cast holds because the target's type was just copied from the source block,
        // so both blocks are containers.
        if (mustFill && toChunk.getBlock(chunkX, chunkY, chunkZ).getState() instanceof InventoryHolder newInventory) {
            InventoryHolder originalInventory = (InventoryHolder) fromChunk.getBlock(chunkX, chunkY, chunkZ).getState();
            for (int i = 0; i != originalInventory.getInventory().getSize(); i++) {
                newInventory.getInventory().setItem(i, originalInventory.getInventory().getItem(i));
            }
        }
        // Spawner settings are copied even when mustFill is false. update() writes the changed
        // state back to the block, and without it the copied values would be lost.
        if (toChunk.getBlock(chunkX, chunkY, chunkZ).getState() instanceof CreatureSpawner toCreatureSpawner) {
            CreatureSpawner fromCreatureSpawner = (CreatureSpawner) fromChunk.getBlock(chunkX, chunkY, chunkZ).getState();
            toCreatureSpawner.setDelay(fromCreatureSpawner.getDelay());
            toCreatureSpawner.setMaxNearbyEntities(fromCreatureSpawner.getMaxNearbyEntities());
            toCreatureSpawner.setMaxSpawnDelay(fromCreatureSpawner.getMaxSpawnDelay());
            toCreatureSpawner.setMinSpawnDelay(fromCreatureSpawner.getMinSpawnDelay());
            toCreatureSpawner.setRequiredPlayerRange(fromCreatureSpawner.getRequiredPlayerRange());
            toCreatureSpawner.setSpawnCount(fromCreatureSpawner.getSpawnCount());
            toCreatureSpawner.setSpawnedType(fromCreatureSpawner.getSpawnedType());
            toCreatureSpawner.setSpawnRange(fromCreatureSpawner.getSpawnRange());
            toCreatureSpawner.update();
        }
    }

    /**
     * "deleteMCAs" method which deletes the region and entities .mca files of the generated copy worlds.
     * */
    private static void deleteMCAs() {
        // Every loaded world is checked, but only generated copy worlds get a folder from
        // getMCAFolder; all others are skipped.
        for (World w : Bukkit.getWorlds()) {
            String mcaFolder = getMCAFolder(w.getName());
            if (mcaFolder == null) {
                continue;
            }
            // Paths are built relative to the working directory with forward slashes.
            // listFiles returns null when the folder does not exist, which makes requireNonNull
            // throw.
            Set<String> regionFiles = Stream.of(Objects.requireNonNull(new File("./" + w.getName() + mcaFolder + "region/").listFiles()))
                    .filter(file -> !file.isDirectory())
                    .map(File::getName)
                    .collect(Collectors.toSet());
            for (String s : regionFiles) {
                try {
                    Files.delete(Paths.get("./" + w.getName() + mcaFolder + "region/" + s));
                } catch (IOException e) {
                    Bukkit.getLogger().log(Level.SEVERE, "ChunkRegenerator: A problem occurred while deleting useless .mca files");
                }
            }
            // The entities folder holds the entity .mca files and gets the same treatment as the
            // region folder.
            Set<String> entitiesFiles = Stream.of(Objects.requireNonNull(new File("./" + w.getName() + mcaFolder + "entities/").listFiles()))
                                            .filter(file -> !file.isDirectory())
                                            .map(File::getName)
                                            .collect(Collectors.toSet());
            for (String s : entitiesFiles) {
                try {
                    Files.delete(Paths.get("./" + w.getName() + mcaFolder + "entities/" + s));
                } catch (IOException e) {
                    Bukkit.getLogger().log(Level.SEVERE, "ChunkRegenerator: A problem occurred while deleting useless .mca files");
                }
            }
        }
    }

    /**
     * "getMCAFolder" method which returns the dimension folder holding the .mca files of a generated copy world, or null for worlds whose files must be kept.
     * */
    @Nullable
    private static String getMCAFolder(@NotNull String worldName) {
        // The undo world is checked first and returns null, because its saved chunk copies must
        // survive until an undo. Its name has neither dimension suffix, so it would otherwise fall
        // into the next branch.
        if (worldName.equals("ChunkRegenerator_Undo")) {
            return null;
        } else if (worldName.startsWith("ChunkRegenerator_") && !worldName.endsWith("_nether") && !worldName.endsWith("_the_end")) {
            // Overworld copies keep region files at the world root, nether copies under DIM-1 and
            // end copies under DIM1, following the standard Minecraft dimension folder layout. For
            // example, "ChunkRegenerator_world" maps to "/".
            return "/";
        } else if (worldName.startsWith("ChunkRegenerator_") && worldName.endsWith("_nether")) {
            return "/DIM-1/";
        } else if (worldName.startsWith("ChunkRegenerator_") && worldName.endsWith("_the_end")) {
            return "/DIM1/";
        }
        // Worlds without the plugin's prefix, including every player world, return null, so
        // deleteMCAs never touches them.
        return null;
    }

}
