/*
 * Lets the user pick a marker from the marker folder, laid out as a horizontally scrolling grid
 * with three rows. The constructor loads one 100x100 preview per entry, reading it from inside a
 * zip archive or from a folder's intro/12 image, and records the position of the saved marker.
 * onMarkerSelect writes the choice to OptionSystem and stores it. Touch down, drag and up update
 * the scroll offset and a fling speed (Bef_Scrolling, MoveTime). drawNode runs AnimateProcess each
 * frame to glide and snap the scroll, then draws the visible columns, showing the selected entry
 * as its running intro animation.
 */
package raldero.android.sionsbeat.gui;

import java.io.File;
import java.util.ArrayList;

import raldero.android.sionsbeat.animation.MarkerAnimation;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.utils.ZipHashMap;

public class GuiMarkerChange extends GuiBorder {
	private int id;
	private int Tx;
	
	private boolean down;
	private long time;
	private int scrolling;
	private int Bef_Scrolling;
	private long MoveTime;
	
	/**
	 * Each entry is {name, preview image}; entry i sits in column i/3, row i%3.
	 */
	private ArrayList<Object[]> list = new ArrayList<Object[]>();
	private MarkerAnimation marker;
	
	private String MarkerName = "";
	private int index;
	private long AnimationTimer;
	
	/**
	 * Lower scroll limit; the upper limit is 0, and setScrolling allows 430 px beyond either.
	 */
	private int maxScrolling;
	public GuiMarkerChange(){
		addButton(new GuiButton("menu_back",12));
		
		File path = new File(OptionSystem.root+"/marker");
		if(path.exists() && path.isDirectory()){
			File[] lists = path.listFiles();
			//과부하 경계
			for(File file : lists){						
				// Zip markers read their preview from inside the archive; both kinds are compared
				// with the saved marker to set the start index.
				if(file.getName().endsWith(".zip")){
					if(OptionSystem.Marker.equalsIgnoreCase(file.getName()))
						index = list.size();
					list.add(new Object[]{file.getName(),getImage(ZipHashMap.getStream(file.getPath(),"intro/15"),100,100)});
				}else{
					StringBuilder pth = new StringBuilder();
					pth.append(OptionSystem.root).append("/marker/")
					.append(file.getName())
					.append("/intro/12");
					
					if(OptionSystem.Marker.equalsIgnoreCase(file.getName()))
						index = list.size();
					
					list.add(new Object[]{file.getName(),getImage(pth.toString(),100,100)});					
				}
			}
		}
		// For example, 20 markers give ceil(20/3)=7 columns minus 4 visible = 3, so maxScrolling =
		// -3*BtWidth; exactly 12 markers give 0.
		int size = (int)Math.ceil(list.size()/3.0)-4;
		AnimationTimer = GuiInterface.time;
		maxScrolling = -(OptionSystem.BtWidth*size);
	}
		
	@Override
	public void destroy() {		
		super.destroy();
		marker = null;
		list.clear();
		list = null;
	}
	@Override
	public void onPause() {
		
	}
	@Override
	public void onResume() {
		
	}
		
	@Override
	public void onView() {		
		// Re-selecting the saved index starts its animation and writes it back through store.
		onMarkerSelect(index);
	}

	@Override
	public void onBack() {
		changeScreen(new GuiMainMenu());		
	}

	public int getScrollIndex(){
		// Scrolling grows more negative as content moves left; with a pitch of 120, scrolling -250
		// gives column 2.
		return -scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth);
	}
	public int getScrollMargin(){
		int id = scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth);
		
		// Java division truncates toward zero, so the remainder keeps the sign of scrolling: -250
		// gives -250-120*(-2) = -10.
		return scrolling-(OptionSystem.BlockWidth+OptionSystem.turmWidth)*id;
	}	
	@Override
	public void drawNode() {
		AnimateProcess();
		
		drawImage(BackgroundSystem.get().Info,0,20,480,174);
		
		// Mmaxpage counts the columns left from the first visible one; at most five columns (0 to
		// 4) are drawn.
		int Mmaxpage = list.size()/3-getScrollIndex();
		int maxpage=Mmaxpage;
		if(maxpage > 4) maxpage = 4;
		for(int i=0;i<=maxpage;i++){
			int idx = i+getScrollIndex();
			drawNodeBlock(idx,i);
		}
		// Once the offset passes 10 px, one extra column is drawn on the side that is scrolling
		// into view.
		if(getScrollMargin() > 10){
			if(getScrollIndex() > 0)
				drawNodeBlock(getScrollIndex()-1,-1);
		}else if(getScrollMargin() < -10){
			if(maxpage < Mmaxpage)
			drawNodeBlock(getScrollIndex()+maxpage,4);
		}
		
		drawRect(10f,240f,460f,50f,0xDDFFFFFF);
		drawStringCenterShadow(MarkerName,240f,275f,0xFFFFFFFF,30f,0f,0xFF000000,2f);		
	}
	
	public void AnimateProcess(){		
		if(!down){
			// Glide after release: each frame adds Bef_Scrolling scaled by 1-MoveTime/500 and
			// multiplies MoveTime by 1.5 (10, 15, 22...), so the glide fades until 500. The floor
			// of 10 keeps the multiplication moving.
			if(MoveTime < 500){
				if(MoveTime<10)MoveTime = 10;
				setScrolling(scrolling+(int)(Bef_Scrolling*(1-(MoveTime/(double)500))));
				MoveTime = (long)(MoveTime*1.5);
			}else if(getScrollMargin() != 0){
				int margin;
				if(scrolling > 0){
					margin = scrolling;
				}else if(scrolling < maxScrolling){
					margin = scrolling-maxScrolling;
				}else{
					margin = getScrollMargin();
				}
				setScrolling(scrolling-(int)(margin*0.33));
			}
		}
	}
	
	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter,
			float weight) {
		super.onTouchDown(x, y, pointid, pointcounter, weight);
		Tx = x;
		MoveTime = GuiInterface.time;
		down = true;
		int dx = x-OptionSystem.startX;
		int dy = y-OptionSystem.startY;		
		// Cells are 120 px apart with 100 px blocks, so a touch in the gap picks no cell.
		if(dx % 120 > 100) return;
		if(dy % 120 > 100) return;
				
		int dX = dx/120;
		int dY = dy/120;		
		// The cell id and touch time are kept so onTouchUp can tell a tap from a drag.
		id = OptionSystem.Width*dY+dX;
		time = GuiInterface.time;
	}
		
	public void drawNodeBlock(int idx,int lidx){
		for(int j=0;j<3;j++){
			if(idx+j < list.size()){
				
				int x = lidx;				
				int y = j;
				x *= OptionSystem.BlockWidth+OptionSystem.turmWidth;
				y *= OptionSystem.BlockHeight+OptionSystem.turmHeight;
				x += OptionSystem.startX;
				y += OptionSystem.startY;
				
				// Offsets of 20 px or less are not applied, so columns draw on their grid
				// positions during the last snap steps.
				if(Math.abs(getScrollMargin()) > 20)
					x += getScrollMargin();				
								
				int idxx = idx*3+j;
				if(idxx < 0) continue;
				if(idxx >= list.size()) continue;
				
				Object[] temps = list.get(idxx);
				
				if(index == idxx){
					// The intro frame advances every 40 ms, cycling through 0 to 24 each second.
					int durindex = (int)((GuiInterface.time - AnimationTimer)%1000)/40;
					
					drawImage(marker.getAnimation(MarkerAnimation.MARKER_INTRO,durindex),x,y,OptionSystem.BlockWidth, OptionSystem.BlockHeight);
				}else{
					drawImage(temps[1],x,y,OptionSystem.BlockWidth, OptionSystem.BlockHeight);
				}
			}
		}
	}
	
	public void onMarkerSelect(int _index){
		if(_index < 0 || _index >= list.size()) return;		
		OptionSystem.Marker = MarkerName = list.get(_index)[0].toString();
		index = _index;		
		marker = new MarkerAnimation();
		AnimationTimer = GuiInterface.time;
		
		// Every selection, including the one made on view, is stored at once.
		OptionSystem.store();
	}
	
	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter,
			float weight) {
		super.onTouchUp(x, y, pointid, pointcounter, weight);
		down = false;
		
		// After a drag of more than 20 px, MoveTime becomes the time since the last drag, so a
		// quick flick gives a long glide. Otherwise 1000 turns the glide off and the touch may
		// count as a tap.
		if(Math.abs(Tx-x) > 20) MoveTime = GuiInterface.time - MoveTime;
		else {
			MoveTime = 1000;
			// A tap needs one pointer and a release within 500 ms of the touch down.
			if(pointcounter==1 && GuiInterface.time < time+500 && id < 12){				
				int dx = x-OptionSystem.startX;
				int dy = y-OptionSystem.startY;		
				if(dx % 120 > 100) return;
				if(dy % 120 > 100) return;
						
				int dX = dx/120;
				int dY = dy/120;		
				
				// Maps column dX and row dY to a list index with Height-1 rows per column, offset
				// by the scrolled columns.
				id = (OptionSystem.Height-1)*dX+dY + getScrollIndex()*(OptionSystem.Height-1);
				if(id < 0 || id >= list.size())
					return;
								
				onMarkerSelect(id);
			}
		}
	}
	
	@Override
	public void onTouch(int id, GuiButton gb) {
		switch(id){
		case 12: //back
			onBack();
			break;		
		}
	}

	@Override
	public void onDrag(int x,int y,int tx, int ty, int pointid, int pointcounter,
			float weight) {		
		// The last drag delta becomes the fling speed that AnimateProcess uses after release.
		Bef_Scrolling = tx-x;
		setScrolling(scrolling+tx-x);
		MoveTime = GuiInterface.time;
	}
	
	public void setScrolling(int setting){
		// Allows up to 430 px of overscroll at each end; a new value past a limit is held at it and
		// stops the glide.
		if(setting > 430){
			scrolling = 430;
			Bef_Scrolling = 0;
		}else if(setting < (maxScrolling-430)){ 
			scrolling = (maxScrolling-430);
			
			Bef_Scrolling = 0;
		}else	scrolling = setting;
	}
}
