package raldero.android.sionsbeat.network.send;

import raldero.android.sionsbeat.network.Opcodes;

/**
 * 친구, 파티 정보 관련 프로토콜입니다.
 */
public class C_PartyRequest extends ServerBasePacket{

	public C_PartyRequest(int SID, Object... tag) {
		writeC(Opcodes.C_PartyRequest);
		writeC(SID);
		switch(SID){
		case 1:
			writeS((String)tag[0]);
			writeB((Boolean)tag[1]);
			break;
		case 0:
		case 4: /* 멤버 요청 */
		case 3: /* 멤버 정보 */
			writeS((String)tag[0]);
			break;
		}
	}
}
