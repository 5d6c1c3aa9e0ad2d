/*
 * Drops four ink sacs one block along X from a spot as a blood splash, clears them after 60 ticks,
 * and stops players picking them up while they lie.
 */
package moo.cowbattle.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import moo.cowbattle.CowBattle;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class BloodEffect implements Listener {

	
	public static List<Item> bloods = new ArrayList<Item>();
	
	public static void spawnBlood(Location location) {
		// This moves the caller's own Location object, not a copy.
		location.setX(location.getX() + 1);
		for (int i = 0; i < 4; i++) {
			bloods.add(location.getWorld().dropItem(location, new ItemStack(Material.INK_SACK, 1)));
		}
		
		new BukkitRunnable() {
			
			// Removes every item in the shared list, including drops from later calls whose own 60
			// ticks have not yet passed.
			public void run() {
				Iterator<Item> iterator = BloodEffect.bloods.iterator();
				while (iterator.hasNext()) {
					Item i = iterator.next();
					i.remove();
					iterator.remove();
				}
			}
		}.runTaskLater(CowBattle.getInstance(), 60L);
		
	}
	
	@EventHandler
	public void onPickup(PlayerPickupItemEvent e) {
		if (bloods.contains(e.getItem())) { 
			e.setCancelled(true);
		}
	}
	
}
