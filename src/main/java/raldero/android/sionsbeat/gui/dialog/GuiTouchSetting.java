/*
 * A screen for tuning the touch splash range. Touches in the top strip nudge the value. Touches
 * below it draw a white square whose side grows with the touch weight, so the user can see the
 * resulting width. The bottom strip saves. With type 0 there are save and cancel buttons and the
 * screen returns to the main menu; with type 1 there is one save button and then the index screen
 * follows.
 */
package raldero.android.sionsbeat.gui.dialog;

import android.graphics.Color;

import java.text.DecimalFormat;
import java.util.Properties;

import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.gui.GuiIndex;
import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.GuiScreen;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;

public class GuiTouchSetting extends GuiScreen {
	private int type;
	/**
	 * A working copy of OptionSystem.SplashRange that is written back only on save, and never
	 * below 1.
	 */
	private float Splash;
	/**
	 * X and Y are the centre of the white square and S is its side.
	 */
	private int X, Y, S;

	private DecimalFormat df = new DecimalFormat("0.##");

	public GuiTouchSetting(int t) {
		type = t;
	}

	@Override
	public void init() {
		Splash = OptionSystem.SplashRange;
	}

	@Override
	public void onView() {

	}

	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter,
			float weight) {
		touchRange(x, y, weight);
	}

	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter,
			float weight) {
		// The bottom bar starts at y 700. With type 0, only the left half (x below 240) saves and
		// the right half just leaves; with type 1 the whole bar saves. The drawn buttons split at
		// 235 and 245, but the hit test splits at 240.
		if (y > 700) {
			if (x < 240 || type == 1) {
				Properties PROPERTY = RalderoBeat.getProperties();
				PROPERTY.setProperty("SplashRange", Float.toString(Splash));
				RalderoBeat.OptionSetting();
				System.out.println("Setting Splash "+OptionSystem.SplashRange);
			}
			switch (type) {
			case 0:
				onBack();
				break;
			case 1:
				BackgroundSystem.get();
				changeScreen(new GuiIndex());
				break;
			}
		}
	}

	@Override
	public void onDrag(int x, int y, int tx, int ty, int pointid,
			int pointcounter, float weight) {
		touchRange(tx, ty, weight);
	}

	/**
	 * In the top strip, every down or drag event moves Splash by 0.01 depending on the side of x
	 * 240, so dragging keeps changing it. Elsewhere the side is Splash to the power weight*15,
	 * truncated: for Splash 1.2 and weight 0.5 that is 1.2^7.5 ≈ 3.93, giving S = 3. At the
	 * minimum of 1, S is always 1.
	 */
	public void touchRange(int x, int y, float weight) {
		if (y < 100) {
			if (x > 240) {
				Splash += 0.01;
			} else {
				Splash -= 0.01;
			}
			if (Splash < 1)
				Splash = 1;
		} else {
			S = (int) Math.pow(Splash, weight * 15);
			X = x;
			Y = y;
		}
	}

	@Override
	public void onDraw() {
		drawRect(0, 0, 480, 800, Color.BLACK);
		// S / 2 is integer division, so odd sides are offset by half a pixel.
		drawRect(X - S / 2, Y - S / 2, S, S, Color.WHITE);
		drawRect(0, 0, 480, 100, Color.LTGRAY);
		if (type == 0) {
			drawRect(0, 700, 235, 100, Color.LTGRAY);
			drawRect(245, 700, 235, 100, Color.LTGRAY);
			drawStringShadow("저장", 70, 765, Color.WHITE, 40, Color.BLACK, 2);
			drawStringShadow("취소", 325, 765, Color.WHITE, 40, Color.BLACK, 2);
		} else {
			drawRect(0, 700, 480, 100, Color.LTGRAY);
			drawStringShadow("저장", 225, 765, Color.WHITE, 40, Color.BLACK, 2);
		}

		drawRect(120, 25, 240, 50, Color.WHITE);
		drawRectStroke(120, 25, 240, 50, Color.BLACK, 10);

		// "0.##" prints at most two decimals, which hides float drift from the repeated 0.01
		// steps.
		drawStringCenter(df.format(Splash), 240, 65, Color.BLACK, 40, 0);
		drawStringShadow("◀", 50, 65, Color.WHITE, 40, Color.BLACK, 2);
		drawStringShadow("▶", 410, 65, Color.WHITE, 40, Color.BLACK, 2);
		drawStringShadow("손가락을 넓게 누르시면 하얀 박스가 넓어지고,", 20, 200,
				Color.WHITE, 20, Color.BLACK, 1);
		drawStringShadow("손가락을 좁게 누르시면 하얀 박스가 작아집니다.", 20, 250,
				Color.WHITE, 20, Color.BLACK, 1);
		drawStringShadow("이것은 게임 중 버튼을 누르는 선택폭입니다.", 20, 400,
				Color.WHITE, 20, Color.BLACK, 1);
		drawStringShadow("자신과 알맞는 버튼 선택 폭을 찾아보세요.", 20, 450,
				Color.WHITE, 20, Color.BLACK, 1);

		drawStringShadow("손가락 누른 폭과 터치 범위가 알맞다고 생각하시면", 20, 600,
				Color.WHITE, 20, Color.BLACK, 1);
		drawStringShadow("저장버튼을 누르세요.", 20, 650, Color.WHITE, 20, Color.BLACK, 1);
	}

	/**
	 * Only type 0 reacts to back; with type 1 the screen stays until the user saves.
	 */
	@Override
	public void onBack() {
		switch (type) {
		case 0:
			changeScreen(new GuiMainMenu());
			break;
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	public void destroy() {
		super.destroy();

	}
}
