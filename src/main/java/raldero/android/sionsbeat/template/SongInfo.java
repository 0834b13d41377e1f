/*
 * Carries one library song's fields exactly as its caller sets them, with no checks or derived
 * values; numbers stay 0 and strings null until set.
 */
package raldero.android.sionsbeat.template;

/**
 * A song of the device's music library.
 */
public class SongInfo {
	/**
	 * Written by setID only; no getter reads it back here.
	 */
	private int ID;
	private int AlbumID;
	private String Title;
	private String Artist;
	private int Duration;
	private String Path;
	private String Art;

	public void setID(int id) {
		ID = id;
	}

	public int getAlbumID() {
		return AlbumID;
	}

	public void setAlbumID(int albumID) {
		AlbumID = albumID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getArtist() {
		return Artist;
	}

	public void setArtist(String artist) {
		Artist = artist;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public String getArt() {
		return Art;
	}

	public void setArt(String art) {
		Art = art;
	}
}
