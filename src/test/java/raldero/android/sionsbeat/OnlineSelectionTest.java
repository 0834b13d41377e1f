/*
 * Tests the online song selection screen. Peers first finish song 1 BASIC, giving alice her own
 * rating and bob the top score. The test then checks the drawn level colours, the density row and
 * the stored scores. It cycles the level mode and returns through the party and game screens. A
 * final peer login as alice succeeds only if the client released the account.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.GuiOnlineGame;
import raldero.android.sionsbeat.gui.GuiOnlineMusicSelection;
import raldero.android.sionsbeat.gui.GuiParty;
import raldero.android.sionsbeat.network.send.C_GameState;
import raldero.android.sionsbeat.system.OnlineMusicData;

public class OnlineSelectionTest extends Online {
	/** A peer finishes song 1 BASIC with that score; its progress is blue at the first note, orange at the second. */
	private void play(String id, int score) throws Exception {
		Peer p = new Peer(id);
		byte[] progress = new byte[63];
		progress[6] = 1;
		progress[9] = 2;
		p.send(new C_GameState(0, 1, 0));
		p.send(new C_GameState(3, score, progress));
		// Waits for the server's opcode 6/type 3 reply so the result is recorded before the socket
		// closes.
		p.next(6, 3);
		p.close();
	}

	private int pixel(int x, int y) {
		return screen().getPixel(x, y);
	}

	@Test
	public void selectionShowsLevelsDensityAndScoresAndStartsAGame() throws Exception {
		server();
		play("alice", 950000);
		play("bob", 990000);
		online();
		tap(60, 370);
		waitMs(300);
		// Blue and orange at the first and second progress points, grey beyond, on row y=284.
		assertEquals(0xFF007FFF, pixel(65, 284));
		assertEquals(0xFFFFC000, pixel(86, 284));
		assertEquals(0xFFAAAAAA, pixel(114, 284));
		assertEquals(0xFF0066FF, pixel(22, 402));
		assertNotEquals(0xFF0066FF, pixel(22, 522));
		assertEquals(950000, OnlineMusicData.get().getRating(1, 0).getScore());
		assertEquals(990000, (int) OnlineMusicData.get().getRatingTop(1, 0));
		// Each tap advances the mode: 0 to 1, 1 to 2, 2 back to 0. The blue at (22,402) shows only
		// at level 0.
		for (int level : new int[] { 1, 2, 0 }) {
			tap(300, 730);
			assertEquals(level, GuiOnlineMusicSelection.LevelMod);
			waitMs(300);
			assertEquals(level == 0, pixel(22, 402) == 0xFF0066FF);
		}
		assertEquals("0", RalderoBeat.getProperties().getProperty("levelmod"));

		tap(180, 730);
		until(() -> SCanvas.getScreen() instanceof GuiParty, 5000);
		tap(60, 730);
		until(() -> SCanvas.getScreen() instanceof GuiOnlineMusicSelection, 5000);
		tap(420, 730);
		until(() -> SCanvas.getScreen() instanceof GuiOnlineGame, 5000);
		tap(430, 50);
		until(() -> SCanvas.getScreen() instanceof GuiOnlineMusicSelection, 5000);
		tap(60, 730);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
		// The Peer constructor waits for a login reply of opcode 1/type 0. It passes only if
		// alice's client no longer holds the account after returning to the menu.
		new Peer("alice");
	}
}
