/*
 * Drives the game's first start on an empty SD card folder: the logo, then the installer with its
 * preset dialog, then the touch setting, then the index screen, checking what ends up on disk and
 * in the loaded properties. A second start within the same test must go straight to the index.
 * Another test plants an older data folder, which must be moved away without any preset dialog. A
 * third test swaps the install archive, through a resource shadow, for one that has folder
 * entries.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ProgressDialog;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import raldero.android.sionsbeat.gui.GuiIndex;
import raldero.android.sionsbeat.gui.GuiInstall;
import raldero.android.sionsbeat.gui.GuiLogo;
import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.dialog.GuiTouchSetting;

public class FirstStartTest extends Device {
	@Test
	public void firstStartInstallsThenLaterStartsGoToIndex() throws Exception {
		start();
		until(() -> SCanvas.getScreen() instanceof GuiLogo, 5000);
		until(() -> SCanvas.getScreen() instanceof GuiInstall && top() != null, 30000);
		assertEquals("간단한 세팅", title(top()));
		// Third preset, confirmed with the first button; the test then expects frameTime 50 and
		// SplashRange 4.0 in the loaded properties.
		item(2);
		button(0);
		until(() -> SCanvas.getScreen() instanceof GuiTouchSetting, 30000);
		assertTrue(new File(sd, ".ralderoBeat/check").exists());
		tap(240, 750);
		until(() -> SCanvas.getScreen() instanceof GuiIndex, 5000);
		assertEquals("50", RalderoBeat.getProperties().getProperty("frameTime"));
		assertEquals("4.0", RalderoBeat.getProperties().getProperty("SplashRange"));
		tap(240, 400);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
		stop();

		start();
		until(() -> SCanvas.getScreen() instanceof GuiIndex, 10000);
		// Also checks the logo's static changescreen field, not just the screen on display.
		assertTrue(GuiLogo.changescreen instanceof GuiIndex);
	}

	@Test
	public void oldDataFolderWithSettingsMovesAndSkipsPresets() throws Exception {
		new File(sd, "androbeat").mkdirs();
		new File(sd, "androbeat/info.properties").createNewFile();
		start();
		until(() -> SCanvas.getScreen() instanceof GuiIndex, 30000);
		assertTrue(new File(sd, ".ralderoBeat/check").exists() && !new File(sd, "androbeat").exists());
		// Only progress dialogs may have been shown, so no preset dialog appeared while the old
		// folder was moved.
		assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
	}

	@Test
	@Config(shadows = FolderEntries.class)
	public void archiveWithFolderEntriesInstalls() throws Exception {
		start();
		until(() -> SCanvas.getScreen() instanceof GuiInstall && top() != null, 30000);
		item(2);
		button(0);
		until(() -> SCanvas.getScreen() instanceof GuiTouchSetting, 30000);
		assertTrue(new File(sd, ".ralderoBeat/marker/default/intro/0").isFile());
	}

	/** The install archive (R.raw.sionsbeat) with an entry for each folder before its files, as a zip made with folders has. */
	@Implements(Resources.class)
	public static class FolderEntries extends ShadowResources {
		@RealObject
		private Resources real;

		@Implementation
		protected InputStream openRawResource(int id) throws IOException {
			// Any other raw resource goes to the real Resources method; the Direct reflector call
			// skips this shadow, so it does not loop back here.
			if (id != R.raw.sionsbeat)
				return reflector(Real.class, real).openRawResource(id);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			Set<String> dirs = new HashSet<>();
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(OUT, "res/raw/sionsbeat.zip"))); ZipOutputStream out = new ZipOutputStream(b)) {
				// The loop's update step runs after putNextEntry, so transferTo copies each file's
				// bytes into the entry just opened for it.
				for (ZipEntry e; (e = in.getNextEntry()) != null; in.transferTo(out)) {
					// Visits every slash in the name: for "a/b/c.png" it adds "a/" and then
					// "a/b/"; the set keeps a folder shared by later files from being written
					// twice.
					for (int i = e.getName().indexOf('/'); i >= 0; i = e.getName().indexOf('/', i + 1))
						if (dirs.add(e.getName().substring(0, i + 1)))
							out.putNextEntry(new ZipEntry(e.getName().substring(0, i + 1)));
					out.putNextEntry(new ZipEntry(e.getName()));
				}
			}
			return new ByteArrayInputStream(b.toByteArray());
		}

		@ForType(Resources.class)
		interface Real {
			@Direct
			InputStream openRawResource(int id);
		}
	}
}
