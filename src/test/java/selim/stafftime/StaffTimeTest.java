/*
 * Tests the StaffTime plug-in end to end: each test loads it from target/classes into a new Server
 * over an empty temporary plugins folder, then feeds it console lines whose printed text run
 * captures. Sessions are files in a per-UUID folder under StaffTime, each named by its start time
 * in milliseconds. A file holds the session length as one long, or stays empty while the session
 * is open, and session writes such files to set up history.
 */
package selim.stafftime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selim.stafftime.commands.CommandStaffTime;

/** Loads the plug-in from plugin.yml in the stand-in server and drives it from its console. */
class StaffTimeTest {
    /**
     * 86,400,000 ms; the int product fits, and 14 * DAY is computed as long.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;
    /**
     * ChatColor.RED prints as the section sign plus c; println adds the newline.
     */
    private static final String USAGE = "\u00a7cUsage: /stafftime <add|remove|time|version> [player]\n";

    @TempDir
    File plugins;
    Server server;
    JavaPlugin plugin;
    File steve;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins);
        plugin = server.load(new File("target/classes"));
        // This is the same name-based UUID the server gives Steve, so this is the plug-in's folder
        // for him.
        steve = new File(plugins, "StaffTime/" + new OfflinePlayer("Steve").getUniqueId());
    }

    /** Runs console lines and answers what they printed. */
    String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Stack traces of failing lines go to System.err and are not captured.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                server.console(line);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    void session(long start, long length) throws IOException {
        // The folder must already exist; a length of zero or less leaves the file empty, like an
        // open session.
        try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(new File(steve, String.valueOf(start))))) {
            if (length > 0) {
                stream.writeLong(length);
            }
        }
    }

    static String day(int daysAgo) {
        // English weekday of the date daysAgo days back, as the report labels days.
        return LocalDate.now().minusDays(daysAgo).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    @Test
    void enablesFromPluginYml() {
        assertInstanceOf(StaffTime.class, plugin);
        assertInstanceOf(CommandStaffTime.class, plugin.getCommand("stafftime").getExecutor());
        assertInstanceOf(CommandStaffTime.TabCompleterStaffTime.class, plugin.getCommand("stafftime").getTabCompleter());
    }

    @Test
    void versionComesFromPluginYml() {
        assertEquals("Installed Staff Time version: v1.0\n", run("stafftime version"));
    }

    @Test
    void addStartsTracking() {
        long before = System.currentTimeMillis();
        assertEquals("Now tracking online time for Steve.\n", run("stafftime add Steve"));
        File[] files = steve.listFiles();
        assertEquals(1, files.length);
        assertEquals(0, files[0].length());
        assertTrue(Long.parseLong(files[0].getName()) >= before);
    }

    @Test
    void removeStopsTracking() {
        assertEquals("Now tracking online time for Steve.\nNo longer tracking online time for Steve.\n",
                run("stafftime add Steve", "stafftime remove Steve"));
        assertFalse(steve.exists());
    }

    @Test
    void joinDropsOldSessionsAndOpensOneOnlyWhenTracked() throws IOException {
        steve.mkdirs();
        long now = System.currentTimeMillis();
        session(now - 14 * DAY, 1000);
        session(now - 13 * DAY, 1000);
        run("join Steve", "join Alex");
        String[] names = steve.list();
        // Equal-length millisecond names sort by time: the kept 13-day-old session, then the new
        // empty one.
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertEquals(String.valueOf(now - 13 * DAY), names[0]);
        assertEquals(0, new File(steve, names[1]).length());
        // Alex is not tracked, so his join must create no folder beside Steve's.
        assertArrayEquals(new String[] {steve.getName()}, steve.getParentFile().list());
    }

    @Test
    void quitWritesTheSessionLength() throws IOException {
        run("stafftime add Steve", "join Steve");
        long before = System.currentTimeMillis();
        run("quit Steve");
        long newest = Arrays.stream(steve.list()).mapToLong(Long::parseLong).max().getAsLong();
        File file = new File(steve, String.valueOf(newest));
        // Eight bytes: one long, the session's length.
        assertEquals(8, file.length());
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long length = in.readLong();
            // At least before minus start, at most now minus start.
            assertTrue(length >= before - newest && length <= System.currentTimeMillis() - newest);
        }
    }

    @Test
    void timeReportsThePastFourteenDays() throws IOException {
        steve.mkdirs();
        long now = System.currentTimeMillis();
        session(now - 60000, 3723000);
        session(now - 120000, 60000);
        session(now - 180000, 0);
        session(now - 2 * DAY - 60000, 7200000);
        session(now - 14 * DAY - 60000, 7200000);
        // Today is 3,723,000 + 60,000 + 0 ms = 3,783,000 ms, printed as 1 hours 3 minutes 3
        // seconds; two days ago is 7,200,000 ms = 2 hours, with zero units left out; the session
        // 14 days and a minute ago falls outside the window.
        assertEquals("Calculating online time for Steve...\nOnline time for Steve in the past 14 days:\n"
                + day(0) + " (today): 1 hours 3 minutes 3 seconds \n" + day(2) + ": 2 hours \n",
                run("stafftime time Steve"));
        // Alex has no folder, so the report stops after the heading.
        assertEquals("Calculating online time for Alex...\n\u00a7cNot tracking time for this user.\n", run("stafftime time Alex"));
    }

    @Test
    void wrongInputGetsUsageAndPlayersNeedPermission() {
        // No subcommand, an unknown one and one too many arguments get the general usage; add
        // without a player gets its own.
        assertEquals(USAGE + USAGE + "\u00a7cUsage: /stafftime add <player>\n" + USAGE,
                run("stafftime", "stafftime foo", "stafftime add", "stafftime time Steve Alex"));
        // Steve holds no permission, so the refusal goes to him and nothing is tracked.
        assertEquals("[to Steve] \u00a7cYou do not have permission to execute this command.\n",
                run("join Steve", "Steve: stafftime add Steve"));
        assertFalse(steve.exists());
    }

    @Test
    void tabCompletesSubcommandsAndOnlinePlayers() {
        // A trailing space gives all four subcommands; matching ignores case, and players come in
        // join order, without Alex.
        assertEquals("[add, remove, time, version]\n[time]\n[Steve, Stella]\n",
                run("join Steve", "join Stella", "join Alex", "tab stafftime ", "tab stafftime T", "tab stafftime add st"));
    }
}
