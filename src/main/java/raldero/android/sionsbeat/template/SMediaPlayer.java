/*
 * Thin wrapper that forwards playback calls to one android.media.MediaPlayer held in mp, which is
 * either created here or passed in. Most methods do nothing when mp is null, and the query methods
 * then return 0 or false. The player's own call order still applies: setDataSource, then prepare
 * or prepareAsync, before start or seekTo.
 */
package raldero.android.sionsbeat.template;

import android.media.MediaPlayer;

import java.io.IOException;

public class SMediaPlayer {
	private MediaPlayer mp;

	public SMediaPlayer() {
		mp = new MediaPlayer();
	}

	/**
	 * Wraps an existing player. A null argument is accepted and turns the guarded methods into
	 * no-ops.
	 */
	public SMediaPlayer(MediaPlayer media) {
		mp = media;
	}

	public void prepare() throws IllegalStateException, IOException
	{
		if(mp != null)
			mp.prepare();
	}
	
	public void setDataSource(String Path)  throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(mp != null)
		{			
			mp.setDataSource(Path);
		}
	}
	public void prepareAsync()
	{
		if(mp != null)
			mp.prepareAsync();
	}
	public void seekTo(int i)
	{
		if(mp != null)
			mp.seekTo(i);
	}
	public void start()
	{
		if(mp != null)
			mp.start();
	}
	public int getDuration()
	{
		return mp == null?0:mp.getDuration();
	}
	public boolean isPlaying()
	{
		return mp == null?false:mp.isPlaying();
	}
	public int getCurrentPosition()
	{
		return mp == null?0:mp.getCurrentPosition();
	}
	public void stop()
	{
		if(mp != null)
			mp.stop();
	}
	public void release()
	{
		if(mp != null)
			mp.release();
	}
	public void pause()
	{
		mp.pause();
	}

	public void setLooping(boolean b) {
		mp.setLooping(b);
	}
 
	public void reset()
	{
		if(mp != null)
			mp.reset();
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if(mp != null)
			mp.setVolume(leftVolume ,  rightVolume);
	}
}
