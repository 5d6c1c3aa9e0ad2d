/*
 * Static coordinator for every game and its countdown, with each countdown matched to its game by
 * identity. addPlayer lets players join only in LOBBY, saves their inventory and starts the
 * countdown once two have joined. startGame hands out kits, disguises and teleports the players,
 * then runs a ten-step pregame timer before startAfterPreGame switches to GAME. spectate and
 * removePlayer shrink the alive list, and one survivor ends the game through stopGame. stopGame
 * returns everyone to the main lobby and schedules removePlayer a tick later. Join signs in loaded
 * chunks are rewritten with queue counts whenever players join or leave.
 */
package moo.cowbattle.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import moo.cowbattle.CowBattle;
import moo.cowbattle.ThreadCountdown;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.util.ConfigUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class GameHandler {
	
	/**
	 * Filled by the CBGame constructor; every lookup is a linear scan that returns the first
	 * match.
	 */
	public static List<CBGame> games = new ArrayList<>();
	/**
	 * getCd returns null for a game with no entry here, and most callers dereference its result
	 * directly, so a game needs a registered countdown before players join.
	 */
	public static List<ThreadCountdown> cds = new ArrayList<>();
	
	/**
	 * Exact, case-sensitive match on the game name.
	 */
	public static CBGame getGame(String name) {
		for(CBGame g : games) {
			if(g.getCb_name().equals(name)) {
				return g;
			}
		}
		return null;
	}
	
	/**
	 * True only for a player who joined the game but is no longer in its alive list.
	 */
	public static boolean isSpectating(Player p) {
		CBGame g = getGame(p);
		if(g==null) {
			return false;
		}
		if(g.getPlayers().contains(p)&&!g.getAlive().contains(p)) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public static void startGame(CBGame game) {
		Bukkit.getLogger().info("COWBATTLE - Game "+game.getCb_name()+" has started!");	
		game.setState(GameState.PREGAME);
		// Players without a kit get the configured default. The two kit-hint lines that setKit
		// writes are then removed from each sidebar.
		for(Player p : game.getPlayers()) {
			if(!game.hasKit(p)) {
				game.setKit(p, ConfigUtils.getKConfig().getDefaultKit());
			}
			p.getScoreboard().resetScores(""+ChatColor.RED+ChatColor.BOLD+"Kit");
			p.getScoreboard().resetScores("Choose it with /cb kit");
		}
		Set<Player> players = game.getPlayers();
		// The alive list is rebuilt from the full player set, so every joined player starts the
		// match alive.
		List<Player> alive = new ArrayList<>();
		for(Player p : players) {
			alive.add(p);
			giveKit(p);
		}
		game.setAlive(alive);
		Scoreboard b = getCd(game).getScoreboard();
		Bukkit.getLogger().info(""+game.getPlayers().size());
		// Removes the queue line that addPlayer wrote; it matches only if the player count has not
		// changed since that line was set.
		b.resetScores(""+game.getPlayers().size()+" In Queue");
		// Each player's disguise is sent to every player, including himself. The kit is always set
		// here because the first loop assigned defaults, and a failed send is ignored so the
		// remaining viewers still get theirs.
		for(Player disguised : game.getPlayers()) {
			MyDisguise disguise = new MyDisguise(disguised, game.getKit(disguised).getType(), disguised.getName());
			for(Player p : players) {
				try {
					disguise.sendDisguise(p);
					disguised.setCustomName(disguised.getName());
					disguised.setCustomNameVisible(true);
					
				}catch(Exception e) { }
			}
			for(Player p : players) {
				p.teleport(game.getGame_spawn());
			}
		}
		// Runs every 20 ticks starting at once. The counter drops before it is shown, so the title
		// reads 0:09 down to 0:00. On the tenth run, about 180 ticks in, the task cancels itself
		// and calls startAfterPreGame.
		new BukkitRunnable() {
			
			int cdpregame = 10;
			
			public void run() {
				game.setState(GameState.PREGAME);
				cdpregame--;
				for(Player p : game.getPlayers()) {
					p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).setDisplayName(""+ChatColor.AQUA+ChatColor.BOLD+"PreGame 0:0"+cdpregame);
				}
				if(cdpregame<=0) {
					cancel();
					startAfterPreGame(game);
				}
				
				
			}
			
		}.runTaskTimer(CowBattle.getInstance(), 0, 20);

	}
	
	/**
	 * Counts spectators too, because only the full player set is checked.
	 */
	public static boolean isInGame(Player p) {
		for(CBGame g : games) {
			if(g.getPlayers().contains(p)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * First registered game whose player set contains the player, or null.
	 */
	public static CBGame getGame(Player p) {
		for(CBGame g : games) {
			if(g.getPlayers().contains(p)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Acts on the game the player is in, alive or spectating, and ends spectating. Armor and
	 * inventory are restored at once, as a quitting player is saved before the next tick; the
	 * player leaves the game one tick later in the scheduled task. One player left alive in a
	 * running game wins it.
	 */
	public static void removePlayer(Player p) {
		// Undoes the max health that giveKit set from the kit.
		p.resetMaxHealth();
		for(CBGame game : games) {
			if(game.getPlayers().contains(p)) {
				game.getAlive().remove(p);
				// Checking the GAME state keeps a lobby or pregame departure from ending the game
				// early.
				if(game.getState()==GameState.GAME&&game.getAlive().size()==1) stopGame(game, game.getAlive().get(0));
				stopSpectate(p);
				p.setCustomNameVisible(false);

				PlayerInventory inv =  p.getInventory();
				Bukkit.getLogger().info(inv.toString());

				// Armor is cleared before the saved armor and contents from addPlayer are put
				// back.
				inv.setArmorContents(null);
				inv.setArmorContents(game.playerArmor.get(p.getUniqueId()));
				inv.setContents(game.playerInv.get(p.getUniqueId()));
				// The leaving player gets an empty scoreboard. The countdown gets a fresh shared
				// one showing only the waiting title, a Players header and two blank lines, which
				// use different reset-code strings so they show as separate entries.
				p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
				Scoreboard b = Bukkit.getScoreboardManager().getNewScoreboard();
				@SuppressWarnings("deprecation")
				Objective sidebar = b.registerNewObjective("CBScore", "dummy");
				sidebar.setDisplaySlot(DisplaySlot.SIDEBAR);
				sidebar.setDisplayName(ChatColor.BOLD+"Waiting for players");
				sidebar.getScore(""+ChatColor.RESET+ChatColor.RESET).setScore(21);
				sidebar.getScore(""+ChatColor.GOLD+ChatColor.BOLD+"Players").setScore(20);
				sidebar.getScore(""+ChatColor.RESET).setScore(19);
				getCd(game).setScoreboard(b);
				// With no main lobby set the player stays where he is.
				Location lobby = CowBattle.getInstance().getMainLobby();
				if(lobby.getWorld()!=null) p.teleport(lobby);
				// One tick later the player actually leaves the set. If the countdown had started
				// and fewer than two players remain, it is cancelled and the remaining sidebars go
				// back to waiting.
				Bukkit.getScheduler().scheduleSyncDelayedTask(CowBattle.getInstance(), new BukkitRunnable() {
					
					@SuppressWarnings("deprecation")
					public void run() {
						p.updateInventory();
						if(game.getPlayers().contains(p)) {
							game.getPlayers().remove(p);
							if(getCd(game).hasStarted) {
								Bukkit.getLogger().info(game.getPlayers().toString());
								if(game.getPlayers().size()<2) {
									try {
										getCd(game).run.cancel();
									}catch(Exception e) { return; }
									getCd(game).hasStarted = false;
									for(Player pla : game.getPlayers()) {
										pla.getScoreboard().getObjective(DisplaySlot.SIDEBAR).setDisplayName(ChatColor.BOLD+"Waiting for players");
									}
								}
							}
						}

					}
				});
				for(World w : Bukkit.getWorlds()) {
					for(Chunk c : w.getLoadedChunks()) {
						for(BlockState bs : c.getTileEntities()) {
							if(bs instanceof Sign) {
								Sign s = (Sign) bs;
								if(s.getLine(0).equalsIgnoreCase(ChatColor.AQUA+"[CowBattle]")&&s.getLine(1).equalsIgnoreCase(ChatColor.YELLOW+"Join")) {

									Bukkit.getLogger().info(Arrays.asList(s.getLines()).toString());
									
									CBGame g = getGame(s.getLine(2));
									if(g==null) continue;
									s.setLine(3, ""+g.getPlayers().size()+" In Queue");
									Bukkit.getLogger().info(s.getLine(3));
									s.update();
									
								}
							}
						}
					}
				}

			}
		}
	}


	@SuppressWarnings("deprecation")
	public static void giveKit(Player p) {
		p.getInventory().clear();
		Kit k = getGame(p).getKit(p);
		if(k==null) {
			String kit = CowBattle.getInstance().getConfig().getString("DefaultKit");
			k = getGame(p).getKit(kit);
		}
		p.setMaxHealth(k.getMaxHealth());
		p.setHealth(k.getMaxHealth());
		for(ItemStack is : k.getInv()) {
			p.getInventory().addItem(is);
		}
	}
	
	
	/**
	 * Sets the CowBattle title and writes every player's name into each player's sidebar. The
	 * inner loop rewrites the same score each time, so every name ends at players.size() - 1; with
	 * three players, each name shows 2.
	 */
	public static void startAfterPreGame(CBGame game) {
		game.setState(GameState.GAME);
		for(Player p : game.getPlayers()) {
			Set<Player> players = game.getPlayers();
			p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).setDisplayName(""+ChatColor.GREEN+ChatColor.BOLD+"CowBattle");
			for(Player pl : players) {
				for(int i = 0; i<players.size(); i++) {
					p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getScore(pl.getName()).setScore(i);
				}
			}
		}
		
		
	}
	
	
	
	/**
	 * Clears the inventory, removes the disguise with reflection errors ignored, heals,
	 * extinguishes, and moves the player to the spectator spawn. Flight and a maximum-duration
	 * invisibility stay until stopSpectate. Unlike removePlayer, this ends the game when one
	 * player is left without checking the state.
	 */
	public static void spectate(Player p) {
		p.getInventory().clear();
		CBGame game = GameHandler.getGame(p);
		MyDisguise dis = new MyDisguise(p, EntityDisguise.COW);
		try {
			dis.removeDisguise();
		} catch (ReflectiveOperationException e) { }
		p.setHealth(p.getMaxHealth());
		p.teleport(game.getSpec_spawn());
		p.setFireTicks(0);
		p.sendMessage(ChatColor.AQUA+"You are now spectating.");
		
		p.setAllowFlight(true);
		p.setFlying(true);
		PotionEffect invis = new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 5);
		p.addPotionEffect(invis);
		game.getAlive().remove(p);
		
		if(game.getAlive().size()==1) {
			GameHandler.stopGame(game, game.getAlive().get(0));
		}
		
		
	}
	
	/**
	 * Undoes only flight and invisibility; the player is not put back into the alive list.
	 */
	public static void stopSpectate(Player p) {
		p.setAllowFlight(false);
		p.setFlying(false);
		p.removePotionEffect(PotionEffectType.INVISIBILITY);
		
	}
	
	@SuppressWarnings("deprecation")
	public static void addPlayer(Player p, CBGame g) {
		// Joining is refused once the game has left LOBBY.
		if(g.getState()!=GameState.LOBBY) {
			p.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Arena is already started!");
			return;
		}

		Bukkit.broadcastMessage(ChatColor.YELLOW+p.getName()+ChatColor.AQUA+" has joined to COWBATTLE! "+ChatColor.YELLOW+"JOIN");
		
		g.getPlayers().add(p);
		g.getAlive().add(p);
		Objective sidebar = getCd(g).getScoreboard().getObjective(DisplaySlot.SIDEBAR);

		// Swaps the queue line: a third player removes "2 In Queue" and adds "3 In Queue" at score
		// 19.
		getCd(g).getScoreboard().resetScores(""+(g.getPlayers().size()-1)+" In Queue");
		
		sidebar.getScore(""+g.getPlayers().size()+" In Queue").setScore(19);
		p.teleport(g.getLobby());

		// Saved before clearing; a player who joins again overwrites the earlier save.
		g.playerInv.put(p.getUniqueId(), p.getInventory().getContents());
		g.playerArmor.put(p.getUniqueId(), p.getInventory().getArmorContents());
		p.getInventory().setArmorContents(null);
		p.getInventory().clear();
		p.setScoreboard(getCd(g).getScoreboard());
		Bukkit.getLogger().info(g.getPlayers().toString());
		// The countdown starts only once, when the second player joins.
		if(!getCd(g).hasStarted) {
			if(g.getPlayers().size()>=2) {
				
					getCd(g).startCd();

			}
		}
		if(p.getName().equalsIgnoreCase("ExampleDev01")) {
			g.broadcast(""+ChatColor.AQUA+ChatColor.BOLD+"A CowBattle Developer has joined!");
		}
		if(p.getName().equalsIgnoreCase("ExampleBuilder01")) {
			g.broadcast(""+ChatColor.GREEN+ChatColor.BOLD+"A CowBattle Builder has joined!");
		}
		g.broadcast(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.YELLOW+p.getName()+ChatColor.GRAY+" has joined.");
		for(World w : Bukkit.getWorlds()) {
			for(Chunk c : w.getLoadedChunks()) {
				for(BlockState bs : c.getTileEntities()) {
					if(bs instanceof Sign) {
						Sign s = (Sign) bs;
						if(s.getLine(0).equalsIgnoreCase(ChatColor.AQUA+"[CowBattle]")&&s.getLine(1).equalsIgnoreCase(ChatColor.YELLOW+"Join")) {

							Bukkit.getLogger().info(Arrays.asList(s.getLines()).toString());
							
							CBGame game = getGame(s.getLine(2));
							if(game==null) continue;
							s.setLine(3, ""+game.getPlayers().size()+" In Queue");
							Bukkit.getLogger().info(s.getLine(3));
							s.update();
							
						}
					}
				}
			}
		}
		
		
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	public static void stopGame(CBGame g, Player winner) {
		
		g.setState(GameState.RESTART);
		
		Location lobby = CowBattle.getInstance().getMainLobby();
		
		for(Player p : g.getPlayers()) {
			if(lobby.getWorld()!=null) p.teleport(lobby);
			MyDisguise dis = new MyDisguise(p, EntityDisguise.COW);
			try {
				dis.removeDisguise();
			} catch (ReflectiveOperationException e) { }
			GameHandler.stopSpectate(p);
			Bukkit.getLogger().info(g.getPlayers().toString());
			p.sendTitle(ChatColor.YELLOW+winner.getName(), ChatColor.YELLOW+"won the game!");
			g.setState(GameState.LOBBY);
			
			Bukkit.getScheduler().scheduleSyncDelayedTask(CowBattle.getInstance(), new BukkitRunnable() {
				
				public void run() {
					// Skips players who already left during that tick.
					if(!g.getPlayers().contains(p)) return;
					removePlayer(p);
					
				}
			});

			// Runs once per player; the countdown flag and scoreboard are reset for the winner
			// each time.
			getCd(g).hasStarted = false;
			getCd(g).resetScoreboard(winner);
		}
		
		ConfigUtils.getPConfig().addWin(winner);
		for(String s : CowBattle.getInstance().getCommandsAfterWin(winner)) {
			try {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s);
			}catch(Exception e) { }
		}
		Inventory inv =  winner.getInventory();
		// The winner's inventory is restored one tick later; removePlayer takes him out of the game.
		Bukkit.getScheduler().scheduleSyncDelayedTask(CowBattle.getInstance(), new BukkitRunnable() {
			
			public void run() {
							
				inv.clear();
				inv.setContents(g.playerInv.get(winner.getUniqueId()));
				winner.updateInventory();
			}
		});
			
	}
	
		

	/**
	 * Matches by identity, not by name; returns null when no countdown was registered for the
	 * game.
	 */
	public static ThreadCountdown getCd(CBGame g) {
		for(ThreadCountdown cd : cds) {
			if(cd.getGame()==g) {
				return cd;
			}
		}
		return null;
	}

}
