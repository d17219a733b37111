// Stand-in for the Bukkit server API: an online player, who is no operator and holds no permission.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
    public Player(String name) {
        super(name);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Denies even Bukkit's default-true permissions.
        return false;
    }
}
