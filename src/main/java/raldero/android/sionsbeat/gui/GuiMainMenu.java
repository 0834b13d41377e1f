/*
 * Builds the main menu: onView registers buttons with numeric ids, and onTouch dispatches on those
 * ids to switch screens, open dialogs or exit the process. The music-append path (id 3) copies a
 * chosen song file, its optional art image and a properties file into a new folder under the music
 * root. It reports progress on a shared static progress dialog, which is always touched through
 * runOnUiThread. ClickCancel blocks every menu touch while an append is in progress and is cleared
 * in a finally block when the dialog callback ends.
 */
package raldero.android.sionsbeat.gui;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.gui.dialog.GuiLoginDialog;
import raldero.android.sionsbeat.gui.dialog.GuiMusicSelectionDialog;
import raldero.android.sionsbeat.gui.dialog.GuiSimpleSetting;
import raldero.android.sionsbeat.gui.dialog.GuiThemeChange;
import raldero.android.sionsbeat.gui.dialog.GuiTouchSetting;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.SongInfo;

public class GuiMainMenu extends GuiBorder {	
	/**
	 * Created, updated and cancelled only inside runOnUiThread blocks posted by the append
	 * callback.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Set before the append dialog opens and cleared only in that callback's finally, so taps
	 * during selection and copying are ignored.
	 */
	private boolean ClickCancel;
	
	@Override
	public void onView() {		
		// The ids here must match the cases in onTouch; ids 2, 4 to 7 and 14 are never registered.
		addButton(new GuiButton("menu_single",0));
		addButton(new GuiButton("menu_online",1));		
		addButton(new GuiButton("menu_musicappend",3));			
		addButton(new GuiButton("menu_markerchange",8));			
		addButton(new GuiButton("menu_backgroundchange",9));	
		addButton(new GuiButton("menu_themechange",10));	
		addButton(new GuiButton("menu_touchset",11));			
		addButton(new GuiButton("menu_option",12));	
		addButton(new GuiButton("menu_simplesetting",13));
		addButton(new GuiButton("menu_exit",15));		
	}
	
	@Override
	public void drawNode() {
		drawImage(BackgroundSystem.get().Info,info_x,info_y,info_width,info_height);
	}

	@Override
	public void onBack() {		
		// Back ends the whole process instead of returning to an earlier screen.
		System.exit(0);
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onTouch(int id, GuiButton gb) {
		if(ClickCancel) return;
		
		switch(id){
		case 0: 
			// When OptionSystem.SoundDelay is set, the screen change is given 1000 instead of 0.
			changeScreen(new GuiMusicSelection(),OptionSystem.SoundDelay?1000:0);
			break;
		case 1:
			final GuiLoginDialog login = new GuiLoginDialog();
			// Only a confirmed login moves on, passing the entered ID and PW to the loading
			// screen.
			login.show(new Runnable(){
				@Override
				public void run() {
					if(login.confirm)
						changeScreen(new GuiLoginLoading(login.ID, login.PW));
				}});
			break;		
			
		case 3:
			ClickCancel = true;
			final GuiMusicSelectionDialog dialog = new GuiMusicSelectionDialog();
			dialog.show(new Runnable(){
				@Override
				public void run() {					
					try{
						SongInfo info = dialog.getSelect();
						
						// The progress dialog is created on the UI thread; every later message
						// change and the final cancel are posted the same way.
						RalderoBeat.getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								progressDialog = ProgressDialog.show(RalderoBeat.getActivity(), "Music Append", "음악 추가를 시작합니다.", true);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setCancelable(false);
							}
						});
						File dir = null;
						
						// A null selection skips copying, but the finally block below still clears
						// ClickCancel and cancels the dialog.
						if(info != null){
							try{														
								// A missing source file shows a message and returns before any
								// folder is made; the outer finally still runs.
								if(!new File(info.getPath()).exists()){
									ShowMessage("존재하지 않는 음악파일입니다.");
									return ;									
								}
								
								// The folder name is artist_title with spaces and slashes turned
								// into underscores, e.g. "A B" and "C/D" give "A_B_C_D", so it is
								// one folder inside music.
								String filename = info.getArtist()+"_"+info.getTitle();
								filename = filename.replaceAll("[ /]", "_");
								dir = new File(OptionSystem.root+"/music",filename);
								dir.mkdirs();
								
								RalderoBeat.getActivity().runOnUiThread(new Runnable(){
									@Override
									public void run() {	
										progressDialog.setMessage("음악을 저장중입니다.");
									}});
								
								File file = new File(info.getPath());
								
								FileInputStream fis = null; FileOutputStream fos = null; 
								try{
									fis = new FileInputStream(file); 
									// The song is always stored under the fixed name "music",
									// copied in 1024-byte chunks.
									fos = new FileOutputStream(new File(dir,"music"));
									byte buf[] = new byte[1024]; 
									int readcount = 0;
									while((readcount = fis.read(buf))!=-1)
										fos.write(buf,0,readcount); 
								}catch(Exception e){
									e.printStackTrace();
									ShowMessage("음악 복사를 실패했습니다.");
									// Rethrowing makes the outer catch delete the half-built
									// folder.
									throw new Exception();
								}finally{ 
									try{if(fis != null)fis.close();}catch(Exception e){} 
									try{if(fos != null)fos.close();}catch(Exception e){}
								}
								
								// Art is optional: a null path or a missing file skips the splash
								// copy without an error.
								if(info.getArt() != null){
									RalderoBeat.getActivity().runOnUiThread(new Runnable(){
										@Override
										public void run() {	
											progressDialog.setMessage("이미지를 저장중입니다.");
										}});
									
									File artFile = new File(info.getArt());
									
									if(artFile.exists()){
										try{
											fis = new FileInputStream(artFile); 
											fos = new FileOutputStream(new File(dir,"splash"));
											byte buf[] = new byte[1024]; 
											int readcount = 0;
											while((readcount = fis.read(buf))!=-1)
												fos.write(buf,0,readcount); 
										}catch(Exception e){
											e.printStackTrace();
											ShowMessage("이미지 복사를 실패했습니다.");
											throw new Exception();
										}finally{ 
											try{if(fis != null)fis.close();}catch(Exception e){} 
											try{if(fos != null)fos.close();}catch(Exception e){}
										}
									}
								}
								
								RalderoBeat.getActivity().runOnUiThread(new Runnable(){
									@Override
									public void run() {	
										progressDialog.setMessage("정보를 저장중입니다.");
									}});
								
								// info.txt holds title, artist and the duration written as a
								// decimal string, in Properties.store format.
								Properties prop = new Properties();
								prop.setProperty("title", info.getTitle());
								prop.setProperty("artist", info.getArtist());								
								prop.setProperty("time", Integer.toString(info.getDuration()));
								
								try{
									fos = new FileOutputStream(new File(dir,"info.txt"));							
									prop.store(fos, null);
								}catch(Exception e){
									e.printStackTrace();
									ShowMessage("정보 저장에 실패했습니다.");
									throw new Exception();
								}finally{
									try{if(fos != null)fos.close();}catch(Exception e){}
								}
								 
								
								ShowMessage("음악을 추가 완료했습니다!");
								
							}catch(Exception e){
								// remove the partially copied song folder
								if(dir != null && dir.exists()){
									// Only the direct children are deleted, which matches the flat
									// layout written above.
									File[] list = dir.listFiles();
									for(File f : list)f.delete();
									dir.delete();
								}
							}
						}
					}finally {
						ClickCancel = false;
						RalderoBeat.getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// A failure to cancel is only logged.
								try{
									progressDialog.cancel();
								}catch(Exception e){
									e.printStackTrace();
								}
							}});
					}
				}});
			break;			
			
		case 8:
			changeScreen(new GuiMarkerChange());		
			break;
			
		case 9:
			changeScreen(new GuiBackgroundChange());		
			break;
			
		case 10:
			// The dialog object is constructed and no reference to it is kept.
			new GuiThemeChange();
			break;
			
		case 13:
			new GuiSimpleSetting(true);			
			break;
		case 11:
			changeScreen(new GuiTouchSetting(0));
			break;		
		case 12:
			showOption();
			break;
		case 15:
			onBack();
			break;
		}
	}
}
