/*
 * Reads zip archives into memory as ByteArrayInputStreams. getStream pulls out one entry and keeps
 * nothing. The constructor loads every entry into map for later get calls, until clear closes and
 * drops them.
 */
package raldero.android.sionsbeat.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHashMap {
	private HashMap<String , ByteArrayInputStream> map;

	public static ByteArrayInputStream getStream(String path , String innerpath)	{
		ZipInputStream zis = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try {
			zis = new ZipInputStream(new FileInputStream(path));
			ZipEntry ze = null;
			while((ze = zis.getNextEntry())!=null) {
				// Names match case-insensitively here, unlike get, which needs the exact entry
				// name. The first match wins; no match or a read error returns null.
				if(ze.getName().equalsIgnoreCase(innerpath)) {
			        bao.reset();
			        int len = 0;
			        while ((len = zis.read(data)) != -1) {
			            bao.write(data, 0, len);
			        }
			        return new ByteArrayInputStream(bao.toByteArray());
				}			
			}
		} catch(Exception ex)	{			
			ex.printStackTrace();
		} finally {
			try{zis.close();}catch(Exception ex){}
			try{bao.close();}catch(Exception ex){}
		}
		return null;
	}
	public ZipHashMap(String path) {
		map = new HashMap<String , ByteArrayInputStream>();
		ZipInputStream zis = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try {
			zis = new ZipInputStream(new FileInputStream(path));
			ZipEntry ze = null;
			while((ze = zis.getNextEntry())!=null) {
				
		        // One buffer serves all entries; reset plus toByteArray gives each entry its own
		        // copy. Directory entries get empty streams.
		        bao.reset();
		        int len = 0;
		        while ((len = zis.read(data)) != -1) {
		            bao.write(data, 0, len);
		        }
		        map.put(ze.getName(), new ByteArrayInputStream(bao.toByteArray()));
		        
			}
		} catch(Exception ex)	{			
			// An error stops loading but keeps the entries read so far.
			ex.printStackTrace();
		} finally {
			try{zis.close();}catch(Exception ex){}
			try{bao.close();}catch(Exception ex){}
		}
	}
	public ByteArrayInputStream get(String key) {
		return map.get(key);
	}
	
	public void clear(){
		Iterator<ByteArrayInputStream> itr = map.values().iterator();
		while(itr.hasNext()) {
			try{itr.next().close();}catch(Exception ex){}	
			itr.remove();
		}
		// After clear, get throws NullPointerException because map is null.
		map = null;		
	}
}
