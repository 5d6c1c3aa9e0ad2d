/*
 * Holds the state of one arena: its joined players, the alive subset, each player's chosen kit,
 * three spawn locations, the current phase, and the inventories and armor saved by UUID. The
 * constructor starts the game in LOBBY and adds it to GameHandler.games, which is how other code
 * finds it by name or by player. Kit lookups go through the global kit list. Purchases are charged
 * through the economy hook on CowBattle and recorded as kit names in a YAML file for each player.
 */
package moo.cowbattle.game;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import moo.cowbattle.CowBattle;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.kit.Kits;
import moo.cowbattle.util.ConfigUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;

public class CBGame {
	
	/**
	 * The caller's set is kept as given, not copied, so later changes made through either
	 * reference are shared.
	 */
	private Set<Player> players = new HashSet<>();
	private Map<Player, Kit> playerKits = new HashMap<>();
	private String cb_name;
	private Location game_spawn;
	private Location lobby;
	private Location spec_spawn;
	private GameState state;
	/**
	 * Players still fighting; GameHandler removes players from it when they spectate or leave.
	 */
	private List<Player> alive = new ArrayList<>();
	/**
	 * Filled by GameHandler.addPlayer before the inventory is cleared, and read back when the
	 * player leaves or wins.
	 */
	public Map<UUID, ItemStack[]> playerInv = new HashMap<>();
	public Map<UUID, ItemStack[]> playerArmor = new HashMap<>();
	
	public CBGame(Set<Player> players, String name, Location gs, Location lobby, Location spec) {
		
		this.setPlayers(players);
		this.setCb_name(name);
		this.setGame_spawn(gs);
		this.setLobby(lobby);
		this.setSpec_spawn(spec);
		this.setState(GameState.LOBBY);
		
		// Every game built is registered here at once; nothing in this class takes it out again.
		GameHandler.games.add(this);
		
	}

	public Set<Player> getPlayers() {
		return players;
	}

	public void setPlayers(Set<Player> players) {
		this.players = players;
	}

	public String getCb_name() {
		return cb_name;
	}

	public void setCb_name(String cb_name) {
		this.cb_name = cb_name;
	}

	public Location getGame_spawn() {
		return game_spawn;
	}

	public void setGame_spawn(Location game_spawn) {
		this.game_spawn = game_spawn;
	}

	public Location getLobby() {
		return lobby;
	}

	public void setLobby(Location lobby) {
		this.lobby = lobby;
	}

	public Location getSpec_spawn() {
		return spec_spawn;
	}

	public void setSpec_spawn(Location spec_spawn) {
		this.spec_spawn = spec_spawn;
	}

	public GameState getState() {
		return state;
	}

	public void setState(GameState state) {
		this.state = state;
	}

	public List<Player> getAlive() {
		return alive;
	}

	public void setAlive(List<Player> alive) {
		this.alive = alive;
	}

	public Map<Player, Kit> getPlayerKits() {
		return playerKits;
	}

	public void setPlayerKits(Map<Player, Kit> playerKits) {
		this.playerKits = playerKits;
	}
	
	public boolean hasKit(Player p) {
		return playerKits.containsKey(p);
	}
	
	/**
	 * Replaces any earlier choice. The player's scoreboard must already have a sidebar objective,
	 * otherwise getObjective returns null and this throws; startGame later clears these two lines
	 * by the same text.
	 */
	public void setKit(Player p, Kit k) {
		if(playerKits.containsKey(p)) {
			playerKits.remove(p);
		}
		playerKits.put(p, k);
		Bukkit.getLogger().info(playerKits.toString());
		
		p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getScore(""+ChatColor.RED+ChatColor.BOLD+"Kit").setScore(18);
		p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getScore("Choose it with /cb kit").setScore(17);
	}
	
	/**
	 * Returns null when the player has not chosen a kit yet.
	 */
	public Kit getKit(Player p) {
		if(playerKits.containsKey(p)) {
			return playerKits.get(p);
		}
		return null;
	}
	
	public void broadcast(String s) {
		for(Player p : players) {
			p.sendMessage(s);
		}
	}
	
	/**
	 * Case-insensitive scan of the global kit list; the first match wins and null means no kit has
	 * that name.
	 */
	public Kit getKit(String name) {
		for(Kit k : Kits.kits) {
			if(k.getName().equalsIgnoreCase(name)) {
				return k;
			}
		}
		return null;
	}
	
	/**
	 * Reads the per-player YAML keyed by UUID; a player with no KitsPurchased list owns nothing.
	 */
	public boolean hasPurchasedKit(Player p, Kit k) {
		return ConfigUtils.getPlayerYaml(p.getUniqueId().toString()).getStringList("KitsPurchased").contains(k.getName());
	}
	
	/**
	 * Both checks must pass before anything is recorded: with cost 100 and balance 80 the player
	 * only gets the message and nothing is withdrawn.
	 */
	public void purchaseKit(Player p, Kit k) {
		double cost = k.getCost();
		if(CowBattle.econ.getBalance(p)>=cost && CowBattle.econ.withdrawPlayer(p, cost).transactionSuccess()) {
			purchaseFakeFreeKit(p, k);
		}else p.sendMessage("Failed to purchase kit: insufficient funds!");
	}

	/**
	 * Records the kit without charging. Each call appends the name again, and an IOException is
	 * only printed, so the loaded YAML is changed even when the file is not written.
	 */
	public void purchaseFakeFreeKit(Player p, Kit k) {
		FileConfiguration pYaml = ConfigUtils.getPlayerYaml(p.getUniqueId().toString());
		List<String> kits = pYaml.getStringList("KitsPurchased");
		kits.add(k.getName());
		pYaml.set("KitsPurchased", kits);
		try {
			pYaml.save(CowBattle.getInstance().getDataFolder()+File.separator+"players"+File.separator+p.getUniqueId()+".yml");
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	
}
