/*
 * Tests party handling from alice's side, with bob and carol as Peer players. The first test has
 * alice lead: she invites both and acts on each member's row. She then loses the leader's role and
 * sees the party end when bob disconnects. A later invite from carol is declined and the refusal
 * reaches carol. The second test has carol lead and alice join. It checks that alice leaving
 * notifies carol.
 */
package raldero.android.sionsbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import raldero.android.sionsbeat.network.Client;
import raldero.android.sionsbeat.network.send.C_PartyRequest;
import raldero.android.sionsbeat.template.Party;

public class OnlinePartyTest extends Online {
	/** Taps "invite"; when the nickname dialog opens, invites that name (null: cancels). */
	private boolean invite(String name) throws Exception {
		waitMs(200);
		tap(420, 730);
		waitMs(200);
		// No dialog means the invite button did nothing, as when alice is not the leader.
		if (top() == null)
			return false;
		if (name != null)
			type("text", name);
		button(name != null ? 0 : 1);
		return true;
	}

	/** Long press on member row n; the dialog's title, then its button b. */
	private String press(int row, int b) throws Exception {
		// Member rows are 110 px apart from y=365, so row 1 is pressed at y=475.
		down(240, 365 + row * 110, 0.2f);
		until(() -> top() != null, 10000);
		String title = title(top());
		button(b);
		up(240, 365 + row * 110);
		return title;
	}

	private Party party() {
		return Client.get().getParty();
	}

	@Test
	public void leaderInvitesAppointsAndExpelsAndDisbandIsNoticed() throws Exception {
		server();
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		partyScreen();
		assertTrue(invite("Bob"));
		until(() -> toasts.contains("'Bob'님을 초대하였습니다."), 10000);
		assertEquals("Alice", bob.next(2, 0).readS());
		bob.send(new C_PartyRequest(1, "Alice", true));
		until(() -> party() != null && party().size() == 2, 5000);
		assertTrue(invite("캐롤"));
		carol.next(2, 0);
		carol.send(new C_PartyRequest(1, "Alice", true));
		until(() -> party().size() == 3, 5000);
		waitMs(200);

		// Button 1 on 캐롤's row sends carol a type 2 packet and leaves two members.
		assertEquals("'캐롤'님을 어떻게하시겠습니까?", press(1, 1));
		carol.next(2, 2);
		until(() -> party().size() == 2, 5000);
		// Button 0 on Bob's row sends bob type 10. Alice then can no longer invite, so the
		// leader's role passed to him.
		assertEquals("'Bob'님을 어떻게하시겠습니까?", press(0, 0));
		bob.next(2, 10);
		assertFalse(invite(null));
		bob.close();
		until(() -> party() == null, 5000);
		// Closing bob's socket ends the party, and the invite button works again.
		assertTrue(invite(null));

		carol.send(new C_PartyRequest(0, "Alice"));
		until(() -> top() != null, 5000);
		assertEquals("'캐롤'님이 파티에 초대했습니다.", title(top()));
		button(1);
		// Opcode 0 with any type; the declined invite reaches carol as a message.
		assertEquals("'Alice'님이 초대를 거절했습니다.", carol.next(0, -1).readS());
	}

	@Test
	public void memberDropsOut() throws Exception {
		server();
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		partyScreen();
		carol.send(new C_PartyRequest(0, "Bob"));
		bob.next(2, 0);
		bob.send(new C_PartyRequest(1, "캐롤", true));
		joinParty(carol);
		until(() -> party() != null && party().size() == 3, 5000);
		// alice joined carol's party, so she cannot invite.
		assertFalse(invite(null));

		tap(60, 730);
		until(() -> party() == null, 5000);
		carol.next(2, 10);
		carol.next(2, 10);
		// carol's third type 10 packet after alice leaves carries 2 as its first 16-bit field.
		assertEquals(2, carol.next(2, 10).readH());
		assertTrue(invite(null));
	}
}
