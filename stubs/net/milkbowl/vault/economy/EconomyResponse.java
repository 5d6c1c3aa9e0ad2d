// Stand-in for Vault's economy API (Vault is served by no registry): the outcome of a transaction,
// with only the member CowBattle calls. Not packed into CowBattle.jar.
package net.milkbowl.vault.economy;

public class EconomyResponse {

	private final boolean success;

	/**
	 * Vault's constructor takes amount, balance, response type and error message.
	 */
	public EconomyResponse(boolean success) {
		this.success = success;
	}

	public boolean transactionSuccess() {
		return success;
	}

}
