/*
 * Draws a party management screen and turns touches on it into party requests sent through the
 * shared Client. Each onDraw call reads the client's party, sets buttonType from whether the local
 * player leads it, and caches the member array that the touch handlers index. onTouchDown records
 * which bottom button or member row was pressed. onTouchUp acts only on a release inside the same
 * button, then clears the press. onDraw turns a member row held long enough into a leader-only
 * action dialog.
 */
package raldero.android.sionsbeat.gui;

import java.text.DecimalFormat;

import android.graphics.Color;

import raldero.android.sionsbeat.gui.dialog.GuiQuestionDialog;
import raldero.android.sionsbeat.gui.dialog.GuiQuestionYesNoDialog;
import raldero.android.sionsbeat.network.Client;
import raldero.android.sionsbeat.network.send.C_PartyRequest;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.template.Party;
import raldero.android.sionsbeat.template.Player;

public class GuiParty extends GuiScreen {
	/**
	 * Layout modes chosen in onDraw: with no party or as leader, back and invite are shown; a
	 * plain member gets only the dropout button in the left slot.
	 */
	private static final int Button_NoneParty = 0;
	private static final int Button_PartyPeople = 1;
	private static final int Button_PartyCheif = 2;

	private Object back, back_on;
	private Object dropout, dropout_on;
	private Object invite, invite_on;

	/**
	 * Button pressed in onTouchDown: 0 is the left slot, 1 the right slot and -1 none; it is reset
	 * on every touch up.
	 */
	private int SelectButton = -1;
	private int buttonType = Button_NoneParty;
	/**
	 * Member row 0 to 2 under a pending press, or -1; row i shows players[i + 1] because slot 0 is
	 * the leader box.
	 */
	private int selectIndex = -1;
	private Player selectPlayer;
	/**
	 * Value of time at the row press, which onDraw compares against to detect a long press.
	 */
	private long playerSelecttime;
	/**
	 * Member array cached by the last onDraw while a party existed; it is null until then, which
	 * blocks row presses.
	 */
	private Player[] players;

	@Override
	public void init() {
		addAnimate(BackgroundSystem.get().infoBackground);
		addAnimate(BackgroundSystem.get().menuBackground);
		back = getImageResourceFolder("menu_back", 100, 100);
		back_on = getImageResourceFolder("menu_back_on", 100, 100);

		invite = getImageResourceFolder("menu_invite", 100, 100);
		invite_on = getImageResourceFolder("menu_invite_on", 100, 100);

		dropout = getImageResourceFolder("menu_dropout", 100, 100);
		dropout_on = getImageResourceFolder("menu_dropout_on", 100, 100);
	}

	@Override
	public void onView() {

	}

	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter, float weight) {

		// Both buttons sit in the band 680 < y < 780, matching the images drawn at the end of
		// onDraw; buttonType here is the value set by the previous frame.
		if (680 < y && y < 780) {
			if (10 < x && x < 110) {
				SelectButton = 0;
			} else if (buttonType != Button_PartyPeople) {
				if (370 < x && x < 470) {
					SelectButton = 1;
				}
			}
		} else if (players != null && 60 < x && x < 420) {
			// Rows follow the drawn boxes at y 320 + i * 110, each 90 high. For example, a touch
			// at (100, 450) hits row 1 and selects players[2] only when there are at least three
			// players, so empty rows ignore presses.
			if (320 < y && y < 410 && players.length >= 2) {
				selectIndex = 0;
				selectPlayer = players[selectIndex + 1];
				playerSelecttime = time;
			} else if (430 < y && y < 520 && players.length >= 3) {
				selectIndex = 1;
				selectPlayer = players[selectIndex + 1];
				playerSelecttime = time;
			} else if (540 < y && y < 630 && players.length >= 4) {
				selectIndex = 2;
				selectPlayer = players[selectIndex + 1];
				playerSelecttime = time;
			}
		}
	}

	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter, float weight) {
		try {
			if (680 < y && y < 780) {
				// A release counts only if it lands inside the same button that went down.
				if (SelectButton == 0) {
					if (10 < x && x < 110) {
						// The left button leaves the screen for a leader or with no party; for a
						// plain member it sends request 2 instead.
						if (buttonType == Button_NoneParty || buttonType == Button_PartyCheif)
						onBack();
						else Client.get().send(new C_PartyRequest(2).getBytes());
					}
				} else if (SelectButton == 1 && buttonType != Button_PartyPeople) {
					if (370 < x && x < 470) {
						if (buttonType == Button_NoneParty || buttonType == Button_PartyCheif) {
							Party party = Client.get().getParty();
							// With no party the leader and size checks are skipped, so inviting is
							// still offered.
							if (party != null) {
								if (!party.isOwnner()) {
									ShowMessage("당신은 파티장이 아닙니다.");
									return;
								}
								// The cap of four includes the leader, matching the leader box
								// plus three rows.
								if (party.size() >= 4) {
									ShowMessage("파티원은 4명까지입니다.");
									return;
								}
							}

							// 초대 프롬프트
							final GuiQuestionDialog dialog = new GuiQuestionDialog("초대할 대상의 닉네임을 입력해주세요.", "", 0);
							dialog.show(new Runnable() {
								@Override
								public void run() {
									// A null result sends nothing; the party is read again here
									// because it may have changed while the dialog was open.
									if (dialog.result != null) {
										Party party = Client.get().getParty();
										if (party != null && party.getPlayer(dialog.result)!=null) {
											ShowMessage("이미 '"+dialog.result+"'는 파티원입니다.");
										}else{
											Client.get().send(new C_PartyRequest(0, dialog.result).getBytes());
											ShowMessage("'"+dialog.result+"'님을 초대하였습니다.");
										}
									}
								}
							});
						}
					}
				}
			}
		} finally {
			// Clearing in finally ends the highlight and any pending long press on every release,
			// even after an early return or a throwing send.
			SelectButton = -1;
			selectIndex = -1;
		}
	}

	@Override
	public void onDrag(int x, int y, int tx, int ty, int pointid, int pointcounter, float weight) {

	}

	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public void onDraw() {
		drawAnimate();
		drawStringCenterShadow("파티관리", 240, 120, 0xff000000, 90, 0, Color.WHITE, 5);

		if (Client.get().getParty() != null) {
			if (Client.get().getParty().isOwnner()) {
				buttonType = Button_PartyCheif;
			} else {
				buttonType = Button_PartyPeople;
			}
		} else {
			buttonType = Button_NoneParty;
		}

		if (selectIndex != -1) {
			// A row held more than 500 time units past its press acts as a long press; releasing
			// sooner resets selectIndex in onTouchUp, so nothing follows.
			if (playerSelecttime + 500 < time) {
				if (Client.get().getParty() != null) {
					if (Client.get().getParty().isOwnner()) {
						vibrater();

						final Player p = selectPlayer;
						final GuiQuestionYesNoDialog dialog = new GuiQuestionYesNoDialog("'"+p.getName()+"'님을 어떻게하시겠습니까?", "파티장임명", "추방", "취소");
						dialog.setRunnable(new Runnable() {
							@Override
							public void run() {
								// Result 0, the first choice, sends request 4 with the name, and
								// result 1 sends request 3; any other result sends nothing.
								switch (dialog.result) {
								case 0:
									Client.get().send(new C_PartyRequest(4, p.getName()).getBytes());
									break;
								case 1:
									Client.get().send(new C_PartyRequest(3, p.getName()).getBytes());
									break;
								}
							}
						});

						// Clearing the index keeps the next frame from building the dialog again.
						selectIndex = -1;
					}
				}
			}
		}

		drawRect(40, 200, 400, 100, 0x7fffffff);
		drawRectStroke(40, 200, 400, 100, 0xff000000, 5);
		drawStringShadow("파티장", 50, 210, Color.WHITE, 30, Color.BLACK, 2);

		for (int i = 0; i < 3; ++i) {
			if (selectIndex == i) {
				drawRect(60, 320 + i * (100 + 10), 360, 90, 0xff007fff);
			} else {
				drawRect(60, 320 + i * (100 + 10), 360, 90, 0x7fffffff);
			}
			drawRectStroke(60, 320 + i * (100 + 10), 360, 90, 0xff000000, 5);
		}

		if (Client.get().getParty() != null) {
			drawLine(150, 200, 150, 300, 0xff000000, 1);

			Party party = Client.get().getParty();
			players = party.getAllPlayer();

			// Slot 0 fills the leader box and slots 1 to 3 fill the rows below; rows past the
			// members are empty.
			Player player = players[0];
			// Accuracy is scaled by 0.01 and shown with two decimals, so 9876 prints as 98.76.
			String str = df.format(player.getAccuracy() * 0.01);
			drawStringCenterShadow(str, 90, 265, 0xff000000, 40, 0, Color.WHITE, 2);
			drawStringCenterShadow(player.getName(), 290, 265, 0xff000000, 40, 0, Color.WHITE, 2);

			for (int i = 1; i < 4; ++i) {
				player = i < players.length ? players[i] : null;
				if (player != null) {
					drawLine(150, 210 + i * (100 + 10), 150, 210 + i * (100 + 10) + 90, 0xff000000, 1);
					str = df.format(player.getAccuracy() * 0.01);
					drawStringCenterShadow(str, 105, 265 + i * (100 + 10), 0xff000000, 30, 0, Color.WHITE, 2);
					drawStringCenterShadow(player.getName(), 290, 265 + i * (100 + 10), 0xff000000, 30, 0, Color.WHITE, 2);
				} else {
					drawStringCenterShadow("- 비어있습니다 -", 240, 265 + i * (100 + 10), 0xff000000, 30, 0, Color.WHITE, 2);
				}
			}
		} else {
			drawStringCenterShadow("파티가 없습니다", 240, 265, 0xff000000, 40, 0, Color.WHITE, 2);

			for (int i = 1; i < 4; ++i) {
				drawStringCenterShadow("- 비어있습니다 -", 240, 265 + i * (100 + 10), 0xff000000, 30, 0, Color.WHITE, 2);
			}
		}

		switch (buttonType) {
		case Button_NoneParty:
		case Button_PartyCheif:
			drawImage(SelectButton == 0 ? back_on : back, 10, 680, 100, 100);
			drawImage(SelectButton == 1 ? invite_on : invite, 370, 680, 100, 100);
			break;
		case Button_PartyPeople:
			drawImage(SelectButton == 0 ? dropout_on : dropout, 10, 680, 100, 100);
			break;
		}
	}

	@Override
	public void onBack() {
		// Back always leads to the online music selection screen.
		changeScreen(new GuiOnlineMusicSelection());
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
