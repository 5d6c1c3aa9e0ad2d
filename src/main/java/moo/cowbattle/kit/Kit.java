/*
 * Holds one selectable kit: its items, display item, cost, disguise type, ability trigger
 * material, ability and maximum health. Constructing a kit adds it to the shared Kits set, which
 * the listeners scan to build the selector and to fire abilities. An ability runs through
 * reflection: each call looks up the execute method of the ability's class, instantiates that
 * class through ReflectionUtils and invokes execute on the player.
 */
package moo.cowbattle.kit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import moo.cowbattle.game.EntityDisguise;
import moo.cowbattle.game.ReflectionUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Kit{
	
	private String name;
	/**
	 * The list is public and can be changed directly; setInv swaps in the given list by reference.
	 */
	public List<ItemStack> inv = new ArrayList<ItemStack>();
	private ItemStack displayItem;
	private double cost;
	private EntityDisguise type;
	private Material abilityItem;
	private Ability ability;
	private double maxHealth;
	/**
	 * EntityDisguise.valueOf throws for a type string that names no constant, so a bad type stops
	 * the constructor before the kit is registered.
	 */
	public Kit(String name, ItemStack item, String type){
		setName(name);
		this.type=EntityDisguise.valueOf(type);
		setDisplayItem(item);
		Kits.kits.add(this);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public List<ItemStack> getInv() {
		return inv;
	}
	public void setInv(List<ItemStack> inv) {
		this.inv = inv;
	}


	
	public ItemStack getDisplayItem() {
		return displayItem;
	}
	public void setDisplayItem(ItemStack is) {
		this.displayItem = is;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public EntityDisguise getType() {
		return type;
	}
	public void setType(EntityDisguise type) {
		this.type = type;
	}
	public Ability getAbility(){
		return this.ability;
	}
	public void setAbility(Ability ability){
		this.ability = ability;
	}
	/**
	 * The ability must be set first, because a null ability throws NullPointerException at the
	 * first getAClass call. Each reflection failure is only printed, and the method then moves on
	 * to the next step.
	 */
	public void executeAbility(Player p){
		Method m = null;
		Object o = null; 
		try {
			m = ReflectionUtils.getMethod(ability.getAClass(), "execute");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			o = ReflectionUtils.instantiateObject(ability.getAClass());
		} catch (InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// The player is the only argument passed to execute, and the boolean it returns is
			// discarded.
			m.invoke(o, p);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public Material getAbilityItem() {
		return abilityItem;
	}
	public void setAbilityItem(Material abilityItem) {
		this.abilityItem = abilityItem;
	}
	public double getMaxHealth() {
		return maxHealth;
	}
	public void setMaxHealth(double d) {
		this.maxHealth=d;
	}
	
	
}
