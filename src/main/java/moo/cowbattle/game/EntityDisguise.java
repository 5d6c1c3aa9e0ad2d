package moo.cowbattle.game;

/**
 * The mobs a player can be disguised as, each with the name of the server's own entity class
 * (net.minecraft.server.<version>.Entity...) that MyDisguise spawns for it.
 */
public enum EntityDisguise {

	/**
	 * Each argument must name a class in the server's versioned package, or MyDisguise fails with
	 * ClassNotFoundException only when that disguise is sent.
	 */
	CREEPER("Creeper"), SKELETON("Skeleton"), SPIDER("Spider"), GIANT("GiantZombie"), ZOMBIE("Zombie"),
	SLIME("Slime"), GHAST("Ghast"), PIG_ZOMBIE("PigZombie"), ENDERMAN("Enderman"), CAVE_SPIDER("CaveSpider"),
	SILVERFISH("Silverfish"), BLAZE("Blaze"), MAGMA_CUBE("MagmaCube"), ENDER_DRAGON("EnderDragon"),
	WITHER("Wither"), BAT("Bat"), WITCH("Witch"), ENDERMITE("Endermite"), GUARDIAN("Guardian"), PIG("Pig"),
	SHEEP("Sheep"), COW("Cow"), CHICKEN("Chicken"), SQUID("Squid"), WOLF("Wolf"), MUSHROOM_COW("MushroomCow"),
	SNOWMAN("Snowman"), OCELOT("Ocelot"), IRON_GOLEM("IronGolem"), HORSE("Horse"), RABBIT("Rabbit"),
	VILLAGER("Villager");

	private String entityClass;

	private EntityDisguise(String entityClass) {
		// GIANT gives "EntityGiantZombie", the name MyDisguise.nmsClass looks up.
		this.entityClass = "Entity"+entityClass;
	}

	public String getEntityClass() {
		return entityClass;
	}

}
