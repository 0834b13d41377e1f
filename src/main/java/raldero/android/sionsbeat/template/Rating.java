/*
 * Holds one score record of a music ID, a level mode, a score and a byte array, with no checks;
 * the array is stored and returned as the same object.
 */
package raldero.android.sionsbeat.template;

public class Rating {
	private int MusicID;
	private int LevelMod;
	private int Score;
	private byte[] Rating;
	
	public int getMusicID() {
		return MusicID;
	}
	public void setMusicID(int musicID) {
		MusicID = musicID;
	}
	public int getLevelMod() {
		return LevelMod;
	}
	public void setLevelMod(int levelMod) {
		LevelMod = levelMod;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public byte[] getRating() {
		return Rating;
	}
	public void setRating(byte[] rating) {
		Rating = rating;
	}
	
}
