/*
 * Dispatches the /cb subcommands: an info banner, help text, joining and leaving arenas, opening
 * the kit selector, finding a player's game, and admin commands that write arena spawns through
 * ArenaConfigUtils and copy them onto an already loaded CBGame. Apart from the banner and help,
 * each subcommand checks its own cowbattle.* permission before acting, and every path returns
 * true.
 */
package moo.cowbattle.cmd;

import java.util.HashSet;

import moo.cowbattle.CowBattle;
import moo.cowbattle.ThreadCountdown;
import moo.cowbattle.game.CBGame;
import moo.cowbattle.game.GameHandler;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.kit.Kits;
import moo.cowbattle.util.ArenaConfigUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CowBattleCommands implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Subcommands are matched case-insensitively; create, setgamespawn and setspecspawn take
		// the arena name from args[1], so without it they throw.
		if(command.getName().equalsIgnoreCase("cb")) {
			String bar = ChatColor.GRAY+"===============================";
			if(args.length==0) {
				sender.sendMessage(bar);
				sender.sendMessage("CowBattle");
				sender.sendMessage(ChatColor.GRAY+"Version: "+ChatColor.AQUA+CowBattle.getInstance().getDescription().getVersion());
				sender.sendMessage(ChatColor.GRAY+"Author: "+ChatColor.AQUA+"ExampleAuthor (ExampleStudio)");
				sender.sendMessage(ChatColor.GRAY+"Type /cb help for more info about commands.");
				sender.sendMessage(bar);
				return true;
			}else if(args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(bar);
				// Help is shown without any permission check and lists every command whether or
				// not the sender may use it.
				for(String c : new String[] {"join <arena>", "leave", "kit", "find <player>", "create <arena>", "setgamespawn <arena>", "setspecspawn <arena>", "setmainlobby"}) {
					sender.sendMessage(ChatColor.GRAY+"/cb "+c);
				}
				sender.sendMessage(bar);
				return true;
			}else if(args[0].equalsIgnoreCase("join")) {
				// Without the permission nothing is sent and control falls through to the final
				// return true; the sender is assumed to be a player.
				if(sender.hasPermission("cowbattle.join")) {
					Player p = (Player)sender;
					// A missing arena name is treated like an unknown arena, so args[1] is never
					// read when it is absent.
					CBGame g = args.length>1 ? GameHandler.getGame(args[1]) : null;
					if(g==null) {
						p.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Arena not found!");
						return true;
					}
					GameHandler.addPlayer(p, g);
					p.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Joined arena "+ChatColor.YELLOW+g.getCb_name());
					// A 9-slot selector; addItem returns any items that do not fit and they are
					// not used here, so only the kits that fit appear.
					Inventory inv = Bukkit.createInventory(null, 9, "Kit Selector");
					
					for(Kit k : Kits.kits) {
						ItemStack kit = k.getDisplayItem();
						ItemMeta im = kit.getItemMeta();
						im.setDisplayName(k.getName());
						kit.setItemMeta(im);
						inv.addItem(kit);
					}
					
					p.openInventory(inv);
					return true;
				}
			}else if(args[0].equalsIgnoreCase("leave")) {
				if(sender.hasPermission("cowbattle.leave")) {
					Player p = (Player) sender;
					// A null game means the sender is in no arena, which ends the command with a
					// message.
					CBGame g = GameHandler.getGame(p);
					if(g==null) {
						p.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"You are not in any game");
						return true;
					}
					// The game is looked up before removal so its name and broadcast are still
					// available afterwards.
					GameHandler.removePlayer(p);
					p.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"You left arena "+ChatColor.YELLOW+g.getCb_name());
					g.broadcast(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.YELLOW+p.getName()+ChatColor.GRAY+" has left.");
					
					
				}
			}else if(args[0].equalsIgnoreCase("kit")) {
				if(sender.hasPermission("cowbattle.kitsel")) {
					Player p = (Player)sender;
					// The same selector as after joining, but it opens without the sender having
					// to be in a game.
					Inventory inv = Bukkit.createInventory(null, 9, "Kit Selector");
					
					for(Kit k : Kits.kits) {
						ItemStack kit = k.getDisplayItem();
						ItemMeta im = kit.getItemMeta();
						im.setDisplayName(k.getName());
						kit.setItemMeta(im);
						inv.addItem(kit);
					}
					p.openInventory(inv);
					
					return true;
				}
			}else if(args[0].equalsIgnoreCase("find")) {
				if(sender.hasPermission("cowbattle.find")) {
					// Bukkit.getPlayer returns null for a player who is not online.
					Player p = args.length>1 ? Bukkit.getPlayer(args[1]) : null;
					if(p==null) {
						sender.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Player not found!");
						return true;
					}
					CBGame g = GameHandler.getGame(p);
					if(g==null) {
						sender.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Player "+ChatColor.YELLOW+p.getName()+ChatColor.GRAY+" is not in any game");
						return true;
					}
					
					// Reached only when the player is online and in a game; the reply goes to the
					// sender, not to the player who was found.
					sender.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Player "+ChatColor.YELLOW+p.getName()+ChatColor.GRAY+" is in game "+ChatColor.YELLOW+g.getCb_name());
				}
			}else if(args[0].equalsIgnoreCase("create")) {
				if(sender.hasPermission("cowbattle.create")) {
					// The new arena's lobby spawn is the sender's current location, and the same
					// location is also passed to the new CBGame, which starts with an empty player
					// set.
					ArenaConfigUtils.createArena(args[1]);
					ArenaConfigUtils.setLobbySpawn(args[1], ((Player)sender).getLocation());
					CBGame g = new CBGame(new HashSet<>(), args[1],null , ((Player)sender).getLocation(),null);
					sender.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Created arena "+ChatColor.YELLOW+args[1]);
					// The countdown is not kept in a variable here; its constructor adds it to
					// GameHandler.cds and builds its waiting board.
					new ThreadCountdown(g);
				}
				
			}else if(args[0].equalsIgnoreCase("setgamespawn")) {
				if(sender.hasPermission("cowbattle.setgamespawn")) {
					// Called before setting the spawn so the arena's config entry exists; only a
					// game already registered is updated in memory.
					ArenaConfigUtils.createArena(args[1]);
					ArenaConfigUtils.setGameSpawn(args[1], ((Player)sender).getLocation());
					CBGame g = GameHandler.getGame(args[1]);
					if(g!=null) g.setGame_spawn(((Player)sender).getLocation());
					sender.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Set Game Spawn for arena "+ChatColor.YELLOW+args[1]);
				}
			}else if(args[0].equalsIgnoreCase("setspecspawn")) {
				if(sender.hasPermission("cowbattle.setspecspawn")) {
					ArenaConfigUtils.createArena(args[1]);
					ArenaConfigUtils.setSpecSpawn(args[1], ((Player)sender).getLocation());
					CBGame g = GameHandler.getGame(args[1]);
					if(g!=null) g.setSpec_spawn(((Player)sender).getLocation());
					sender.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Set Spectator Spawn for arena "+ChatColor.YELLOW+args[1]);
				}
			}else if(args[0].equalsIgnoreCase("setmainlobby")) {
				if(sender.hasPermission("cowbattle.setmainlobby")) {
					// Only the plugin-wide main lobby location is set; no arena name is needed.
					CowBattle.getInstance().setMainLobby(((Player)sender).getLocation());
					sender.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Set Main Lobby");
				}
			}
			
		}
		// Returning true in every case keeps Bukkit from printing the command's usage, so unknown
		// subcommands and missing permissions get no reply.
		return true;
	}

}
