/*
 * Runs one online multiplayer round of the rhythm game on top of GuiGame. It downloads the chart,
 * reports game state codes to the server through Client, and draws a countdown, song info,
 * progress, score, combo and three player panels. StartUp loads the chart and sends state 1,
 * onTouch sends throttled scores as state 2, and End sends the final result as state 3. End and
 * WaitUp block by polling the public GameComplate and StartUp flags, which this class reads but
 * never sets. Leaving sends state 4 and returns to online music selection.
 */
package raldero.android.sionsbeat.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import raldero.android.sionsbeat.gui.dialog.GuiQuestionYesNoDialog;
import raldero.android.sionsbeat.network.Client;
import raldero.android.sionsbeat.network.send.C_GameState;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.GameInterface;
import raldero.android.sionsbeat.system.GameSystem;
import raldero.android.sionsbeat.system.OnlineMusicData;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Note;
import raldero.android.sionsbeat.template.OnlineGame;
import raldero.android.sionsbeat.template.Player;

public class GuiOnlineGame extends GuiGame implements GameInterface {
	/**
	 * WaitUp polls this every 100 ms, and onBack reads it with GameComplate to decide whether to
	 * ask before leaving.
	 */
	public boolean StartUp;

	private String fileURL;
	private OnlineGame game;
	/**
	 * One panel image, drawn at y 10, 65 and 120, the same 55 px step used for the player rows.
	 */
	private Object userForm = getImageResourceFolder("online_playerform",
			350, 50);
	private int levelMod;
	/**
	 * Absolute start time on the shared time clock: time 10000 with wtime 5000 gives 15000, and
	 * the countdown shows until then.
	 */
	private long WaitTime;
	public boolean GameComplate;

	public GuiOnlineGame(Music music, int mod, String url, int wtime) {
		super(music);
		this.fileURL = url;
		// Read once here; if it is null, all three rows show the empty-slot text.
		this.game = Client.get().getGame();
		this.levelMod = mod;
		this.WaitTime = GuiInterface.time + wtime;
	}

	@Override
	public void init() {
	}

	@Override
	public void onView() {
		// Passes this both as the screen and as the GameInterface that GameSystem is given.
		system = new GameSystem(this, music, this);
	}

	@Override
	public void drawInfomation() {
		drawImage(BackgroundSystem.get().back, 380, 0, 100, 100);

		if (!music.isNoteLoad()) {
			// Waiting for the note download
			drawRect(10, 180, 460, 110, 0x7F000000);
			drawStringCenterShadow("- 다운로드중 -", 240, 260, -1, 60, 0, 0xFF000000,
					2);
		} else {
			if (WaitTime > time) {
				drawRect(10, 180, 460, 110, 0x7F000000);
				// Integer division floors the seconds, so 4500 ms left shows 4.
				drawStringCenterShadow("- " + (WaitTime - time) / 1000
						+ "초 후 시작합니다. -", 240, 250, -1, 40, 0, 0xFF000000, 2);
			} else {
				drawImage(Music.getThumbnailImage(system.music, 50, 50), 10,
						180, 50, 50);
				if (OptionSystem.ViewGameProgress) {
					// 진행정도 그리기
					system.music
							.getNote()
							.drawProgress(this, system.getProgressRates(),
									system.curpos);
				} else {
					// 퍼샌트로 바 그리기
					drawRect(10, 250, 460, 40, 0x7F000000);
					// Bar width is 450 times the played fraction: curpos 30000 of end time 60000
					// gives 225 px.
					drawRect(15, 255, (int) (450f * ((float) system.curpos / (float) system.music
							.getNote().getEndTime())), 30, -1);
				}
				Note note = system.music.getNote();
				int level = note.getLevel();
				// Red stays full while green and blue fade with level: level 4 gives 102, so green
				// and blue are 153 (0xFFFF9999), and level 10 is pure red.
				int color = (int) ((level * 0.1) * 255);
				color = 0xFFFF0000 | ((255 - color) << 8) | (255 - color);
				String txt = system.music.getProperty("title", "<Unkown>")
						+ " / "
						+ system.music.getProperty("artist", "<Unkown Artist>");
				drawStringShadow(getStringCut(txt, 180, 20), 65, 200, -1, 20,
						0xFF000000, 1);
				drawStringShadow("Lv " + level + " (" + note.getName() + ")",
						65, 222, color, 20, 0xFF000000, 1);
			}
		}

		drawImage(userForm, 10, 10, 350, 50);
		drawImage(userForm, 10, 65, 350, 50);
		drawImage(userForm, 10, 120, 350, 50);
		int i = 0;
		if (game != null) {
			Player[] players = game.getAllPlayer();

			for (Player player : players) {
				drawStringShadow(player.getName(), 85, 28 + (i * 55), -1, 15,
						0xFF000000, 1);
				drawStringRightShadow(Integer.toString(player.getScore()), 250, 53 + (i * 55), -1, 25,
						0xFF000000, 1);
				// Rank is zero-based and the suffix index is capped at 3, so rank 0 shows 1st and
				// rank 5 shows 6th.
				drawStringCenterShadow((player.getRank() + 1) + new String[] { "st", "nd", "rd", "th" }[Math.min(player.getRank(), 3)], 310, 50 + (i * 55), -1, 40, 0,
						0xFF000000, 1);
				i++;
			}
		}
		// Continues from the number of players drawn and marks the remaining rows of three as
		// empty; with three or more players it draws nothing.
		for (; i < 3; i++) {
			drawStringCenterShadow("비어있습니다.", 172, 45 + (i * 55), -1, 30, 0,
					0xFF000000, 1);
		}
	}

	@Override
	public void drawScore() {
		if (music.isNoteLoad()) {
			// The shown score eases toward the real one. A gap over 10 closes by 20% per frame (0
			// toward 1000 gives 200, then 360), and a smaller gap snaps.
			if (animationscore < (int) system.score) {
				double diff = system.score - animationscore;
				if (diff > 10) {
					animationscore += (int) ((system.score - animationscore) * 0.2);
				} else
					animationscore += diff;
				if (animationscore > 1000000) {
					animationscore = 1000000;
				}
			}
			drawRect(250, 180, 220, 50, 0xAAFFFFFF);
			String s = Integer.toString(animationscore);
			int len = s.length();
			for (int i = 0; i < len; i++) {
				String c = Character.toString(s.charAt(i));
				// Digits are right-aligned in 8 slots of 28 px: a 3-digit score starts at slot 5,
				// x 375.
				drawStringShadow(c, ((8 - len) + i) * 28 + 235, 220, -1, 35,
						0xFF000000, 2);
			}

			if (system.combo >= 5) {
				// Over the 500 ms after animation_combo the scale shrinks from 7 to 3 in the
				// bigger mode and from 3 to 1 otherwise, then holds.
				int curtime = (int) (time - animation_combo);
				float scale;
				float wscale = 1;
				if (OptionSystem.BiggerCombo) {
					if (curtime > 500) {
						scale = 3;
					} else {
						scale = ((500 - (curtime)) / 500f) * 4 + 3;
					}
					wscale = 2.5f;
				} else {
					if (curtime > 500) {
						scale = 1;
					} else {
						scale = ((500 - (curtime)) / 500f) * 2 + 1;
					}
				}
				s = Integer.toString(system.combo);
				len = s.length();
				for (int i = 0; i < len; i++) {
					// Subtracting the character code of '0' turns the digit into an index into the
					// Number images.
					int c = (s.charAt(i) - 0x30);
					int x, y;
					if (OptionSystem.BiggerCombo) {
						// The big combo sits on block row 2. One or two digits fill columns 1 to 2
						// right-aligned, three digits get a half-block offset over columns 0 to 2,
						// and four or more start at column 4 minus the length.
						if (len <= 2) {
							x = OptionSystem.startX
									+ OptionSystem.BlockWidth
									+ OptionSystem.turmWidth
									+ (((2 - len) + i) * (OptionSystem.BlockWidth + OptionSystem.turmWidth));
							y = OptionSystem.startY
									+ (OptionSystem.BlockHeight + OptionSystem.turmHeight)
									* 2;
						} else if (len == 3) {
							x = OptionSystem.startX
									+ ((OptionSystem.BlockWidth + OptionSystem.turmWidth) * i)
									+ (OptionSystem.BlockWidth / 2);
							y = OptionSystem.startY
									+ (OptionSystem.BlockHeight + OptionSystem.turmHeight)
									* 2;
						} else {
							x = OptionSystem.startX
									+ (((4 - len) + i) * (OptionSystem.BlockWidth + OptionSystem.turmWidth));
							y = OptionSystem.startY
									+ (OptionSystem.BlockHeight + OptionSystem.turmHeight)
									* 2;
						}
					} else {
						x = OptionSystem.startX
								+ OptionSystem.BlockWidth
								+ OptionSystem.turmWidth
								+ (((4 - len) + i) * ((OptionSystem.BlockWidth + OptionSystem.turmWidth) / 2));
						y = OptionSystem.startY
								+ (OptionSystem.BlockHeight + OptionSystem.turmHeight)
								* 1 + 60;
					}

					// Lifts each digit by half its scaled 55 px height so the number stays
					// vertically centred while it shrinks.
					drawImage(BackgroundSystem.get().Number[c], x, y - (int) (55
							* scale * .5), wscale, scale);
				}
			}
		}
	}

	@Override
	public void destroy() {
		// The chart is of this game's level; the song's next game loads its own.
		if (music != null)
			music.clearNode();
		super.destroy();
	}

	@Override
	public void onResume() {
		if (system != null) {
			system.onResume();
		}
	}

	@Override
	public void onPause() {
		if (system != null) {
			system.onPause();
		}
	}

	@Override
	public void onBack() {
		System.out.println("StartUp " + StartUp);
		System.out.println("GameComplate " + GameComplate);
		// The confirm dialog applies only between start and completion. Result 0 leaves the same
		// way as the direct path, and result 1 keeps playing.
		if (StartUp && !GameComplate) {
			final GuiQuestionYesNoDialog gui = new GuiQuestionYesNoDialog(
					"게임중에 나가시면 폐배 처리됩니다. 그래도 나가시겠습니까?", "나가기", "계속",
					null);
			gui.setRunnable(new Runnable() {

				@Override
				public void run() {
					switch (gui.result) {
					case 0:
						Client.get().send(
								new C_GameState(4).getBytes());
						changeScreen(new GuiOnlineMusicSelection(), 1000);
						break;
					case 1:
						break;
					}
				}
			});
		} else {
			Client.get().send(new C_GameState(4).getBytes());
			changeScreen(new GuiOnlineMusicSelection(), 1000);
		}
	}

	@Override
	public void StartUp() {
		HttpURLConnection urlc = null;
		try {
			if (!music.isNoteLoad()) {
				System.out.println("Note Download : " + fileURL);
				urlc = (HttpURLConnection) (new URL(fileURL)
						.openConnection());
				InputStream is = urlc.getInputStream();
				try {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					// Reads the whole response into memory in 1024-byte chunks, so InitNote parses
					// a complete buffer.
					while (true) {
						int size = is.read(data);
						if (size == -1)
							break;
						bao.write(data, 0, size);
					}
					Note note = new Note(music);
					note.InitNote(new ByteArrayInputStream(bao.toByteArray()));
					// The online level modifier is applied only after parsing, so it adjusts the
					// loaded chart.
					note.OnlineRateSetting(levelMod);
					music.setNote(note);
					System.out.println("Init Note SET");
				} catch (Exception e) {
					ShowMessage("노트 파일을 다운받지 못했습니다.");
					// Rethrows so the outer handler logs the error and calls onBack, which sends
					// state 4; state 1 is then never sent.
					throw e;
				}
			}
			// Sent whether the chart was downloaded now or was already loaded.
			Client.get().send(new C_GameState(1).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			onBack();
		} finally {
			try {
				urlc.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Earliest time at which onTouch may send the next score update.
	 */
	private long sendtime = 0;

	@Override
	public void onTouch(int id, int marker) {
		// At most one update per second: a touch at 5000 sets 6000, and touches before then send
		// nothing.
		if (sendtime < time) {
			sendtime = time + 1000;
			Client.get().getPlayer().setScore((int) system.getScore());
			Client.get().send(
					new C_GameState(2, (int) system
							.getScore()).getBytes());
		}
	}

	@Override
	public void WaitUp() {
		try {
			while (!StartUp) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void End() {
		try {
			Client.get().getPlayer().setScore((int) system.getScore());
			Client.get().send(
					new C_GameState(3, (int) system
							.getScore(), system.getProgressRatesOnline())
							.getBytes());
			// Holds the calling thread after reporting the result until GameComplate becomes true.
			while (!GameComplate) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
