/*
 * Fires a kit ability when a player right-clicks air. Every registered kit is scanned, and the kit
 * runs only when its trigger material matches the clicked item and it is the kit that player holds
 * in their game.
 */
package moo.cowbattle.listeners;

import moo.cowbattle.game.CBGame;
import moo.cowbattle.game.GameHandler;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.kit.Kits;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class AbilityListeners implements Listener{

	@EventHandler
	public void onInteract(PlayerInteractEvent e){
		if(e.getAction()==Action.RIGHT_CLICK_AIR){
			CBGame g = GameHandler.getGame(e.getPlayer());
			for(Kit k : Kits.kits){
				// Logs every kit's ability on each right-click, and a kit with no ability throws
				// NullPointerException here.
				Bukkit.getLogger().info(k.getAbility().toString());
				// Only the player's own kit fires, and only in a game.
				if(k.getAbilityItem()==e.getMaterial()&&g!=null&&g.getKit(e.getPlayer())==k){
					k.executeAbility(e.getPlayer());
				}
			}
		}
	}
	
}
