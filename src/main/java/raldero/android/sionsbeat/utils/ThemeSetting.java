/*
 * Installs a theme by unpacking the zip at OptionSystem.root/theme/<theme> into
 * OptionSystem.root/resource/, on a new thread or on the caller's thread. run shows a progress
 * dialog, clears older resource files and extracts each file entry. It then resets
 * BackgroundSystem.instance and, when a callback was given, calls BackgroundSystem.get() before
 * running the callback.
 */
package raldero.android.sionsbeat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import raldero.android.sionsbeat.gui.dialog.GuiProgressDialog;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;

public class ThemeSetting implements Runnable {
	private String theme;
	private Runnable r;
	
	public static void ThemeSetting(String theme , Runnable r , boolean threading) {
		ThemeSetting tm = new ThemeSetting(); 
		tm.theme = theme;
		tm.r = r;
		if(threading)
		{
			new Thread(tm).start();
		} else {
			tm.run();
		}
	}
	
	public void run() {
		StringBuilder path = new StringBuilder();
		path.append(OptionSystem.root);			
		path.append("/theme/").append(theme);
		String s = "'"+theme+"' 테마 설치";
		
		GuiProgressDialog dialog = new GuiProgressDialog(s, "이전 설치파일 삭제중...", 0);
		dialog.show();
		FileOutputStream fos = null;
		ZipInputStream zis = null;
		try {
			FileInputStream fis = new FileInputStream(path.toString());
			zis = new ZipInputStream(fis);
	        ZipEntry ze = null;
	        path = new StringBuilder();
	        path.append(OptionSystem.root);
			path.append("/resource/");
	        File dir = new File(path.toString());
	        // Deletion happens only after the theme zip has opened. delete removes only files
	        // exactly two levels below resource/; files directly inside it, deeper files and all
	        // directories stay.
	        delete(dir , 0);
	        String basePath = dir.getCanonicalPath() + File.separator;
			byte[] buffer = new byte[512];
			int len = 0;
			// available() here counts the remaining compressed bytes of the archive file. Progress
			// below therefore measures compressed bytes consumed, not bytes written.
			int max_size = fis.available();			
			dialog.setMax(max_size);			
	        while ((ze = zis.getNextEntry()) != null) {
	            if (ze.isDirectory()) continue;
	            File file = new File(path+ze.getName());
	            // Entries whose canonical path falls outside resource/ are skipped.
	            if (!file.getCanonicalPath().startsWith(basePath)) continue;
	            file.getParentFile().mkdirs();


	        	try {
	        		fos = new FileOutputStream(file);  
	        		while ((len = zis.read(buffer)) != -1) {
	        			fos.write(buffer, 0, len);
	        		}
	        	} catch(Exception ex) {		        		
	        		// A failed write ends the whole install through the outer catch, and files
	        		// already extracted stay in place.
	        		throw ex;		        		
	        	} finally {
	        		try{fos.close();}catch(Exception ex){}
	        	}
	            dialog.setMessage("파일 복사 : "+ze.getName());
	            dialog.setProgress(max_size - fis.available());
	            dialog.drawProgress();
	        }
		} catch(Exception ex)	{
			ex.printStackTrace();					
		} finally {
			try{dialog.dispose();}catch(Exception ex){}
			try { zis.close(); } catch(Exception ex) { }			
		}
		BackgroundSystem.instance = null;
		if(r!=null)
		{
			BackgroundSystem.get();
			r.run();
		}
	}
    private static void delete(File path, int depth) {
    	try {

            if(!path.exists()) return;

            if(path.isDirectory()){                    
                for(File child : path.listFiles()){
                    delete(child,depth+1);
                }                    
            } else {                
                if(depth == 2) {
                	path.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
}
