// Stand-in for a Bukkit server, not the real thing: see the README.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The server, run in the current folder: its worlds, players, plug-ins and their commands. main() is the start.
 */
public class StandInServer {
    public static StandInServer current;
    // the description of the plug-in being created, for its JavaPlugin constructor
    public static PluginDescriptionFile loading;
    public final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    public final List<StandInEntity.StandInPlayer> players = new ArrayList<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final Map<Command, CommandExecutor> executors = new HashMap<>();
    public final List<JavaPlugin> plugins = new ArrayList<>();
    public final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public StandInServer() {
        current = this;
        new File("plugins").mkdirs();
    }

    //worlds
        // a loaded world of that name is returned
        public World createWorld(String _name, World.Environment _environment, long _seed) {
            return worlds.computeIfAbsent(_name, name -> new StandInWorld(name, _environment, _seed));
        }
        // a player comes in at the surface of chunk (0, 0)
        public StandInEntity.StandInPlayer join(World _world) {
            int y = _world.getMaxHeight() - 1;
            while (_world.getChunkAt(0, 0).getBlock(8, y, 8).getType() == Material.AIR) {
                y--;
            }
            StandInEntity.StandInPlayer player = new StandInEntity.StandInPlayer();
            player.location = new Location(_world, 8.5, y + 1, 8.5);
            players.add(player);
            return player;
        }
    //plug-ins
        /**
         * Loads the plug-in in a jar or a classes folder from its plugin.yml and enables it. Its own classes come from
         * its own class loader, as on a server.
         */
        @SuppressWarnings("unchecked")
        public void load(File _file) throws Exception {
            URLClassLoader loader = new URLClassLoader(new URL[] {_file.toURI().toURL()}, getClass().getClassLoader()) {
                @Override
                protected Class<?> loadClass(String _name, boolean _resolve) throws ClassNotFoundException {
                    synchronized (getClassLoadingLock(_name)) {
                        Class<?> loaded = findLoadedClass(_name);
                        if (loaded == null && findResource(_name.replace('.', '/') + ".class") != null) {
                            loaded = findClass(_name);
                        }
                        return loaded != null ? loaded : super.loadClass(_name, _resolve);
                    }
                }
            };
            Map<String, Object> description;
            try (InputStream in = Objects.requireNonNull(loader.findResource("plugin.yml"), "no plugin.yml in " + _file).openStream()) {
                description = new Yaml().load(in);
            }
            loading = new PluginDescriptionFile((String) description.get("name"), String.valueOf(description.get("version")), (String) description.get("main"));
            for (String name : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
                commands.put(name, new PluginCommand());
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(loading.getMain()).getDeclaredConstructor().newInstance();
            plugins.add(plugin);
            plugin.onEnable();
        }
        public void stop() {
            List<JavaPlugin> enabled = new ArrayList<>(plugins);
            plugins.clear();
            enabled.forEach(JavaPlugin::onDisable);
        }
    //commands
        // a line without its '/': the command's name, then its arguments
        public void dispatch(CommandSender _sender, String _line) {
            String[] words = _line.split(" ");
            PluginCommand command = commands.get(words[0]);
            if (command == null) {
                _sender.sendMessage("Unknown command: " + words[0]);
                return;
            }
            try {
                executors.get(command).onCommand(_sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not run /" + _line, e);
                _sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
        }
    //start
        /**
         * Creates `world`, loads every jar in plugins/, puts one player into `world` and reads standard input: a line
         * that starts with '/' is the player's command, any other the console's; `stop` or the end stops the server.
         * The server's thread runs the lines and the plug-ins' tasks in turn.
         */
        public static void main(String[] _args) throws InterruptedException {
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
            StandInServer server = new StandInServer();
            World world = new WorldCreator("world").createWorld();
            for (File jar : Objects.requireNonNull(new File("plugins").listFiles((folder, name) -> name.endsWith(".jar")))) {
                try {
                    server.load(jar);
                } catch (Exception e) {
                    Bukkit.getLogger().log(Level.SEVERE, "Could not load " + jar, e);
                }
            }
            StandInEntity.StandInPlayer player = server.join(world);
            CommandSender console = System.out::println;
            new Thread(() -> {
                new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.equals("stop"))
                        .forEach(line -> server.tasks.add(() -> server.dispatch(line.startsWith("/") ? player : console, line.replaceFirst("^/", ""))));
                server.tasks.add(() -> {
                    server.stop();
                    System.exit(0);
                });
            }).start();
            while (true) {
                server.tasks.take().run();
            }
        }
}
