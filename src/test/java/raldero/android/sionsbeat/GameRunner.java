/*
 * Keeps the game running while a reader thread feeds trimmed standard-input lines into a queue;
 * the main thread advances the game between polls and turns each line into one input or capture
 * action until "quit" arrives.
 */
package raldero.android.sionsbeat;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The device's part: runs the game on the SD card folder -Dsb.sd (default &lt;sb.out&gt;/sdcard),
 * one command a line on standard input (see README); not a test (surefire runs *Test only).
 */
public class GameRunner extends Device {
	@Test
	public void run() throws Exception {
		// Set before start() so the game runs on the folder given by sb.sd.
		sd = new File(System.getProperty("sb.sd", OUT + "/sdcard"));
		start();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				for (String l; (l = in.readLine()) != null;)
					lines.add(l.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Queued after end of input or a read error, so the command loop below always ends.
			lines.add("quit");
		});
		// A daemon thread, so a reader still blocked on System.in does not keep the JVM alive
		// after quit.
		reader.setDaemon(true);
		reader.start();
		for (String line; !(line = next(lines)).equals("quit");) {
			try {
				if (!line.isEmpty())
					command(line, line.split(" +"));
			} catch (Exception e) {
				// A failing command, such as one with a missing argument or a number that fails to
				// parse, is reported and the loop goes on.
				System.out.println("? " + line + ": " + e);
			}
		}
	}

	private String next(BlockingQueue<String> lines) throws InterruptedException {
		String line;
		// While no line is waiting, the game keeps advancing, one tick per empty 5 ms poll.
		while ((line = lines.poll(5, TimeUnit.MILLISECONDS)) == null)
			tick();
		return line;
	}

	private void command(String line, String[] a) throws Exception {
		switch (a[0]) {
		case "down":
			down(Float.parseFloat(a[1]), Float.parseFloat(a[2]), a.length > 3 ? Float.parseFloat(a[3]) : 0.2f);
			break;
		case "move":
			move(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
			break;
		case "up":
			up(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
			break;
		case "tap":
			tap(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
			break;
		case "key":
			// For example, "key back" becomes KEYCODE_BACK.
			key(KeyEvent.keyCodeFromString("KEYCODE_" + a[1].toUpperCase()));
			break;
		case "button":
			button(Integer.parseInt(a[1]));
			break;
		case "item":
			item(Integer.parseInt(a[1]));
			break;
		case "type":
			// Splitting the raw line with a limit of 3 keeps the text's own spaces: "type name
			// hello there" passes "name" and "hello there".
			type(a[1], a.length > 2 ? line.split(" +", 3)[2] : "");
			break;
		case "check":
			check(a[1]);
			break;
		case "option":
			option(Integer.parseInt(a[1]), a[2]);
			break;
		case "wait":
			waitMs(Long.parseLong(a[1]));
			break;
		case "shot":
			shot(a[1]);
			break;
		default:
			System.out.println("? " + line);
		}
	}
}
