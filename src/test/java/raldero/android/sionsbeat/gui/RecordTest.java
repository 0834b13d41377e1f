/*
 * Tests recording a chart for a song that has none. record() chooses the mode, sets 150 BPM and
 * waits for the music. answer() clears each dialog that follows. The automatic test checks that
 * taps on one spot spread over single pads and that a bad file name is asked again. The saved
 * chart must then play. The manual test checks that the pads touched are kept as recorded and that
 * the default name applies.
 */
package raldero.android.sionsbeat.gui;

import static org.junit.Assert.*;

import android.app.Dialog;

import org.junit.Test;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.system.GameSystem;

public class RecordTest extends Song {
	/** Chooses a recording mode for the song without a chart, gives the BPM and waits for the music. */
	GuiRecord record(int mode) throws Exception {
		installed();
		song(6000, null);
		toSelection();
		tap(420, 730);
		until(() -> top() != null, 10000);
		button(mode);
		// Button mode in the first dialog chooses automatic (0) or manual (1) before the BPM
		// prompt.
		until(() -> top() != null && title(top()).startsWith("BPM"), 5000);
		type("text", "150");
		button(0);
		GuiRecord r = (GuiRecord) SCanvas.getScreen();
		until(() -> r.state == 1, 3000);
		until(() -> r.mp.getCurrentPosition() > 800, 5000);
		return r;
	}

	/** Waits for the dialog of that title, answers it with text (or its default) and waits until it closes. */
	void answer(String title, String text) throws Exception {
		until(() -> top() != null && title(top()).startsWith(title), 10000);
		Dialog d = top();
		if (text != null)
			type("text", text);
		button(0);
		// The next dialog may open before this one closes, so completion is judged by a change of
		// top().
		until(() -> top() != d, 10000);
	}

	@Test
	public void automaticRecordingSpreadsTapsOverPadsAndPlays() throws Exception {
		GuiRecord r = record(0);
		for (int i = 0; i < 5; i++) {
			tap(240, 500);
			waitMs(200);
		}
		until(() -> r.mp.getCurrentPosition() > 3500, 5000);
		tap(420, 155);
		answer("노트 정보", null);
		// Bad! is not accepted, so the same prompt comes back for song1.
		answer("파일 이름", "Bad!");
		answer("파일 이름", "song1");
		answer("랜덤시드", "7");
		until(() -> SCanvas.getScreen() instanceof GuiMusicSelection, 5000);
		assertTrue(read("info.txt").contains("node=song1"));
		String[] rows = read("song1.csv").split("\n");
		// Rows 0 to 6 are tags: row 5 holds the BPM and row 6 a number. Note rows start at 7.
		assertEquals("#150", rows[5]);
		assertTrue(rows[6].matches("#\\d+"));
		assertTrue(rows.length > 8);
		for (int i = 7; i < rows.length; i++) {
			String[] row = rows[i].split(",");
			assertEquals(0, Integer.parseInt(row[0]) % 100);
			// Exactly one pad bit per row.
			assertEquals(1, Integer.bitCount(Integer.parseInt(row[1])));
		}

		tap(420, 730);
		until(() -> SCanvas.getScreen() instanceof GuiGame, 5000);
		GameSystem s = ((GuiGame) SCanvas.getScreen()).system;
		// The bit's index is the pad, for example 32 gives pad 5.
		int p = Integer.numberOfTrailingZeros(Integer.parseInt(rows[7].split(",")[1]));
		until(() -> s.getPlayNode(p, 0) > 1 && s.getPlayNode(p, 1) == 0, 8000);
	}

	@Test
	public void manualRecordingKeepsPadsWithoutSeed() throws Exception {
		record(1);
		pad(0);
		waitMs(300);
		pad(5);
		pad(0);
		waitMs(200);
		tap(420, 155);
		answer("노트 정보", null);
		answer("파일 이름", null);
		until(() -> SCanvas.getScreen() instanceof GuiMusicSelection, 5000);
		assertNull(top());
		assertTrue(read("info.txt").contains("node=record_0"));
		String[] rows = read("record_0.csv").split("\n");
		// Seven tag rows plus two notes, for pad 0 (bit 1) and pad 5 (bit 32).
		assertEquals(9, rows.length);
		assertTrue(rows[7].endsWith(",1") && rows[8].endsWith(",32"));
		assertEquals(0, Integer.parseInt(rows[7].split(",")[0]) % 100);
	}
}
