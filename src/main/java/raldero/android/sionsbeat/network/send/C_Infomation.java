/*
 * Builds the packet sent on first connection: opcode, device id, line number, app version, device
 * model, then screen width and height, each number in two bytes.
 */
package raldero.android.sionsbeat.network.send;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.network.Opcodes;

/**
 * 정보요청 패킷
 * 최초 접속시 해당 정보를 보내준다.
 */
public class C_Infomation extends ServerBasePacket{

	public C_Infomation() {
		/* 기기 일련 번호 */
		TelephonyManager mTelephonyMgr = (TelephonyManager)RalderoBeat.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String phonenumber = mTelephonyMgr.getLine1Number();
		writeC(Opcodes.C_Infomation); // 인포메이션 ID
		// A null id or number still writes its zero terminator.
		writeS(mTelephonyMgr.getDeviceId());
		writeS(phonenumber);
		writeH(RalderoBeat.nowVersion);
		writeS(Build.MODEL);
		writeH(SCanvas.width);
		writeH(SCanvas.height);
	}

}
