/*
 * Gives central access to the plugin's YAML files: the main config, kits.yml, and one file per
 * player named by UUID in the players folder. Each getter reads its file fresh from disk, and the
 * helper instances it returns carry no state, so changes reach other code only once they are
 * saved.
 */
package moo.cowbattle.util;

import java.io.File;
import java.io.IOException;

import moo.cowbattle.CowBattle;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ConfigUtils {

    public static void setupAllConfigs() {
        // Defaults are saved first so that registerKits, which rereads kits.yml, sees the Cow kit
        // on a fresh install.
        getKConfig().addKitDef();
        getKConfig().registerKits();
    }

    public static String kitFile = CowBattle.getInstance().getDataFolder()
            + File.separator + "kits.yml";

    public static ConfigKitUtils getKConfig() {
        return new ConfigKitUtils();
    }

    public static FileConfiguration getKConfigYaml() {
        File file = new File(CowBattle.getInstance().getDataFolder()
                + File.separator + "kits.yml");

        return YamlConfiguration.loadConfiguration(file);
    }

    public static FileConfiguration getConfig() {
        return CowBattle.getInstance().getConfig();
    }

    @SuppressWarnings("static-access")
    private static void createPlayerYaml(Player player) {
        // A player file exists once setDef has saved it, so this branch runs only for a first-time
        // player; the file is then reloaded and written back.
        if (!getPConfig().hasPlayedBefore(player)) {
            getPConfig().setDef(player);
            FileConfiguration config = getPlayerYaml(player.getUniqueId()
                    .toString());

            savePlayerYaml(config, player.getUniqueId().toString());
        }
    }

    @SuppressWarnings("static-access")
    public static FileConfiguration loadPlayerYaml(Player player) {
        // For a new player the file is created with defaults before it is loaded, so the result
        // always comes from disk.
        if (getPConfig().hasPlayedBefore(player)) {
            return getPlayerYaml(player.getUniqueId().toString());
        }

        createPlayerYaml(player);
        return getPlayerYaml(player.getUniqueId().toString());
    }

    public static PlayerConfigUtils getPConfig() {
        return new PlayerConfigUtils();
    }

    public static FileConfiguration getPlayerYaml(String uuid) {
        File file = new File(CowBattle.getInstance().getDataFolder()
                + File.separator + "players" + File.separator + uuid + ".yml");

        return YamlConfiguration.loadConfiguration(file);
    }

    public static void savePlayerYaml(FileConfiguration file, String uuid) {
        try {
            file.save(CowBattle.getInstance().getDataFolder() + File.separator
                    + "players" + File.separator + uuid + ".yml");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
