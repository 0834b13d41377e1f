/*
 * Tests the login dialog and the online connection. The first test starts with no server: it
 * checks the help link and cancelling. A confirmed login then fails with a toast. Once the server
 * runs, it checks the loading-screen replies for a good login, a duplicate session and a wrong
 * password. It also checks the song download and the lines typed to the server's console. The
 * second test runs GuiResourceDownload against a small HTTP responder. Only a reply that arrived
 * whole may be kept.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.dialog.GuiResourceDownload;
import raldero.android.sionsbeat.network.Client;

public class OnlineLoginTest extends Online {
	private void back() throws Exception {
		tap(60, 730);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
	}

	private void say(String line) throws Exception {
		// Writes to the server process's standard input, one UTF-8 line per command so the Korean
		// text arrives intact.
		server.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		server.getOutputStream().flush();
	}

	@Test
	public void loginDownloadsTheSongsAndNoticesArrive() throws Exception {
		installed();
		menu();
		tap(180, 370);
		until(() -> top() != null, 5000);
		tap(115, 470);
		assertEquals(Intent.ACTION_VIEW, intents.get(0).getAction());
		key(KeyEvent.KEYCODE_BACK);
		// Waits until no thread's stack still shows GuiLoginDialog, i.e. the dialog's work ended
		// after BACK.
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("GuiLoginDialog")), 5000);
		tap(180, 370);
		until(() -> top() != null, 5000);
		type("loginID", "bob");
		check("loginSave");
		// Button 1 cancels with the id typed and save checked.
		button(1);
		waitMs(300);
		assertTrue(SCanvas.getScreen() instanceof GuiMainMenu);
		tap(180, 370);
		until(() -> top() != null, 5000);
		// An empty id and an unchecked box show that cancelling stored neither.
		assertEquals("", ((TextView) view("loginID")).getText().toString());
		assertFalse(((CheckBox) view("loginSave")).isChecked());
		check("loginSave");
		type("loginID", "alice");
		type("loginPW", "alice1");
		button(0);
		// Nothing listens yet on the port written to c.txt, so the connection fails.
		until(() -> toasts.contains("온라인 서버가 정검중이거나, 열려있지 않습니다.") && SCanvas.getScreen() instanceof GuiMainMenu, 15000);

		server();
		// A null password keeps alice1, the one shown from the earlier attempt with save checked.
		assertEquals("노트 정보를 확인중입니다.", login(null));
		assertEquals("Alice", Client.get().getNickName());
		assertEquals(1200, Client.get().getPoint());
		assertEquals(9512, Client.get().getAccuracy());
		until(() -> log().equals("환영합니다.") && top() == null, 10000);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> title(d).equals("필수 파일 다운로드")));
		// night.wav, cut to 3.5 s by server(), must arrive byte for byte as song 2's music.mp3.
		assertArrayEquals(Files.readAllBytes(new File(data, "night.wav").toPath()), Files.readAllBytes(new File(sd, ".ralderoBeat/onlinedata/2/music.mp3").toPath()));
		back();
		// A peer already logged in as alice makes her own login get the duplicate-session reply.
		// Closing it frees the account.
		Peer other = new Peer("alice");
		assertEquals("이미 다른 유저가 접속해 있습니다.", login(null));
		back();
		other.close();
		assertEquals("아이디 혹은 비밀번호가 틀렸습니다.", login("alice2"));
		back();
		login("alice1");
		next();

		say("message 점검 예정");
		until(() -> toasts.contains("점검 예정"), 5000);
		say("version 새 버전");
		until(() -> top() != null && title(top()).equals("새 버전"), 5000);
		button(0);
		say("shutdown 서버 종료");
		until(() -> top() != null && title(top()).equals("서버 종료"), 5000);
	}

	/** Replies sent in parts that end early (of 2000) or have no length: the first file is not kept, the second is whole. */
	@Test
	public void downloadEndsAndKeepsOnlyWholeFiles() throws Exception {
		// Values run 1..97 and repeat, so no byte is zero and a truncated or shifted file cannot
		// match.
		byte[] body = new byte[1000];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) (i % 97 + 1);
		installed();
		start();
		try (ServerSocket http = new ServerSocket(0)) {
			Thread replies = new Thread(() -> {
				while (true)
					try (Socket s = http.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// /cut announces 2000 bytes but gets only 1000. /open has no length and
						// ends when the socket closes.
						String head = request.readLine().contains("/cut") ? "Content-Length: 2000\r\n" : "";
						while (!request.readLine().isEmpty());
						OutputStream out = s.getOutputStream();
						out.write(("HTTP/1.0 200 OK\r\n" + head + "\r\n").getBytes());
						for (int i = 0; i < body.length; i += 500) {
							Thread.sleep(200);
							out.write(body, i, 500);
						}
					} catch (Exception e) {
						return;
					}
			});
			replies.setDaemon(true);
			replies.start();
			String url = "http://127.0.0.1:" + http.getLocalPort() + "/";
			GuiResourceDownload download = new GuiResourceDownload();
			// Each entry pairs a URL with its target path, and both are fetched in this order.
			download.alist = new ArrayList<>(Arrays.asList(new String[] { url + "cut", sd + "/cut" }, new String[] { url + "open", sd + "/open" }));
			download.show();
			download.start();
			until(() -> !download.isAlive(), 10000);
		}
		assertFalse(new File(sd, "cut").exists());
		assertArrayEquals(body, Files.readAllBytes(new File(sd, "open").toPath()));
	}
}
