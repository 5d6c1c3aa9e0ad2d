// Stand-in for Vault's economy API (Vault is served by no registry): only the members CowBattle
// calls, so the plugin compiles. Not packed into CowBattle.jar; on a server Vault's jar provides it.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Vault's Economy declares many more methods.
 */
public interface Economy {

	public double getBalance(OfflinePlayer player);

	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

}
