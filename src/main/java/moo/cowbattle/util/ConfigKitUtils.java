/*
 * Reads kit definitions from kits.yml and the default kit name from the main config. addKitDef
 * writes a Cow kit for any keys still missing. registerKits then builds a Kit for each top-level
 * key, gives each the leap ability on an iron axe, and parses its item strings into stacks.
 */
package moo.cowbattle.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import moo.cowbattle.kit.Ability;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.kit.Kits;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class ConfigKitUtils {
    
    public Kit getDefaultKit() {
        FileConfiguration config = ConfigUtils.getConfig();
        for (Kit k : Kits.kits) {
            // Matching ignores case; with no DefaultKit key the name is null, nothing matches and
            // the method returns null.
            if (k.getName().equalsIgnoreCase(config.getString("DefaultKit"))) return k;
        }
        return null;
    }
    
    public void registerKits() {
        FileConfiguration config = ConfigUtils.getKConfigYaml();
        Set<String> keys = config.getKeys(false);
        for (String s : keys) {
            String name = config.getString(s+".Name");
            List<String> items = config.getStringList(s+".Items");
            double maxHealth = config.getDouble(s+".MaxHealth");
            boolean babyDisguise = config.getBoolean(s+".BabyDisguise");
            int id = 0;
            int amount = 1;
            String animal = config.getString(s+".Disguise");
            // The display item comes from a numeric item id, and a missing DisplayItem reads as 0.
            Kit k = new Kit(name, new ItemStack(config.getInt(s+".DisplayItem")), animal);
            k.setMaxHealth(maxHealth);
            k.setAbility(Ability.LEAP);
            k.setAbilityItem(Material.IRON_AXE);
            for (String item : items) {
                Enchantment ench = null;
                int level = 0;
                amount = 1;
                // Item strings take the form id or id:amount, either optionally followed by
                // /ENCHANT-level; for example "280:1/KNOCKBACK-1" splits on "/" into "280:1" and
                // "KNOCKBACK-1", giving id 280, amount 1 and knockback at level 1.
                if (item.contains("/")) {
                    String[] itemAndEnch = item.split("/");
                    // An enchant part without a dash is skipped, leaving the stack unenchanted.
                    if (itemAndEnch[1].contains("-")) {
                        String[] enchAndLevel = itemAndEnch[1].split("-");
                        Bukkit.getLogger().info(enchAndLevel[0]);
                        ench = Enchantment.getByName(enchAndLevel[0]);
                        level = Integer.parseInt(enchAndLevel[1]);
                    }
                	if (itemAndEnch[0].contains(":")) {
                		String[] idAndAmount = itemAndEnch[0].split(":");
                		id = Integer.valueOf(idAndAmount[0].trim());
                		amount = Integer.valueOf(idAndAmount[1].trim());
                	}else {
                    	id = Integer.valueOf(itemAndEnch[0].trim());
                    }
                }else if (item.contains(":")) {
                	String[] idAndAmount = item.split(":");
                	id = Integer.valueOf(idAndAmount[0].trim());
                	amount = Integer.valueOf(idAndAmount[1].trim());
                }else {
                	// A part that is not a number makes Integer.valueOf throw
                	// NumberFormatException, which ends the whole registration.
                	id = Integer.valueOf(item);
                }
                ItemStack is = new ItemStack(id, amount);
                if (ench != null) {
                	is.addUnsafeEnchantment(ench, level);
                }
                k.inv.add(is);
            }
        }
    }
	public void addKitDef() {
		FileConfiguration config = ConfigUtils.getKConfigYaml();
		config.addDefault("Cow.Name", "Cow");
		config.addDefault("Cow.DisplayItem", 1);
		String[] items = {"280:1/KNOCKBACK-1"};
		config.addDefault("Cow.Items", Arrays.asList(items));
		config.addDefault("Cow.Disguise", "COW");
		config.addDefault("Cow.BabyDisguise", false);
		config.addDefault("Cow.MaxHealth", 20);
		// copyDefaults fills in only the keys the file lacks, so edited Cow values survive each
		// save.
		config.options().copyDefaults(true);
		try {
			config.save(ConfigUtils.kitFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
}
