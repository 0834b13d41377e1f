/*
 * Shows the title screen: an animated background, a greeting sound and an info image whose
 * placement is read from Info_IndexLocate.txt under OptionSystem.root and clamped to the 480x800
 * screen. The first touch leaves for the main menu, and back exits the process.
 */
package raldero.android.sionsbeat.gui;

import java.io.FileInputStream;
import java.util.Properties;

import raldero.android.sionsbeat.animation.CustomAnimation;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;

public class GuiIndex extends GuiScreen {
	private boolean touch;
	private int x, y, width, height;

	@Override
	public void init() {
	}

	@Override
	public void onView() {
		addAnimate(new CustomAnimation(0, "resource/indexbackground/", 480, 800));
		soundplay("wellcome");
		Properties property = new Properties();
		FileInputStream fis = null;
		try {
			// A missing or unreadable file only prints the trace, and the defaults below then
			// apply.
			fis = new FileInputStream(OptionSystem.root + "/resource/Info_IndexLocate.txt");
			property.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception ignored) {
			}
		}
		x = Integer.parseInt(property.getProperty("x", "0"));
		y = Integer.parseInt(property.getProperty("y", "450"));
		width = Integer.parseInt(property.getProperty("width", "480"));
		height = Integer.parseInt(property.getProperty("height", "174"));
		// Width ends up between 240 and 480 and height between 87 and 174; x and y are then
		// clamped with the final sizes, so a width of 480 forces x to 0.
		if (width > 480) {
			width = 480;
		} else if (width < 200) {
			width = 240;
		}
		if (height > 174) {
			height = 174;
		} else if (height < 87) {
			height = 87;
		}
		if (x < 0) {
			x = 0;
		} else if (x > 480 - width) {
			x = 480 - width;
		}
		if (y < 0) {
			y = 0;
		} else if (y > 800 - height) {
			y = 800 - height;
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter, float weight) {
		// The flag lets only the first touch change screen, waiting 500 ms when SoundDelay is set.
		if (!touch) {
			touch = true;
			vibrater();
			changeScreen(new GuiMainMenu(), OptionSystem.SoundDelay ? 500 : 0);
		}
	}

	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter, float weight) {
	}

	@Override
	public void onDrag(int x, int y, int tx, int ty, int pointid, int pointcounter, float weight) {
	}

	@Override
	public void onDraw() {
		drawAnimate();
		drawImage(BackgroundSystem.get().Info, x, y, width, height);
	}

	@Override
	public void onBack() {
		System.exit(0);
	}

}
