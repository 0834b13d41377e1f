/*
 * Lists the .zip files in the theme folder as choices and applies the selected one through
 * ThemeSetting. It passes a runnable that resets the screen.
 */
package raldero.android.sionsbeat.gui.dialog;

import java.io.File;
import java.util.ArrayList;

import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.utils.ThemeSetting;

public class GuiThemeChange extends GuiDialogInterface {

	private String[] txtlist;

	public GuiThemeChange() {
		File dir = new File(OptionSystem.root + "/theme");
		// Without a theme folder the dialog is never built or shown, and txtlist stays null.
		if (!dir.exists() || !dir.isDirectory())
			return;

		File[] temps = dir.listFiles();
		ArrayList<String> list = new ArrayList<String>();
		File file;
		for (int i = 0; i < temps.length; i++) {
			file = temps[i];
			if (file.isFile() && file.getName().endsWith(".zip"))
				list.add(file.getName());
		}
		txtlist = list.toArray(new String[list.size()]);
		Setting("테마변경", txtlist, -1);
		addButton("선택", 0);
		addButton("취소", 2);
		show();
	}

	@Override
	public void onClick(int id) {
		switch (id) {
		case 0:
			try {
				// getIndex indexes into txtlist. Any exception is printed and swallowed. The
				// cancel button, id 2, has no case and does nothing here.
				ThemeSetting.ThemeSetting(txtlist[getIndex()],
						new Runnable() {
							public void run() {
								GuiInterface.changeScreen(null);
							}
						}, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
