/*
 * Records a chart by play: touches on the 4x4 pad grid are snapped to the beat and stored as bits
 * in timeline, while drawNote replays a marker animation on each pad touched within the last
 * second. Press, drag and release all go through GameTouch, which maps a point to pads either by
 * distance from pad centres (SplashTouch) or by the 120-pixel grid, with DualTouch adding
 * neighbours for touches in a gap. onTouch is the only writer of playnote, timeline and maxnotes.
 */
package raldero.android.sionsbeat.gui;

import android.graphics.Rect;

import raldero.android.sionsbeat.animation.MarkerAnimation;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;

public class GuiGameRecords extends GuiRecord {
	/**
	 * Last recorded time per pad in ms; -2000 lets the first touch on any pad pass the 1100 ms gap
	 * in onTouch and keeps the pad outside drawNote's 0 to 1000 ms window.
	 */
	private int[] playnote = { -2000, -2000, -2000, -2000, -2000, -2000, -2000, -2000, -2000, -2000, -2000, -2000, -2000,
			-2000, -2000, -2000 };
	private int[][] touchrange = new int[6][3];
	/**
	 * Only left and top are read, as pad origins 120 px apart; GameTouch takes left+50 and top+50
	 * as each pad's centre.
	 */
	private Rect[] touchpads = { new Rect(10, 320, 100, 100), new Rect(130, 320, 100, 100), new Rect(250, 320, 100, 100),
			new Rect(370, 320, 100, 100), new Rect(10, 440, 100, 100), new Rect(130, 440, 100, 100),
			new Rect(250, 440, 100, 100), new Rect(370, 440, 100, 100), new Rect(10, 560, 100, 100),
			new Rect(130, 560, 100, 100), new Rect(250, 560, 100, 100), new Rect(370, 560, 100, 100),
			new Rect(10, 680, 100, 100), new Rect(130, 680, 100, 100), new Rect(250, 680, 100, 100),
			new Rect(370, 680, 100, 100) };
	private byte[] touchons = new byte[16];
	private MarkerAnimation marker;

	public GuiGameRecords(Music music) {
		super(music);
		marker = new MarkerAnimation();
	}

	@Override
	public void drawNote() {
		int time = mp.getCurrentPosition();
		for (int i = 0, x, y, tmp; i < 16; i++) {
			// tmp is the age of the pad's last note; a note at 1250 seen at 1650 gives tmp 400 and
			// frame 400/40 = 10, so the intro runs 25 frames over one second.
			tmp = time - playnote[i];
			if (tmp > 0 && tmp < 1000) {
				// Pad i sits at column i%4 and row i/4; i=6 is drawn at (250, 440), matching
				// touchpads[6].
				x = i % 4;
				y = i / 4;
				drawImage(marker.getAnimation(MarkerAnimation.MARKER_INTRO, tmp / 40), x * 120 + 10, y * 120 + 320, 100, 100);
			}
		}
		// Drawn after the markers so the border lies over them.
		drawImage(BackgroundSystem.get().border, 0, 300, 480, 500);

	}

	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter, float weight) {
		if (!storeprocess) {
			// Touches are ignored until playback passes 700 ms.
			if (mp.getCurrentPosition() >= 700) {
				if (380 < x && y < 100) {
					onBack();
				}
				touchrange[pointid][0] = (int) Math.pow(OptionSystem.SplashRange, 15f * weight);
				touchrange[pointid][1] = x;
				touchrange[pointid][2] = y;
				GameTouch(x, y, pointid, touchrange[pointid][0]);
			}
		}
	}

	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter, float weight) {
		if (!storeprocess) {
			if (mp.getCurrentPosition() >= 700) {
				touchrange[pointid][0] = 0;
				// Releases in the top-right strip: y 10 to 100 goes back, y 110 to 200 first stops
				// playback and sets stop, and a second release there runs storeProcess.
				if (370 < x && x < 480 && 10 < y && y < 100) {
					onBack();
				} else if (370 < x && x < 480 && 110 < y && y < 200) {
					if (mp.isPlaying()) {
						storeTime = true;
						mp.stop();
					}
					if (stop)// 정지
						storeProcess();
					else
						stop = true;
				}
			}
		}
	}

	@Override
	public void onDrag(int x, int y, int tx, int ty, int pointid, int pointcounter, float weight) {
		if (!storeprocess) {
			if (mp.getCurrentPosition() >= 700) {
				touchrange[pointid][0] = (int) Math.pow(OptionSystem.SplashRange, 15f * weight);
				touchrange[pointid][1] = x;
				touchrange[pointid][2] = y;
				// Unlike onTouchDown, the hit test uses tx and ty rather than x and y.
				GameTouch(tx, ty, pointid, touchrange[pointid][0]);
			}
		}
	}

	public void GameTouch(int x, int y, int pointid, int weight) {
		if (OptionSystem.SplashTouch) {
			Rect r;
			int rx, ry;
			// Half-width of the hit square: a radius of 40 gives 70, so a touch within 70 px of a
			// centre on both axes lights that pad, and a touch between two pads can light both.
			weight = weight / 2 + 50;
			for (int p = 0; p < 16; p++) {
				r = touchpads[p];
				rx = r.left + 50;
				ry = r.top + 50;
				if (weight > Math.abs(x - rx) && weight > Math.abs(y - ry)) {
					touchons[p] = 5;
					onTouch(p);
				}
			}
		} else {
			int gx = x - OptionSystem.startX, gy = y - OptionSystem.startY;
			if (gx >= 0 && gy >= 0) {
				// Pads are 100 px wide in 120 px cells, so a remainder above 100 means the touch
				// is in the 20 px gap; gx 225 gives 105.
				boolean mx = gx % 120 > 100;
				boolean my = gy % 120 > 100;
				if (!mx) {
					if (!my) {
						gx = gx / 120;
						gy = gy / 120;
						// Row-major index; with Width 4, gx 2 and gy 1 give pad 6.
						pointid = gx + OptionSystem.Width * gy;
						if (pointid >= 0 && pointid <= 15) {
							touchons[pointid] = 5;
							onTouch(pointid);
						}
					} else {
						if (OptionSystem.DualTouch)
							DualTouch(gx, gy);
					}
				} else {
					if (OptionSystem.DualTouch)
						DualTouch(gx, gy);
				}
			}
		}
	}

	public void DualTouch(int x, int y) {
		boolean mx = x % 120 > 100;
		boolean my = y % 120 > 100;
		x = x / 120;
		y = y / 120;
		int pointid = x + OptionSystem.Width * y;

		// A touch in the right gap also hits the pad to the right, and in both gaps the diagonal
		// one; pad 5 with both flags set hits 5, 6, 9 and 10. Indices off the grid are dropped by
		// onTouch.
		onTouch(pointid);
		// the right neighbour only exists outside the last column
		if (mx && pointid % 4 < 3) {
			onTouch(pointid + 1);
			if (my) {
				onTouch(pointid + 5);
			}
		}
		if (my) {
			onTouch(pointid + 4);
		}
	}

	public void onTouch(int pointid) {
		if (pointid >= 0 && pointid <= 15) {
			int time = mp.getCurrentPosition();
			// Snaps down to a step of 15000/bpm ms; at 120 bpm the step is 125, so 1337 becomes
			// 1250.
			time = (int) (time - time % (15000d / bpm));
			// At most one note per pad per 1100 ms; a repeat is neither recorded nor counted.
			if (time - playnote[pointid] >= 1100) {
				playnote[pointid] = time;
				Integer mask = timeline.get(time);
				if (mask == null)
					mask = 0;
				// Pads hit at the same snapped time merge into one bitmask; pad 5 adds bit 32.
				timeline.put(time, mask | (1 << pointid));
				maxnotes++;
			}
		}
	}
}
