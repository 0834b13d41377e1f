/*
 * Screen for picking a background. onView lists each folder and .zip under root/background, with a
 * thumbnail taken from its entry 0, and marks the one currently configured. Thumbnails sit in
 * columns of three that scroll sideways: onDrag moves the strip, AnimateProcess carries it on
 * after release and snaps it to the column grid, and drawNode draws the columns in view. A short
 * one-finger tap on a thumbnail calls onBackgroundSelect, which stores the choice in OptionSystem
 * and loads a CustomAnimation preview drawn below the top area.
 */
package raldero.android.sionsbeat.gui;

import java.io.File;
import java.util.ArrayList;

import raldero.android.sionsbeat.animation.CustomAnimation;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.utils.ZipHashMap;

public class GuiBackgroundChange extends GuiBorder {
	/**
	 * Each entry is {name, thumbnail image}; entry k sits in column k/3, row k%3.
	 */
	private ArrayList<Object[]> list=new ArrayList<Object[]>();
	/**
	 * Position in list of the selected background, which is drawn enlarged.
	 */
	private int index;
	private String BackgroundName="";
	private CustomAnimation background;
	
	/**
	 * scrolling is the sideways offset, 0 at the start and negative as the strip moves left, down
	 * to maxScrolling; Bef_Scrolling is the last drag step, reused for inertia.
	 */
	private int maxScrolling,scrolling,Bef_Scrolling;
	private boolean down;
	private int Tx;
	private long time;
	private int id;
	/**
	 * Time of the last touch or drag while the finger is down; on release it becomes the time
	 * since then (or 1000 for a tap) and serves as the inertia clock.
	 */
	private long MoveTime;
	@Override
	public void onView() {
		addButton(new GuiButton("menu_back",12));
		
		File path=new File(OptionSystem.root+"/background");
		if(path.exists() && path.isDirectory())
		{
			File[] lists=path.listFiles();
			for(File file:lists)
			{
				if(file.isDirectory())
				{
					StringBuilder pth=new StringBuilder();
					pth.append(OptionSystem.root).append("/background/");
					pth.append(file.getName()).append("/0");
					
					// Folder and zip entries alike set the preselected index. Otherwise index stays 0.
					if(OptionSystem.Background.equalsIgnoreCase(file.getName()))
					{
						index=list.size();
					}
					
					list.add(new Object[]{file.getName(),getImage(pth.toString(),480, 500)});
				}
				else if(file.getName().endsWith(".zip"))
				{
					if(OptionSystem.Background.equalsIgnoreCase(file.getName()))
					{
						index=list.size();
					}
					list.add(new Object[]{file.getName(),getImage(ZipHashMap.getStream(file.getPath(),"0"),480, 500)});
				}
			}
		}
		
		
		// Columns beyond the first four set the scroll range: 14 entries give ceil(14/3) - 4 = 1,
		// so maxScrolling is -BtWidth.
		int size =(int)Math.ceil(list.size()/3.0)-4;
		maxScrolling=-(OptionSystem.BtWidth*size);
		
		// Loads the preview for the preselected entry, which also stores the option.
		onBackgroundSelect(index);
	}
	public void destroy()
	{
		super.destroy();
		background=null;
		list.clear();
		list=null;
	}
	public void onPause()
	{
		
	}
	public void onResume()
	{
		
	}
	public void onBack() {
		changeScreen(new GuiMainMenu());
	}
	public int getScrollIndex()
	{
		
		// Number of whole columns scrolled past, 0 at the start.
		return -scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth);
	}
	
	public int getScrollMargin()
	{
		// Offset left over inside the current column, with the sign of scrolling: with a 120 px
		// pitch, scrolling -250 gives id -2 and a margin of -10.
		int id=scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth) ;
		return scrolling-(OptionSystem.BlockWidth+OptionSystem.turmWidth)*id;
	}
	
	public void drawNode() {
		AnimateProcess();
		drawBackground();
		drawImage(BackgroundSystem.get().Info,info_x,info_y,info_width,info_height);
		
		// Columns remaining from the scroll position; at most five (0 to 4) are drawn.
		int Mmaxpage=list.size()/3-getScrollIndex();
		int maxpage=Mmaxpage;
		if(maxpage>4)maxpage=4;
		for(int i=0;i<=maxpage;i++)
		{
			int idx=i+getScrollIndex();
			drawNodeBlock(idx,i);
			
		}
		// While the strip is between columns, one extra column is drawn at the left or right edge.
		if(getScrollMargin()>10)
		{
			if(getScrollIndex()>0)drawNodeBlock(getScrollIndex()-1,-1);
		}
		else if(getScrollMargin()<-10)
		{
			if(maxpage<Mmaxpage)drawNodeBlock(getScrollIndex()+maxpage,4);
		}
		drawRect(10, 240, 460, 50, 0xDDFFFFFF);
		drawStringCenterShadow(BackgroundName,240, 275, 0xFFFFFFFF,30,0,0xFF000000,2);
	}
	public void drawBackground() {
		if(background!=null)drawImage(background.getAnimation(),background.getX(),background.getY(),background.getWidth(),background.getHeight());
	}
	public void AnimateProcess() {
		if(!down)
		{
			// inertial scrolling after release, then snap back to the block grid
			if(MoveTime<500){
				// The floor of 10 lets MoveTime*1.5 grow, since from 0 it would never reach 500.
				// Example: Bef_Scrolling 20 and MoveTime 100 add 16, 14, 11 and 6 px as MoveTime
				// goes 100, 150, 225, 337, then inertia stops at 505.
				if(MoveTime<10)MoveTime=10;
				setScrolling(scrolling+(int)(Bef_Scrolling*(1-MoveTime/500.0)));
				MoveTime*=1.5;
			}else if(getScrollMargin()!=0)
			{
				// Past either end the whole overshoot is the margin, otherwise it is the offset
				// inside the column; a third of it is removed each frame, so the strip eases into
				// place.
				int margin;
				if(scrolling>0)margin=scrolling;
				else if(scrolling<maxScrolling)margin=scrolling-maxScrolling;
				else margin=getScrollMargin();
				setScrolling(scrolling-(int)(margin*0.33));
				
			}
		}
		
	}
	
	public void onTouchDown(int x, int y , int pointid,int pointcounter,float weight)
	{
		super.onTouchDown(x, y, pointid, pointcounter,weight);
		Tx=x;
		// Kept as a timestamp until release turns it into an elapsed time.
		MoveTime=GuiInterface.time;
		down=true;
		x-=OptionSystem.startX;
		y-=OptionSystem.startY;
		// Cells are 100 px with 120 px pitch, so touches in the 20 px gaps pick no cell.
		if(x%120>100||y%120>100)return ;
		
		// Row-major cell id over OptionSystem.Width columns; onTouchUp treats ids 12 and up as no
		// thumbnail tap.
		id=y/120*OptionSystem.Width+x/120;
		time=GuiInterface.time;
	}
	public void drawNodeBlock(int idx,int lidx)
	{
		for(int j=0;j<3;j++)
		{
			if(idx+j>=list.size())continue;
			int x=lidx,y=j;
			x*=(OptionSystem.BlockWidth+OptionSystem.turmWidth);
			y*=(OptionSystem.BlockHeight+OptionSystem.turmHeight);
			x+=OptionSystem.startX;
			y+=OptionSystem.startY;
			
			// Blocks shift with the in-column offset only once it exceeds 20 px.
			if(Math.abs(getScrollMargin())>20)x+=getScrollMargin();
			
			int idxx=idx*3+j;
			if(idxx<0||idxx>=list.size())continue;
			Object[] temps = list.get(idxx);
			// The selected entry is drawn at 70% of the cell with a 15% inset, others at 50% with
			// a 25% inset, so both are centred.
			if(index==idxx)
			{
				x+=(int)(OptionSystem.BlockWidth*0.15);
				y+=(int)(OptionSystem.BlockHeight*0.15);
				int width=(int)(OptionSystem.BlockWidth*0.7);
				int height=(int)(OptionSystem.BlockHeight*0.7);
				drawImage(temps[1], x, y,width,height);
				drawRectStroke(x, y, width,height, 0xFFFFFFFF, 1);
			}else{
				
				x+=(int)(OptionSystem.BlockWidth*0.25);
				y+=(int)(OptionSystem.BlockHeight*0.25);
				int width=(int)(OptionSystem.BlockWidth*0.5);
				int height=(int)(OptionSystem.BlockHeight*0.5);
				drawImage(temps[1], x, y,width,height);
				drawRectStroke(x, y, width,height, 0xFFFFFFFF, 1);
				
			}
		}
	}
	
	
	public void onBackgroundSelect(int _index)
	{
		if(_index<0||_index>=list.size())return ;
		
		// OptionSystem.Background must be set first, because CustomAnimation builds its folder
		// path from it and the empty path argument then names that background itself.
		OptionSystem.Background=BackgroundName=list.get(_index)[0].toString();
		index=_index;
		background=new CustomAnimation(CustomAnimation.TYPE_Background,"",480, 500);
		background.setY(300);
		
		// Saves the choice on every selection, including the one made from onView.
		OptionSystem.store();
		
	}
	
	public void onTouchUp(int x, int y ,int pointid,int pointcounter,float weight)
	{
		super.onTouchUp(x, y, pointid, pointcounter,weight);
		down=false;
		// A move of more than 20 px counts as a swipe and feeds inertia; a shorter one stops
		// inertia and may be a tap.
		if(Math.abs(Tx-x)>20)
		{
			MoveTime=GuiInterface.time-MoveTime;
		}else{
		MoveTime=1000;
		// A tap needs one pointer and a release within 500 of the touch-down that hit a cell.
		if(pointcounter==1&&GuiInterface.time<time+500)
		{
			if(id>=12)return ;
			
			x-=OptionSystem.startX;
			y-=OptionSystem.startY;
			if(x%120>100||y%120>100)return ;
			
			// Maps the release cell to a list entry column by column, OptionSystem.Height-1
			// entries per column, offset by the columns scrolled past.
			id=x/120*(OptionSystem.Height-1)+y/120+getScrollIndex()*(OptionSystem.Height-1);
			if(id<0||id>=list.size())return;
			onBackgroundSelect(id);
			
		}}
	}
	
	public void onTouch(int id, GuiButton gb) {
		switch(id)
		{
		case 12:
			onBack();break;
		}
	}
	
	@Override
	public void onDrag(int x, int y, int tx, int ty , int pointid,int pointcounter,float weight) {
		Bef_Scrolling=tx-x;
		setScrolling(scrolling+tx-x);
		MoveTime=GuiInterface.time;
	}
	
	public void setScrolling(int setting)
	{
		// A new value beyond 430 px past either end is pinned there, and zeroing Bef_Scrolling
		// stops inertia.
		if(setting>430)
		{
			scrolling=430;
			Bef_Scrolling=0;
		}
		else if(setting<maxScrolling-430)
		{
			scrolling=maxScrolling-430;
			Bef_Scrolling=0;
		}
		else scrolling=setting;
		
	}




}
