package raldero.android.sionsbeat.network.send;

import java.util.ArrayList;

public class C_MusicInfomation extends ServerBasePacket{

	public C_MusicInfomation(ArrayList<Integer> ids) {
		writeC(3);
		writeH(ids.size());
		for(Integer id : ids)
			writeH(id);
	}

}
