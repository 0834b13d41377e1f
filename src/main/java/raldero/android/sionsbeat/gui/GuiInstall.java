/*
 * Installs auxiliary files: init starts a worker thread whose run unpacks the bundled sionsbeat
 * zip under OptionSystem.root, may wait for the basic-settings dialog, installs a theme and
 * creates the check file. The worker and onDraw share tlog, log, percent and showSetting: the
 * worker writes the status and progress that onDraw paints each frame, and raises showSetting so
 * onDraw opens the dialog. It ends by moving to GuiIndex when isProperties is set, otherwise to
 * GuiTouchSetting(1).
 */
package raldero.android.sionsbeat.gui;

import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.gui.dialog.GuiSimpleSetting;
import raldero.android.sionsbeat.gui.dialog.GuiTouchSetting;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.utils.ThemeSetting;

public class GuiInstall extends GuiScreen implements Runnable {
	private Object background;
	private Object logo;

	private String tlog = "보조파일 설치 준비중..";
	private String log;
	private int percent = 0;

	private boolean showSetting = false;

	private GuiScreen change;

	/**
	 * When true, the settings dialog is skipped and the install ends on GuiIndex.
	 */
	private boolean isProperties;

	public GuiInstall(boolean _isProperties) {
		isProperties = _isProperties;
	}

	@Override
	public void init() {
		background = getImageResource("installed", 200, 333);
		logo = getImageResource("index", 480, 174);
		new Thread(this).start();
	}

	@Override
	public void onView() {}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter, float weight) {

	}

	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter, float weight) {
	}

	@Override
	public void onDrag(int x, int y, int tx, int ty, int pointid, int pointcounter, float weight) {
	}

	@Override
	public void onDraw() {
		if (change != null) {
			changeScreen(change, 0);
		}
		drawImage(background, 0, 0, 480, 800);
		drawImage(logo, 0, 0, 480, 174);

		drawStringCenterShadow(tlog, 240, 300, -1, 50, 0, Color.BLACK, 3);
		if (log != null) {
			drawStringCenterShadow(log, 240, 380, -1, 50, 0, Color.BLACK, 3);
		}
		// The bar grows 4.2 px per percent, so 100% spans 420 px, from x 30 to 450.
		drawRect(30, 700, (int) (percent * 4.2), 50, 0xAA007FFF);
		if (showSetting) {
			// Cleared before the dialog is built so it opens once; run waits for this flag to
			// drop.
			showSetting = false;
			new GuiSimpleSetting(false);

		}
	}

	// unpacks the bundled resource archive, then installs the theme
	@Override
	public void run() {
		try {
			File root = new File(OptionSystem.root);
			File check = new File(OptionSystem.root + "/check");
			tlog = "보조파일 설치중..";
			InputStream is = getResourceStream("sionsbeat");
			// available() on the raw stream is taken as the total size, and the bytes it still
			// reports drive percent below.
			int filesize = is.available();
			ZipInputStream zis = new ZipInputStream(is);
			FileOutputStream fos = null;
			ZipEntry ze = null;
			byte[] buffer = new byte[10244];
			int len = 0;
			try {
				while ((ze = zis.getNextEntry()) != null) {
					try {
						// Entry names are resolved under root; directory entries are skipped
						// because parent folders are made for each file.
						File z = new File(root, ze.getName());
						if (ze.isDirectory()) {
						} else {
							z.getParentFile().mkdirs();
							System.out.println("설치중..\t" + z);
							fos = new FileOutputStream(z);

							while ((len = zis.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
								// Long arithmetic keeps the product from overflowing; a filesize
								// of 2000 with 500 left gives 75.
								percent = (int) ((filesize - is.available()) * 100L / filesize);
								log = percent + "%";
							}
						}
					} catch (Exception e) {
						RalderoBeat.showError("Install", e);
						// A failed entry ends the install before any theme is set or the check
						// file is made.
						return;
					} finally {
						try {
							fos.close();
						} catch (Exception ignored) {
						}
					}
				}
			} finally {
				try {
					zis.close();
				} catch (Exception ignored) {
				}
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (!isProperties) {
				log = "기본세팅";
				showSetting = true;
				// Waits until onDraw has consumed showSetting and the dialog has set Select.
				while (showSetting || !GuiSimpleSetting.Select) {
					Thread.sleep(10);
				}
			}
			log = "테마 인스톨 중";
			// Settings type 2 picks simple.zip, and any other type the default theme.
			if (GuiSimpleSetting.type == 2)
				ThemeSetting.ThemeSetting("simple.zip", null, false);
			else
				ThemeSetting.ThemeSetting("default.zip", null, false);
			// Created only after unpacking and theme install have both succeeded.
			check.createNewFile();
			System.gc();
			if (isProperties) {
				Thread.sleep(1000);
				log = "데이터 정리중";
				BackgroundSystem.get();
				changeScreen(new GuiIndex());
			} else {
				changeScreen(new GuiTouchSetting(1));
			}
		} catch (Exception e) {
			RalderoBeat.showError("Install", e);
		}
	}

	@Override
	public void onBack() {
	}
}
