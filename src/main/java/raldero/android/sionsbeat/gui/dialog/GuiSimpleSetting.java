/*
 * Offers three performance presets in a list: high, middle and low spec. Choosing one overwrites a
 * fixed set of OptionSystem fields, copies each field into the shared properties and stores them.
 * The dialog is built and shown on the UI thread, so it appears after the constructor returns.
 * Select is cleared when the dialog is built and becomes true once a choice has been stored, so
 * other code can poll it. type keeps the chosen index.
 */
package raldero.android.sionsbeat.gui.dialog;

import java.util.Properties;

import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.system.OptionSystem;

public class GuiSimpleSetting extends GuiDialogInterface {
	public static boolean Select = false; // 확인용
	public static int type = 0;

	/**
	 * canceled decides whether the dialog can be dismissed without choosing a preset.
	 */
	public GuiSimpleSetting(final boolean canceled) {
		RalderoBeat.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Select = false;
				String[] temp = { "고사양", "중사양", "저사양" };
				Setting("간단한 세팅", temp, -1);
				addButton("선택", 0);
				setCancelable(canceled);
				show();
			}
		});
	}

	@Override
	public void onClick(int id) {
		Properties PROPERTY = RalderoBeat.getProperties();
		// If the index matches none of the three cases, OptionSystem stays as it is, but its
		// current values are still written and stored and Select still becomes true.
		type = getIndex();
		switch (getIndex()) {
		case 0: // 고사양
			// FrameDelay goes 30, 40, 50 from the high preset to the low one. BiggerCombo,
			// SplashTouch and SplashView get the same value in all three presets.
			OptionSystem.FrameDelay = 30;
			OptionSystem.MarkerVibrate = true;
			OptionSystem.MarkerSound = 1;
			OptionSystem.SelectMusic = true;
			OptionSystem.SplashDisplay = true;
			OptionSystem.DualTouch = true;
			OptionSystem.Animation = true;
			OptionSystem.BiggerCombo = true;
			OptionSystem.SplashTouch = true;
			OptionSystem.SplashView = false;
			OptionSystem.ButtonOnView = true;
			OptionSystem.ViewGameProgress = true;
			break;
		case 1: // 중사양
			OptionSystem.FrameDelay = 40;
			OptionSystem.MarkerVibrate = false;
			OptionSystem.MarkerSound = 1;
			OptionSystem.SelectMusic = true;
			OptionSystem.SplashDisplay = false;
			OptionSystem.DualTouch = true;
			OptionSystem.Animation = true;
			OptionSystem.BiggerCombo = true;
			OptionSystem.SplashTouch = true;
			OptionSystem.SplashView = false;
			OptionSystem.ButtonOnView = false;
			OptionSystem.ViewGameProgress = false;
			break;
		case 2: // 저사양
			OptionSystem.FrameDelay = 50;
			OptionSystem.MarkerVibrate = false;
			OptionSystem.MarkerSound = 0;
			OptionSystem.SelectMusic = false;
			OptionSystem.SplashDisplay = false;
			OptionSystem.DualTouch = false;
			OptionSystem.Animation = false;
			OptionSystem.BiggerCombo = true;
			OptionSystem.SplashTouch = true;
			OptionSystem.SplashView = false;
			OptionSystem.ButtonOnView = false;
			OptionSystem.ViewGameProgress = false;
			break;
		}
		// Some keys differ from the field names, for example FrameDelay is stored as frameTime,
		// MarkerVibrate as MarkerVib and DualTouch as dualtouch.
		PROPERTY.setProperty("frameTime",
				String.valueOf(OptionSystem.FrameDelay));
		PROPERTY.setProperty("MarkerVib",
				String.valueOf(OptionSystem.MarkerVibrate));
		PROPERTY.setProperty("MarkerSound",
				String.valueOf(OptionSystem.MarkerSound));
		PROPERTY.setProperty("SelectMusic",
				String.valueOf(OptionSystem.SelectMusic));
		PROPERTY.setProperty("SplashDisplay",
				String.valueOf(OptionSystem.SplashDisplay));
		PROPERTY.setProperty("dualtouch",
				String.valueOf(OptionSystem.DualTouch));
		PROPERTY.setProperty("animation",
				String.valueOf(OptionSystem.Animation));
		PROPERTY.setProperty("BiggerCombo",
				String.valueOf(OptionSystem.BiggerCombo));
		PROPERTY.setProperty("SplashTouch",
				String.valueOf(OptionSystem.SplashTouch));
		PROPERTY.setProperty("SplashView",
				String.valueOf(OptionSystem.SplashView));
		PROPERTY.setProperty("ButtonOnView",
				String.valueOf(OptionSystem.ButtonOnView));
		PROPERTY.setProperty("ViewGameProgress",
				String.valueOf(OptionSystem.ViewGameProgress));
		// Runs after every property has been set, so all twelve values are stored together.
		OptionSystem.store();
		Select = true;
	}
}
