package moo.cowbattle.kit;

import org.bukkit.entity.Player;

/**
 * Throws the player forward and upward along where he looks.
 */
public class AbilityLeap implements IAbility{

	private String name = "Leap";

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String s) {
		this.name = s;
	}

	@Override
	public boolean execute(Player p) {
		// Horizontal speed is 1.5 times the look direction; vertical speed is always 1, whatever
		// the pitch.
		p.setVelocity(p.getLocation().getDirection().multiply(1.5).setY(1));
		return true;
	}

}
