/*
 * Checks kit purchase against a mocked economy. The plugin's static instance is replaced by
 * reflection with a mock whose data folder is the JUnit temporary directory, and the mock economy
 * is placed in CowBattle.econ. A player with enough balance buys a kit costing 50, and the test
 * checks the withdrawal, the game's record and the stored purchased kits. A player with too little
 * gets the failure message, and nothing is withdrawn or recorded.
 */
package moo.cowbattle.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyDouble;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import moo.cowbattle.CowBattle;
import moo.cowbattle.kit.Kit;
import moo.cowbattle.util.ConfigUtils;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Kit purchase, which only other plugins call: an economy is handed in through CowBattle.econ as
 * setupEconomy does on a server with Vault.
 */
class CBGameTest {

	@TempDir
	File dataFolder;

	@Test
	void purchaseKitTakesTheMoneyAndRecordsTheKitOnlyWhenThereIsEnough() throws Exception {
		CowBattle plugin = mock(CowBattle.class);
		when(plugin.getDataFolder()).thenReturn(dataFolder);
		Field instance = CowBattle.class.getDeclaredField("cb");
		instance.setAccessible(true);
		// The static field takes a null target. The mock must be in place before CBGame and
		// ConfigUtils are used below.
		instance.set(null, plugin);
		Economy econ = mock(Economy.class);
		CowBattle.econ = econ;
		CBGame game = new CBGame(new HashSet<>(), "A", null, null, null);
		Kit tank = new Kit("Tank", null, "PIG");
		tank.setCost(50);

		Player rich = player();
		when(econ.getBalance(rich)).thenReturn(80.0);
		// With 80 against a cost of 50, the purchase goes ahead, and the stubbed withdrawal
		// reports success.
		when(econ.withdrawPlayer(rich, 50.0)).thenReturn(new EconomyResponse(true));
		game.purchaseKit(rich, tank);
		verify(econ).withdrawPlayer(rich, 50.0);
		assertTrue(game.hasPurchasedKit(rich, tank));
		assertEquals(Arrays.asList(tank), ConfigUtils.getPConfig().getPurchKits(rich));

		Player poor = player();
		// 49 is one short of the cost of 50, the closest failing case.
		when(econ.getBalance(poor)).thenReturn(49.0);
		game.purchaseKit(poor, tank);
		verify(poor).sendMessage("Failed to purchase kit: insufficient funds!");
		verify(econ, never()).withdrawPlayer(eq(poor), anyDouble());
		assertFalse(game.hasPurchasedKit(poor, tank));
		assertTrue(ConfigUtils.getPConfig().getPurchKits(poor).isEmpty());
	}

	private static Player player() {
		Player p = mock(Player.class);
		// Each mock gets its own random id, so the two players' purchases stay apart.
		when(p.getUniqueId()).thenReturn(UUID.randomUUID());
		return p;
	}

}
