/*
 * Exercises Note directly under a temporary root. chart(n) builds n notes 300 ms apart from 700
 * ms, cycling through the 16 pad bits. play(n) mirrors the in-game score sum so that totals can be
 * checked for every chart size. The tests check that saved charts, tags and best plays read back,
 * and where the rank and level scales break. They also check that online levels and ratings are
 * taken from song properties and OnlineMusicData.
 */
package raldero.android.sionsbeat.template;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import raldero.android.sionsbeat.system.OnlineMusicData;
import raldero.android.sionsbeat.system.OptionSystem;

public class NoteTest {
	private Music music;

	@Before
	public void setUp() throws Exception {
		OptionSystem.root = Files.createTempDirectory("note").toString();
		music = new Music("song");
		new File(music.getPath()).mkdirs();
	}

	private Note chart(int n) {
		Note note = new Note(music);
		int[][] rows = new int[n][];
		for(int i = 0; i < n; i++) rows[i] = new int[]{700 + i * 300, 1 << (i % 16)};
		note.setNodes(rows);
		return note;
	}

	/** GameSystem.ScoreSetting for every note (great at index great) and the end bonus. */
	private int play(Note note, int great) {
		double score = 0;
		for(int c = 0; c < note.getMaxbit(); c++) {
			score += note.getScore_Normal() + note.getScore_Combo(c) + note.getScore_GC(c == great ? 1 : 0);
			// Notes alone are capped at 900000.
			if(score > 900000) score = 900000;
		}
		// Maxbit divided by itself gives a fixed end bonus of 100000, for 1000000 in all.
		score += (int)(100000f * ((float)note.getMaxbit() / note.getMaxbit()));
		return (int)Math.min(score, 1000000);
	}

	@Test
	public void savedChartReadsBackWithTagsAndStopTime() throws Exception {
		Note note = chart(3);
		// The tags include commas and an empty string, to show that the save format keeps them.
		note.setTAG(new ArrayList<String>(Arrays.asList("제목, a", "b", "c", "", "x,y", "120", "5000")));
		note.saveNode("record_0");
		Note read = new Note("record_0", music);
		assertEquals("record_0", read.getName());
		assertEquals(note.getTAG(), read.getTAG());
		assertArrayEquals(note.getNodes(), read.getNodes());
		assertEquals(3, read.getMaxbit());
		// A chart with no file reads back with no nodes.
		assertEquals(0, new Note("none", music).getNodes().length);
	}

	@Test
	public void allPerfectIsExactlyOneMillionAndGreatLess() {
		for(int n = 1; n <= 1500; n++) {
			Note note = chart(n);
			assertEquals("notes " + n, 1000000, play(note, -1));
			// One great note in the middle must cost points.
			assertTrue(play(note, n / 2) < 1000000);
		}
	}

	@Test
	public void ratingBoundaries() {
		// Each pair lies on a rank boundary: 1000000 is EXC and 999999 already SSS.
		int[] scores = {1000000, 999999, 950000, 949999, 700000, 699999};
		String[] ranks = {"EXC", "SSS", "SS", "S", "C", "F"};
		for(int i = 0; i < scores.length; i++)
			assertEquals(ranks[i], Note.getRatingString(Note.getRating(scores[i])));
	}

	@Test
	public void levelRisesFromZeroToTen() {
		assertEquals(0, Note.getLevel(0));
		assertTrue(Note.getLevel(100) < Note.getLevel(300));
		assertEquals(10, Note.getLevel(Integer.MAX_VALUE));
	}

	@Test
	public void lastJudgementFallsInsideTheBuckets() {
		Note note = chart(40);
		int last = note.getNodes()[39][0];
		// With 40 notes the last is at 700+39*300=12400 ms. So (12400+1100)*63 must fall below
		// 63*getEndTime(), i.e. the end time must exceed 13500.
		assertTrue((last + 1100) * 63 / note.getEndTime() < 63);
	}

	@Test
	public void bestPlaySurvivesRestartAndNewChartDropsIt() throws Exception {
		Note note = chart(2);
		note.saveNode("a");
		int[] rates = new int[63];
		rates[5] = 0xFF007FFF;
		note.saveRate(912345, rates);
		Note read = new Note("a", music);
		assertEquals(912345, read.getMaxScore());
		assertArrayEquals(rates, read.Prate);
		// Saving the chart again drops the stored progress.
		read.saveNode("a");
		assertNull(new Note("a", music).Prate);
	}

	@Test
	public void onlineLevelTakesSongLevelAndRating() {
		Properties p = new Properties();
		p.setProperty("id", "7");
		p.setProperty("advanceLevel", "6");
		Rating r = new Rating();
		r.setMusicID(7);
		r.setLevelMod(1);
		r.setScore(800000);
		r.setRating(new byte[]{1, 2, 0});
		OnlineMusicData.get().putRating(r);
		Note note = new Note(new Music(7, p));
		note.OnlineRateSetting(1);
		assertEquals("ADVANCE", note.getName());
		assertEquals(6, note.getLevel());
		assertEquals(800000, note.getMaxScore());
		// Rating byte 2 at index 1 shows as orange, the colour the selection test expects for the
		// second note.
		assertEquals(0xFFFFC000, note.Prate[1]);
	}
}
