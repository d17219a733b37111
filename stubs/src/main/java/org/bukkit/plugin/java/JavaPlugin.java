// Stand-in for the Bukkit server API: the base of a plug-in's main class, given its server,
// plugin.yml, logger and data folder by the stand-in server before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private Logger logger;
    private File dataFolder;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.logger = Logger.getLogger(description.getName());
        this.dataFolder = dataFolder;
        description.getCommands().forEach((name, options) -> commands.put(name, new PluginCommand((String) options.get("usage"))));
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        // This is an exact-name lookup with no aliases; Bukkit lower-cases the name and also finds
        // declared aliases and plugin-prefixed names.
        return commands.get(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
