/*
 * Checks that a menu layout file holding a value that is not a number makes the game show an error
 * layout whose text box holds the whole stack trace, beginning with the parse failure thrown while
 * a GuiBorder is built.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.*;

import android.widget.EditText;

import java.io.FileWriter;
import java.io.File;

import org.junit.Test;

import raldero.android.sionsbeat.gui.GuiIndex;

public class ErrorScreenTest extends Device {
	@Test
	public void badMenuLocateFileShowsErrorLayoutWithTrace() throws Exception {
		installed();
		// Overwrites the installed layout file before start() with a value that cannot parse as a
		// number.
		try (FileWriter w = new FileWriter(new File(sd, ".ralderoBeat/resource/Info_MenuLocate.txt"))) {
			w.write("x=left\n");
		}
		start();
		until(() -> SCanvas.getScreen() instanceof GuiIndex, 10000);
		tap(240, 400);
		until(() -> view("error_text") != null, 5000);
		String trace = ((EditText) view("error_text")).getText().toString();
		assertTrue(trace, trace.startsWith("java.lang.NumberFormatException: For input string: \"left\""));
		assertTrue(trace.contains("\traldero.android.sionsbeat.gui.GuiBorder.<init>"));
	}
}
