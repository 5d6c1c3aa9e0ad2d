package moo.cowbattle.game;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Shows a player to other players as a mob: the viewer's client is told the player's entity is
 * gone and a mob with the same entity id appears in its place, so the player's later moves move
 * the mob. Built from the running server's own packets, found by reflection.
 */
public class MyDisguise {

	private Player player;
	private EntityDisguise type;
	private String name;

	public MyDisguise(Player player, EntityDisguise type, String name) {
		this.player = player;
		this.type = type;
		this.name = name;
	}

	public MyDisguise(Player player, EntityDisguise type) {
		this(player, type, null);
	}

	/**
	 * The player never gets his own disguise.
	 */
	public void sendDisguise(Player viewer) throws ReflectiveOperationException {
		if(viewer.equals(player)) {
			return;
		}
		Location l = player.getLocation();
		Object world = ReflectionUtils.getMethod(l.getWorld().getClass(), "getHandle").invoke(l.getWorld());
		Object mob = ReflectionUtils.instantiateObject(nmsClass(type.getEntityClass()), world);
		// The id field is declared on the Entity base class, so it is looked up there and not on
		// the mob's own class.
		Field id = nmsClass("Entity").getDeclaredField("id");
		id.setAccessible(true);
		// The mob takes the player's entity id, so the server's later movement packets for the
		// player move the mob.
		id.setInt(mob, player.getEntityId());
		ReflectionUtils.getMethod(mob.getClass(), "setLocation").invoke(mob, l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
		if(name!=null) {
			ReflectionUtils.getMethod(mob.getClass(), "setCustomName").invoke(mob, name);
			ReflectionUtils.getMethod(mob.getClass(), "setCustomNameVisible").invoke(mob, true);
		}
		// Destroy goes first so the viewer drops the player's entity before a mob with the same id
		// spawns.
		sendPacket(viewer, ReflectionUtils.instantiateObject(nmsClass("PacketPlayOutEntityDestroy"), new int[] {player.getEntityId()}));
		sendPacket(viewer, ReflectionUtils.instantiateObject(nmsClass("PacketPlayOutSpawnEntityLiving"), mob));
	}

	/**
	 * Hiding and showing the player again makes the server send every other player his own
	 * entity in place of the mob.
	 */
	public void removeDisguise() throws ReflectiveOperationException {
		for(Player viewer : Bukkit.getOnlinePlayers()) {
			if(!viewer.equals(player)) {
				viewer.hidePlayer(player);
				viewer.showPlayer(player);
			}
		}
	}

	private static Class<?> nmsClass(String name) throws ClassNotFoundException {
		// The fourth segment of the server class's package, the version part of
		// org.bukkit.craftbukkit.<version>.
		String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
		return Class.forName("net.minecraft.server."+version+"."+name);
	}

	private static void sendPacket(Player viewer, Object packet) throws ReflectiveOperationException {
		Object handle = ReflectionUtils.getMethod(viewer.getClass(), "getHandle").invoke(viewer);
		Object connection = handle.getClass().getField("playerConnection").get(handle);
		ReflectionUtils.getMethod(connection.getClass(), "sendPacket").invoke(connection, packet);
	}

}
