/*
 * Tests online play against the spawned game server, with Peer threads joining as other players.
 * Each test first builds a party or joins one, then drives the game by sending C_GameState packets
 * from the peers. The first test also reads packets back and samples screen pixels. The text
 * helpers mask the white pixels of one box in a player row. Masks taken before and after an event
 * are compared, so any redraw of that box shows up as a difference.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.GuiOnlineGame;
import raldero.android.sionsbeat.gui.GuiOnlineMusicSelection;
import raldero.android.sionsbeat.network.Client;
import raldero.android.sionsbeat.network.recevied.ClientBasePacket;
import raldero.android.sionsbeat.network.send.C_GameState;
import raldero.android.sionsbeat.network.send.C_PartyRequest;
import raldero.android.sionsbeat.system.OnlineMusicData;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Rating;

public class OnlineGameTest extends Online {
	/** Where the white text is in that part of player row n of the game screen. */
	private boolean[] text(int n, int x, int y, int w, int h) {
		int[] p = new int[w * h];
		// Rows are 55 px apart, so for row n=1 a box given at y=14 is read from y=69.
		screen().getPixels(p, 0, w, x, y + n * 55, w, h);
		boolean[] t = new boolean[p.length];
		// -1 is the ARGB int 0xFFFFFFFF, opaque white; every other colour counts as background.
		for (int i = 0; i < p.length; i++)
			t[i] = p[i] == -1;
		return t;
	}

	private boolean[] name(int n) {
		return text(n, 85, 14, 120, 20);
	}

	private boolean[] score(int n) {
		return text(n, 150, 33, 100, 24);
	}

	private boolean[] rank(int n) {
		return text(n, 275, 18, 70, 38);
	}

	private int bobsScore() {
		// Looks the peer up by its nickname, Bob, not by its login id bob.
		return Client.get().getGame().getPlayer("Bob").getScore();
	}

	@Test
	public void partyPlaysASongSeeingEachOthersScores() throws Exception {
		server();
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		partyScreen();
		joinParty(bob);
		// carol's nickname is 캐롤. She waits for the invite (opcode 2, type 0), accepts it, then
		// waits for type 10, so the party holds all three before bob starts a game.
		bob.send(new C_PartyRequest(0, "캐롤"));
		carol.next(2, 0);
		carol.send(new C_PartyRequest(1, "Bob", true));
		carol.next(2, 10);
		// State 0 with song 2 at level 0. The replay test below maps levels 0 and 1 to BASIC and
		// ADVANCE.
		bob.send(new C_GameState(0, 2, 0));
		until(() -> SCanvas.getScreen() instanceof GuiOnlineGame, 5000);
		GuiOnlineGame game = (GuiOnlineGame) SCanvas.getScreen();
		bob.send(new C_GameState(1));
		carol.send(new C_GameState(1));
		// Still false 500 ms after both peers report state 1, so the start is not immediate. It
		// must still turn true within 5 s.
		waitMs(500);
		assertFalse(game.StartUp);
		until(() -> game.StartUp, 5000);

		bob.send(new C_GameState(2, 1));
		until(() -> bobsScore() == 1, 10000);
		waitMs(200);
		assertFalse(Arrays.equals(name(0), name(1)));
		// Row 0's rank and score masks before alice scores, kept for comparison.
		boolean[] bobFirst = rank(0), bobOne = score(0);
		// The first note replaces the pink START marker on pad 0; a touch 560 ms later scores.
		until(() -> screen().getPixel(13, 323) != 0xFFFF4FD8, 8000);
		waitMs(560);
		tap(60, 370);
		ClientBasePacket list;
		// Each read advances the packet cursor, so the skips must match the fields in order. The
		// loop stops at the first opcode 6/type 1 packet to bob whose 32-bit field is non-zero
		// after alice's tap.
		do {
			list = bob.next(6, 1);
			list.readH();
			list.readS();
			list.readH();
		} while (list.readD() == 0);
		waitMs(200);
		assertFalse(Arrays.equals(bobFirst, rank(0)));
		bob.send(new C_GameState(2, 500000));
		until(() -> bobsScore() == 500000, 10000);
		waitMs(200);
		assertFalse(Arrays.equals(bobOne, score(0)));

		// The long press opens a dialog. Its button 1 dismisses it and the game screen stays.
		down(430, 50, 0.2f);
		until(() -> top() != null, 10000);
		button(1);
		up(430, 50);
		assertTrue(SCanvas.getScreen() == game);
		// Both peers finish (state 3) with all-zero 63-byte progress arrays.
		bob.send(new C_GameState(3, 500000, new byte[63]));
		carol.send(new C_GameState(3, 0, new byte[63]));
		until(() -> game.GameComplate, 10000);

		tap(430, 50);
		until(() -> SCanvas.getScreen() instanceof GuiOnlineMusicSelection, 5000);
		tap(60, 730);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
		// Logging in again reloads the stored ratings. Song 2 level 0 must now hold alice's
		// non-zero score and progress bytes.
		login("alice1");
		until(() -> OnlineMusicData.get().getRating(2, 0) != null, 5000);
		Rating rating = OnlineMusicData.get().getRating(2, 0);
		assertTrue(rating.getScore() > 0);
		assertFalse(Arrays.equals(new byte[63], rating.getRating()));
	}

	@Test
	public void chartThatFailsToLoadLeavesTheGame() throws Exception {
		server();
		// The same broken two-line chart is written for all three levels, so no level can load.
		for (String level : new String[] { "basic", "advance", "extream" })
			Files.write(new File(data, "spring_" + level + ".csv").toPath(), "#bad\nnot a note\n".getBytes());
		online();
		tap(60, 370);
		tap(420, 730);
		until(() -> toasts.contains("노트 파일을 다운받지 못했습니다."), 10000);
		until(() -> SCanvas.getScreen() instanceof GuiOnlineMusicSelection, 10000);
	}

	@Test
	public void songReplayedAtAnotherLevelLoadsThatChart() throws Exception {
		server();
		Peer bob = new Peer("bob");
		online();
		joinParty(bob);
		Music song = OnlineMusicData.get().getMusic(1);
		// A one-slot array, because the lambda below may only capture an effectively final local.
		// It holds the previous game screen.
		Object[] last = new Object[1];
		for (int level = 0; level < 2; level++) {
			bob.send(new C_GameState(0, 1, level));
			// Requires a new GuiOnlineGame instance, not the last one, and a loaded chart.
			until(() -> SCanvas.getScreen() instanceof GuiOnlineGame && SCanvas.getScreen() != last[0] && song.isNoteLoad(), 10000);
			last[0] = SCanvas.getScreen();
			assertEquals(new String[] { "BASIC", "ADVANCE" }[level], song.getNote().getName());
		}
	}
}
