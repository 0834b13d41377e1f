package raldero.android.sionsbeat.template;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.system.OnlineMusicData;
import raldero.android.sionsbeat.system.OptionSystem;

/**
 * A chart, <song folder>/<name>.csv in UTF-8: one "#tag" line per tag, then "time,mask" rows
 * ascending. The best play is kept beside it in <name>.rate as "score,colour x63".
 */
public class Note {
	private static final String[] RATINGS = {"EXC", "SSS", "SS", "S", "A", "B", "C", "F"};
	private static final int[] LIMITS = {1000000, 980000, 950000, 900000, 850000, 800000, 700000};
	private static final String[] LEVELS = {"BASIC", "ADVANCE", "EXTREAM"};
	private Music music;
	private String name;
	private int[][] nodes = new int[0][];
	private ArrayList<String> tags = new ArrayList<String>();
	private int maxbit, level, maxScore;
	public int[] Prate;

	public Note(Music music) {
		this.music = music;
	}
	/**
	 * A null name or an unreadable file leaves an empty chart.
	 */
	public Note(String name, Music music) {
		this(music);
		this.name = name;
		if(name == null) return;
		try{
			InitNote(new FileInputStream(music.getPath() + name + ".csv"));
			BufferedReader br = new BufferedReader(new FileReader(music.getPath() + name + ".rate"));
			try{
				String[] rate = br.readLine().split(",");
				int[] rates = new int[63];
				for(int i = 0; i < 63; i++) rates[i] = Integer.parseInt(rate[i + 1]);
				maxScore = Integer.parseInt(rate[0]);
				Prate = rates;
			}finally{
				br.close();
			}
		}catch (Exception e) {
		}
	}
	public void InitNote(InputStream is) throws IOException {
		ArrayList<int[]> rows = new ArrayList<int[]>();
		tags = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try{
			for(String line; (line = br.readLine()) != null;) {
				if(line.startsWith("#")) {
					tags.add(line.substring(1));
				}else if(line.trim().length() != 0) {
					String[] s = line.split(",");
					rows.add(new int[]{Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim())});
				}
			}
		}finally{
			br.close();
		}
		setNodes(rows.toArray(new int[rows.size()][]));
	}
	/**
	 * Writes <name>.csv and drops a best play left by an earlier chart of that name.
	 */
	public void saveNode(String name) throws IOException {
		this.name = name;
		new File(music.getPath() + name + ".rate").delete();
		Writer w = new OutputStreamWriter(new FileOutputStream(music.getPath() + name + ".csv"), "UTF-8");
		try{
			for(String tag : tags) w.write("#" + tag + "\n");
			for(int[] row : nodes) w.write(row[0] + "," + row[1] + "\n");
		}finally{
			w.close();
		}
	}
	public void saveRate(int score, int[] rates) throws IOException {
		maxScore = score;
		Prate = rates;
		StringBuilder sb = new StringBuilder().append(score);
		for(int rate : rates) sb.append(',').append(rate);
		FileOutputStream fos = new FileOutputStream(music.getPath() + name + ".rate");
		try{
			fos.write(sb.toString().getBytes());
		}finally{
			fos.close();
		}
	}
	public void OnlineRateSetting(int levelMod) {
		name = LEVELS[levelMod];
		level = Integer.parseInt(music.getProperty(name.toLowerCase() + "Level", "0"));
		Rating r = OnlineMusicData.get().getRating(Integer.parseInt(music.getProperty("id", "-1")), levelMod);
		if(r != null) {
			maxScore = r.getScore();
			// Progress bytes as GameSystem.getProgressRatesOnline sends them: 1 blue, 2 orange.
			Prate = new int[63];
			for(int i = 0; i < 63 && i < r.getRating().length; i++)
				Prate[i] = r.getRating()[i] == 1 ? 0xFF007FFF : r.getRating()[i] == 2 ? 0xFFFFC000 : 0;
		}
	}
	public void setNodes(int[][] nodes) {
		this.nodes = nodes;
		maxbit = 0;
		for(int[] row : nodes) maxbit += Integer.bitCount(row[1] & 0xFFFF);
		level = maxbit == 0 ? 0 : getLevel((int)(maxbit * 60000L / (nodes[nodes.length - 1][0] + 2000)));
	}
	public int[][] getNodes() {
		return nodes;
	}
	public void setTAG(ArrayList<String> tags) {
		this.tags = tags;
	}
	public ArrayList<String> getTAG() {
		return tags;
	}
	public String getName() {
		return name;
	}
	public int getMaxbit() {
		return maxbit;
	}
	/**
	 * A note's miss is counted about 1000 ms after it appears; 2000 ms past the last note (more
	 * with a negative start sync) keeps every judgement inside GameSystem's 63 buckets.
	 */
	public int getEndTime() {
		return nodes.length == 0 ? 0 : nodes[nodes.length - 1][0] + 2000 - Math.min(0, OptionSystem.SinkTime);
	}
	public int getLevel() {
		return level;
	}
	public int getMaxScore() {
		return maxScore;
	}
	public void clear() {
		nodes = new int[0][];
		Prate = null;
	}
	/**
	 * Notes per minute to 0..10, one level per 40 npm.
	 */
	public static int getLevel(int npm) {
		return npm <= 0 ? 0 : Math.min(10, npm / 40 + 1);
	}
	public static int getRating(int score) {
		int r = 0;
		while(r < LIMITS.length && score < LIMITS[r]) r++;
		return r;
	}
	public static String getRatingString(int rating) {
		return RATINGS[rating];
	}
	/**
	 * Perfects of a full play add up to exactly 900000: the integer parts per note, and the rest
	 * through the combo share K*((c+1)^2-c^2)/N^2, which grows with the combo.
	 */
	public int getScore_Normal() {
		return 600000 / maxbit;
	}
	public int getScore_GC(int type) {
		return type == 0 ? 100000 / maxbit : 50000 / maxbit;
	}
	public int getScore_Combo(int combo) {
		long n = maxbit, k = 900000 - n * (getScore_Normal() + getScore_GC(0));
		return (int)(k * (combo + 1) * (combo + 1) / (n * n) - k * combo * combo / (n * n));
	}
	public void drawProgress(GuiInterface gui, int[] rates, int curpos) {
		gui.drawRect(10, 230, 460, 60, 0xAA000000);
		int[] count = new int[63];
		// A note is hit about 600 ms after it shows (GameSystem's automatic sound), and its rate
		// goes to the bucket of that time.
		for(int[] row : nodes) count[(int)((row[0] + 600) * 63L / getEndTime())] += Integer.bitCount(row[1] & 0xFFFF);
		for(int i = 0; i < 63; i++) {
			if(count[i] == 0) continue;
			// Like the online selection: count/3+1 blocks of 7 px, at most 8.
			int h = Math.min(8, count[i] / 3 + 1);
			int color = rates != null && rates[i] != 0 ? rates[i] : 0xFFAAAAAA;
			for(int j = 0; j < h; j++) {
				gui.drawRectStroke(i * 7 + 20, 280 - j * 7, 7, 7, 0xFF000000, 1);
				gui.drawRect(i * 7 + 21, 281 - j * 7, 6, 6, color);
			}
		}
		if(curpos > 0)
			gui.drawRect(20 + (int)(441f * Math.min(curpos, getEndTime()) / getEndTime()), 230, 2, 60, 0xFFFFFFFF);
	}
	public void drawInfomation(GuiInterface gui, int x, boolean detail) {
		int color = (int)((level * 0.1) * 255);
		color = 0xFFFF0000 | ((255 - color) << 8) | (255 - color);
		gui.drawStringShadow("Lv " + level + (name == null ? "" : " (" + name + ")"), x, 140, color, 20, 0xFF000000, 1);
		if(detail && tags.size() > 5) {
			gui.drawStringShadow("Create : " + tags.get(2), x, 165, -1, 20, 0xFF000000, 1);
			gui.drawStringShadow("BPM : " + tags.get(5), x, 190, -1, 20, 0xFF000000, 1);
		}
	}
}
