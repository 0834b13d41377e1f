/*
 * Checks the menu's customize screens on the simulated device. setUp installs the game, lays out
 * red and blue markers and green and pink backgrounds, each once as a folder and once as a zip of
 * solid-colour PNG frames, then opens the main menu. Each test opens a screen from the menu row at
 * y 610, picks grid cells, and checks the colour drawn and the name saved in info.properties.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import raldero.android.sionsbeat.gui.GuiBackgroundChange;
import raldero.android.sionsbeat.gui.GuiIndex;
import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.GuiMarkerChange;

public class CustomizeTest extends Device {
	/**
	 * One colour per entry lets the screen pixel tell which entry is drawn.
	 */
	static byte[] png(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Frames <dir>/<sub>0..n-1 of one colour, in a folder or (dir ending .zip) a zip. */
	static void frames(File dir, String sub, int color, int w, int h, int n) throws IOException {
		byte[] b = png(color, w, h);
		dir.getParentFile().mkdirs();
		if (dir.getName().endsWith(".zip"))
			try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(dir))) {
				for (int i = 0; i < n; i++) {
					// Entry names are sub plus the index, the same relative paths the folder
					// branch writes.
					z.putNextEntry(new ZipEntry(sub + i));
					z.write(b);
				}
			}
		else
			for (int i = 0; i < n; i++) {
				// With sub empty this only makes dir, and the frames lie in it directly.
				new File(dir, sub).mkdirs();
				Files.write(new File(dir, sub + i).toPath(), b);
			}
	}

	/** Taps the grid cell of that entry of the folder as the screen lists it, and returns the pixel at its centre. */
	int pick(String folder, String name) throws Exception {
		int i = Arrays.asList(new File(sd, ".ralderoBeat/" + folder).list()).indexOf(name);
		// Cells are 120 px, three to a column: index i sits in column i/3, row i%3, first centre
		// (60,370); i=4 taps (180,490).
		tap(60 + i / 3 * 120, 370 + i % 3 * 120);
		// Gives the screen time to redraw with the choice before the pixel is read.
		waitMs(300);
		return screen().getPixel(60 + i / 3 * 120, 370 + i % 3 * 120);
	}

	String stored(String key) throws IOException {
		return MusicSelectionTest.stored(new File(sd, ".ralderoBeat/info.properties")).getProperty(key);
	}

	void setUp() throws Exception {
		installed();
		File root = new File(sd, ".ralderoBeat");
		// Markers get 25 frames of 100x100 under intro/; backgrounds get one 480x500 frame.
		frames(new File(root, "marker/red"), "intro/", 0xFFFF0000, 100, 100, 25);
		frames(new File(root, "marker/blue.zip"), "intro/", 0xFF0000FF, 100, 100, 25);
		frames(new File(root, "background/green"), "", 0xFF00FF00, 480, 500, 1);
		frames(new File(root, "background/pink.zip"), "", 0xFFFF00FF, 480, 500, 1);
		menu();
	}

	@Test
	public void markerChoiceAnimatesAndIsStored() throws Exception {
		setUp();
		tap(60, 610);
		until(() -> SCanvas.getScreen() instanceof GuiMarkerChange, 10000);
		// The cell shows its own marker's colour, so the picked entry is animated in place.
		assertEquals(0xFFFF0000, pick("marker", "red"));
		assertEquals("red", stored("marker"));
		assertEquals(0xFF0000FF, pick("marker", "blue.zip"));
		assertEquals("blue.zip", stored("marker"));
	}

	@Test
	public void backgroundChoiceShowsAndIsStored() throws Exception {
		setUp();
		tap(180, 610);
		until(() -> SCanvas.getScreen() instanceof GuiBackgroundChange, 10000);
		pick("background", "green");
		// The chosen background shows at (420,610), beside the grid.
		assertEquals(0xFF00FF00, screen().getPixel(420, 610));
		assertEquals("green", stored("background"));
		pick("background", "pink.zip");
		assertEquals(0xFFFF00FF, screen().getPixel(420, 610));
		assertEquals("pink.zip", stored("background"));
		key(KeyEvent.KEYCODE_BACK);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 10000);
	}

	/** A zip chosen earlier stays chosen when its screen opens again. */
	@Test
	public void zipChoiceStaysWhenScreenOpensAgain() throws Exception {
		setUp();
		File root = new File(sd, ".ralderoBeat");
		frames(new File(root, "marker/cyan.zip"), "intro/", 0xFF00FFFF, 100, 100, 25);
		frames(new File(root, "background/cyan.zip"), "", 0xFF00FFFF, 480, 500, 1);
		// Each job is the folder, the zip to use when cyan.zip lists first, and the menu button's
		// x.
		for (String[] job : new String[][] { { "marker", "blue.zip", "60" }, { "background", "pink.zip", "180" } }) {
			// A choice the screen fails to find falls back to the first listed entry, so the zip chosen is not that one.
			String zip = new File(root, job[0]).list()[0].equals("cyan.zip") ? job[1] : "cyan.zip";
			// The first pass picks the zip; the second only reopens the screen and checks the
			// stored name survived.
			for (int i = 0; i < 2; i++) {
				tap(Integer.parseInt(job[2]), 610);
				// Either screen counts as open once the current screen is neither the menu nor
				// null.
				until(() -> !(SCanvas.getScreen() instanceof GuiMainMenu) && SCanvas.getScreen() != null, 10000);
				if (i == 0)
					pick(job[0], zip);
				assertEquals(zip, stored(job[0]));
				key(KeyEvent.KEYCODE_BACK);
				until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 10000);
			}
		}
	}

	@Test
	public void markerDragFromGapFollowsFinger() throws Exception {
		setUp();
		tap(60, 610);
		until(() -> SCanvas.getScreen() instanceof GuiMarkerChange, 10000);
		// (120,370) lies between the first and second columns' cells, so the press starts in a
		// gap.
		down(120, 370, 0.2f);
		move(90, 370);
		move(60, 370);
		waitMs(300);
		// A 60 px drag to the left must show as scrolling of -60, read from the screen's field.
		assertEquals(-60, MusicSelectionTest.field(SCanvas.getScreen(), "scrolling"));
		// The finger lifts only after the check, so the drag is still in progress when scrolling
		// is read.
		up(60, 370);
	}

	@Test
	public void themeChoiceInstallsAndRedraws() throws Exception {
		setUp();
		waitMs(300);
		// A menu pixel sampled before the theme changes, to compare after.
		int before = screen().getPixel(30, 345);
		// The theme button opens a list; simple.zip is chosen and confirmed with the positive
		// button.
		tap(300, 610);
		item(MusicSelectionTest.find(this, "simple.zip"));
		button(0);
		// Installing returns to the index with no dialog left on top.
		until(() -> SCanvas.getScreen() instanceof GuiIndex && top() == null, 10000);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> title(d).equals("'simple.zip' 테마 설치")));
		// Tapping the index reaches the menu again, now drawn with the installed theme.
		tap(240, 400);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
		waitMs(300);
		assertNotEquals(before, screen().getPixel(30, 345));
	}
}
