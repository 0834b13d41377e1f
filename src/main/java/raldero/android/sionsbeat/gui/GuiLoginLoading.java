/*
 * Login waiting screen that sends the stored ID and password as a login request when shown, then
 * shows the status text and the back and next buttons. Public setters update the status text, the
 * button set and the account name. Once a name is set, onDraw fades in the name, point total and
 * accuracy one after another, 500 ms apart, and starts the resource download once. Back sends a
 * logout and returns to the main menu, and next opens the online music selection.
 */
package raldero.android.sionsbeat.gui;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Properties;

import raldero.android.sionsbeat.gui.dialog.GuiResourceDownload;
import raldero.android.sionsbeat.network.Client;
import raldero.android.sionsbeat.network.send.C_Login;
import raldero.android.sionsbeat.network.send.C_Logout;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;

public class GuiLoginLoading extends GuiScreen{
	public String log = "로그인중입니다.";
	private Object back,back_on,next,next_on;
	/**
	 * Button mode: 0 shows back only, 1 shows back and next, and -1 shows no buttons but animates
	 * dots after the log text.
	 */
	private int buttonType = 0;
	/**
	 * Index of the button pressed in onTouchDown, or -1 when none is pressed.
	 */
	private int SelectButton = -1;
	protected int info_x,info_y,info_width,info_height;

	/**
	 * Time when setName was last called; the fade-in steps in onDraw count from here.
	 */
	private long nametime = -1; 
	
	private DecimalFormat df = new DecimalFormat("0.00");
	protected String name;
	private boolean resourcedownload;
	
	
	private String ID,PW;


	public GuiLoginLoading (String _id,String _pw){
		ID = _id;
		PW = _pw;
	}

	@Override
	public void init() {
		addAnimate(BackgroundSystem.get().infoBackground);

		addAnimate(BackgroundSystem.get().menuBackground);
		Properties property = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(OptionSystem.root+"/resource/Info_MenuLocate.txt");
			property.load(fis);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// If opening the file failed, fis is still null and close throws; the empty catch
			// absorbs that along with any real close error.
			try {
				fis.close();
			}
			catch (Exception e) {
			}
		}
		// Missing keys fall back to the defaults, but a value that is not a number makes parseInt
		// throw out of init.
		info_x = Integer.parseInt(property.getProperty("x", "0"));
		info_y = Integer.parseInt(property.getProperty("y", "20"));
		info_width = Integer.parseInt(property.getProperty("width", "480"));
		info_height = Integer.parseInt(property.getProperty("height", "174"));
		
		// Width is kept within 480; any width under 200 becomes 240 rather than 200.
		if(info_width>480){
			info_width = 480;
		}
		else if(info_width<200){
			info_width = 240;
		}
		if(info_height>174){
			info_height = 174;
		}
		else if(info_height<87){
			info_height = 87;
		}
		// X is clamped so the box fits in 480 pixels, e.g. width 240 and x 300 gives x 240; y
		// likewise fits in 300.
		if(info_x<0){
			info_x = 0;
		}
		else if(info_x>480-info_width){
			info_x = 480-info_width;
		}
		if(info_y<0){
			info_y = 0;
		}
		else if(info_y>300-info_height){
			info_y = 300-info_height;
		}
		
		next = getImageResourceFolder("menu_next",100,100);
		next_on = getImageResourceFolder("menu_next_on",100,100);
		back = getImageResourceFolder("menu_back",100,100);
		back_on = getImageResourceFolder("menu_back_on",100,100);
	}

	@Override
	public void onView() {
		// The account is set before the login packet is sent.
		Client.get().setAccount(ID);
		Client.get().send(
				new byte[] []{ 
						new C_Login(ID,PW).getBytes()
				});
	}

	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter,float weight) {
		if(680 < y&&y < 680+100){
			if(10 < x&&x < 10+100){
				SelectButton = 0;
			}
			else if(buttonType == 1&&370 < x&&x < 370+100){
				SelectButton = 1;
			}
		}
	}

	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter,float weight) {
		// A tap counts only if it both starts and ends on the same button, because SelectButton
		// must match the press.
		if(680 < y&&y < 680+100){
			if(10 < x&&x < 10+100){
				if(SelectButton == 0){
					onBack();	
				}
			}
			else if(buttonType == 1&&370 < x&&x < 370+100){
				if(SelectButton == 1){
					changeScreen(new GuiOnlineMusicSelection(),OptionSystem.SoundDelay?1000:0);
				}
			}
		}
		
	
		SelectButton = -1;
		
	}

	@Override
	public void onDrag(int x1, int y1,int x2,int y2, int pointid, int pointcounter,float weight) {

	}
	public void onDraw() {
		drawAnimate();

		drawImage(BackgroundSystem.get().Info,
				info_x,info_y,info_width,info_height);
		
		if(name!=null){
			// Each fade caps elapsed ms at 510 and halves it into an alpha of 0–255 in the top
			// byte, e.g. 300 ms gives alpha 150.
			int ctime = (int) (time - nametime);
			int tt = ctime;
			if(tt>510){
				tt = 510;
			}
			tt /= 2;
			drawRect(40,310,400,95,0xffffffff);
			drawRectStroke(40,310,400,95,0xff000000,30);
			drawStringCenter(name, tt/2+128, 370, tt<<24, 40, 0);
			
			// Point line starts fading in 500 ms after the name.
			tt = ctime - 500;
			if(tt>0){
				if(tt>510){
					tt = 510;
				}
				tt /= 2;
				drawRect(40,415,400,70,0xffffffff);
				drawRectStroke(40,415,400,70,0xff000000,30);
				drawStringCenter(
						Integer.toString(Client.get().getPoint()), tt/2+128,
						465,tt<<24,40,0);
			}			
			tt = ctime - 1000;
			if(tt>0){
				if(tt>510){
					tt = 510;
				}
				tt /= 2;
				drawStringShadow("정확도", 60, 545, 0xff000000, 40, 2,-1);
				drawRect(200,495,240,70,0xffffffff);
				drawRectStroke(200,495,240,70,0xff000000,30);
				// Accuracy is scaled by 0.01 and shown with two decimals.
				drawStringCenter(
						df.format(Client.get().getAccuracy()*0.01), tt/2+193,
						545,tt<<24,40,0);
			}
			// The resourcedownload flag makes the download start only once, 2 s after the name was
			// set.
			if(ctime>1000+1000&&resourcedownload==false){
				resourcedownload = true;
				System.out.println("download Progress");
				GuiResourceDownload.DownloadProcessing();
			}
		}
		if(log!=null){
			
			StringBuffer sb = new StringBuffer();
			if(buttonType == -1){
				// Cycles through 0, 1, 2, 2 dots over each 2 s window.
				int len = (int) ((time % 2000) / 500);
				if(len>2){
					len = 2;
				}
				for(int i = 0 ;i < len;i++){
					sb.append('.');
				}
			}
			drawStringCenterShadow(log+sb, 480.0F/2.0F, 290, 0xff000000, 40, 0, -1, 2);
		}
		
		
		switch (buttonType) {
		// Case 1 falls through so both next and back are drawn.
		case 1:
			drawImage(SelectButton==1?next_on:next,370,680,100,100);
		case 0:
			drawImage(SelectButton==0?back_on:back,10,680,100,100);
			break;
		}
	}

	@Override
	public void onBack() {
		Client.get().send(
				new byte[] []{ 
						new C_Logout().getBytes()
				});
		changeScreen(new GuiMainMenu());
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}
	

	@Override
	public void destroy(){
		super.destroy();
	}

	public void setName(String n){
		// Adds up the character widths and cuts before the first character that takes the total
		// past 350, then appends "..".
		float [] widths = getStringWidths(n, 40);
		float size = 0;
		for(int i = 0;i < widths.length;i++){
			size += widths[i];
			if(size> 350) {
				// Resetting nametime restarts the fade-in sequence for every new name.
				nametime = time;
				name = n.substring(0,i)+"..";
				return;
			}
		}
		nametime = time;
		name = n;
	}

	public void setButton(int type){
		buttonType = type;
		if(type==1){
			setLog("환영합니다.");
		}
	}
	public void setLog(String log){
		this.log = log;
	}
}
