/*
 * Stores arena setups as one YAML file per arena name under the plugin's arenas folder, and turns
 * those files into games. createArena and the three spawn setters each load the file for a name,
 * change a few keys and save it at once, so they can be called in any order and each keeps what
 * the others wrote. registerArenas later reads every file in the folder, and createGames builds
 * one CBGame per file from the stored spawn keys, handing each to a new ThreadCountdown.
 */
package moo.cowbattle.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import moo.cowbattle.CowBattle;
import moo.cowbattle.ThreadCountdown;
import moo.cowbattle.game.CBGame;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ArenaConfigUtils {
	
	/**
	 * Ends with a separator so an arena name plus ".yml" can be appended directly; for example
	 * "castle" gives arenas/castle.yml inside the data folder.
	 */
	public static String arenaDir = CowBattle.getInstance().getDataFolder() + File.separator + "arenas" + File.separator;
	public static List<String> arenas = new ArrayList<String>();

	/**
	 * Loads each file in the arenas folder as YAML, whatever its extension, and passes the whole
	 * list on, so games are created only after every file is read.
	 */
	public static void registerArenas() {
		File arenaFolder = new File(arenaDir);
		Bukkit.getLogger().info(Arrays.asList(arenaFolder.listFiles()).toString());
		List<FileConfiguration> configs = new ArrayList<FileConfiguration>();
		for (File file : arenaFolder.listFiles()) {
			configs.add(YamlConfiguration.loadConfiguration(file));
			Bukkit.getLogger().info("CIAO!");
		}
		createGames(configs);
	}
	
	public static void createArena(String name) {
		File arenaFile = new File(arenaDir + name + ".yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(arenaFile);
		
		// Only the Name key is written, and loading the existing file first keeps any spawns
		// already stored in it.
		config.set("Name", name);
		try {
			config.save(arenaFile);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the world name and three coordinates under Spec keys; yaw and pitch are not stored,
	 * so the spawn comes back with both at 0.
	 */
	public static void setSpecSpawn(String name, Location location) {
		File arenaFile = new File(arenaDir + name + ".yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(arenaFile);
		
		config.set("SpecWorld", location.getWorld().getName());
		config.set("SpecX", location.getX());
		config.set("SpecY", location.getY());
		config.set("SpecZ", location.getZ());
		
		try {
			config.save(arenaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void setLobbySpawn(String name, Location location) {
		File arenaFile = new File(arenaDir + name + ".yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(arenaFile);
		
		config.set("LobbyWorld", location.getWorld().getName());
		config.set("LobbyX", location.getX());
		config.set("LobbyY", location.getY());
		config.set("LobbyZ", location.getZ());
		
		try {
			config.save(arenaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void setGameSpawn(String name, Location location) {
		File arenaFile = new File(arenaDir + name + ".yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(arenaFile);
		
		config.set("GameWorld", location.getWorld().getName());
		config.set("GameX", location.getX());
		config.set("GameY", location.getY());
		config.set("GameZ", location.getZ());
		
		try {
			config.save(arenaFile);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private static void createGames(List<FileConfiguration> files) {
		for (FileConfiguration config : files) {
			
			String arena = config.getName();
			Bukkit.getLogger().info(arena);
			
			// Name is null if the file was written only by a spawn setter and never by
			// createArena.
			String name = config.getString("Name");
			
			String LobbyWorld = config.getString("LobbyWorld", "");
			// Coordinates that were never set read as 0.0.
			double LobbyX = config.getDouble("LobbyX");
			double LobbyY = config.getDouble("LobbyY");
			double LobbyZ = config.getDouble("LobbyZ");
			
			String GameWorld = config.getString("GameWorld", "");
			double GameX = config.getDouble("GameX");
			double GameY = config.getDouble("GameY");
			double GameZ = config.getDouble("GameZ");
			
			String SpecWorld = config.getString("SpecWorld", "");
			double SpecX = config.getDouble("SpecX");
			double SpecY = config.getDouble("SpecY");
			double SpecZ = config.getDouble("SpecZ");
			
			// A spot not set yet reads as world "", and Bukkit.getWorld gives null for a world that
			// is not loaded, so the Location can hold a null world.
			Location Lobby = new Location(Bukkit.getWorld(LobbyWorld), LobbyX, LobbyY, LobbyZ);
			Location Game = new Location(Bukkit.getWorld(GameWorld), GameX, GameY, GameZ);
			Location Spec = new Location(Bukkit.getWorld(SpecWorld), SpecX, SpecY, SpecZ);
			
			CBGame g = new CBGame(new HashSet<>(), name, Game, Lobby, Spec);
			new ThreadCountdown(g);
		}
	}
}
