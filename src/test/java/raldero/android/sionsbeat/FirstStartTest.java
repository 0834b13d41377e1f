package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
		assertTrue(GuiLogo.changescreen instanceof GuiIndex);
	}

	@Test
	public void oldDataFolderWithSettingsMovesAndSkipsPresets() throws Exception {
		new File(sd, "androbeat").mkdirs();
		new File(sd, "androbeat/info.properties").createNewFile();
		start();
		until(() -> SCanvas.getScreen() instanceof GuiIndex, 30000);
		assertTrue(new File(sd, ".ralderoBeat/check").exists() && !new File(sd, "androbeat").exists());
		assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
	}
}
