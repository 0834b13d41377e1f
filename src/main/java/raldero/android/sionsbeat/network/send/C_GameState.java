package raldero.android.sionsbeat.network.send;

import raldero.android.sionsbeat.network.Opcodes;

public class C_GameState extends ServerBasePacket{

	/**
	 * 선곡과 관련된 전송입니다.
	 * Tag Index out bound error 발생시 해당 프로토콜 참조하세요.
	 */
	public C_GameState(int SID, Object... tags) {
		setting();
		writeC(Opcodes.C_GameStat); // MusicProtocol ID
		writeC(SID);
		
		switch(SID){
		case 3:
			writeByte((byte[])tags[1]);
		case 2:
			writeD((Integer)tags[0]);
			break;
		case 0:
			/* 점수 */
			writeH((Integer)tags[0]);
			/* Artifact 상태 */
			writeC((Integer)tags[1]);
			break;
		default:
			break;
		}		
	}

}
