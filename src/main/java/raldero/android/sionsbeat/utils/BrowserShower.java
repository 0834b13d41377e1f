/*
 * Opens a page by handing its URL to the system as an ACTION_VIEW intent started from the game's
 * activity.
 */
package raldero.android.sionsbeat.utils;

import android.content.Intent;
import android.net.Uri;

import raldero.android.sionsbeat.RalderoBeat;

/**
 * Opens web pages in the device's browser.
 */
public class BrowserShower {
	public static void showBrowser(String url) {
		RalderoBeat.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showRALDERO() {
		// A fixed page opened through showBrowser.
		showBrowser("http://members.example/?mid=Index");
	}
}
