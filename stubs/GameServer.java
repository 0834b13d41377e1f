// Stand-in for the game's online server, which is not rebuilt: only what lets the client run.
// java stubs/GameServer.java <port> <data folder>  [-Dhost=127.0.0.1 -Dwait=3000 before the file name]
// TCP <port>: the protocol of the client's network package (little-endian frames, EUC-KR strings).
// HTTP <port>+1 on the same host: http://<host>:<port+1>/<song id>/{music,image,basic,advance,extream}.
// Data folder: accounts.txt (id,password,nickname,accuracy,point), songs.txt (id,title,artist,music,
// image,basic chart,advance chart,extream chart; files in the folder, music a WAV for its length).
// Standard input: "message TEXT", "shutdown TEXT", "version TEXT" go to every connected client.
// Ratings and top scores of finished games are kept in memory only.
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

public class GameServer
{
	static final Charset KR = Charset.forName("EUC-KR");
	static final String[] LEVELS = {"basic", "advance", "extream"};
	static final int WAIT = Integer.getInteger("wait", 3000);
	static final Map<String, String[]> accounts = new HashMap<>();
	static final Map<Integer, Song> songs = new TreeMap<>();
	static final Map<String, File> files = new HashMap<>();
	static final List<Rec> recs = new ArrayList<>();
	static final List<Conn> conns = new ArrayList<>();
	static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	static String base;

	static class Song
	{
		int id, time;
		String title, artist;
		int[] level = new int[3], npm = new int[3];
		byte[][] density = new byte[3][63];
	}

	record Rec(String account, int song, int level, int score, byte[] progress) {}

	static class Party
	{
		Conn leader;
		List<Conn> members = new ArrayList<>();
	}

	static class Game
	{
		Song song;
		int level;
		List<Conn> players;
		long startAt;
		boolean started;
	}

	static class Conn
	{
		OutputStream out;
		String account, nick;
		int accuracy, score;
		Party party;
		Game game;
		boolean ready, finished;
		byte[] progress;
		Set<Conn> invites = new HashSet<>();
	}

	static class Out extends ByteArrayOutputStream
	{
		Out(int op) { write(0); write(0); write(op); }
		Out c(int v) { write(v); return this; }
		Out h(int v) { write(v); write(v >> 8); return this; }
		Out d(int v) { return h(v).h(v >> 16); }
		Out b(boolean v) { return c(v ? 1 : 0); }
		Out s(String t) { writeBytes(t.getBytes(KR)); write(0); return this; }
		Out a(byte[] v) { h(v.length); writeBytes(v); return this; }
	}

	static class In
	{
		byte[] b;
		int o;
		In(byte[] b) { this.b = b; }
		int c() { return b[o++] & 255; }
		int h() { return c() | c() << 8; }
		int d() { return h() | h() << 16; }
		boolean b() { return c() == 1; }
		String s() { int e = o; while (b[e] != 0) e++; String t = new String(b, o, e - o, KR); o = e + 1; return t; }
		byte[] a() { int n = h(); o += n; return Arrays.copyOfRange(b, o - n, o); }
	}

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		String host = System.getProperty("host", "127.0.0.1");
		load(new File(args[1]));
		base = "http://" + host + ":" + (port + 1) + "/";
		HttpServer http = HttpServer.create(new InetSocketAddress(host, port + 1), 0);
		http.createContext("/", ex -> {
			File f = files.get(ex.getRequestURI().getPath().substring(1));
			if (f == null)
				ex.sendResponseHeaders(404, -1);
			else
			{
				byte[] b = Files.readAllBytes(f.toPath());
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
			}
			ex.close();
		});
		http.start();
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
		System.out.println("game server " + host + ":" + port + ", files " + base + ", " + accounts.size() + " accounts, " + songs.size() + " songs");
		new Thread(GameServer::console).start();
		while (true)
		{
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static List<String[]> lines(File f) throws IOException
	{
		List<String[]> l = new ArrayList<>();
		for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (!s.isBlank() && !s.startsWith("#"))
				l.add(s.split(","));
		return l;
	}

	static void load(File dir) throws IOException
	{
		for (String[] a : lines(new File(dir, "accounts.txt")))
			accounts.put(a[0], new String[]{a[1], a[2], a[3], a[4]});
		for (String[] a : lines(new File(dir, "songs.txt")))
		{
			Song s = new Song();
			s.id = Integer.parseInt(a[0]);
			s.title = a[1];
			s.artist = a[2];
			files.put(s.id + "/music", new File(dir, a[3]));
			files.put(s.id + "/image", new File(dir, a[4]));
			s.time = wavMillis(Files.readAllBytes(new File(dir, a[3]).toPath()));
			for (int l = 0; l < 3; l++)
			{
				File f = new File(dir, a[5 + l]);
				files.put(s.id + "/" + LEVELS[l], f);
				// Mirrors the client's Note: notes are set pad bits, the end is the last row + 2000 ms,
				// level = getLevel(npm), density = notes per 63rd of the end time.
				List<int[]> rows = new ArrayList<>();
				for (String[] r : lines(f))
					rows.add(new int[]{Integer.parseInt(r[0].trim()), Integer.bitCount(Integer.parseInt(r[1].trim()) & 0xFFFF)});
				if (rows.isEmpty())
					continue;
				int end = rows.get(rows.size() - 1)[0] + 2000, notes = 0;
				int[] count = new int[63];
				for (int[] r : rows)
				{
					notes += r[1];
					count[(int) (r[0] * 63L / end)] += r[1];
				}
				s.npm[l] = (int) (notes * 60000L / end);
				s.level[l] = s.npm[l] <= 0 ? 0 : Math.min(10, s.npm[l] / 40 + 1);
				for (int i = 0; i < 63; i++)
					s.density[l][i] = (byte) Math.min(127, count[i]);
			}
			songs.put(s.id, s);
		}
	}

	// Length of a RIFF WAV from its fmt byte rate and data size; 0 (shown as unknown) otherwise.
	static int wavMillis(byte[] b)
	{
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		if (b.length < 12 || bb.getInt(0) != 0x46464952)
			return 0;
		int rate = 1;
		for (int o = 12; o + 8 <= b.length; o += 8 + (bb.getInt(o + 4) + 1 & ~1))
		{
			if (bb.getInt(o) == 0x20746d66)
				rate = bb.getInt(o + 16);
			else if (bb.getInt(o) == 0x61746164)
				return (int) (bb.getInt(o + 4) * 1000L / rate);
		}
		return 0;
	}

	static void console()
	{
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;)
			{
				String[] p = line.split(" ", 2);
				String text = p.length > 1 ? p[1] : "";
				Out o = switch (p[0])
				{
					case "message" -> new Out(0).s(text).c(1);
					case "shutdown" -> new Out(7).s(text);
					case "version" -> new Out(8).s(text);
					default -> null;
				};
				if (o == null)
					System.out.println("commands: message TEXT | shutdown TEXT | version TEXT");
				else
					synchronized (GameServer.class)
					{
						for (Conn c : conns)
							send(c, o);
					}
			}
		}
		catch (IOException e)
		{
		}
	}

	static void serve(Socket s)
	{
		Conn c = new Conn();
		try (s)
		{
			c.out = s.getOutputStream();
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			synchronized (GameServer.class)
			{
				conns.add(c);
			}
			while (true)
			{
				byte[] b = new byte[(in.readUnsignedByte() | in.readUnsignedByte() << 8) - 2];
				in.readFully(b);
				synchronized (GameServer.class)
				{
					handle(c, new In(b));
				}
			}
		}
		catch (EOFException | SocketException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		synchronized (GameServer.class)
		{
			logout(c);
			conns.remove(c);
		}
	}

	static void send(Conn c, Out o)
	{
		byte[] b = o.toByteArray();
		b[0] = (byte) b.length;
		b[1] = (byte) (b.length >> 8);
		try
		{
			c.out.write(b);
		}
		catch (IOException e)
		{
		}
	}

	static void message(Conn c, String text)
	{
		send(c, new Out(0).s(text).c(0));
	}

	static Conn byNick(String nick)
	{
		for (Conn c : conns)
			if (nick.equals(c.nick))
				return c;
		return null;
	}

	static void handle(Conn c, In in)
	{
		int op = in.c();
		if (op > 3 && c.account == null)
			return;
		switch (op)
		{
			case 0 -> System.out.println("client " + in.s() + " " + in.s() + " version " + in.h() + " " + in.s());
			case 1 -> login(c, in.s(), in.s());
			case 2 -> logout(c);
			case 3 ->
			{
				List<Song> l = new ArrayList<>();
				for (int n = in.h(); n > 0; n--)
					l.add(songs.get(in.h()));
				l.removeIf(Objects::isNull);
				Out o = new Out(4).h(l.size());
				for (Song s : l)
				{
					o.h(s.id).s(s.title).s(s.artist).d(s.time).s(base + s.id + "/image").s(base + s.id + "/music");
					for (int i = 0; i < 3; i++)
						o.c(s.level[i]).h(s.npm[i]).a(s.density[i]);
				}
				send(c, o);
			}
			case 4 -> party(c, in.c(), in.s(), in);
			case 7 -> game(c, in.c(), in);
		}
	}

	static void login(Conn c, String id, String password)
	{
		logout(c);
		String[] a = accounts.get(id);
		int type = a == null || !a[0].equals(password) ? 1 : 0;
		for (Conn o : conns)
			if (type == 0 && id.equals(o.account))
				type = 2;
		System.out.println("login " + id + ": " + type);
		if (type != 0)
		{
			send(c, new Out(1).c(type));
			return;
		}
		c.account = id;
		c.nick = a[1];
		c.accuracy = Integer.parseInt(a[2]);
		send(c, new Out(1).c(0).h(c.accuracy).d(Integer.parseInt(a[3])).s(id).s(c.nick));
		Out o = new Out(3).h(songs.size());
		for (int s : songs.keySet())
			o.h(s);
		send(c, o);
		List<Rec> mine = new ArrayList<>();
		for (Rec r : recs)
			if (r.account.equals(id))
				mine.add(r);
		o = new Out(5).h(mine.size());
		for (Rec r : mine)
			o.h(r.song).c(r.level).d(r.score).a(r.progress);
		o.h(songs.size());
		for (int s : songs.keySet())
		{
			o.h(s);
			for (int l = 0; l < 3; l++)
			{
				int top = 0;
				for (Rec r : recs)
					if (r.song == s && r.level == l)
						top = Math.max(top, r.score);
				o.d(top);
			}
		}
		send(c, o);
	}

	static void logout(Conn c)
	{
		if (c.game != null)
			leaveGame(c);
		if (c.party != null)
			leaveParty(c);
		c.invites.clear();
		c.account = c.nick = null;
	}

	static void party(Conn c, int sid, String name, In in)
	{
		Conn t = byNick(name);
		Party p = c.party;
		if (sid == 1)
		{
			boolean accept = in.b();
			if (t == null || !c.invites.remove(t))
				return;
			if (!accept)
				message(t, "'" + c.nick + "'님이 초대를 거절했습니다.");
			else if (c.party != null || t.party != null && (t.party.leader != t || t.party.members.size() >= 4))
				message(c, "파티에 들어갈 수 없습니다.");
			else
			{
				if (t.party == null)
				{
					t.party = new Party();
					t.party.leader = t;
					t.party.members.add(t);
				}
				c.party = t.party;
				c.party.members.add(c);
				members(c.party);
			}
		}
		else if (sid == 0)
		{
			if (t == null || t == c)
				message(c, "'" + name + "'님은 접속해 있지 않습니다.");
			else if (p != null && p.leader != c)
				message(c, "당신은 파티장이 아닙니다.");
			else if (p != null && p.members.size() >= 4)
				message(c, "파티원은 4명까지입니다.");
			else if (t.party != null)
				message(c, "'" + name + "'님은 이미 파티에 있습니다.");
			else
			{
				t.invites.add(c);
				send(t, new Out(2).c(0).s(c.nick));
			}
		}
		else if (sid == 2 && p != null)
			leaveParty(c);
		else if (p != null && p.leader == c && t != null && t.party == p && t != c)
		{
			if (sid == 3)
				leaveParty(t);
			else if (sid == 4)
			{
				p.leader = t;
				members(p);
			}
		}
	}

	static void members(Party p)
	{
		Out o = new Out(2).c(10).h(p.members.size());
		for (Conn m : p.members)
			o.s(m.nick).b(m == p.leader).h(m.accuracy);
		for (Conn m : p.members)
			send(m, o);
	}

	// A leaving leader, or a party left with one member, is disbanded.
	static void leaveParty(Conn c)
	{
		Party p = c.party;
		p.members.remove(c);
		c.party = null;
		send(c, new Out(2).c(2));
		if (p.leader != c && p.members.size() > 1)
			members(p);
		else
			for (Conn m : p.members)
			{
				m.party = null;
				send(m, new Out(2).c(2));
			}
	}

	static void game(Conn c, int sid, In in)
	{
		Game g = c.game;
		if (sid == 0)
		{
			Song s = songs.get(in.h());
			int level = in.c();
			if (c.party != null && c.party.leader != c)
				message(c, "파티장만 게임을 시작할 수 있습니다.");
			else if (s == null || level > 2)
				message(c, "서버에 없는 곡입니다.");
			else
				start(c, s, level);
			return;
		}
		if (g == null)
			return;
		switch (sid)
		{
			case 1 -> c.ready = true;
			case 2 -> c.score = in.d();
			case 3 ->
			{
				c.progress = in.a();
				c.score = in.d();
				c.finished = true;
			}
			case 4 -> leaveGame(c);
		}
		if (sid != 4)
			update(g);
	}

	static void start(Conn c, Song s, int level)
	{
		Game g = new Game();
		g.song = s;
		g.level = level;
		g.players = c.party == null ? new ArrayList<>(List.of(c)) : new ArrayList<>(c.party.members);
		g.startAt = System.currentTimeMillis() + WAIT;
		for (Conn m : g.players)
		{
			if (m.game != null)
				leaveGame(m);
			m.game = g;
			m.ready = m.finished = false;
			m.score = 0;
			send(m, new Out(6).c(0).h(s.id).c(level).s(base + s.id + "/" + LEVELS[level]).h(WAIT));
		}
		update(g);
	}

	static void leaveGame(Conn c)
	{
		Game g = c.game;
		g.players.remove(c);
		c.game = null;
		update(g);
	}

	// Sends each player the others' list; starts the game (not before its wait) once all are
	// ready, and completes it once all have finished, keeping their results.
	static void update(Game g)
	{
		if (g.players.isEmpty())
			return;
		boolean ready = true, finished = true;
		for (Conn m : g.players)
		{
			ready &= m.ready;
			finished &= m.finished;
			List<Conn> others = new ArrayList<>(g.players);
			others.remove(m);
			Out o = new Out(6).c(1).h(others.size());
			for (Conn x : others)
				o.s(x.nick).h(x.accuracy).d(x.score);
			send(m, o);
		}
		if (ready && !g.started)
		{
			g.started = true;
			timer.schedule(() -> {
				synchronized (GameServer.class)
				{
					for (Conn m : g.players)
						send(m, new Out(6).c(2));
				}
			}, g.startAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}
		if (finished)
		{
			for (Conn m : g.players)
			{
				keep(m.account, g.song.id, g.level, m.score, m.progress);
				m.game = null;
				send(m, new Out(6).c(3));
			}
			g.players.clear();
		}
	}

	static void keep(String account, int song, int level, int score, byte[] progress)
	{
		for (Rec r : recs)
			if (r.account.equals(account) && r.song == song && r.level == level)
			{
				if (r.score >= score)
					return;
				recs.remove(r);
				break;
			}
		recs.add(new Rec(account, song, level, score, progress));
	}
}
