/*
 * Plays the install's song through GuiGame with short charts written by Song. The tests check a
 * perfect run, its record and the record's display after a restart. They also check misses, a
 * lower rank and the rewind on pause. The last test drives GameSystem directly to check its
 * judgement windows in normal and easy mode.
 */
package raldero.android.sionsbeat.gui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.system.GameSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;

public class PlayTest extends Song {
	GameSystem play() throws Exception {
		toSelection();
		tap(420, 730);
		until(() -> SCanvas.getScreen() instanceof GuiGame, 5000);
		GameSystem s = ((GuiGame) SCanvas.getScreen()).system;
		// animationState 1 is taken as playing; the tests below wait for 2, 4 and 5 as later
		// stages.
		until(() -> s.animationState == 1, 10000);
		return s;
	}

	/** Taps pad p once its note has shown for more than ms. */
	void hit(GameSystem s, int p, int ms) throws Exception {
		// Node column 1 equal to 0 means the note is not yet judged. Column 0 above 1 is its start
		// time, and curpos minus that is how long it has shown.
		until(() -> s.getPlayNode(p, 1) == 0 && s.getPlayNode(p, 0) > 1 && s.curpos - s.getPlayNode(p, 0) > ms, 8000);
		pad(p);
	}

	@Test
	public void allPerfectIsExcellentAndTheRecordShowsAfterRestart() throws Exception {
		installed();
		// Pad bits 1, 32 and 1024 are pads 0, 5 and 10. The line #1500 follows the six header tags
		// Song writes.
		song(9000, "#1500\n1000,1\n2700,32\n4300,1024\n");
		GameSystem s = play();
		for (int p : new int[] { 0, 5, 10 })
			hit(s, p, 600);
		until(() -> s.animationState == 2, 3000);
		GuiGame g = (GuiGame) SCanvas.getScreen();
		until(g::isNewRecord, 15000);
		assertEquals(3, s.getRatePerfect());
		assertEquals(1000000, (int) s.score);
		assertEquals(5, s.animationState);
		assertEquals(-1, s.EndState);
		// The 9000 ms song ends well before its length.
		assertTrue(s.curpos < 6000);
		until(() -> new File(dir(), "c.rate").length() > 0, 10000);
		key(KeyEvent.KEYCODE_BACK);
		until(() -> SCanvas.getScreen() instanceof GuiMusicSelection, 10000);
		stop();

		toSelection();
		// After stop() the selection is rebuilt from disk, so this colour and the progress colours
		// on row 284 come from c.rate.
		until(() -> screen().getPixel(15, 402) == 0xff00ffff, 10000);
		Bitmap b = screen();
		boolean coloured = false;
		for (int x = 20; x < 461; x++)
			coloured |= b.getPixel(x, 284) == 0xFFFFC000 || b.getPixel(x, 284) == 0xFF007FFF;
		assertTrue(coloured);
	}

	@Test
	public void missesFailWithLowerRankAndPauseRewinds() throws Exception {
		installed();
		song(8000, "1000,1\n3600,2\n");
		GameSystem s = play();
		// A touch 150 ms into pad 0's note judges as good. Pad 1's note at 3600 is never touched
		// and judges as none.
		hit(s, 0, 150);
		until(() -> s.curpos > 3300, 5000);
		game.pause();
		int at = s.mp.getCurrentPosition();
		game.resume();
		tick();
		// Resuming rewinds the music 3000 ms, within 50 ms.
		assertEquals(at - 3000, s.mp.getCurrentPosition(), 50);
		until(() -> s.animationState == 4, 15000);
		assertEquals(7, s.EndState);
		assertEquals(1, s.getRateGood());
		assertEquals(1, s.getRateNone());
	}

	@Test
	public void judgementWindowsWidenInEasyMode() throws Exception {
		// A single far note on pad 15 (bit 32768), only so that the chart loads.
		song(4000, "9000,32768\n");
		OptionSystem.root = new File(sd, ".ralderoBeat").getPath();
		Music m = new Music("Placeholder_Tone");
		m.getNote();
		GameSystem s = new GameSystem(null, m, null);
		// Offsets from the note at 1000 ms, in pairs that straddle each window edge. A touch 441
		// ms late judges as 2 in normal mode and 1 in easy mode.
		int[] ms = { 40, 41, 400, 401, 440, 441, 560, 561, 720, 721, 800, 801, 840, 841, 920, 921 };
		for (String judged : new String[] { "5332222112233334", "5322211111122334" }) {
			StringBuilder got = new StringBuilder();
			for (int d : ms) {
				s.curpos = 1000 + d;
				s.setPlayNode(0, 0, 1000);
				s.setPlayNode(0, 1, 0);
				s.onTouch(0);
				got.append(s.getPlayNode(0, 1));
			}
			assertEquals(judged, got.toString());
			// easyMOD is static, so it is reset afterwards to keep other tests unaffected.
			OptionSystem.easyMOD = true;
		}
		OptionSystem.easyMOD = false;
		s.destroy();
	}
}
