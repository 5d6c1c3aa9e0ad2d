/*
 * Keeps each player's win, kill, death and loss counters and purchased kit names in a YAML file
 * named by the player's UUID. Every method loads that file anew, so nothing is cached between
 * calls. The add methods read a counter, add one, and save the whole file before returning.
 */
package moo.cowbattle.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import moo.cowbattle.CowBattle;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.kit.Kits;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class PlayerConfigUtils {

    public int getWins(Player player) {
        FileConfiguration config = ConfigUtils.getPlayerYaml(player.getUniqueId()
                .toString());
        // A missing key or file reads as 0.
        return config.getInt("Wins");
    }

    public int getKills(Player player) {
        FileConfiguration config = ConfigUtils.getPlayerYaml(player.getUniqueId()
                .toString());
        return config.getInt("Kills");
    }

    public void setDef(Player player) {

        FileConfiguration config = ConfigUtils.getPlayerYaml(player.getUniqueId()
                .toString());
        config.addDefault("Wins", 0);
        config.addDefault("Kills", 0);
        // These defaults fill only absent keys, and copyDefaults makes them part of the saved
        // file, so an existing player's values are kept.
        config.addDefault("KitsPurchased", new ArrayList<Object>());
        config.addDefault("Deaths", 0);
        config.addDefault("Loses", 0);
        config.options().copyDefaults(true);
        try {
            config.save(CowBattle.getInstance().getDataFolder() + File.separator
                    + "players" + File.separator + player.getUniqueId().toString()
                    + ".yml");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addKill(Player player) {
        FileConfiguration config = ConfigUtils.getPlayerYaml(player.getUniqueId()
                .toString());
        // A counter that was never set reads as 0, so the first kill stores 1.
        int kills = config.getInt("Kills");

        kills += 1;

        config.set("Kills", kills);
        ConfigUtils.savePlayerYaml(config, player.getUniqueId().toString());
    }

    public void addWin(Player player) {
        FileConfiguration config = ConfigUtils.getPlayerYaml(player.getUniqueId()
                .toString());
        int wins = config.getInt("Wins");

        wins += 1;

        config.set("Wins", wins);
        ConfigUtils.savePlayerYaml(config, player.getUniqueId().toString());
    }

    public void addDeath(Player player) {
        FileConfiguration config = ConfigUtils.getPlayerYaml(player.getUniqueId()
                .toString());
        int deaths = config.getInt("Deaths");
        deaths += 1;
        config.set("Deaths", deaths);

        try {
            // Saves to the same path that savePlayerYaml builds, so both ways of writing reach one
            // file.
            config.save(CowBattle.getInstance().getDataFolder() + File.separator
                    + "players" + File.separator + player.getUniqueId().toString()
                    + ".yml");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addLose(Player player) {
        FileConfiguration config = ConfigUtils.getPlayerYaml(player.getUniqueId()
                .toString());
        // Loses is read and written under that spelling, matching the default set in setDef.
        int loses = config.getInt("Loses");
        loses += 1;
        config.set("Loses", loses);
        ConfigUtils.savePlayerYaml(config, player.getUniqueId().toString());

    }

    public boolean hasPlayedBefore(Player player) {

        File file = new File(CowBattle.getInstance().getDataFolder() + File.separator + "players"
                + File.separator + player.getUniqueId() + ".yml");

        // Only the file's presence counts; its contents are not checked.
        return file.exists();
    }

    public List<Kit> getPurchKits(Player player) {
        List<Kit> purchKits = new ArrayList<>();
        // Names match kits without regard to case; a name listed twice adds the kit twice, and a
        // name with no kit in Kits.kits is dropped.
        for (String s : ConfigUtils.getPlayerYaml(player.getUniqueId().toString())
                .getStringList("KitsPurchased")) {
            for (Kit k : Kits.kits) {
                if (k.getName().equalsIgnoreCase(s)) {
                    purchKits.add(k);
                }
            }
        }
        return purchKits;
    }

}
