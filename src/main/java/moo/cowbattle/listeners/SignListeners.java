/*
 * Turns signs into arena join points and opens the kit selector when one is used. A sign whose
 * first line is [CowBattle] and second line is join is rewritten with colour codes, but only when
 * placed by a player with cowbattle.create. Right-clicking a sign whose coloured lines match then
 * joins the arena named on line three. After joining, a nine-slot Kit Selector inventory is filled
 * with each kit's display item renamed to the kit name, which InvListeners matches on click.
 */
package moo.cowbattle.listeners;

import moo.cowbattle.game.CBGame;
import moo.cowbattle.game.GameHandler;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.kit.Kits;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SignListeners implements Listener{

	@EventHandler
	public void onSign(SignChangeEvent e){
	if(e.getLine(0).equalsIgnoreCase("[CowBattle]")){
		if(e.getPlayer().hasPermission("cowbattle.create")){
			String mode = e.getLine(1);
			String arena = e.getLine(2);
			if(mode.equalsIgnoreCase("join")){
				e.setLine(0, ChatColor.AQUA+"[CowBattle]");
				e.setLine(1, ChatColor.YELLOW+"Join");
				// The arena name keeps a black colour prefix, which is read back with the line
				// when the sign is clicked.
				e.setLine(2, ChatColor.BLACK+arena);
			}
		}
	}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e){
		if(e.getAction()==Action.RIGHT_CLICK_BLOCK){
			Block block = e.getClickedBlock();
			if(block.getState() instanceof Sign){
				Sign s = (Sign)block.getState();
				// The colour prefixes written in onSign are part of this comparison.
				if(s.getLine(0).equalsIgnoreCase(ChatColor.AQUA+"[CowBattle]")){
					if(s.getLine(1).equalsIgnoreCase(ChatColor.YELLOW+"Join")){
							// Line three still carries the black colour code added in onSign, so
							// getGame receives the name with that prefix.
							CBGame g = GameHandler.getGame(s.getLine(2));
							if(g==null) {
								e.getPlayer().sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Arena not found!");
								return;
							}
							GameHandler.addPlayer(e.getPlayer(), g);
							// Nine slots hold at most nine kits, and addItem leaves out any that
							// do not fit.
							Inventory inv = Bukkit.createInventory(null, 9, "Kit Selector");
							Bukkit.getLogger().info(Kits.kits.toString());
							for(Kit k : Kits.kits){
								
								// The kit's stored display item is renamed in place, because
								// setItemMeta is called on that same ItemStack.
								ItemStack kit = k.getDisplayItem();
								ItemMeta im = kit.getItemMeta();
								im.setDisplayName(k.getName());
								kit.setItemMeta(im);
								inv.addItem(kit);
							}
							e.getPlayer().openInventory(inv);
					}
				}
			}
		}
	}
	
}
