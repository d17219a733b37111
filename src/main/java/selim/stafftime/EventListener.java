/*
 * Records per-player session times as files inside a folder named by the player's UUID under the
 * plugin data folder, and does nothing for players without that folder. On join it deletes session
 * files at least 14 days old and creates an empty file named by the current epoch milliseconds. On
 * quit it takes the file with the largest numeric name and writes the elapsed milliseconds into
 * it. A quit's duration lands in the right file only if the matching join created the newest file.
 */
package selim.stafftime;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventListener implements Listener {
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        File userDir = new File(StaffTime.INSTANCE.getDataFolder().getAbsolutePath() + File.separator + event.getPlayer().getUniqueId());
        if (userDir.exists() && userDir.isDirectory()) {
            // Session files are named after their start time; drop the ones older than 14 days
            for (File f : userDir.listFiles()) {
                // Every file name must parse as a long, or Long.valueOf throws
                // NumberFormatException and the handler stops.
                long millisAgo = System.currentTimeMillis() - Long.valueOf(f.getName());
                // Integer division gives whole days, so a file exactly 14 days old (1,209,600,000
                // ms) is deleted while one 13.9 days old stays.
                if (millisAgo / (1000*60*60*24) >= 14) {
                    f.delete();
                }
            }
            File newFile = new File(userDir.getAbsolutePath() + File.separator + System.currentTimeMillis());
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        File userDir = new File(StaffTime.INSTANCE.getDataFolder().getAbsolutePath() + File.separator + event.getPlayer().getUniqueId());
        if (userDir.exists() && userDir.isDirectory()) {
            // The newest session file belongs to the current session; store its duration in it
            File largest = null;
            long largestName = 0;
            for (File f : userDir.listFiles()) {
                long tempName = Long.valueOf(f.getName());
                // The largest == null test makes the first file win whatever its value; later
                // files replace it only when strictly newer.
                if (largest == null || largestName < tempName) {
                    largest = f;
                    largestName = tempName;
                }
            }
            // FileOutputStream truncates the file, so it ends up holding exactly one 8-byte long,
            // the session length in milliseconds.
            try (FileOutputStream fileStream = new FileOutputStream(largest);
                    DataOutputStream dataStream = new DataOutputStream(fileStream)) {
                dataStream.writeLong(System.currentTimeMillis() - largestName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
