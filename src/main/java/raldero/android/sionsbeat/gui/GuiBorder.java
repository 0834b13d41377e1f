/*
 * Base menu screen: a 480x300 top area with an info panel and a grid of buttons, with a border
 * image over the lower area. The constructor registers the info and menu background animations and
 * reads the info panel's box from resource/Info_MenuLocate.txt. onDraw calls drawNode and
 * drawButton, which subclasses fill in. A press lights the button under it, and a release on a lit
 * button reports its grid id through onTouch.
 */
package raldero.android.sionsbeat.gui;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.utils.BrowserShower;

public class GuiBorder extends GuiScreen {

	private ArrayList<GuiButton> buttons;
	private long time;
	protected int info_x,info_y,info_width,info_height;
	private GuiButton select = null;
	
	public GuiBorder(){
		addAnimate(BackgroundSystem.get().infoBackground);
		addAnimate(BackgroundSystem.get().menuBackground);
		
		Properties property = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(OptionSystem.root+"/resource/Info_MenuLocate.txt");
			// Any read failure leaves property empty, so the defaults below apply.
			property.load(fis);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception ignored) {
			}
		}
		
		info_x=Integer.parseInt(property.getProperty("x","0"));
		info_y=Integer.parseInt(property.getProperty("y","20"));
		info_width=Integer.parseInt(property.getProperty("width","480"));
		info_height=Integer.parseInt(property.getProperty("height","174"));
		
		// keep the info panel inside the 480x300 top area
		if(info_width>480)info_width=480;
		else if(info_width<200)info_width=240;
		if(info_height>174)info_height=174;
		else if(info_height<87)info_height=87;
		
		if(info_x<0)info_x=0;
		else if(info_x>480-info_width)info_x=480-info_width;

		if(info_y<0)info_y=0;
		else if(info_y>300-info_height)info_y=300-info_height;
		
		
	}
	public void addButton(GuiButton gb)
	{
		if(buttons==null)buttons=new ArrayList<GuiButton>();
		buttons.add(gb);
	}
	
	public void init() {

	}

	@Override
	public void onView() {

	}

	@Override
	public void onDraw() {
		super.drawAnimate();
		drawNode();
		drawButton();
		// Drawn last, so the border covers whatever the node drew at or below y 300.
		drawImage(BackgroundSystem.get().border,0, 300, 480, 500);
	}

	@Override
	public void onTouchDown(int x, int y , int pointid,int pointcounter,float weight) {
		if(buttons==null)return;
		for(GuiButton gb:buttons)
		{
			// The hit box is BlockWidth by BlockHeight from the button's corner, edges excluded;
			// the first match wins.
			if(gb.getX()<x&&gb.getY()<y&&
					x<gb.getX()+OptionSystem.BlockWidth&&y<gb.getY()+OptionSystem.BlockHeight)
			{
				gb.setOn(true);
				select = gb;
				break;
			}
		}
	}

	@Override
	public void onTouchUp(int x, int y , int pointid,int pointcounter,float weight) {
		// Any release above y 200 goes to BrowserShower.showRALDERO instead of the buttons.
		if(y<200)BrowserShower.showRALDERO();
		else{
			
		if(buttons==null)return;
		for(GuiButton gb:buttons)
		{
			if(gb.getX()<x&&gb.getY()<y&&
					x<gb.getX()+OptionSystem.BlockWidth&&y<gb.getY()+OptionSystem.BlockHeight
					&&gb.isOn())
			{
				x-=OptionSystem.startX;
				y-=OptionSystem.startY;
				// A release in a gap between cells ends here without calling onTouch.
				if(x%120>100||y%120>100)return;
				// The same row-major cell id that GuiButton's constructor uses to place buttons.
				int id = y/120*OptionSystem.Width+x/120;
				
				vibrater();
				
				onTouch(id, gb);
			}
		}
		// Turns off the button that was lit on touch-down.
		if(select!=null)select.setOn(false);
		

		
		}
	}
	
	public void onTouch(int id,GuiButton gb)
	{
		
	}

	public void drawNode()
	{
	
	}
	public void drawButton()
	{
		
		if(buttons==null)return;
		for(GuiButton gb:buttons)
		{
			drawImage(gb.getImage(),gb.getX(), gb.getY(),100,100);
		}
	}
	
	public void onPause() {}
	public void onResume() {}
	public void onBack() {}
	/**
	 * After this, drawing and touch handling see no buttons.
	 */
	public void destroy() {buttons=null;select=null;time=0;}


	@Override
	public void onDrag(int x, int y, int tx, int ty , int pointid,int pointcounter,float weight) {
		
	}

}
