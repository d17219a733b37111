/*
 * Handles /stafftime with four subcommands that read or change the per-player folders under the
 * plugin data folder, each named by UUID, whose files are named by start time in epoch
 * milliseconds and hold an 8-byte duration once closed. "add" creates the folder and a first
 * session file, which is what lets the join and quit handlers record anything, while "remove"
 * deletes it. "time" sums stored durations into 14 slots by how many whole days ago each session
 * started and prints each non-empty slot as hours, minutes and seconds. The nested completer
 * suggests subcommands and online player names.
 */
package selim.stafftime.commands;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import selim.stafftime.StaffTime;

public class CommandStaffTime implements CommandExecutor {
    public static File DATA_FOLDER;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Subcommands take at most one argument after their name, so zero or more than two
        // arguments are rejected here; a missing player name is caught inside each case.
        if (args.length == 0 || args.length > 2) {
            sender.sendMessage(ChatColor.RED + "Usage: " + command.getUsage());
            return true;
        }
        // Subcommand names match case-insensitively, and "version" needs no permission.
        switch (args[0].toLowerCase()) {
            case "version": {
                sender.sendMessage("Installed Staff Time version: v" + StaffTime.VERSION);
                return true;
            }
            case "add": {
                if (!sender.hasPermission("stafftime.add")) {
                    sender.sendMessage(ChatColor.RED + "You do not have permission to execute this command.");
                    return true;
                }
                if (args.length != 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /stafftime add <player>");
                    return true;
                }
                OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
                if (player == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found.");
                    return true;
                }
                File folder = StaffTime.INSTANCE.getDataFolder();
                File userDir = new File(folder.getAbsolutePath() + File.separator + player.getUniqueId());
                // Creating the directory turns tracking on, since the listener ignores players
                // without it; if the player is offline, their next join makes a newer file and
                // this one stays empty, which "time" skips.
                userDir.mkdirs();
                File trackFile = new File(userDir.getAbsolutePath() + File.separator + System.currentTimeMillis());
                try {
                    trackFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sender.sendMessage("Now tracking online time for " + player.getName() + ".");
                return true;
            }
            case "remove": {
                if (!sender.hasPermission("stafftime.remove")) {
                    sender.sendMessage(ChatColor.RED + "You do not have permission to execute this command.");
                    return true;
                }
                if (args.length != 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /stafftime remove <player>");
                    return true;
                }
                OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
                if (player == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found.");
                    return true;
                }
                File folder = StaffTime.INSTANCE.getDataFolder();
                File userDir = new File(folder.getAbsolutePath() + File.separator + player.getUniqueId());
                File[] files = userDir.listFiles();
                if (files != null) {
                    // Files are deleted first because File.delete does not remove a non-empty
                    // directory; once the directory is gone the listener stops tracking this
                    // player.
                    for (File f : files) {
                        f.delete();
                    }
                }
                userDir.delete();
                sender.sendMessage("No longer tracking online time for " + player.getName() + ".");
                return true;
            }
            case "time": {
                if (!sender.hasPermission("stafftime.time")) {
                    sender.sendMessage(ChatColor.RED + "You do not have permission to execute this command.");
                    return true;
                }
                if (args.length != 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /stafftime time <player>");
                    return true;
                }
                OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
                if (player == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found.");
                    return true;
                }
                sender.sendMessage("Calculating online time for " + player.getName() + "...");
                Date today = new Date(System.currentTimeMillis());
                long[] times = new long[14];
                File folder = StaffTime.INSTANCE.getDataFolder();
                File userDir = new File(folder.getAbsolutePath() + File.separator + player.getUniqueId());
                File[] files = userDir.listFiles();
                // listFiles returns null when the directory does not exist, which is how an
                // untracked player is detected.
                if (folder == null || userDir == null || files == null) {
                    sender.sendMessage(ChatColor.RED + "Not tracking time for this user.");
                    return true;
                }
                for (File f : files) {
                    try (FileInputStream fileStream = new FileInputStream(f);
                            DataInputStream dataStream = new DataInputStream(fileStream)) {
                        // available() is zero for a session file no quit has closed yet, including
                        // an online player's current session, so only finished sessions count.
                        if (dataStream.available() != 0) {
                            long diff = today.getTime() - Long.valueOf(f.getName());
                            // convert truncates toward zero, so slots are 24-hour windows counted
                            // back from now, not calendar days: a session started 30 hours ago
                            // gives 108,000,000 / 86,400,000 = 1 and lands in slot 1.
                            int dayDif = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            // A start time at least a day in the future gives a negative slot and
                            // one 14 or more days back falls past the array; both are skipped.
                            if (dayDif >= 0 && dayDif < 14) {
                                times[dayDif] += dataStream.readLong();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                sender.sendMessage("Online time for " + player.getName() + " in the past 14 days:");
                for (int i = 0; i < times.length; i++) {
                    long timeOnline = times[i];
                    // Slots with no finished session are left out of the output entirely.
                    if (timeOnline == 0) {
                        continue;
                    }
                    // The label is the weekday of now minus i whole days, via Date.getDay where 0
                    // is Sunday, matching getDay below.
                    String timeS = getDay(new Date(today.getTime() - (1000*60*60*24) * i).getDay()) + (i == 0 ? " (today): " : ": ");
                    long hours = 0;
                    long minutes = 0;
                    long seconds = 0;
                    // Example: 3,725,000 ms gives 1 hour leaving 125,000, then 2 minutes leaving
                    // 5,000, then 5 seconds; units that come out zero are omitted and leftover
                    // milliseconds are dropped.
                    hours = timeOnline / (1000*60*60);
                    timeOnline %= (1000*60*60);
                    minutes = timeOnline / (1000*60);
                    timeOnline %= (1000*60);
                    seconds = timeOnline / (1000);
                    timeOnline %= (1000);
                    if (hours != 0) {
                        timeS += (hours + " hours ");
                    }
                    if (minutes != 0) {
                        timeS += (minutes + " minutes ");
                    }
                    if (seconds != 0) {
                        timeS += (seconds + " seconds ");
                    }
                    sender.sendMessage(timeS);
                }
                return true;
            }
        }
        // Reached only for an unrecognised first argument, since every case returns.
        sender.sendMessage(ChatColor.RED + "Usage: " + command.getUsage());
        return true;
    }

    /**
     * Maps Date.getDay values 0 to 6 to English weekday names, Sunday first; any other value
     * yields null.
     */
    private static String getDay(int day) {
        switch (day) {
            case 0:
                return "Sunday";
            case 1:
                return "Monday";
            case 2:
                return "Tuesday";
            case 3:
                return "Wednesday";
            case 4:
                return "Thursday";
            case 5:
                return "Friday";
            case 6:
                return "Saturday";
        }
        return null;
    }

    /**
     * Suggests a subcommand for the first argument and an online player name for the second.
     */
    public static class TabCompleterStaffTime implements TabCompleter {
        private static final List<String> MAIN_OPTIONS = new LinkedList<String>();

        static {
            MAIN_OPTIONS.add("add");
            MAIN_OPTIONS.add("remove");
            MAIN_OPTIONS.add("time");
            MAIN_OPTIONS.add("version");
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            List<String> results = new LinkedList<String>();
            switch (args.length) {
                case 1:
                    for (String s : MAIN_OPTIONS) {
                        if (s == null)
                            continue;
                        // Pattern.quote makes the typed text literal, and (?i) with the trailing
                        // .* makes this a case-insensitive prefix test, so "Ti" offers "time".
                        if (s.matches("(?i)(" + Pattern.quote(args[0]) + ").*"))
                            results.add(s);
                    }
                    return results;
                case 2:
                    // Only online players are suggested, though add, remove and time also accept
                    // offline names.
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        String name = p.getName();
                        if (name == null)
                            continue;
                        if (name.matches("(?i)(" + Pattern.quote(args[1]) + ").*"))
                            results.add(name);
                    }
                    return results;
            }
            // Any other argument count gets null rather than an empty list.
            return null;
        }
    }
}
