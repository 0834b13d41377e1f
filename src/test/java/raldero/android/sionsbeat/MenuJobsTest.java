/*
 * Exercises the menu jobs on an installed data folder: index animation and welcome sound, main
 * menu buttons and their screens or dialogs, saving and cancelling the touch setting, the option
 * list, the preset dialog, the screenshot key, and a screen change made off the game thread. Small
 * helpers tap and wait for a screen, read the stored properties file, sample rendered pixels, and
 * read the sound pool through reflection to tell which sounds played.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import raldero.android.sionsbeat.gui.*;
import raldero.android.sionsbeat.gui.dialog.GuiTouchSetting;
import raldero.android.sionsbeat.system.OptionSystem;

public class MenuJobsTest extends Device {
	private void open(int x, int y, Class<?> screen) throws InterruptedException {
		tap(x, y);
		until(() -> screen.isInstance(SCanvas.getScreen()), 5000);
	}

	private void back() throws InterruptedException {
		key(KeyEvent.KEYCODE_BACK);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
	}

	private static boolean played(int res) throws Exception {
		// The pool is a static field of GuiInterface, hence get(null); its shadow records which
		// resource ids were played.
		Field f = GuiInterface.class.getDeclaredField("pool");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(null)).wasResourcePlayed(res);
	}

	private Properties stored() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(sd, ".ralderoBeat/info.properties"))) {
			p.load(in);
		}
		return p;
	}

	private int pixel(int x, int y) {
		return screen().getPixel(x, y);
	}

	/**
	 * Looks for a pure white pixel in the bottom-left strip, x 2 to 39 and y 780 to 799, taken as
	 * the sign that the frame-rate overlay is drawn.
	 */
	private boolean fps() {
		Bitmap b = screen();
		for (int x = 2; x < 40; x++)
			for (int y = 780; y < 800; y++)
				if (b.getPixel(x, y) == 0xFFFFFFFF)
					return true;
		return false;
	}

	@Test
	public void indexAnimatesWelcomesAndMenuButtonsReachTheirScreens() throws Exception {
		installed();
		start();
		until(() -> SCanvas.getScreen() instanceof GuiIndex, 10000);
		assertTrue(played(R.raw.wellcome));
		assertFalse(played(R.raw.excellent));
		Set<Integer> frames = new HashSet<>();
		// Twelve samples 100 ms apart; more than one distinct colour at the same point shows the
		// index is animating.
		for (int i = 0; i < 12; i++, waitMs(100))
			frames.add(pixel(240, 100));
		assertTrue(frames.size() > 1);
		tap(240, 400);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
		tap(240, 100);
		// Tapping at (240,100) must send a view intent as the first one recorded.
		assertEquals(Intent.ACTION_VIEW, intents.get(0).getAction());
		// Pressing on one button and releasing over another must bring no screen change, no
		// transition and no dialog.
		down(60, 370, 0.2f);
		up(180, 370);
		assertTrue(SCanvas.getScreen() instanceof GuiMainMenu && SCanvas.getTransScreen() == null && top() == null);
		open(60, 370, GuiMusicSelection.class);
		back();
		open(60, 610, GuiMarkerChange.class);
		back();
		open(180, 610, GuiBackgroundChange.class);
		back();
		tap(300, 610);
		assertEquals("테마변경", title(top()));
		button(2);
		tap(420, 370);
		assertEquals("음악 선택", title(top()));
		key(KeyEvent.KEYCODE_BACK);
		// The expected end state is a progress dialog as the latest one shown, with nothing
		// returned by top().
		until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && top() == null, 5000);
		tap(180, 370);
		assertEquals("로그인", title(top()));
		button(1);
		tap(420, 370);
		assertEquals("음악 선택", title(top()));
		button(1);
		until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && top() == null, 5000);
	}

	@Test
	public void touchSettingSavesSplashRangeAndCancelKeepsIt() throws Exception {
		installed();
		menu();
		open(420, 610, GuiTouchSetting.class);
		// One tap at (400,50) before saving; the store must then read 4.01.
		tap(400, 50);
		open(60, 750, GuiMainMenu.class);
		assertEquals("4.01", stored().getProperty("SplashRange"));
		open(420, 610, GuiTouchSetting.class);
		down(240, 500, 0.2f);
		// Waits for the white and then the black state at (260,500), so each press has been drawn
		// before it is released.
		until(() -> pixel(260, 500) == 0xFFFFFFFF, 10000);
		up(240, 500);
		down(240, 500, 0.1f);
		until(() -> pixel(260, 500) == 0xFF000000, 10000);
		up(240, 500);
		// Two more taps, then (360,750) returns to the main menu, and the test expects 4.01
		// unchanged both in the file and in OptionSystem.
		tap(100, 50);
		tap(100, 50);
		open(360, 750, GuiMainMenu.class);
		assertEquals("4.01", stored().getProperty("SplashRange"));
		assertEquals(4.01f, OptionSystem.SplashRange, 0);
	}

	@Test
	public void optionsEditedAppliedWrittenAndSystemOverlayShows() throws Exception {
		installed();
		menu();
		assertFalse(fps());
		tap(60, 730);
		until(() -> RalderoBeat.ShowView != RalderoBeat.canvas, 5000);
		ListView list = views(game.get().getWindow().getDecorView(), ListView.class).get(0);
		// The list has 21 rows; the row indexes passed to option() below count from this first
		// row, whose name is checked here.
		assertEquals(21, list.getCount());
		assertEquals("시작싱크(ms)", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		option(1, "40");
		option(2, "true");
		option(3, "2");
		option(16, "3.5");
		option(19, "true");
		// Back closes the list; the stored file and the live OptionSystem fields must both reflect
		// the five edits.
		key(KeyEvent.KEYCODE_BACK);
		until(() -> RalderoBeat.ShowView == RalderoBeat.canvas, 5000);
		Properties p = stored();
		assertEquals("40 true 2 3.5 true", p.getProperty("frameTime") + " " + p.getProperty("easyMod") + " " + p.getProperty("MarkerSound") + " " + p.getProperty("SplashRange") + " " + p.getProperty("ViewFPS"));
		assertTrue(OptionSystem.easyMOD && OptionSystem.FrameDelay == 40 && OptionSystem.MarkerSound == 2 && OptionSystem.SplashRange == 3.5f);
		until(this::fps, 3000);
	}

	@Test
	public void simpleSettingPresetOverwritesAndStores() throws Exception {
		installed();
		menu();
		tap(180, 730);
		assertEquals("간단한 세팅", title(top()));
		// Second preset, confirmed with the first button; the twelve stored values below are the
		// ones the test expects it to write.
		item(1);
		button(0);
		Properties p = stored();
		assertEquals("40 false 1 true false true true true true false false false",
				String.join(" ", p.getProperty("frameTime"), p.getProperty("MarkerVib"), p.getProperty("MarkerSound"), p.getProperty("SelectMusic"),
						p.getProperty("SplashDisplay"), p.getProperty("dualtouch"), p.getProperty("animation"), p.getProperty("BiggerCombo"),
						p.getProperty("SplashTouch"), p.getProperty("SplashView"), p.getProperty("ButtonOnView"), p.getProperty("ViewGameProgress")));
		assertEquals(40, OptionSystem.FrameDelay);
	}

	@Test
	public void menuKeySavesJpegOfScreen() throws Exception {
		installed();
		menu();
		key(KeyEvent.KEYCODE_MENU);
		until(() -> !toasts.isEmpty(), 5000);
		File[] files = new File(sd, "ScreenShot").listFiles();
		assertEquals(1, files.length);
		assertEquals("'" + files[0].getAbsolutePath() + "'에 저장됐습니다.", toasts.get(0));
		assertTrue(files[0].getName().endsWith(".jpg"));
		BitmapFactory.Options o = new BitmapFactory.Options();
		Bitmap b = BitmapFactory.decodeFile(files[0].getPath(), o);
		assertEquals("image/jpeg 480x800", o.outMimeType + " " + b.getWidth() + "x" + b.getHeight());
		int s = pixel(35, 405), j = b.getPixel(35, 405);
		// Compares blue, green and red in turn (shifts 0, 8 and 16) within 16 of each other, since
		// JPEG is lossy; alpha is not compared.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(s >> shift & 255, j >> shift & 255, 16);
		assertTrue(played(R.raw.screenshot));
	}

	@Test
	public void screenChangedFromAnotherThreadIsShownOnlyAfterItsInit() throws Exception {
		installed();
		menu();
		// One-element arrays let the anonymous screen set flags the test can read.
		boolean[] ready = new boolean[1], early = new boolean[1];
		GuiIndex slow = new GuiIndex() {
			public void init() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				ready[0] = true;
			}

			public void onView() {
				// Stays true once onView has run while init was still sleeping.
				early[0] |= !ready[0];
				super.onView();
			}
		};
		// Called from the test thread, not the game thread.
		SCanvas.changeScreen(slow, 0);
		until(() -> SCanvas.getScreen() == slow, 5000);
		assertFalse(early[0]);
	}
}
