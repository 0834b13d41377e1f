/*
 * Holds a menu button's normal and highlighted images and its screen position; getImage returns
 * the highlighted image while on is set.
 */
package raldero.android.sionsbeat.gui;

import raldero.android.sionsbeat.system.OptionSystem;

public class GuiButton
{

	private Object normal,hover;
	private boolean on;
	private int X,Y;
	public GuiButton(String res,int id)
	{
		
		normal=GuiInterface.getImageResourceFolder(res, 100, 100);
		// The highlighted image is the resource name with _on appended.
		hover=GuiInterface.getImageResourceFolder(res+"_on", 100, 100);
		
		// Grid id to pixels: column id%Width and row id/Width, each times the block plus gap size,
		// plus the grid origin; with Width 4, id 12 is column 0, row 3.
		X=id%OptionSystem.Width*(OptionSystem.BlockWidth+OptionSystem.turmWidth)+OptionSystem.startX;
		Y=id/OptionSystem.Width*(OptionSystem.BlockHeight+OptionSystem.turmHeight)+OptionSystem.startY;
		
	}
	
	public Object getNormal() {
		return normal;
	}
	public void setNormal(Object normal) {
		this.normal = normal;
	}
	public Object getHover() {
		return hover;
	}
	public void setHover(Object hover) {
		this.hover = hover;
	}


	public boolean isOn() {
		return on;
	}


	public void setOn(boolean on) {
		this.on = on;
	}


	public int getX() {
		return X;
	}


	public void setX(int x) {
		X = x;
	}


	public int getY() {
		return Y;
	}


	public void setY(int y) {
		Y = y;
	}
	
	public Object getImage()
	{
		return on?hover:normal;
	}
}
