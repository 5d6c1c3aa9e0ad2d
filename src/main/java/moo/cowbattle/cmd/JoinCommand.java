/*
 * Handles a standalone join command: it resolves the arena named in args[0], adds the sender to it
 * through GameHandler and opens the 9-slot kit selector, logging the known arenas and kits along
 * the way.
 */
package moo.cowbattle.cmd;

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

public class JoinCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Assumes the sender is a player, and the code itself checks no permission.
		Player p = (Player)sender;
		CBGame g = args.length>0 ? GameHandler.getGame(args[0]) : null;
		if(g==null) {
			p.sendMessage(ChatColor.DARK_GRAY+"CowBattle> "+ChatColor.GRAY+"Arena not found!");
			return true;
		}
		// Logged only after the arena is found, so failed lookups leave no log line.
		Bukkit.getLogger().info(ArenaConfigUtils.arenas.toString());
		
		GameHandler.addPlayer(p, g);
		sender.sendMessage("Joined");
		Inventory inv = Bukkit.createInventory(null, 9, "Kit Selector");
		
		Bukkit.getLogger().info(Kits.kits.toString());
		for(Kit k : Kits.kits) {
			ItemStack kit = k.getDisplayItem();
			ItemMeta im = kit.getItemMeta();
			im.setDisplayName(k.getName());
			kit.setItemMeta(im);
			inv.addItem(kit);
		}
		
		p.openInventory(inv);
		// Always returns true, so Bukkit never prints the usage text.
		return true;
	}

}
