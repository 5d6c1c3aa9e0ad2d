/*
 * The contract an ability implements: a name that can be read and set, and an action run on a
 * player.
 */
package moo.cowbattle.kit;

import org.bukkit.entity.Player;

public interface IAbility{

	public String getName();
	public void setName(String s);
	public boolean execute(Player p);
	
}
