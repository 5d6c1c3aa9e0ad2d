/*
 * Enforces arena rules through Bukkit event handlers for players tracked by GameHandler. Lethal
 * damage during play is intercepted: the hit is cancelled, the victim becomes a spectator, stats
 * are recorded, and a death message naming the killer and weapon is broadcast to the game. Damage
 * is cancelled for spectators and outside play, and mobs cannot target spectators. For in-game
 * players, commands other than leave and kit are blocked, and so is block breaking and placing.
 * Quitting removes the player and can end a started game.
 */
package moo.cowbattle.listeners;

import moo.cowbattle.ItemNames;
import moo.cowbattle.game.CBGame;
import moo.cowbattle.game.GameHandler;
import moo.cowbattle.game.GameState;
import moo.cowbattle.util.BloodEffect;
import moo.cowbattle.util.ConfigUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class DamageListeners implements Listener{

	@EventHandler
	public void onDamage(EntityDamageEvent e){
		if(e.getEntity() instanceof Player){
			Player p = (Player) e.getEntity();
			if(GameHandler.isInGame(p)){
				// Spectators take no damage, and this cancel also keeps the lethal branch below
				// from running for them.
				if(GameHandler.isSpectating(p)){
					e.setCancelled(true);
				}
				CBGame g = GameHandler.getGame(p);
				// In the game, damage not cancelled and at least equal to current health is lethal:
				// it is cancelled and the player moves to spectator here, before any death event.
				if(g.getState()==GameState.GAME&&!e.isCancelled()&&e.getDamage()>=p.getHealth()){
					e.setCancelled(true);
					GameHandler.spectate(p);
					p.getScoreboard().resetScores(p.getName());
					// Each lethal hit records one loss and one death for the victim.
					ConfigUtils.getPConfig().addLose(p);
					ConfigUtils.getPConfig().addDeath(p);
					String killer=null;
					String itemInHand=null;
					Player killerP=null;
					if(e instanceof EntityDamageByEntityEvent){
						EntityDamageByEntityEvent evt = (EntityDamageByEntityEvent) e;
						// A non-player damager is named by its entity type name. A player damager
						// replaces that with the player's name and earns a kill.
						killer=evt.getDamager().getType().getName();
						if(evt.getDamager() instanceof Player){
							killerP = (Player) evt.getDamager();
							ConfigUtils.getPConfig().addKill(killerP);
							killer=killerP.getName();
							if(killerP.getItemInHand()!=null){
								ItemStack inHand = killerP.getItemInHand();
								// The weapon name defaults to the ItemNames lookup and is replaced
								// by the item's custom display name when it has one.
								itemInHand=ItemNames.lookup(killerP.getItemInHand());
								if(inHand!=null&&inHand.getItemMeta()!=null&&inHand.getItemMeta().getDisplayName()!=null){
									itemInHand=killerP.getItemInHand().getItemMeta().getDisplayName();
								}
							}
						}
					}
					
					String msgWithItem=null;
					// A void or lava cause overrides any killer name found above.
					if(e.getCause()==DamageCause.VOID){
						killer="Void";
					}
					if(e.getCause()==DamageCause.LAVA){
						killer="Lava";
					}
						// For example, "CowDeath> <victim> killed by <killer>", with " with
						// <item>" appended only when a non-empty weapon name was found.
						String msg = ChatColor.DARK_GRAY+"CowDeath> "+ChatColor.YELLOW+p.getName()+ChatColor.GRAY+" killed by "+ChatColor.YELLOW+killer;
						if(itemInHand!=null&&!itemInHand.isEmpty()){
							msgWithItem=msg+ChatColor.GRAY+" with "+ChatColor.YELLOW+itemInHand;
							msgWithItem=msgWithItem.trim();
						}
					
					// Only the message that names a weapon is also written to the server log.
					if(msgWithItem!=null&&!msgWithItem.isEmpty()){
						Bukkit.getLogger().info(msgWithItem);
						g.broadcast(msgWithItem);
					}else{
						g.broadcast(msg);
					}
				}
				// Damage is cancelled in LOBBY, PREGAME and RESTART.
				if(g.getState()==GameState.LOBBY){
					e.setCancelled(true);
				}else if(g.getState()==GameState.PREGAME){
					e.setCancelled(true);
				}else if(g.getState()==GameState.RESTART){
					e.setCancelled(true);
				}else if(g.getState()==GameState.GAME){
					// In GAME, blood spawns at the victim on every damage event, including
					// cancelled lethal hits and hits on spectators.
					BloodEffect.spawnBlood(p.getLocation());
				}
			}
		}
	}
	
	@EventHandler
	public void onDeath(PlayerDeathEvent e){
		Bukkit.getLogger().info("Event Info");
		Player p = e.getEntity();
		if(GameHandler.isInGame(p)){
			Bukkit.getLogger().info("isInGame Info");
			CBGame g = GameHandler.getGame(p);
			GameHandler.spectate(p);
			g.getAlive().remove(p);
			return;
		}
	}
	
	@EventHandler
	public void noSpectTarget(EntityTargetEvent e){
		if(e.getTarget() instanceof Player){
			if(GameHandler.isSpectating((Player)e.getTarget())){
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		try{
			if(GameHandler.isInGame(e.getPlayer())){
				// With one player left in a started game, the game stops and the first alive player
				// is passed as winner; any failure is swallowed by the outer catch.
				if(GameHandler.getGame(e.getPlayer()).getState()!=GameState.LOBBY&&GameHandler.getGame(e.getPlayer()).getPlayers().size()==1){
					GameHandler.stopGame(GameHandler.getGame(e.getPlayer()), GameHandler.getGame(e.getPlayer()).getAlive().get(0));
				}
				// Removal failures are swallowed here on their own. A throwing stopGame above
				// skips removal through the outer catch, but a throwing removePlayer does not stop
				// the handler.
				try{
					GameHandler.removePlayer(e.getPlayer());
				}catch(Exception ex){
				}
			}
		}catch(Exception ex){
			
		}
	}
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e){
		Player p = e.getPlayer();
		if(GameHandler.isInGame(p)){
			String c = e.getMessage();
			// The whole message is compared, ignoring case. So "/cb leave" or "/CB KIT" pass, but
			// "/cb leave now" or any other command is blocked.
			if(!c.equalsIgnoreCase("/cb leave")&&!c.equalsIgnoreCase("/cb kit")){
				p.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"You can only execute /cb whilst in game!");
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onBreak(BlockBreakEvent e){
		Player p = e.getPlayer();
		if(p==null){
			return;
		}
		// Every block break by an in-game player is cancelled, whatever the game state.
		if(GameHandler.isInGame(p)){
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent e){
		Player p = e.getPlayer();
		if(p==null){
			return;
		}
		// Placing follows the same rule as breaking, in any game state.
		if(GameHandler.isInGame(p)){
			e.setCancelled(true);
		}
	}
	
}
