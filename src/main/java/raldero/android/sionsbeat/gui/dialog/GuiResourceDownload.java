/*
 * Finds online music entries whose local music file or thumbnail is missing and downloads each one
 * from its http URL into a folder named by the entry's id under the online data root. When the
 * downloads finish, it tells the login-loading screen to enable its next step. DownloadProcessing
 * builds a list of url and target pairs. If the list is empty it goes straight to NextProcess;
 * otherwise it creates the shared static instance, shows the progress dialog and starts the
 * thread. run works through the list in order and updates Index, MaxLength and offset, which
 * drawProgress reads. show must run before start because run and drawProgress both use
 * progressDialog.
 */
package raldero.android.sionsbeat.gui.dialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.gui.GuiLoginLoading;
import raldero.android.sionsbeat.gui.GuiScreen;
import raldero.android.sionsbeat.system.OnlineMusicData;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;

/**
 * 리소스 받는 창
 */

public class GuiResourceDownload extends Thread {
	
	public static GuiResourceDownload instance = null;
	
	public static void DownloadProcessing(){
		Music[] temps = OnlineMusicData.get().getAllMusic();
		ArrayList<String[]> alist = new ArrayList<String[]>();
		for(Music music:temps){
			if(!new File(music.getMusicPath()).exists()){
				String path = music.getProperty("musicpath", "");
				String target = OptionSystem.root+"/onlinedata/"+music.getProperty("id", "-1")+"/music.mp3";
				if(path.startsWith("http://") && isInsideFolder(OptionSystem.root+"/onlinedata", target)){
					alist.add(new String[]{path, target});
					System.out.println("download progress add MUSIC ("+music.getProperty("id", "-1")+")");
				}
			}
			if(!new File(music.getThumbnailPath()).exists()){
				String path = music.getProperty("imagepath", "");
				String target = OptionSystem.root+"/onlinedata/"+music.getProperty("id", "-1")+"/splash.jpg";
				if(path.startsWith("http://") && isInsideFolder(OptionSystem.root+"/onlinedata", target)){
					alist.add(new String[]{path, target});
					System.out.println("download progress add IMAGE ("+music.getProperty("id", "-1")+")");
				}
			}
		}
		if(alist.size()>0){
			instance = new GuiResourceDownload();
			instance.alist = alist;
			instance.show();
			instance.start();
		}else{
			NextProcess();
		}
	}
	
	/**
	 * Both paths are made canonical, which resolves dots and symlinks, and the target must begin
	 * with the base plus a separator. The base itself and siblings such as "onlinedata2" therefore
	 * fail, and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String base, String target){
		try{
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Each entry holds the source URL at [0] and the local target path at [1].
	 */
	public ArrayList<String[]> alist;
	public int Index;
	public int MaxLength;
	public int offset;
	public GuiProgressDialog progressDialog;
	
	
	public void show(){
		progressDialog = new GuiProgressDialog("필수 파일 다운로드", "다운로드 준비 중...", 0);
		progressDialog.show();
	}
	public void drawProgress(){
		progressDialog.setMessage((Index+1)+"/"+alist.size()+" 다운로드 중...");
		progressDialog.setMax(MaxLength);
		progressDialog.setProgress(offset);
		progressDialog.drawProgress();
	}
	@Override
	public void run() {
		byte[] data = new byte[1024];
		FileOutputStream fos;
		
		long releasetime = GuiInterface.time; 
		int readsize;
		int readed;
		InputStream in;
		String[] urldatas;
		File file;
		// Each entry is tried once. A failure deletes the partial file and moves on, and because
		// the file is then missing, the next DownloadProcessing queues it again.
		while(Index<alist.size()){
			urldatas = alist.get(Index);
			file = new File(urldatas[1]);
			// The id folder may not exist yet, and FileOutputStream cannot create it.
			file.getParentFile().mkdirs();
			System.out.println("File Download : "+file );
			fos = null;
			in = null;
			try {
				HttpURLConnection urlc = (HttpURLConnection)(new URL(urldatas[0]).openConnection());
				offset = 0;
				// getContentLength returns -1 when the server sends no length, which makes the
				// read loop below run until the stream ends.
				MaxLength = urlc.getContentLength();
				in = urlc.getInputStream();
				fos = new FileOutputStream(file);
				// Reads until the byte count reaches the length the server reported, or with no
				// reported length (-1) until the stream ends. Each chunk is sized to available(),
				// capped at 1024; with nothing available yet it is 1024, so the read waits for data
				// or the end of the stream.
				while (MaxLength < 0 || offset < MaxLength) {
					readsize = in.available();
					if(readsize > 1024 || readsize == 0)
						readsize = 1024;
					// The buffer is reallocated only when the chunk size changes.
					if(readsize != data.length)
						data = new byte[readsize];
					readed = in.read(data);
					if(readed < 0)
						break;
					offset += readed;
					fos.write(data, 0, readed);
					// The dialog is redrawn only after GuiInterface.time has moved more than 100
					// since the last redraw, not once per chunk.
					if((GuiInterface.time-releasetime)>100){
						//화면버퍼 릴리즈 타임
						drawProgress();
						releasetime = GuiInterface.time;
					}
				}
				// A stream that ends before the reported length is a failed download.
				if(offset < MaxLength)
					throw new IOException("Stream ended at "+offset+" of "+MaxLength+" bytes");
			} catch (Exception e) {
				// fos is still null if the connection or stream failed to open, and the empty
				// catch absorbs the resulting exception.
				try {
					fos.close();
					fos = null;
				} catch (Exception e1) {

				}
				file.delete();
			} finally {
				try {
					fos.close();
				} catch (Exception e) {

				}
				try {
					in.close();
				} catch (Exception e) {

				}
			}
			Index++;
		}
		// The loop leaves Index equal to alist.size(); stepping it back keeps it on the last valid
		// entry, so the message reads "n/n".
		Index = Index-1;
		progressDialog.dispose();
		NextProcess();
	}
	
	/**
	 * Acts only when the current screen is a GuiLoginLoading, and otherwise does nothing.
	 */
	public static void NextProcess(){
		GuiScreen screen = SCanvas.getScreen();
		if(screen!=null){
			if(screen instanceof GuiLoginLoading){
				GuiLoginLoading gui = (GuiLoginLoading)screen;
				gui.setButton(1);
			}
		}
	}
}
