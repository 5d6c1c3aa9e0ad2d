/*
 * Bukkit plugin entry point that, when enabled, writes config defaults, binds the command
 * executors, hooks a Vault economy if one is present, registers the event listeners and then loads
 * the player and arena configs. A static instance set in the constructor lets other classes reach
 * the plugin, its shared economy handle, and the lobby location and post-win commands stored in
 * the main config.
 */
package moo.cowbattle;

import java.util.ArrayList;
import java.util.List;

import moo.cowbattle.cmd.CowBattleCommands;
import moo.cowbattle.cmd.CreateSpawnCmds;
import moo.cowbattle.cmd.JoinCommand;
import moo.cowbattle.listeners.AbilityListeners;
import moo.cowbattle.listeners.DamageListeners;
import moo.cowbattle.listeners.InvListeners;
import moo.cowbattle.listeners.SignListeners;
import moo.cowbattle.util.ArenaConfigUtils;
import moo.cowbattle.util.BloodEffect;
import moo.cowbattle.util.ConfigUtils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CowBattle extends JavaPlugin implements Listener {
	
	/**
	 * Set once by the constructor, so getInstance returns null only before the server has
	 * constructed the plugin.
	 */
	private static CowBattle cb;
	
	public CowBattle() {
		cb = this;
	}
	
	/**
	 * Stays null when Vault or an Economy provider is missing, so any user of it has to check for
	 * null first.
	 */
	public static Economy econ = null;
	
	public void onEnable() {
		getConfig().addDefault("DefaultKit", "Cow");
		getConfig().addDefault("CommandsAfterWin", new ArrayList<String>());
		// copyDefaults puts the defaults into the live config so that the following saveConfig
		// writes them to disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
		this.getCommand("cb").setExecutor(new CowBattleCommands());
		// One shared executor handles all three arena setup commands.
		CreateSpawnCmds createSpawnCmds = new CreateSpawnCmds();
		this.getCommand("createcb").setExecutor(createSpawnCmds);
		this.getCommand("setspawncb").setExecutor(createSpawnCmds);
		this.getCommand("setspeccb").setExecutor(createSpawnCmds);
		this.getCommand("joincb").setExecutor(new JoinCommand());
		setupEconomy();
		Bukkit.getPluginManager().registerEvents(new DamageListeners(), this);
		// Registers this class so that onJoin receives PlayerJoinEvent.
		Bukkit.getPluginManager().registerEvents(this, this);
		Bukkit.getPluginManager().registerEvents(new InvListeners(), this);
		Bukkit.getPluginManager().registerEvents(new SignListeners(), this);
		Bukkit.getPluginManager().registerEvents(new AbilityListeners(), this);
		Bukkit.getPluginManager().registerEvents(new BloodEffect(), this);
		// Configs are set up before arenas are registered.
		ConfigUtils.setupAllConfigs();
		try {
			ArenaConfigUtils.registerArenas();
		} catch (Exception e) {
			// arena registration failures are ignored
		}
	}

	public static CowBattle getInstance() {
		return cb;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		ConfigUtils.getPConfig().setDef(e.getPlayer());
	}
	
	/**
	 * Returns false when the Vault plugin is absent or no Economy service is registered, leaving
	 * econ null.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
	
	public Location getMainLobby() {
		String world = getConfig().getString("MainLobbyWorld", "");
		double x = getConfig().getDouble("MainLobbyX");
		double y = getConfig().getDouble("MainLobbyY");
		double z = getConfig().getDouble("MainLobbyZ");
		// A lobby not set yet reads as world "", and Bukkit.getWorld returns null when the world
		// name is unknown, so the Location can carry a null world.
		return new Location(Bukkit.getWorld(world), x, y, z);
	}
	
	public void setMainLobby(Location l) {
		// The location must have a non-null world, or getName fails.
		getConfig().set("MainLobbyWorld", l.getWorld().getName());
		getConfig().set("MainLobbyX", l.getX());
		getConfig().set("MainLobbyY", l.getY());
		getConfig().set("MainLobbyZ", l.getZ());
		saveConfig();
	}
	
	public List<String> getCommandsAfterWin(Player p) {
		List<String> configRaw = getConfig().getStringList("CommandsAfterWin");
		if (configRaw == null) {
			return null;
		} else {
			List<String> toReturn = new ArrayList<String>();
			for (String s : configRaw) {
				// Replaces every "<winner>" placeholder with the winner's name; for example "give
				// <winner> diamond 1" becomes "give Steve diamond 1" for player Steve.
				toReturn.add(s.replaceAll("<winner>", p.getName()));
			}
			return(toReturn);
		}
	}
}
