/*
 * Login packet: an opcode byte, then the ID and the password as zero-terminated strings.
 */
package raldero.android.sionsbeat.network.send;

import raldero.android.sionsbeat.network.Opcodes;

public class C_Login extends ServerBasePacket{

	public C_Login(String ID, String PW) {
		writeC(Opcodes.C_Login); // 로그인 ID
		writeS(ID);
		writeS(PW);
	}
}
