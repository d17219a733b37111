/*
 * Plugin entry point: onEnable publishes the instance, logger, plugin manager and version in
 * static fields that the listener and command read, then registers the join/quit listener and the
 * stafftime executor and tab completer; onDisable clears three of those fields.
 */
package selim.stafftime;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import selim.stafftime.commands.CommandStaffTime;

public class StaffTime extends JavaPlugin {
    public static PluginManager MANAGER;
    public static StaffTime INSTANCE;
    public static Logger LOGGER;
    public static String VERSION;

    @Override
    public void onEnable() {
        INSTANCE = this;
        LOGGER = this.getLogger();
        MANAGER = this.getServer().getPluginManager();
        VERSION = this.getDescription().getVersion();

        MANAGER.registerEvents(new EventListener(), this);
        getCommand("stafftime").setExecutor(new CommandStaffTime());
        getCommand("stafftime").setTabCompleter(new CommandStaffTime.TabCompleterStaffTime());
    }

    @Override
    public void onDisable() {
        INSTANCE = null;
        LOGGER = null;
        MANAGER = null;
    }
}
