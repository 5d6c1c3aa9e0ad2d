package moo.cowbattle;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Readable item names for chat, made from the material name: DIAMOND_SWORD gives "Diamond Sword".
 */
public class ItemNames {

	public static String lookup(ItemStack is) {
		if(is==null||is.getType()==Material.AIR) {
			return null;
		}
		StringBuilder name = new StringBuilder();
		// Each word keeps its first letter and lowercases the rest; substring(1) drops the leading
		// space.
		for(String word : is.getType().name().split("_")) {
			name.append(' ').append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return name.substring(1);
	}

}
