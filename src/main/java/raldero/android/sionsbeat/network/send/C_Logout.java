package raldero.android.sionsbeat.network.send;

public class C_Logout extends ServerBasePacket{


	public C_Logout() {
		writeC(2);
	}

}
