/*
 * Represents one song entry, either a local folder under root/music/<name>/ or an online game
 * under root/onlinedata/<id>/, and gives lazy access to its info properties, audio and splash
 * paths, note data and thumbnail. Local entries read info.txt on the first getProperty or
 * setProperty call. Online entries keep the properties passed to their constructor. commit writes
 * the properties to info.txt in the entry's folder. clean drops cached state so that a local entry
 * reloads it from disk on next use. getThumbnailImage keeps one shared image for the last music
 * asked for.
 */
package raldero.android.sionsbeat.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.system.OptionSystem;

public class Music{
	private boolean Online;
	private String Name;
	private String Path;
	private Properties properties;
	private Note nownote;
	private String musicPath,splashPath;
	private Object thumbnail;
	
	private static Music ThumbnailMusic;
	private static Object ThumbnailImage;
	
	public Music(int GameID,Properties p) {
		Online = true;
		Path = new StringBuilder().append(OptionSystem.root).append("/onlinedata/").append(GameID).append('/').toString();
		Name = p.getProperty("title", "");
		this.properties = p;
	}
	public Music(String music){
		Path = new StringBuilder().append(OptionSystem.root).append("/music/").append(music).append('/').toString();
		Name = music;
	}
	
	public boolean isOnline(){
		return Online;
	}
	
	public void setOnline(boolean online){
		this.Online = online;
	}
	public String getName(){
		return Name;
	}
	
	public void setName(String name){
		this.Name = name;
	}
	/**
	 * Lazy load shared with setProperty: a missing or unreadable info.txt is printed and leaves
	 * the set empty or partial, so the default is returned.
	 */
	public synchronized String getProperty(String key,String defvalue){
		if(properties==null){
			properties = new Properties();
			if(!isOnline()){
				FileInputStream input = null;
				try{
					input = new FileInputStream(Path+"info.txt");
					properties.load(input);
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					try{input.close();}catch(Exception e){}
				}
			}
		}
		return properties.getProperty(key, defvalue);
	}
	
	public synchronized void setProperty(String key,Object value){
		if(properties==null){
			properties = new Properties();
			if(!isOnline()){
				FileInputStream input = null;
				try{
					input = new FileInputStream(Path+"info.txt");
					properties.load(input);
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					try{input.close();}catch(Exception e){}
				}
			}
		}
		
		if(value == null){
			properties.remove(key);
		}else properties.setProperty(key,String.valueOf(value));
	}
	
	
	public void commit() {
		FileOutputStream output = null;
		try{
			output = new FileOutputStream(getPath()+"info.txt");
			commit(output);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{output.close();}catch(Exception e){}
		}
	}
	/**
	 * Writes nothing when no property was ever loaded or set.
	 */
	public void commit(OutputStream os){
		if(properties!=null) try{
			properties.store(os, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	/**
	 * Cached after the first call; if only a file named music exists, it is renamed to music.mp3,
	 * and the path is returned whether or not that file exists. getThumbnailPath works the same
	 * way with splash and splash.jpg.
	 */
	public String getMusicPath(){
		if(musicPath == null){
			File f = new File(Path, "music.mp3");
			if(!f.exists()){
				File old = new File(Path, "music");
				if(old.exists()){
					old.renameTo(f);
				}
			}
			musicPath = f.getAbsolutePath();
		}
		return musicPath;
	}
	public String getThumbnailPath(){
		if(splashPath == null){
			File f = new File(Path, "splash.jpg");
			if(!f.exists()){
				File old = new File(Path, "splash");
				if(old.exists()){
					old.renameTo(f);
				}
			}
			splashPath = f.getAbsolutePath();
		}
		return splashPath;
	}
	public synchronized Note getNote() {
		// Only local entries build a Note, from the node property; for online entries this returns
		// whatever setNote last stored.
		if(!isOnline() && nownote==null){
			nownote = new Note(getProperty("node",null),this);
		}
		return nownote;
	}
	public void setNote(Note note){
		nownote = note;
	}
	public boolean isNoteLoad(){
		return nownote!=null;
	}
	public void clearNode(){
		Note before =nownote;
		nownote = null;
		if(before!=null) before.clear();
	}
	public Object getThumbnail(){
		return thumbnail==null ? getName() : thumbnail;
	}
	
	public void compileThumbnail(){
		if(thumbnail ==null) try{
			if(OptionSystem.SplashDisplay){
				thumbnail = GuiInterface.getImage(getThumbnailPath(), 100,100);
				// A null image is turned into an exception so the catch falls back to the name,
				// the same as a load failure.
				if(thumbnail==null) throw new NullPointerException();
			}else{
				thumbnail = getName();
			}
		}catch (Exception e) {
			thumbnail = getName();
		}
	}
	public void clean() {
		thumbnail = null;
		// Online properties came from the constructor and would not be read again from a file, so
		// only local entries drop them.
		if(!isOnline()){
			properties=null;
			if(nownote!=null){
				nownote.clear();
				nownote=null;
			}
		}
	}
	public static Object getThumbnailImage(Music music,int w,int h) {
		// One-entry cache keyed by identity: asking again for the same music returns the stored
		// result without loading, while alternating between two musics reloads each time. A failed
		// load caches the name instead.
		if(music!=ThumbnailMusic){
			ThumbnailMusic = music;
			try{
				ThumbnailImage = GuiInterface.getImage(music.getThumbnailPath(),w,h);
				if(((SImage)ThumbnailImage).getObject()==null) throw new NullPointerException();
			}catch (Exception e) {
				ThumbnailImage = music.getName();
			}
		}
		return ThumbnailImage;
	}
}
