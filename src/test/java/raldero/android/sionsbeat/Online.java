package raldero.android.sionsbeat;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import raldero.android.sionsbeat.gui.GuiLoginLoading;
import raldero.android.sionsbeat.gui.GuiParty;
import raldero.android.sionsbeat.gui.GuiOnlineMusicSelection;
import raldero.android.sionsbeat.network.recevied.ClientBasePacket;
import raldero.android.sionsbeat.network.send.C_Login;
import raldero.android.sionsbeat.network.send.C_PartyRequest;
import raldero.android.sionsbeat.network.send.ServerBasePacket;

/** For the online tests: the stand-in server (stubs/, songs cut to 3.5 s) on a free port named in c.txt, and Peers. */
public abstract class Online extends Device {
	protected final File data = new File(OUT, "online-data");
	protected Process server;
	protected int port;

	@Before
	public void setting() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		new File(sd, ".ralderoBeat").mkdirs();
		Files.write(new File(sd, ".ralderoBeat/c.txt").toPath(), ("127.0.0.1:" + port).getBytes());
	}

	@Override
	public void stop() {
		super.stop();
		if (server != null)
			server.destroy();
	}

	protected void server() throws Exception {
		data.mkdirs();
		for (File f : new File("stubs/data").listFiles())
			Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String s : new String[] { "spring.wav", "night.wav" })
			wav(new File(data, s), 3500);
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dwait=1500", "stubs/GameServer.java", "" + port, data.getPath())
			.redirectErrorStream(true).redirectOutput(new File(OUT, "online-server.log")).start();
		until(() -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 30000);
	}

	/** Main menu "online", the login dialog confirmed as alice (a null password keeps the one shown); what the loading screen then says. */
	protected String login(String password) throws Exception {
		tap(180, 370);
		until(() -> top() != null, 5000);
		type("loginID", "alice");
		if (password != null)
			type("loginPW", password);
		button(0);
		until(() -> SCanvas.getScreen() instanceof GuiLoginLoading, 5000);
		until(() -> !log().equals("로그인중입니다."), 15000);
		return log();
	}

	protected String log() {
		return SCanvas.getScreen() instanceof GuiLoginLoading ? ((GuiLoginLoading) SCanvas.getScreen()).log : "";
	}

	/** After a login, the downloads done: "next" to the online selection. */
	protected void next() throws Exception {
		until(() -> log().equals("환영합니다.") && top() == null, 10000);
		tap(420, 730);
		until(() -> SCanvas.getScreen() instanceof GuiOnlineMusicSelection, 5000);
	}

	/** alice logged in, on the online selection. */
	protected void online() throws Exception {
		installed();
		menu();
		login("alice1");
		next();
	}

	/** alice online, then "party": the party screen. */
	protected void partyScreen() throws Exception {
		online();
		tap(180, 730);
		until(() -> SCanvas.getScreen() instanceof GuiParty, 5000);
	}

	/** The leader's invite to alice, accepted in its dialog. */
	protected void joinParty(Peer leader) throws Exception {
		leader.send(new C_PartyRequest(0, "Alice"));
		until(() -> top() != null, 5000);
		button(0);
	}

	/** Stand-in for another game instance: a player logged in (account id, password id+"1") speaking the protocol with the game's own packet classes. */
	protected class Peer extends Thread {
		private final Socket socket;
		private final List<byte[]> got = new ArrayList<>();

		Peer(String id) throws Exception {
			socket = new Socket("127.0.0.1", port);
			setDaemon(true);
			start();
			send(new C_Login(id, id + "1"));
			next(1, 0);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] b = new byte[(in.readUnsignedByte() | in.readUnsignedByte() << 8) - 2];
					in.readFully(b);
					synchronized (got) {
						got.add(b);
					}
				}
			} catch (IOException e) {
			}
		}

		void send(ServerBasePacket p) throws IOException {
			byte[] b = p.getBytes(), f = new byte[b.length + 2];
			f[0] = (byte) f.length;
			f[1] = (byte) (f.length >> 8);
			System.arraycopy(b, 0, f, 2, b.length);
			socket.getOutputStream().write(f);
		}

		/** The next packet of that opcode and type byte (-1: none), read past them; packets before it are dropped. */
		ClientBasePacket next(int op, int type) throws InterruptedException {
			for (int i = 0; i < 1000; i++, Thread.sleep(10))
				synchronized (got) {
					while (!got.isEmpty()) {
						byte[] b = got.remove(0);
						ClientBasePacket p = new ClientBasePacket();
						p.setting(b);
						if (b[0] == op && (type < 0 || p.readC() == type))
							return p;
					}
				}
			throw new AssertionError("no packet " + op + "/" + type);
		}

		void close() throws IOException {
			socket.close();
		}
	}
}
