/*
 * A plain holder for one player's name, accuracy, score, rank and owner flag, set and read through
 * accessors with nothing computed or checked.
 */
package raldero.android.sionsbeat.template;

/**
 * A player of an online game or party.
 */
public class Player {
	private String name;
	private int accuracy;
	private int score;
	private int rank;
	/**
	 * Whether this player owns the game or party; false until set.
	 */
	private boolean ownner;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public boolean isOwnner() {
		return ownner;
	}

	public void setOwnner(boolean ownner) {
		this.ownner = ownner;
	}
}
