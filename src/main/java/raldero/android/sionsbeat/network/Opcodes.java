/*
 * Holds the opcode numbers for the first payload byte. C_ constants are for packets the client
 * sends and S_ constants for packets it receives, so the same number can mean different things in
 * each direction.
 */
package raldero.android.sionsbeat.network;

public class Opcodes
{
	public static final int C_Infomation = 0x00;
	public static final int C_Login = 0x01, C_Logout = 0x02,C_MusicInfomation = 0x03,C_PartyRequest = 0x04, C_GameStat = 0x07;
	public static final int S_MessageShow = 0x00, S_LoginInfomation = 0x01, S_Party = 0x02, S_MusicList = 0x03, S_MusicInfomation = 0x04, S_RatingInfomation = 0x05, S_GameStat = 0x06, S_Shutdown = 0x07, S_VersionShow = 0x08;
}
