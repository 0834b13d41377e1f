/*
 * Process-wide store of downloaded music entries keyed by numeric id, plus rating and top-score
 * maps keyed by "id_level". It is lazily created through get(), and its constructor loads the
 * saved data at once. That data lives in onlinedata/default.dat under the root folder: a zip with
 * one entry per music, named by its id, each holding that music's properties. commit rewrites the
 * whole file from the current list. Only the music map is guarded by synchronized blocks.
 */
package raldero.android.sionsbeat.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Rating;

public class OnlineMusicData {
	private static OnlineMusicData instance;
	/**
	 * Keyed by the music's "id" property; putMusic replaces any earlier entry with the same id.
	 */
	private HashMap<Integer, Music> list = new HashMap<Integer, Music>();
	private HashMap<String, Rating> rating = new HashMap<String, Rating>();
	private HashMap<String, Integer> ratingtoplist = new HashMap<String, Integer>();
	public static OnlineMusicData get(){
		if(instance==null){
			instance = new OnlineMusicData();
		}
		return instance;
	}
	public OnlineMusicData(){
		onLoad();
	}
	public Music getMusic(int id){
		synchronized (list) {
			if(list.containsKey(id)){
				return list.get(id);
			}else{
				return null;
			}
		}
	}
	public void putMusic(Music music){
		synchronized (list) {
			// A music without an "id" property is stored under -1.
			list.put(Integer.parseInt(music.getProperty("id", "-1")), music);
		}
	}
	public boolean isMusic(int id){
		synchronized (list) {
			return list.containsKey(id);
		}
	}
	public Music[] getAllMusic(){
		synchronized (list) {
			return list.values().toArray(new Music[list.size()]);
		}
	}
	public void commit(){
		ByteArrayOutputStream bao = null;
		ZipOutputStream zos = null;
		try{
			bao = new ByteArrayOutputStream();
			zos = new ZipOutputStream(bao);
		// Works on an array copy, so the map is not locked while writing. One music failing to
		// write is logged, and the rest are still written.
		for(Music m : getAllMusic()){
			try{
				zos.putNextEntry(new ZipEntry(m.getProperty("id", "-1")));
				m.commit(zos);
				zos.closeEntry();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
		try{zos.close();}catch(Exception e){}
		}
		System.out.println("bao Size: "+bao.size());
		FileOutputStream fos = null;
		byte[] data = bao.toByteArray();
		try{
			// Overwrites the whole saved file each time with the zip built above.
			File file = new File(OptionSystem.root+"/onlinedata/default.dat");
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			fos.write(data);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{fos.close();}catch(Exception e){}
		}
	}
	/**
	 * A missing file leaves the list empty. Otherwise each zip entry is read as Properties and
	 * turned into a Music under its "id".
	 */
	public void onLoad(){
		System.out.println("OnlineMusicData LOAD 1");
		FileInputStream fis = null;
		byte[] data = null;
		try{
			fis = new FileInputStream(OptionSystem.root+"/onlinedata/default.dat");
			data = new byte[fis.available()];
			fis.read(data);
		}catch(FileNotFoundException e){
			// no saved data yet
			return;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{fis.close();}catch(Exception e){}
		}
		System.out.println("OnlineMusicData LOAD 2");
		if(data!=null){
			System.out.println("OnlineMusicData LOAD 3 : "+data.length);
			System.out.println("OnlineMusicData LOAD 4 : "+data.length);
			ByteArrayInputStream bai = new ByteArrayInputStream(data);
			ZipInputStream zis = null;
			try{
				zis = new ZipInputStream(bai);
				while(zis.getNextEntry()!=null){
					System.out.println("OnlineMusicData LOAD 5");
					Properties p = new Properties();
					p.load(zis);
					int id=Integer.parseInt(p.getProperty("id", "-1"));
					Music music = new Music(id, p);
					System.out.println("OnlineMusicData LOAD : "+id+"/"+music.getName());
					putMusic(music);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{zis.close();}catch(Exception e){}
				try{bai.close();}catch(Exception e){}
			}
		}
	}
	/**
	 * Keys are built as musicID_level, for example id 12 at level 3 gives "12_3". A missing key
	 * returns null.
	 */
	public Rating getRating(int id,int level){
		return rating.get(id+"_"+level);
	}
	public void putRating(Rating r){
		rating.put(r.getMusicID()+"_"+r.getLevelMod(), r);
	}
	/**
	 * Returns null when no top score was stored for that music and level.
	 */
	public Integer getRatingTop(int id,int level){
		return ratingtoplist.get(id+"_"+level);
	}
	public void putRatingTop(int id,int level,int score){
		ratingtoplist.put(id+"_"+level,score);
	}
}
