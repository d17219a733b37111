// Stand-in for a Bukkit server, not a Minecraft server: it loads one plug-in from its jar as a Bukkit
// server does, then feeds it players' joins and quits and the commands typed at its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final File pluginsFolder;
    private JavaPlugin plugin;

    /** The console holds every permission and prints what it is sent. */
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Starts the plug-in jar given as the first argument and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (server.console(line == null ? "stop" : line));
    }

    /** Loads the plug-in in a jar or class folder from its plugin.yml, then enables it. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(stream);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        Bukkit.setServer(this);
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        return online.containsKey(name) ? online.get(name) : new OfflinePlayer(name);
    }

    /** Runs one console line; answers false once the server has stopped. */
    public boolean console(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length < 2 ? "" : words[1];
        try {
            if (words[0].equals("stop")) {
                plugin.onDisable();
                return false;
            } else if (words[0].equals("join")) {
                online.put(rest, new Player(rest));
                pluginManager.callEvent(new PlayerJoinEvent(online.get(rest)));
            } else if (words[0].equals("quit")) {
                if (isOnline(rest)) {
                    pluginManager.callEvent(new PlayerQuitEvent(online.get(rest)));
                    online.remove(rest);
                }
            } else if (words[0].equals("tab")) {
                // A trailing space ends the line in an empty word, as a client sends it.
                String[] tab = rest.split(" ", -1);
                PluginCommand command = command(tab[0]);
                if (command != null) {
                    System.out.println(command.getTabCompleter().onTabComplete(console, command, tab[0], Arrays.copyOfRange(tab, 1, tab.length)));
                }
            } else if (words[0].endsWith(":")) {
                String name = words[0].substring(0, words[0].length() - 1);
                if (isOnline(name)) {
                    dispatchCommand(online.get(name), rest);
                }
            } else {
                dispatchCommand(console, line);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = command(words[0]);
        // Calls the executor directly, with no check of the permission in plugin.yml and no usage
        // message when it answers false. Bukkit's PluginCommand does both.
        return command != null && command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String name) {
        PluginCommand command = plugin.getCommand(name);
        if (command == null) {
            System.out.println("Unknown command: " + name);
        }
        return command;
    }

    private boolean isOnline(String name) {
        if (!online.containsKey(name)) {
            System.out.println(name + " is not online.");
        }
        return online.containsKey(name);
    }
}
