/*
 * Assigns notes to 16 lanes for a timeline of (time, value) entries. getPatternCompile filters and
 * sorts the stored timeline, and getPatternCompileNote counts bits in rows that already hold lane
 * masks. Both pass rows of [time, note count] to getPatternCompileSource. That method loads lane
 * sequences with loadPattern and walks them to turn each count into a lane bitmask.
 */
package raldero.android.sionsbeat.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class InputPattern {
	private Integer[][] patterns;
	private String path;
	private HashMap<Integer, Integer> timeline = new HashMap<Integer, Integer>();	
	public InputPattern() {}
	public void setPath(String _path){ 
		path = _path;
	}
	public void setTimeline(HashMap map){
		timeline = map;
	}
	/**
	 * Removes entries later than lasttime or earlier than 700 from the stored map itself, which is
	 * the same object given to setTimeline. The remaining entries become [time, count] rows,
	 * sorted by ascending time with a pairwise swap sort.
	 */
	public int[][] getPatternCompile(long seed , int lasttime) {
		Iterator<Map.Entry<Integer , Integer>> it = timeline.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Integer , Integer> e = it.next();
			if(e.getKey()>lasttime) {
				it.remove();
			} else if(e.getKey()<700) {
				it.remove();
			}			
		}		
		Random rnd = new Random(seed);
		int[][] source = new int[timeline.size()][2];
		it = timeline.entrySet().iterator(); 
		int index = 0;
		while(it.hasNext()) {
			Map.Entry<Integer , Integer> e = it.next(); 
			source[index][0] = e.getKey();
			source[index++][1] = e.getValue();
		}
		int slen = source.length;
		for(int j = 0 ;j<slen;j++) {
			for(int i = j+1 ;i<slen;i++) {
				if(source[j][0]>source[i][0]) {
					int[] src = source[j];
					source[j] = source[i];
					source[i] = src;
				}
			}
		}
		return getPatternCompileSource(rnd, source);
	}
	
	
	public int[][] getPatternCompileNote(long seed,int source[][]) {
		Random rnd = new Random(seed);
		
		int totalnote = 0;
		for(int[] src : source) {
			int data = src[1];
			int size = 0;
			for(int i =0;i<16;i++) {
				if(((data >> i) & 1)==1) {
					size++;
					totalnote++;
				}
			}
			// Replaces each mask with its bit count over the low 16 bits, so 0b1011 becomes 3 and
			// its lanes are chosen anew.
			src[1] = size;
			
		}
        System.out.println("originNote :" + totalnote);		
		return getPatternCompileSource(rnd , source) ; 
	}	

	
	
	private final int[] patternBits = {1<<0 , 1<<1, 1<<2, 1<<3, 1<<4, 1<<5, 1<<6, 1<<7, 1<<8, 1<<9, 1<<10, 1<<11, 1<<12, 1<<13, 1<<14, 1<<15};
	/**
	 * Rewrites each row in place: x[1] goes in as a note count and comes out as a bitmask.
	 * playnote keeps each lane's last assigned time, where 0 means the lane is unused. For
	 * example, row [5000, 2] may reuse a lane last set at 3400 but not one set at 3600. A note
	 * that finds no free lane is dropped, so a mask can hold fewer bits than were asked for.
	 */
	private int[][] getPatternCompileSource(Random rnd,int source[][]) {
		int[][] out = source;

		loadPattern(rnd);
		int[] playnote = new int[patternBits.length];
		int patternIndexOf, note;
		int length;
		Integer[] pattern = null;
		int totalnote = 0;
		patternIndexOf = 0;
		for(int[] x : out) {
			length = x[1];
			note = 0;
			for(int ac = 0 ;ac<length;ac++) {
				// try up to 1000 pattern positions for a lane that has been free for 1500ms
				for(int i =0;i<1000;i++) {
					if(pattern == null || pattern.length <= patternIndexOf ) {
						pattern = patterns[rnd.nextInt(patterns.length)];
						patternIndexOf = 0;
					}
					if(playnote[pattern[patternIndexOf]] == 0 || x[0]>playnote[pattern[patternIndexOf]]+1500) {
						playnote[pattern[patternIndexOf]] = x[0];
						note |= patternBits[pattern[patternIndexOf]];
						totalnote++;
						patternIndexOf++;
						break;
					}
					patternIndexOf++;
				}
			}
			x[1] = note;
		}
        System.out.println("turnning Note :" + totalnote);
		return out;
	}
	
	/**
	 * Each file under path becomes one sequence of its integer lines, and each value must be a
	 * lane number from 0 to 15. The method then adds as many random sequences, each 3 to 22 lanes
	 * long. If the directory is missing or empty, patterns is empty and rnd.nextInt(0) in the
	 * caller throws IllegalArgumentException.
	 */
	public void loadPattern(Random rnd) {
		ArrayList<Integer[]> lists = new ArrayList<Integer[]>();
		File dir = new File(path);		
		if(dir.exists()) {
			BufferedReader reader = null;
			for(File file:dir.listFiles())	{
				try {
					ArrayList<Integer> list = new ArrayList<Integer>();
					reader = new BufferedReader(new FileReader(file));
					String line = null;
					while((line = reader.readLine())!=null) {
						try{			
							list.add(Integer.parseInt(line));
						} catch(NumberFormatException nfe){nfe.printStackTrace();}
					}					 
					lists.add(list.toArray(new Integer[list.size()]));
				} catch(Exception ex)	{					
					ex.printStackTrace();
				} finally {
					try{reader.close();}catch(Exception ex){}
				}
			}
		}
		final int countlength = lists.size();
		for(int i=0;i<countlength;i++)	{
			Integer[] pattern = new Integer[3+rnd.nextInt(20)];
			for(int j=0;j<pattern.length;j++)	{
				int pt = rnd.nextInt(16);
				if(pt < 0 || pt > 15) continue;				
				pattern[j] = pt;
			}
			lists.add(pattern);
		}
		patterns = lists.toArray(new Integer[lists.size()][]);
	}	
}
