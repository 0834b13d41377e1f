/*
 * Writes the opcode, a two-byte id count, then each id in two bytes; three ids make 9 bytes.
 */
package raldero.android.sionsbeat.network.send;

import java.util.ArrayList;

import raldero.android.sionsbeat.network.Opcodes;

public class C_MusicInfomation extends ServerBasePacket{

	public C_MusicInfomation(ArrayList<Integer> ids) {
		writeC(Opcodes.C_MusicInfomation);
		writeH(ids.size());
		for(Integer id : ids)
			writeH(id);
	}

}
