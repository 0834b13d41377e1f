/*
 * Base for screens: subclasses implement the lifecycle, input and draw callbacks, while this class
 * keeps a list of animations for drawAnimate to paint and destroy to drop. It also keeps a static
 * timing log shared by every screen.
 */
package raldero.android.sionsbeat.gui;

import java.util.ArrayList;

import raldero.android.sionsbeat.animation.CustomAnimation;

public abstract class GuiScreen extends GuiInterface {

	public abstract void init();
	
	public abstract void onView();
 
	public abstract void onTouchDown(int x, int y, int pointid, int pointcounter, float weight);
	
	public abstract void onTouchUp(int x, int y, int pointid, int pointcounter, float weight);
	
	public abstract void onDrag(int x, int y, int tx, int ty, int pointid, int pointcounter, float weight);
	
	public abstract void onDraw();
	
	public abstract void onResume();
	
	public abstract void onPause();

	public abstract void onBack();
	
	/**
	 * Created by the first addAnimate; null before that and again after destroy.
	 */
	private ArrayList<CustomAnimation> list;
	
	public void addAnimate(CustomAnimation ani)
	{
		if(list == null)
		{
			list = new ArrayList<CustomAnimation>();
		}
		list.add(ani);
	}
	
	public void drawAnimate()
	{
		if(list != null)
		{
			for(CustomAnimation animate : list)
			{
				// Drawn in insertion order, so later animations paint over earlier ones.
				drawImage(animate.getAnimation(),animate.getX(),animate.getY(),animate.getWidth(),animate.getHeight());
			}
		}
	}
	
	public void destroy()
	{
		if(this.list != null)
		{
			list.clear();
			list = null;
		}
	}
	
	public static long checktime;
	public static String checkdata = "";
	/**
	 * Resets the mark and the log; each p call then appends label(elapsed ms)# and moves the mark,
	 * so p("load") 250 ms later adds "load(250)#".
	 */
	public void startUp()
	{
		checktime = System.currentTimeMillis();
		checkdata = "";
	}
	
	public void p(Object label)
	{
			long b = System.currentTimeMillis();
			GuiScreen.checkdata += label + "(" + (b - checktime) + ")" + "#";
			checktime =b;
	}
	
	/**
	 * Same as p(label), with s appended after the elapsed time.
	 */
	public void p(Object label , String s)
	{
			long b = System.currentTimeMillis();
			GuiScreen.checkdata += label + "(" + (b - checktime) + ")" + s + "#";
			checktime =b;
	}
}
