/*
 * Android entry activity that shows a logo screen on a drawing canvas at once, then prepares the
 * game's data folder on external storage on a worker thread. That thread decides whether an
 * install step is needed, loads the settings file and assigns the next screen to
 * GuiLogo.changescreen. Static fields hold the one activity, the canvas, the option views and the
 * loaded properties, so static methods and other classes can reach them. Settings flow from
 * info.properties through OptionSetting into OptionSystem fields and are written back. Back key
 * handling, openOption and showError swap the content view among canvas, option list and error
 * text, and ShowView records which one is shown.
 */
package raldero.android.sionsbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import raldero.android.sionsbeat.gui.GuiIndex;
import raldero.android.sionsbeat.gui.GuiInstall;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.gui.GuiLogo;
import raldero.android.sionsbeat.gui.GuiMusicSelection;
import raldero.android.sionsbeat.network.Client;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;

public class RalderoBeat extends Activity {
	public static int nowVersion = 12;
	/**
	 * Written to the version file on every start; a stored value that differs forces the install
	 * screen.
	 */
	public static int StorageVersion = 11;
	static ScrollView errorLayout;
	ArrayList list = new ArrayList();
	static RalderoBeat activity;
	static SCanvas canvas;
	static LinearLayout optionLayout;
	static ListView optionView;
	/**
	 * Compared by identity with canvas and optionLayout to tell which view is on screen.
	 */
	public static View ShowView;
	private static Properties properties;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Set first because getActivity, openOption and showError all reach the activity through
		// this field.
		activity = this;
		
		GuiInterface.context = this;
		
		
		canvas = new SCanvas(this);
		// The logo screen stays up until the worker thread below assigns GuiLogo.changescreen.
		SCanvas.changeScreen(new GuiLogo(), 0);
		setContentView(ShowView = canvas);
		
		
		// Storage and file work runs off the UI thread; dialogs raised from it are posted back
		// through runOnUiThread.
		new Thread() {
			public void run() {
				// move the data folder of older versions to its new name
				try{
					File oldDir = new File(getSDPath() + "/androbeat");
					File newDir = new File(getSDPath() + "/.ralderoBeat");
					if (oldDir.exists()) {
						// Rename only when the new folder does not exist yet, so an existing new
						// folder is never replaced.
						if (!newDir.exists()) {
							oldDir.renameTo(newDir);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				OptionSystem.root =getSDPath() + "/.ralderoBeat";
				
				boolean install = false;
				File propFile = new File(OptionSystem.root,"info.properties");
				// Checked before anything writes info.properties, so it tells GuiInstall whether
				// settings from an earlier install were present.
				boolean oldVer = propFile.exists();
				try {
					File file = new File(OptionSystem.root + "/version");
	
					// install stays false only when both the version file and the check file exist
					// and the version text parses to StorageVersion. For example "11" skips
					// install, while "10" or an empty file forces it. Text that is not a number
					// throws, which lands in the storage error dialog below.
					if (file.exists()) {						
						File checkFile = new File(OptionSystem.root + "/check");
						if(checkFile.exists()){
							FileInputStream fis = new FileInputStream(file);
							if(fis.available()==0){
								install=true;
							}
							
							else{
								byte buf[] = new byte[fis.available()];
								fis.read(buf);
								int version = Integer.parseInt(new String(buf));
								if (version != StorageVersion) {
									install=true;
								}
							}
							fis.close();
						}else
							install=true;
					} else {
						install=true;
					}
					
					{
						// The version file is rewritten with the current value on every start,
						// whether or not install was chosen.
						file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(Integer.toString(StorageVersion).getBytes());
						fos.close();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any storage failure shows a dialog that cannot be dismissed except by its
					// button, which exits the process; the return skips loading settings and
					// choosing a screen.
					runOnUiThread(new Runnable(){
						public void run(){
							AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
							dialog.setTitle("SD카드 접근오류");
							dialog.setMessage("SD카드가 컴퓨터에 '디스크 드라이브'로 연결돼 사용중이거나 메모리가 존재하지 않습니다.");
							dialog.setIcon(R.drawable.icon);
							dialog.setNegativeButton("닫기",new	DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									System.exit(0);
								}
							});
							dialog.setCancelable(false);
							dialog.show();
						}
					});
					return;
				}
				
				properties = null;
				RalderoBeat.RUN = true;
				{
					FileInputStream fis = null;
					try {
						// properties is created before the file is opened, so a missing or
						// unreadable file leaves an empty object and OptionSetting falls back to
						// every default.
						properties = new Properties();
						fis = new FileInputStream(new File(OptionSystem.root,"info.properties"));
						properties.load(fis);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {	try {fis.close();} catch (Exception e) {}}
				}
				// Needs properties loaded first; it fills OptionSystem and saves the file.
				OptionSetting();
				GuiInterface.SoundSeeting();
				Properties p = RalderoBeat.getProperties();
				try {
					// A value that does not parse leaves the existing index unchanged.
					GuiMusicSelection.index = Integer.parseInt(p.getProperty("single_music_index","0"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					GuiMusicSelection.scrolling = Integer.parseInt(p.getProperty("single_music_scroll","0"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// dumps the stack of every thread to the log every ten seconds
				new Thread(){
					// Never stops; each pass sleeps ten seconds, then logs every live thread and
					// its stack.
					public void run(){
						while(true){
							try {	
								sleep(10000);
								{
									Iterator entries = Thread.getAllStackTraces().entrySet().iterator();
									while(entries.hasNext()){
										Map.Entry<Thread, StackTraceElement[]> e = (Map.Entry<Thread, StackTraceElement[]>) entries.next();
										Log.d("thread","------------------------------------------------------");
										Log.d("thread",String.valueOf(e.getKey()));
										for(StackTraceElement st : e.getValue()){
											Log.d("thread","\t" + st);
										}
									}
									Log.d("thread","------------------------------------------------------");
								}
								 
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
				
				Client.get();
				
				// The install path skips BackgroundSystem.get(), which only the normal index path
				// calls.
				if (install) {
					GuiLogo.changescreen = new GuiInstall(oldVer);
					System.out.println("Install");
				} else {
					BackgroundSystem.get();
					GuiLogo.changescreen = new GuiIndex();
				}
			}
		}.start();
	}
	
	public String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static Properties getProperties(){
		return properties;
	}
	public static RalderoBeat getActivity(){
		return activity;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	protected void onResume() {
		super.onResume();
		try
		{
			// canvas can be null only before onCreate has built it.
			if(canvas!=null)
				canvas.onResume();
		}
		catch (Exception e) {
			showError("onResume",e);
		}
	}
		
	protected void onPause() {
		super.onPause();
		try
		{
			if(canvas!=null)
				canvas.onPause();
		}
		catch (Exception e) {
			showError("onPause",e);
		}
	}
	
	public void onStop() {
		super.onStop();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Ending the process also ends the worker and stack-logging threads.
		System.exit(0);
	}
	public static boolean ERROR;
	public static boolean RUN;
	/**
	 * After an error, back exits the process. On the canvas, back calls SCanvas.back only when
	 * CancelEnable is set, and returns false either way. On the option list, back calls
	 * openOption, which switches back to the canvas. The menu key only raises the screenshot flag.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (ERROR) {
					System.exit(0);
				} else
					if (ShowView == canvas){
						if(OptionSystem.CancelEnable)
							SCanvas.back();
						return false;
					}else{
						if(ShowView == optionLayout){
							openOption();
							return false;
						}						
					}
			} catch (Exception e) {
				showError("onKeyDown : "+keyCode, e);
			}
		}else 
			if(keyCode == KeyEvent.KEYCODE_MENU){
				SCanvas.ScreenShot=true;
			}
		System.out.println("Back6");
		return super.onKeyDown(keyCode, event);
	}
	
	static OptionAdapter optionAdapter;
	/**
	 * Toggles between canvas and option list on the UI thread. Opening the list pauses the canvas,
	 * reuses a single adapter created on first use, and inflates a fresh layout each time. Closing
	 * it applies and saves settings through OptionSetting before resuming the canvas.
	 */
	public static void openOption(){
		new Thread() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ShowView == canvas) {
							if (optionAdapter == null) {
								optionAdapter = new OptionAdapter(activity);
							}
							if (canvas != null)
								canvas.onPause();
							optionAdapter.initialize();
							optionLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.options, null);
							optionView = (ListView) optionLayout.findViewById(R.id.listView1);
							optionView.setAdapter(optionAdapter);
							
							activity.setContentView(ShowView = optionLayout);
						}else{
							OptionSetting();
							if (canvas != null)	{
								canvas.onResume();
								activity.setContentView(ShowView = canvas);
							}
						}
					}
				});

			}
		}.start();
	}
	/**
	 * Synchronized so the worker thread and the option toggle do not apply and save settings at
	 * once. Each key is parsed in its own try, so one bad value leaves the rest intact. For
	 * example, a missing frameTime gives 30 and "abc" also gives 30. A missing TouchSinkTime gives
	 * 600, but an unparsable one gives 0. Boolean.parseBoolean does not throw; any text other than
	 * "true", ignoring case, gives false.
	 */
	public static synchronized void OptionSetting(){
		try 
		{
			
			try {
				OptionSystem.SinkTime = Integer.parseInt(properties.getProperty("sinkTime","0"));
			} catch (Exception e) {
				OptionSystem.SinkTime = 0;
			}
			
			try {
				OptionSystem.FrameDelay = Integer.parseInt(properties.getProperty("frameTime","30"));
			} catch (Exception e) {
				OptionSystem.FrameDelay = 30;
			}
			
			try {
				OptionSystem.easyMOD = Boolean.parseBoolean(properties.getProperty("easyMod","false"));
			} catch (Exception e) {
				OptionSystem.FrameDelay = 30;
			}
			
			try {
				OptionSystem.MarkerSound = Integer.parseInt(properties.getProperty("MarkerSound","1"));
			} catch (Exception e) {
				OptionSystem.MarkerSound = 1;
			}
			
			try {
				OptionSystem.TouchSinkTime = Integer.parseInt(properties.getProperty("TouchSinkTime","600"));
			} catch (Exception e) {
				OptionSystem.TouchSinkTime = 0;
			}
			
			try {
				OptionSystem.MarkerVibrate = Boolean.parseBoolean(properties.getProperty("MarkerVib", "true"));
			} catch (Exception e) {
				OptionSystem.MarkerVibrate = true;
			}
			
			try {
				OptionSystem.AutoMarkerSound = Boolean.parseBoolean(properties.getProperty("AutoMarkerSound", "true"));
			} catch (Exception e) {
				OptionSystem.MarkerVibrate = true;
			}
			
			try {
				OptionSystem.SelectMusic = Boolean.parseBoolean(properties.getProperty("SelectMusic", "true"));
			} catch (Exception e) {
				
			}
			
			try {
				OptionSystem.SoundDelay = Boolean.parseBoolean(properties.getProperty("SoundDelay", "true"));
			} catch (Exception e) {
			}
			
			try {
				OptionSystem.SplashDisplay = Boolean.parseBoolean(properties.getProperty("SplashDisplay", "true"));
			} catch (Exception e) {
			}
			
			try {
				OptionSystem.Animation = Boolean.parseBoolean(properties.getProperty("animation", "true"));
			} catch (Exception e) {
			}
			
			try {
				OptionSystem.BiggerCombo = Boolean.parseBoolean(properties.getProperty("BiggerCombo", "true"));
			} catch (Exception e) {
			}
			try {
				OptionSystem.UpperCombo = Boolean.parseBoolean(properties.getProperty("UpperCombo", "false"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.DualTouch = Boolean.parseBoolean(properties.getProperty("dualtouch", "true"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.SplashTouch = Boolean.parseBoolean(properties.getProperty("SplashTouch", "true"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.SplashView = Boolean.parseBoolean(properties.getProperty("SplashView", "false"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.SplashRange = Float.parseFloat(properties.getProperty("SplashRange", "4"));
			} catch (Exception e) {
				OptionSystem.SplashRange = 4;
			} 
			
			try {
				OptionSystem.ButtonOnView = Boolean.parseBoolean(properties.getProperty("ButtonOnView", "true"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.ViewGameProgress = Boolean.parseBoolean(properties.getProperty("ViewGameProgress", "true"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.ViewSystem = Boolean.parseBoolean(properties.getProperty("ViewFPS", "false"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.ViewSystem = Boolean.parseBoolean(properties.getProperty("ViewFPS", "false"));
			} catch (Exception e) {
			} 
			
			try {
				OptionSystem.CancelEnable = Boolean.parseBoolean(properties.getProperty("CancelEnable", "true"));
			} catch (Exception e) {
			}
			
			try {
				// Two-argument getProperty returns the default without adding it, so absent keys
				// stay absent in the saved file.
				OptionSystem.Marker = properties.getProperty("marker","default");
			} catch (Exception e) {
				
			}
			
			try {
				OptionSystem.Background = properties.getProperty("background","default");
			} catch (Exception e) {
				
			}
			
			FileOutputStream fos = null;
			try{
				File file= new File(OptionSystem.root,"info.properties");
		    	
		    	// Creates the folder and file when missing, so saving also works on a first run.
		    	if(!file.exists()){
		    		file.getParentFile().mkdirs();
		    		file.createNewFile();
		    	}
		    	fos=new FileOutputStream(file);
		    	// Writes back exactly the keys held in properties, including any the option list
		    	// has set, with no header comment.
		    	properties.store(fos, null);
			}catch (Exception e)
			{
				e.printStackTrace();
			}finally{
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			
			
		} finally{}
	}
	/**
	 * Runs on the UI thread: it sets ERROR so the next back press exits, ends the canvas, and
	 * waits two seconds before replacing the screen. The text shown is the exception, its message,
	 * then one tab-indented stack frame per line, with lines ending in CR LF.
	 */
	public static void showError(final String s,final Exception e){
		new Thread(){
			public void run(){
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						e.printStackTrace();
						ERROR = true;
						canvas.END();
						try {
							Thread.sleep(2000);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						errorLayout = (ScrollView) ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.error, null);
						StringBuilder error = new StringBuilder();
						StackTraceElement[] tracer = e.getStackTrace();
						error.append(e).append(": ").append(e.getMessage()).append("\r\n");
						for(StackTraceElement st : tracer){
							error.append("\t").append(st.toString()).append("\r\n");
						}							
						EditText text = (EditText) errorLayout.findViewById(R.id.error_text);
						text.setText(error.toString());
						activity.setContentView(errorLayout);
					}	
				});
			}
		}.start();
	}
	
}
