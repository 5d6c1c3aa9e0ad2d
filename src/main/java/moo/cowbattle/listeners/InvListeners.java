/*
 * Handles clicks in the inventory titled "Kit Selector". Every click there is cancelled. Clicking
 * an item whose display name equals a kit's name, ignoring case, closes the inventory and assigns
 * that kit to the player in their game.
 */
package moo.cowbattle.listeners;

import moo.cowbattle.game.CBGame;
import moo.cowbattle.game.GameHandler;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.kit.Kits;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class InvListeners implements Listener{

	@EventHandler
	public void onClick(InventoryClickEvent e){
		if(e.getInventory().getName().equalsIgnoreCase("Kit Selector")){
			e.setCancelled(true);
			ItemStack is = e.getCurrentItem();
			if(is!=null&&is.getType()!=Material.AIR){
				for(Kit k : Kits.kits){
					// Selector items get their display names from SignListeners, which renames
					// each one to its kit's name.
					if(k.getName().equalsIgnoreCase(is.getItemMeta().getDisplayName())){
						CBGame g = GameHandler.getGame((Player)e.getWhoClicked());
						e.getWhoClicked().closeInventory();
						g.setKit((Player)e.getWhoClicked(), k);
						e.getWhoClicked().sendMessage("Selected kit "+k.getName());
						Bukkit.getLogger().info(k.inv.toString());
						// Only the first matching kit is applied.
						return;
					}
				}
			}
		}
	}
	
}
