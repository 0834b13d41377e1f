/*
 * A logout packet: one opcode byte and no other fields.
 */
package raldero.android.sionsbeat.network.send;

import raldero.android.sionsbeat.network.Opcodes;

public class C_Logout extends ServerBasePacket{


	public C_Logout() {
		writeC(Opcodes.C_Logout);
	}

}
