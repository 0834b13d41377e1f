package raldero.android.sionsbeat.network.send;

public class C_Login extends ServerBasePacket{

	public C_Login(String ID, String PW) {
		writeC(1); // 로그인 ID
		writeS(ID);
		writeS(PW);
	}
}
