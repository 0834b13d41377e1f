/*
 * Decodes one incoming payload at a time. The first byte chooses the handler, and setting(data)
 * passes the payload to the inherited reader. Each handler then calls readC, readH, readD, readS,
 * readB or readArray in a fixed order that must match the server's layout field for field, because
 * a single wrong read shifts every later field. The results update the shared Client session, the
 * OnlineMusicData cache or the current screen. Everything runs on Client's network thread.
 */
package raldero.android.sionsbeat.network;

import java.util.ArrayList;
import java.util.Properties;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.gui.GuiLoginLoading;
import raldero.android.sionsbeat.gui.GuiOnlineGame;
import raldero.android.sionsbeat.gui.GuiOnlineMusicSelection;
import raldero.android.sionsbeat.gui.GuiParty;
import raldero.android.sionsbeat.gui.GuiScreen;
import raldero.android.sionsbeat.gui.dialog.GuiQuestionYesNoDialog;
import raldero.android.sionsbeat.gui.dialog.GuiResourceDownload;
import raldero.android.sionsbeat.network.recevied.ClientBasePacket;
import raldero.android.sionsbeat.network.send.C_MusicInfomation;
import raldero.android.sionsbeat.network.send.C_PartyRequest;
import raldero.android.sionsbeat.system.OnlineMusicData;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.OnlineGame;
import raldero.android.sionsbeat.template.Party;
import raldero.android.sionsbeat.template.Player;
import raldero.android.sionsbeat.template.Rating;
import raldero.android.sionsbeat.utils.ByteString;

public class PacketHandle extends ClientBasePacket
{
	/**
	 * Values of the first field of an S_LoginInfomation packet.
	 */
	public static final int Login_Success = 0, Login_Failed = 1, Login_ContainsAccount = 2;
	private Client client;

	/**
	 * This is a method, not a constructor, despite the name. The opcode is masked with 0xFF so
	 * values above 127 are not read as negative. Opcodes with no case are ignored.
	 */
	public void PacketHandle(Client owner, byte[] data)
	{
		client = owner;
		System.out.println("Opcode "+data[0]);
		setting(data);
		switch (data[0] & 0xFF)
		{
		case Opcodes.S_LoginInfomation:
			loginInfomation();
			break;
		case Opcodes.S_MusicList:
			musicList();
			break;
		case Opcodes.S_MusicInfomation:
			musicInfomation();
			break;
		case Opcodes.S_RatingInfomation:
			ratingInfomation();
			break;
		case Opcodes.S_Party:
			partyRequest();
			break;
		case Opcodes.S_GameStat:
			gameState();
			break;
		case Opcodes.S_MessageShow:
			messageshow();
			break;
		case Opcodes.S_Shutdown:
			shutdown();
			break;
		case Opcodes.S_VersionShow:
			versionshow();
			break;
		}
	}

	private void loginInfomation()
	{
		// GuiLoginLoading sends the login from onView, before it becomes the current screen, so a
		// quick reply can find it still waiting there.
		GuiScreen screen = SCanvas.getTransScreen();
		if (!(screen instanceof GuiLoginLoading))
			screen = SCanvas.getScreen();
		if (screen == null || !(screen instanceof GuiLoginLoading))
			return;
		GuiLoginLoading gui = (GuiLoginLoading) screen;
		final int type = readC();
		switch (type)
		{
		case Login_Success:
			// Field order on success: accuracy, points, account, nickname.
			int accuracy	=	readH();
			int point 		=	readD();
			String account 	=	readS();
			String name 	=	readS();
			Client.get().setAccount(account);
			Client.get().setNickName(name);
			Client.get().setAccuracy(accuracy);
			Client.get().setPoint(point);
			gui.setLog("노트 정보를 확인중입니다.");
			gui.setName(name);
			break;
		case Login_Failed:
			gui.setLog("아이디 혹은 비밀번호가 틀렸습니다.");
			break;
		case Login_ContainsAccount:
			gui.setLog("이미 다른 유저가 접속해 있습니다.");
			break;
		}
	}

	private void musicList()
	{
		// Collects the ids missing from the local cache. If none are missing, the download step
		// starts at once; otherwise the missing ids are requested with C_MusicInfomation, whose
		// reply comes back through musicInfomation.
		int length = readH();
		System.out.println("server Music List : " + length);
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < length; i++)
		{
			final int id = readH();
			System.out.println("    > : " + id);
			if (!OnlineMusicData.get().isMusic(id))
			{
				list.add(id);
			}
		}
		if (list.size() == 0)
		{
			System.out.println("download Progress");
			GuiResourceDownload.DownloadProcessing();
		}
		else
			client.send(new C_MusicInfomation(list).getBytes());
	}

	/**
	 * Each entry holds: id, title, artist, time, image path and music path, then level, npm and
	 * chart bytes for each of the three difficulties in a fixed order. Every field is read even
	 * when the entry is later discarded, which keeps the reader aligned with the next entry.
	 */
	private void musicInfomation()
	{
		int length = readH();
		System.out.println("MusicRequest respone len:" + length);
		ArrayList<Music> list = new ArrayList<Music>();
		for (int i = 0; i < length; i++)
		{
			final int id 		= 	readH();
			final String name 	=	 readS();
			final String artist	=	readS();
			final int time		=	readD();
			String imagepath 	= 	readS();
			String musicpath 	= 	readS();
			final int basicLevel	=	readC();
			final int basicNpm		=	readH();
			byte[] basic			=	readArray();
			final int advanceLevel	=	readC();
			final int advanceNpm	=	readH();
			byte[] advance			=	readArray();
			final int extreamLevel	=	readC();
			final int extreamNpm	=	readH();
			byte[] extream			=	readArray();
			System.out.println("    > : " + id + "/ " + name + "/ " + artist + " baisc("+basicLevel+") advance("+advanceLevel+") extream("+extreamLevel+")");
			Properties p = new Properties();
			p.setProperty("id",Integer.toString(id));
			p.setProperty("title",name);
			p.setProperty("artist",artist);
			p.setProperty("time",Integer.toString(time));
			p.setProperty("imagepath",imagepath);
			p.setProperty("musicpath",musicpath);
			
			p.setProperty("basicLevel",Integer.toString(basicLevel));
			p.setProperty("basicNpm",Integer.toString(basicNpm));
			p.setProperty("basic", ByteString.ByteToString(basic));
			
			p.setProperty("advanceLevel",Integer.toString(advanceLevel));
			p.setProperty("advanceNpm",Integer.toString(advanceNpm));
			p.setProperty("advance", ByteString.ByteToString(advance));
			
			p.setProperty("extreamLevel",Integer.toString(extreamLevel));
			p.setProperty("extreamNpm",Integer.toString(extreamNpm));
			p.setProperty("extream", ByteString.ByteToString(extream));
			Music music = OnlineMusicData.get().getMusic(id);
			// If the id is already cached, the cached Music is kept and the values just read are
			// discarded.
			if (music == null)
				OnlineMusicData.get().putMusic(music = new Music(id,p));
		}
		System.out.println("MusicRequest respone Commit");
		// The commit runs once after the loop, even when the packet holds no entries.
		OnlineMusicData.get().commit();
	}

	/**
	 * Has two counted sections: first the user's ratings (id, level, score, rating bytes), then
	 * top scores per music. Each top-score row stores three scores under level indices 0, 1 and 2.
	 */
	public void ratingInfomation()
	{
		int length = readH();
		System.out.println("ratingInfomation len:" + length);
		for (int i = 0; i < length; i++)
		{
			int id 			= readH();
			int level 		= readC();
			int score 		= readD();
			byte[] data 	= readArray();
			Rating rating = new Rating();
			rating.setMusicID(id);
			rating.setLevelMod(level);
			rating.setScore(score);
			rating.setRating(data);
			OnlineMusicData.get().putRating(rating);
		}
		length = readH();
		System.out.println("musicTopScore len:" + length);
		for (int i = 0; i < length; i++)
		{
			int id = readH();
			int basic = readD();
			int advance = readD();
			int extream = readD();
			OnlineMusicData.get().putRatingTop(id, 0, basic);
			OnlineMusicData.get().putRatingTop(id, 1, advance);
			OnlineMusicData.get().putRatingTop(id, 2, extream);
		}
	}
	/**
	 * Subtype 0 is an invitation, 2 disbands the party and 10 carries the member list; other
	 * subtypes read nothing further.
	 */
	public void partyRequest()
	{
		final int type = readC();
		switch (type)
		{
		case 0: // party invitation
			final String name = readS();
			final GuiQuestionYesNoDialog dialog = new GuiQuestionYesNoDialog("'"+name+"'님이 파티에 초대했습니다.","승낙","거절",null);
			dialog.setRunnable(new Runnable()
			{
				public void run()
				{
					// The answer counts as acceptance only when the first button (result 0) was
					// chosen; the inviter's name is sent back with it.
					Client.get().send(new C_PartyRequest(1,name,dialog.result == 0).getBytes());
				}
			});
			break;
		case 2: // party disbanded
			Client.get().setParty(null);
			break;
		case 10: // party member list
			// The existing Party is filled in place when there is one, so screens holding a
			// reference to it see the new members.
			Party party = Client.get().getParty();
			if (party == null)
				party = new Party();
			int length = readH();
			Object[] temp = new Object[length];
			for (int i = 0; i < length; i++)
			{
				String playername 	= readS();
				boolean own 		= readB();
				int accuracy 			= readH();
				// Each row is {name, own flag, accuracy} in that order, which is the order
				// Party.setting receives.
				temp[i] = new Object[]
				{
					playername,
					own,
					accuracy
				};
			}
			party.setting(temp);
			Client.get().setParty(party);
			break;
		}
	}
	@SuppressWarnings("unused")
	public void gameState()
	{
		// Subtypes: 0 joins a game, 1 updates the player list, 2 starts the game and 3 completes
		// it.
		final int type = readC();
		GuiScreen gui = SCanvas.getScreen();
		switch (type)
		{
		case 0: // game joined
			// The join is only acted on from the party, online music selection or online game
			// screen. On any other screen the rest of the packet is left unread and nothing
			// changes.
			if (gui instanceof GuiParty || gui instanceof GuiOnlineMusicSelection || gui instanceof GuiOnlineGame)
			{
				int id = readH();
				int mod = readC();
				String url = readS();
				int waittime = readH();
				OnlineGame game = new OnlineGame();
				// A new game and player replace whatever the previous session held.
				client.setGame(game);
				Player player = new Player();
				client.setPlayer(player);
				Music music = OnlineMusicData.get().getMusic(id);
				SCanvas.changeScreen(new GuiOnlineGame(music,mod,url, waittime), 0);
				// Closes the shared progress dialog that Client exposes through getDialog.
				client.getDialog().dispose();
				System.out.println("Game Joined : " + id + "/" + mod);
			}
			break;
		case 1: // player list
			OnlineGame game = Client.get().getGame();
			if (game == null)
				game = new OnlineGame();
			int length = readH();
			System.out.println(length);
			Object[] temp = new Object[length];
			for (int i = 0; i < length; i++)
			{
				String playername = readS();
				int accuracy = readH();
				int score = readD();
				System.out.println(i+" / "+playername+ " " +accuracy+" "+score);
				// Each row is {name, accuracy, score}, the order passed to OnlineGame.setting.
				temp[i] = new Object[]
				{
					playername,
					accuracy,
					score
				};
			}
			game.setting(temp);
			Client.get().setGame(game);
			System.out.println("Game List");
			break;
		case 2: // game start
			if (gui instanceof GuiOnlineGame)
			{
				GuiOnlineGame scrn = (GuiOnlineGame) gui;
				scrn.StartUp = true;
				System.out.println("START");
			}
			break;
		case 3: // game complete
			if (gui instanceof GuiOnlineGame)
			{
				GuiOnlineGame scrn = (GuiOnlineGame) gui;
				scrn.GameComplate = true;
				System.out.println("END");
			}
			break;
		}
	}
	
	public void messageshow()
	{
		// Java evaluates arguments left to right, so the string is read before the byte, which
		// matches the packet order.
		GuiInterface.ShowMessage(readS(),readC());
	}
	
	/**
	 * Shows the server's text in a dialog with one button; confirming it ends the whole process
	 * through System.exit(0).
	 */
	public void shutdown()
	{
		String txt = readS();
		GuiQuestionYesNoDialog gui = new GuiQuestionYesNoDialog(txt,"확인",null,null);
		gui.setRunnable(new Runnable()
		{
			public void run()
			{
				System.exit(0);
			}
		});
	}
	
	public void versionshow()
	{
		String txt = readS();
		// The same kind of dialog as in shutdown, but no runnable is set, so confirming it
		// triggers nothing.
		new GuiQuestionYesNoDialog(txt,"확인",null,null);
	}
}
