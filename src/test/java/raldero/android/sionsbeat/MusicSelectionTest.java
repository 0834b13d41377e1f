/*
 * Covers the music selection screen on an installed folder: the preview, scrolling with its stored
 * index and scroll, the chart dialog, an empty music folder, and adding songs from the Music
 * folder through the main menu. The static helpers write song folders with an info file, a small
 * chart, a rate file and a WAV, read properties files, pull private fields by reflection, and find
 * a list item by its text; find and selection take a Device rather than using this.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.stream.IntStream;

import org.junit.Test;

import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.GuiMusicSelection;

public class MusicSelectionTest extends Device {
	/**
	 * A leading 960000, then 63 copies of -65536, which as an int is 0xFFFF0000, the opaque red
	 * the preview test looks for on row 283.
	 */
	static final String RATE = "960000" + String.join("", java.util.Collections.nCopies(63, ",-65536"));

	static void write(File f, String s) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes("UTF-8"));
	}

	/** A song with a chart "basic" of a few notes and a best play of SS in red. */
	static void song(File dir, int ms) throws IOException {
		write(new File(dir, "info.txt"), "title=" + dir.getName() + "\nartist=Art\ntime=65000\nnode=basic\n");
		write(new File(dir, "basic.csv"), "#t\n#a\n#c\n#-\n#-\n#120\n1500,1\n2500,6\n");
		write(new File(dir, "basic.rate"), RATE);
		wav(new File(dir, "music"), ms);
	}

	static Properties stored(File f) throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Index of the item with that text in the list dialog on top. */
	static int find(Device d, String text) {
		ListAdapter a = ((AlertDialog) d.top()).getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (text.equals(a.getItem(i)))
				return i;
		// Fails with the missing text as its message, so a test never goes on with a wrong index.
		throw new AssertionError(text);
	}

	static void selection(Device d) throws Exception {
		d.tap(60, 370);
		d.until(() -> SCanvas.getScreen() instanceof GuiMusicSelection, 5000);
	}

	@Test
	public void selectionPreviewsScrollsAndKeepsIndex() throws Exception {
		installed();
		File music = new File(sd, ".ralderoBeat/music");
		// Fourteen songs named s0 to s13, each 10 seconds long.
		for (int i = 0; i < 14; i++)
			song(new File(music, "s" + i), 10000);
		write(new File(music, "Placeholder_Tone/basic.rate"), RATE);
		menu();
		selection(this);
		tap(180, 490);
		assertEquals(4, GuiMusicSelection.index);
		// Reads the player in the screen's mp field, which is itself an object holding its own mp
		// field.
		android.media.MediaPlayer mp = (android.media.MediaPlayer) field(field(SCanvas.getScreen(), "mp"), "mp");
		// The preview loops and has already skipped at least a fifth of the song.
		assertTrue(mp.isLooping() && mp.getCurrentPosition() >= mp.getDuration() / 5);
		until(() -> screen().getPixel(34, 402) == 0xff0066ff, 10000);
		Bitmap b = screen();
		assertTrue(IntStream.range(21, 460).map(x -> b.getPixel(x, 283)).anyMatch(c -> c == 0xFFFF0000));

		// Drags 110 px to the left; the scroll then settles within 3 of -120, and both index and
		// scroll are stored in info.properties.
		down(400, 500, 0.2f);
		move(350, 500);
		move(290, 500);
		up(290, 500);
		until(() -> Math.abs(GuiMusicSelection.scrolling + 120) <= 3, 10000);
		tap(60, 370);
		assertEquals(3, GuiMusicSelection.index);
		Properties p = stored(new File(sd, ".ralderoBeat/info.properties"));
		assertEquals("3", p.getProperty("single_music_index"));
		assertEquals(-120, Integer.parseInt(p.getProperty("single_music_scroll")), 3);

		tap(180, 730);
		// The button at (180,730) only answers with a toast saying the level filter is not yet
		// implemented.
		until(() -> toasts.contains("레벨 필터는 아직 구현되지 않았습니다."), 10000);
		key(KeyEvent.KEYCODE_BACK);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 10000);
	}

	@Test
	public void emptyMusicFolderOpensSelectionAndBackLeaves() throws Exception {
		installed();
		delete(new File(sd, ".ralderoBeat/music"));
		menu();
		selection(this);
		// With no songs, neither of these two bottom buttons opens a dialog.
		tap(300, 730);
		tap(420, 730);
		assertEquals(null, top());
		key(KeyEvent.KEYCODE_BACK);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 10000);
	}

	@Test
	public void chartDialogChoosesDeletesAndClears() throws Exception {
		installed();
		File dir = new File(sd, ".ralderoBeat/music/Placeholder_Tone");
		write(new File(dir, "busy.csv"), "#t\n#a\n#c\n#-\n#-\n#120\n1000,65535\n");
		menu();
		selection(this);
		tap(300, 730);
		assertEquals("노드 선택", title(top()));
		find(this, "2) basic");
		item(find(this, "9) busy"));
		// The first button picks the chart and writes its name as node in info.txt; below, the
		// second button deletes basic.csv, and the "새로만들기" item removes the node key.
		button(0);
		assertEquals("busy", stored(new File(dir, "info.txt")).getProperty("node"));
		tap(300, 730);
		item(find(this, "2) basic"));
		button(1);
		assertFalse(new File(dir, "basic.csv").exists());
		tap(300, 730);
		item(find(this, "새로만들기"));
		button(0);
		assertEquals(null, stored(new File(dir, "info.txt")).getProperty("node"));
	}

	@Test
	public void appendCopiesLibrarySongOrSaysItIsMissing() throws Exception {
		installed();
		// Two WAVs named as artist, dash, title; item 1 is the three-second one, whose folder,
		// title, artist and time of 3000 are checked.
		wav(new File(sd, "Music/Art - Gone.wav"), 1000);
		wav(new File(sd, "Music/Art Two - Tune.wav"), 3000);
		menu();
		tap(430, 370);
		assertEquals("음악 선택", title(top()));
		item(1);
		button(0);
		until(() -> toasts.contains("음악을 추가 완료했습니다!") && top() == null, 5000);
		File dir = new File(sd, ".ralderoBeat/music/Art_Two_Tune");
		Properties info = stored(new File(dir, "info.txt"));
		assertEquals("Tune/Art Two/3000", info.getProperty("title") + "/" + info.getProperty("artist") + "/" + info.getProperty("time"));
		assertEquals(new File(sd, "Music/Art Two - Tune.wav").length(), new File(dir, "music").length());

		tap(430, 370);
		// The file is deleted after the dialog opens, so the choice points at a song that is gone
		// and no folder may be made.
		new File(sd, "Music/Art - Gone.wav").delete();
		item(0);
		button(0);
		until(() -> toasts.contains("존재하지 않는 음악파일입니다.") && top() == null, 5000);
		assertFalse(new File(sd, ".ralderoBeat/music/Art_Gone").exists());

		selection(this);
		tap(60, 490);
		// The added song then shows in the selection at index 1.
		assertEquals(1, GuiMusicSelection.index);
	}
}
