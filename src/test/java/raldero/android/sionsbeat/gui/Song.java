package raldero.android.sionsbeat.gui;

import java.io.File;
import java.nio.file.Files;

import raldero.android.sionsbeat.Device;
import raldero.android.sionsbeat.SCanvas;

/** Test helper, not a test: the install's one song made short (a silent WAV, a chart or none) and the way to it. */
abstract class Song extends Device {
	File dir() {
		return new File(sd, ".ralderoBeat/music/Placeholder_Tone");
	}

	void song(int ms, String chart) throws Exception {
		wav(new File(dir(), "music.mp3"), ms);
		Files.write(new File(dir(), "info.txt").toPath(), ("title=T\n" + (chart == null ? "" : "node=c\n")).getBytes());
		if (chart != null)
			Files.write(new File(dir(), "c.csv").toPath(), ("#T\n#A\n#me\n#\n#\n#120\n" + chart).getBytes());
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir(), name).toPath()));
	}

	void toSelection() throws Exception {
		menu();
		tap(60, 370);
		until(() -> SCanvas.getScreen() instanceof GuiMusicSelection, 5000);
	}

	/** Taps the centre of pad p (4x4, 120 px apart from 10,320). */
	void pad(int p) throws InterruptedException {
		tap(60 + 120 * (p % 4), 370 + 120 * (p / 4));
	}
}
