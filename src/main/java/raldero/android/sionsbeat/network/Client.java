/*
 * Keeps one background connection to the game server: the thread opens a TCP socket, sends an
 * information packet, then reads length-prefixed packets in a loop and hands each payload to a
 * PacketHandle. The packet handler stores the session state (account, nickname, accuracy, points,
 * party, game, player) on the shared instance, and GUI code reads it back. When the read loop ends
 * for any reason, the thread closes the socket, clears the singleton and sends the user from any
 * online screen to the main menu. It then waits ten seconds and calls get(), which builds and
 * starts a fresh connection thread. send() frames outgoing payloads in the same header format the
 * loop reads.
 */
package raldero.android.sionsbeat.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.gui.GuiLoginLoading;
import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.GuiOnlineGame;
import raldero.android.sionsbeat.gui.GuiOnlineMusicSelection;
import raldero.android.sionsbeat.gui.GuiParty;
import raldero.android.sionsbeat.gui.GuiScreen;
import raldero.android.sionsbeat.gui.dialog.GuiProgressDialog;
import raldero.android.sionsbeat.network.send.C_Infomation;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.OnlineGame;
import raldero.android.sionsbeat.template.Party;
import raldero.android.sionsbeat.template.Player;

public class Client extends Thread
{
	private Socket socket;
	private ByteArrayOutputStream bao = new ByteArrayOutputStream();
	private PacketHandle handle = new PacketHandle();
	/**
	 * Static, so it is the same dialog across reconnections; PacketHandle disposes it once a game
	 * is joined.
	 */
	private static GuiProgressDialog dialog = new GuiProgressDialog(
			"연결 요청중...", "서버에 데이터 요청중..", 1);
	private static Client instance;
	private OnlineGame game;
	private Party party;
	private Player player;
	private int Accuracy, Point;
	private String Account, Name;
	private boolean connect;
	/**
	 * Locks Client.class, the same lock run() takes when clearing instance. Because the
	 * constructor starts the thread, the first call here also opens the connection.
	 */
	public synchronized static Client get()
	{
		if (instance == null)
		{
			instance = new Client();
		}
		return instance;
	}

	/**
	 * Every construction starts its own thread and socket, so code that calls new Client()
	 * directly instead of get() opens an extra connection.
	 */
	public Client()
	{
		start();
		System.out.println("New Client");
	}

	public GuiProgressDialog getDialog()
	{
		return dialog;
	}

	public OnlineGame getGame()
	{
		return game;
	}

	public void setGame(OnlineGame game)
	{
		this.game = game;
	}

	public Player getPlayer()
	{
		return player;
	}

	public void setPlayer(Player player)
	{
		this.player = player;
	}

	public Party getParty()
	{
		return party;
	}

	public void setParty(Party party)
	{
		this.party = party;
	}

	public int getAccuracy()
	{
		return Accuracy;
	}

	public void setAccuracy(int accuracy)
	{
		Accuracy = accuracy;
	}

	public int getPoint()
	{
		return Point;
	}

	public void setPoint(int point)
	{
		Point = point;
	}

	public String getAccount()
	{
		return Account;
	}

	public void setAccount(String account)
	{
		Account = account;
	}

	public String getNickName()
	{
		return Name;
	}

	public void setNickName(String name)
	{
		Name = name;
	}

	public boolean isConnect()
	{
		return connect;
	}

	public void run()
	{
		try
		{
			String ip = "game-server.example";
			int port = 18513;
			FileInputStream fis = null;
			// optional "host:port" override
			try
			{
				// The file holds "host:port". Any failure is swallowed and the defaults stay.
				// split[0] is assigned before the port is parsed, so a file holding only a host
				// name keeps that host with the default port.
				fis = new FileInputStream(new File(OptionSystem.root,"c.txt"));
				// The size comes from available() and the file is read with one read call.
				byte[] data = new byte[fis.available()];
				fis.read(data);
				String[] split = new String(data).split(":");
				ip = split[0];
				port = Integer.parseInt(split[1]);
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					// fis is null when the file could not be opened; the resulting exception is
					// swallowed.
					fis.close();
				}
				catch (Exception e){}
			}
			// A refused connection lands in the silent ConnectException catch, and finally still
			// schedules a retry.
			socket = new Socket(ip,port);
			// The information packet goes out before anything is read from the server.
			send(new C_Infomation().getBytes());
			InputStream is = socket.getInputStream();
			while (true)
			{
				int low = is.read();
				int high = is.read();
				// connection closed by the server
				if (low < 0 || high < 0)
					break;
				// little-endian length header that counts its own two bytes
				int length = (low & 0xFF) | (high << 8& 0xFF00);
				// A length of 0 or 1 is smaller than the header itself, so reading stops here.
				if (length < 2)
					break;
				byte[] data = new byte[length -2];
				int off = 0;
				// A single read may return fewer bytes than asked for, so this loop runs until the
				// payload is full.
				while (off < data.length)
				{
					int n = is.read(data, off, data.length - off);
					if (n < 0)
						break;
					off += n;
				}
				// connection closed in the middle of a packet
				if (off < data.length)
					break;
				// A length of exactly 2 gives an empty payload. It is skipped because the handler
				// reads data[0] first.
				if (data.length > 0)
					handle.PacketHandle(this,data);
			}
		}
		catch (ConnectException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// socket is still null if the connection was never made; the exception this causes
				// is swallowed.
				socket.close();
				socket = null;
			}
			catch (Exception e)
			{
			}
			// Clearing instance lets the get() below build a new Client instead of returning this
			// finished one; the lock waits for a get() still storing this one.
			synchronized (Client.class)
			{
				instance = null;
			}
			// Only the four online screens are sent back to the main menu; other screens stay as
			// they are.
			GuiScreen scrn = SCanvas.getScreen();
			if (scrn instanceof GuiLoginLoading
					|| scrn instanceof GuiOnlineMusicSelection
					|| scrn instanceof GuiParty
					|| scrn instanceof GuiOnlineGame)
			{
				GuiInterface.ShowMessage("온라인 서버가 정검중이거나, 열려있지 않습니다.");
				SCanvas.changeScreen(new GuiMainMenu(), 0);
			}
			socket = null;
			handle = null;
			party = null;
			game = null;
			player = null;
			try
			{
				// After the pause, get() builds a new Client whose constructor starts a new
				// thread. Each failed attempt repeats this, so retries continue every ten seconds.
				sleep(10000);
				get();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Each payload gets a two-byte little-endian header holding size + 2. For example, a 3-byte
	 * payload goes out as 0x05 0x00 followed by the 3 bytes. The header can hold at most 65535, so
	 * payloads are limited to 65533 bytes. All payloads in one call go out in a single write.
	 */
	public void send(byte[]...datas)
	{
		// Both UI code and the network thread call send, and the lock keeps their frames from
		// interleaving in the shared buffer.
		synchronized (bao)
		{
			try
			{
				for (byte[] src : datas)
				{
					int size = src.length;
					byte[] data = new byte[size];
					System.arraycopy(src, 0, data, 0, size);
					bao.write((size + 2) & 0xFF);
					bao.write(((size + 2) >> 8) & 0xFF);
					bao.write(data);
				}
				socket.getOutputStream().write(bao.toByteArray());
				bao.reset();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
