/*
 * Prepares one song, a red marker, a green background and an info.properties that names all three
 * with song index 1. It then starts from the menu and opens the selection. The stored index must
 * be restored, and starting the game must draw the green background and the red marker. The marker
 * colour is checked at (60,370), the centre of pad 0.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import raldero.android.sionsbeat.gui.GuiGame;
import raldero.android.sionsbeat.gui.GuiMusicSelection;

/** A fresh process: the choices come only from info.properties. */
public class StoredChoicesTest extends Device {
	@Test
	public void storedSongMarkerAndBackgroundAreUsedInGame() throws Exception {
		installed();
		File root = new File(sd, ".ralderoBeat");
		MusicSelectionTest.song(new File(root, "music/s"), 5000);
		CustomizeTest.frames(new File(root, "marker/red"), "intro/", 0xFFFF0000, 100, 100, 25);
		CustomizeTest.frames(new File(root, "background/green"), "", 0xFF00FF00, 480, 500, 1);
		MusicSelectionTest.write(new File(root, "info.properties"), "background=green\nmarker=red\nsingle_music_index=1\n");
		menu();
		MusicSelectionTest.selection(this);
		assertEquals(1, GuiMusicSelection.index);
		tap(420, 730);
		until(() -> SCanvas.getScreen() instanceof GuiGame, 5000);
		// (420,730) is checked for the background's green and (60,370), pad 0's centre, for the
		// marker's red.
		until(() -> screen().getPixel(420, 730) == 0xFF00FF00, 10000);
		until(() -> screen().getPixel(60, 370) == 0xFFFF0000, 10000);
	}
}
