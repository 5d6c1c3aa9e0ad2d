/*
 * createcb and setspawncb take the arena name from args[0] and store the sender's location through
 * ArenaConfigUtils; setspeccb only lets the sender fly and stores nothing.
 */
package moo.cowbattle.cmd;

import moo.cowbattle.util.ArenaConfigUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CreateSpawnCmds implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("createcb")) {
			ArenaConfigUtils.createArena(args[0]);
			ArenaConfigUtils.setLobbySpawn(args[0], ((Player)sender).getLocation());
			
			
		}else if(command.getName().equalsIgnoreCase("setspawncb")) {
			ArenaConfigUtils.setGameSpawn(args[0], ((Player)sender).getLocation());
		}else if(command.getName().equalsIgnoreCase("setspeccb")) {
			((Player)sender).setAllowFlight(true);
		}
		// No permission check and no reply; true is returned for every command.
		return true;
	}
}
