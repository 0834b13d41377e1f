/*
 * Runs the online song picker: onView copies the songs from OnlineMusicData into a list and lays
 * them out as a horizontally scrolling grid, three thumbnails per column, above a panel with
 * details of the chosen song. Each frame drawNode runs AnimateProcess for fling inertia and
 * snapping, then draws the details, the level chart and the visible columns. Touch handlers share
 * Tx, MoveTime, Bef_Scrolling, down, time and id to tell flings from taps. onMusicSelect and
 * onReloadMusic keep selectMusic, rating, ratingarray and rts in step with index and LevelMod. A
 * background thread compiles thumbnails near the scroll position while isLookScreen() is true.
 */
package raldero.android.sionsbeat.gui;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;

import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.network.Client;
import raldero.android.sionsbeat.network.send.C_GameState;
import raldero.android.sionsbeat.network.send.C_Logout;
import raldero.android.sionsbeat.system.OnlineMusicData;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Note;
import raldero.android.sionsbeat.template.Rating;
import raldero.android.sionsbeat.template.SMediaPlayer;
import raldero.android.sionsbeat.utils.ByteString;

public class GuiOnlineMusicSelection extends GuiBorder implements Runnable{
	
	/**
	 * Difficulty used for every level, chart and rating lookup: 0 basic, 1 advance, 2 extream;
	 * saved as the "levelmod" property.
	 */
	public static int LevelMod = 0;
	private long time;
	/**
	 * Holds a timestamp from touch-down or drag, then the fling's elapsed time after touch-up, or
	 * 1000 to turn inertia off; AnimateProcess grows it until it reaches 500.
	 */
	private long MoveTime;
	/**
	 * Last drag step in pixels, reused as the fling velocity.
	 */
	private int Bef_Scrolling;
	private long animationtime;
	private Rating rating;
	private int id;
	/**
	 * Static, so the next instance's onView reselects the last index; scrolling is 0 or negative
	 * inside the scroll range.
	 */
	public static int index = 0,scrolling=0;
	private int Tx,maxScrolling;
	private boolean down;
	private ArrayList<Music> list = new ArrayList<Music>();
	protected Music selectMusic;
	private SMediaPlayer mp = new SMediaPlayer();

	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * ratingarray holds one chart byte per column of the level graph; rts holds the matching
	 * per-entry codes from the player's rating, or null.
	 */
	private byte[] ratingarray, rts;

	public GuiOnlineMusicSelection() {
		soundplay("musicselect");
	}

	public void onView() {
		addButton(new GuiButton("menu_logout", 12));
		addButton(new GuiButton("menu_party", 13));
		addButton(new GuiButton("menu_levelchange", 14));
		addButton(new GuiButton("menu_start", 15));

		for(Music m : OnlineMusicData.get().getAllMusic())
			list.add(m);

		// Columns beyond four; for example 20 songs give ceil(20/3.0)=7, so size 3 and
		// maxScrolling -3*BtWidth.
		int size = (int) Math.ceil(list.size()/3.0) - 4;
		animationtime = GuiInterface.time;
		maxScrolling = -(OptionSystem.BtWidth*size);
		LevelMod = Integer.parseInt(RalderoBeat.getProperties().getProperty("levelmod","0"));
		onMusicSelect(index);
		// Started only after the list is filled, since run() walks it.
		new Thread(this).start();
	}

	public void destroy() {
		super.destroy();
		try{
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.release();
			mp = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectMusic = null;
		for(Music m : list) m.clean();
		list = null;
	}
	public void onPause() {
		try{
			if(mp.isPlaying()) mp.pause();
		} catch (Exception e) {}
	}

	public void onResume() {
		if(OptionSystem.SelectMusic) {
			try {
				mp.start();
			} catch (Exception e) {}
        }
	}

	public void onBack() {
		// Tells the server to log out before leaving for the main menu.
		Client.get().send(new byte[][]{new C_Logout().getBytes()});
		changeScreen(new GuiMainMenu());
	}

	public boolean isMusic(String name){
		for(Music m : list)
			if(m.getName().equals(name))
				return true;
		return false;
	}
	
	public int getScrollIndex(){
		// Whole columns scrolled past, with a column pitch of BlockWidth+turmWidth; with pitch 100
		// and scrolling -250 this is 2.
		return -scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth);
	}

	public int getScrollMargin(){
		int id = (scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth));
		// Offset inside the current column, with the sign of scrolling: -250 gives id -2 and
		// margin -250+200 = -50.
		return scrolling - (id*(OptionSystem.BlockWidth+OptionSystem.turmWidth));
	}
	
	public void drawNode() {
		AnimateProcess();
		
		drawInfomation();

		// Draws up to five columns in slots 0..4, plus a partly visible neighbour when the grid
		// sits more than 10 px off a column boundary.
		int Mmaxpage = (list.size()/3)-getScrollIndex();
		int maxpage = Mmaxpage;
		if(maxpage > 4) maxpage = 4;
		for(int i=0;i<=maxpage;i++)
			drawNodeBlock(i+getScrollIndex(),i);
		if(getScrollMargin()> 10){
			if(getScrollIndex()>0)drawNodeBlock(getScrollIndex()-1,-1);
		}else if(getScrollMargin()<-10){
			if(maxpage<Mmaxpage) drawNodeBlock(getScrollIndex() + maxpage,4);
		}
	}
	public void drawInfomation(){
		drawRect(10, 10, 300, 50, -1);
		drawRect(310, 10, 160, 50, 0xffCCCCCC);
		drawRectStroke(10, 10, 460, 50, 0xff333333, 3);
		drawStringCenterShadow(Integer.toString(Client.get().getPoint()),160,46,0xff000000,30,0,2,-1); 
		drawStringCenterShadow(df.format(0.01*Client.get().getAccuracy()),390,46,0xff000000,30,0,2,-1);
		drawImage(Music.getThumbnailImage(selectMusic,150,150),10,70,150,150);
		drawStringShadow(selectMusic.getProperty("title", "<Unkown>"), 170, 100,-1,30,0xff000000,2);
		drawStringShadow(selectMusic.getProperty("artist", "<Unkown Artist>"), 170, 125,-1,20,0xff000000,1);
		// Duration is in milliseconds: 185000 becomes 185 s and is shown as "03:05".
		int time = Integer.parseInt(selectMusic.getProperty("time", "0"));
		if(time == 0)
			drawStringShadow("<unknown time>", 170, 150,-1,20,0xff000000,1);
		else{
			StringBuilder durtime = new StringBuilder();
			time/=1000;
			if(time/60 < 10)
				durtime.append("0").append(time/60).append(":");
			else durtime.append(time/60).append(":");
			if(time%60 < 10)
				durtime.append("0").append(time%60);
			else durtime.append(time%60);
			drawStringShadow(durtime.toString(),170,150,-1,20,0xff000000,1);
		}
		
		drawProgress();
		drawInfomations();
	}
	
	public void drawProgress(){
		drawRect(10, 230,460, 60, 0xAA000000);
		for(int i=0;( ratingarray != null && i<ratingarray.length);i++){
			// A zero byte draws nothing; others become a stack of (level/3)+1 squares capped at 8,
			// so byte 10 draws 4 squares 7 px apart.
			int level = ratingarray[i];
			if(level == 0) continue;
			level = (level/3)+1;
			if(level > 8) level = 8;
			int x = (i*7)+20;
			int color = 0xffAAAAAA;
			// Grey unless the player's rating has a code here: 1 draws blue, any other nonzero
			// code orange.
			if(rts != null && rts[i] != 0) color = rts[i] == 1 ? 0xFF007FFF : 0xFFFFC000;
			for(int j=0;j<level;j++){
				int y = (280-(j*7));
				drawRectStroke(x,y,7,7,0xff000000,1);
				drawRect(x+1,y+1,6,6,color);
			}
		}
	}
	
	public void drawInfomations(){
		int level = 0;
		String name = "";
		switch(LevelMod){
		case 0:
			level = Integer.parseInt(selectMusic.getProperty("basicLevel", "0"));
			name = "BASIC";
			break;
		case 1:
			level = Integer.parseInt(selectMusic.getProperty("advanceLevel", "0"));
			name = "ADVANCE";
			break;
		case 2:
			level = Integer.parseInt(selectMusic.getProperty("extreamLevel", "0"));
			name = "EXTREAM";
			break;
		}
		// Green and blue fade as the level rises: level 4 gives 102, so 0xffff9999; level 10 is
		// pure red.
		int color = (int)(level * 0.1 * 255);
		color = 0xffff0000 | (((255-color) << 8) | (255-color));
		drawStringRightShadow("Lv " + level + " " + name,470,165,color,30,0xff000000,1);

		int myscore=0; 
		int topscore = OnlineMusicData.get().getRatingTop(Integer.parseInt(selectMusic.getProperty("id","-1")),LevelMod);

		if(rating!=null) myscore = rating.getScore();

		drawStringShadow("MyScore : " + myscore,170,195,-1,20,0xff000000,1);

		drawStringShadow("TopScore : " + topscore,170,220,-1,20, 0xff000000,1);
	}

	public void AnimateProcess(){

		// Only animates while no finger is down.
		if(!down){
			if(MoveTime < 500){
				if(MoveTime < 10) MoveTime = 10;
				// Fling adds the last drag step scaled by 1-MoveTime/500; MoveTime grows 10, 15,
				// 22, 33… so the push fades out in a few frames.
				setScrolling(scrolling+(int)((Bef_Scrolling) * (1-(MoveTime/500d))));
				MoveTime *= 1.5;
			}else{
				if(getScrollMargin() != 0){
					// Overshoot past 0 or past maxScrolling takes priority over the column offset;
					// a third of it is removed each frame.
					int margin = 0;
					if(scrolling>0)
						margin = scrolling;
					else if(scrolling<maxScrolling)
						margin = (scrolling-maxScrolling);
					else margin = getScrollMargin();

					setScrolling(scrolling-((int)(margin*0.33)));
				}
			}
		}
	}

	/**
	 * idx is the column in the list and lidx its screen slot, from -1 to 4.
	 */
	public void drawNodeBlock(int idx , int lidx){
		for(int j=0;j<3;j++){
			if(idx+j >= list.size()) continue;
			int x = (lidx*(OptionSystem.BlockWidth+OptionSystem.turmWidth)) + OptionSystem.startX;
			int y = (j*(OptionSystem.BlockHeight+OptionSystem.turmHeight)) + OptionSystem.startY;
			// Small offsets under 20 px are ignored so columns don't jitter while snapping.
			if(Math.abs(getScrollMargin()) > 20)
				x += getScrollMargin();
			try {
				Music temps = list.get((idx)*3+j);
				if(index == ((idx)*3+j)){
					float state = GuiInterface.time-animationtime,percent = 1;
					// The selected thumbnail grows from 70% to full size over 300 ms after
					// selection and stays centred; at 150 ms it is 85%.
					if(state < 300)
						percent = 0.7f + (0.001f*(state));

					drawImage(temps.getThumbnail(),x + (int)(OptionSystem.BlockWidth * (0.5*(1-percent))),y + (int)(OptionSystem.BlockWidth * (0.5*(1-percent))),(int)(OptionSystem.BlockWidth*percent),(int)(OptionSystem.BlockHeight*percent));
				}else
					drawImage(temps.getThumbnail(),x + (int)(OptionSystem.BlockWidth * 0.15),y + (int)(OptionSystem.BlockWidth * 0.15),(int)(OptionSystem.BlockWidth*0.7),(int)(OptionSystem.BlockHeight*0.7));
				drawRect(x,y,20,20,-1);
				drawRectStroke(x,y,20,20,0xff7f7f7f,1);
				String level = "";

				switch(LevelMod){
				case 0:
					level = temps.getProperty("basicLevel", "0");
					break;
				case 1:
					level = temps.getProperty("advanceLevel", "0");
					break;
				case 2:
					level = temps.getProperty("extreamLevel", "0");
					break;
				}

				// One-digit levels shift 5 px to sit centred in the 20 px badge.
				drawStringShadow(level,x+2+(level.length()==1?5:0),y+15,-1,15,0xff000000,1);
				Rating own = OnlineMusicData.get().getRating(Integer.parseInt(temps.getProperty("id","-1")),LevelMod);
				if(own!=null){
					int rate = Note.getRating(own.getScore());
					String s = Note.getRatingString(rate);
					// The grade code is replaced by its ARGB colour in the same variable.
					switch(rate){
					case 0: rate = 0xFF00FFFF; break;
					case 1: rate = 0xFF0000FF; break;
					case 2: rate = 0xFF0066FF; break;
					case 3: rate = 0xFF00AAFF; break;
					case 4: rate = 0xFFFFCC00; break;
					case 5: rate = 0xFFFFAA00; break;
					case 6: rate = 0xFFFF7F00; break;
					case 7: rate = 0xFFFF0000; break;
					}
					// The badge widens 6 px for each character after the first.
					drawRect(x,y+80,20+((s.length()-1)*6),20,rate);
					drawRectStroke(x,y+80,20+((s.length()-1)*6),20,0xff7f7f7f,1);
					drawStringShadow(s,x+2+(s.length()==1?5:0),y+95,-1,15,-16777216,1);
				}
			}catch(IndexOutOfBoundsException e){
				continue;
			}
		}
	}
	public void onTouchDown(int x,int y,int pointid,int pointcounter,float weight){
		super.onTouchDown(x, y, pointid, pointcounter, weight);
		// Start x and time let onTouchUp tell a fling from a tap.
		Tx = x;
		MoveTime = GuiInterface.time;
		int relX = x - OptionSystem.startX;
		int relY = y - OptionSystem.startY;
		// The modulo tests keep touches in the gaps between blocks from arming a tap.
		if(relX % OptionSystem.BtWidth <= OptionSystem.BlockWidth && relY % OptionSystem.BtHeight <= OptionSystem.BlockHeight){
			int x1 = relX / OptionSystem.BtWidth;
			int y1 = relY / OptionSystem.BtHeight;
			id = (y1)*OptionSystem.Width + (x1);
			down = true;
			time = GuiInterface.time;
		}
	}

	public void onMusicSelect(int _index){
		// An index at or past the list end wraps to 0.
		index = _index > 0 && _index >= list.size() ? 0 : _index;
		animationtime = GuiInterface.time;
		selectMusic = list.get(index);

		Properties p = RalderoBeat.getProperties();
		// Persists the choice and scroll offset through the properties and OptionSetting.
		p.setProperty("single_music_index",Integer.toString(index));
		p.setProperty("single_music_scroll", Integer.toString(scrolling));
		RalderoBeat.OptionSetting();

		onReloadMusic();
		if(OptionSystem.SelectMusic){
			try {
				if(mp.isPlaying()){
					mp.stop();
				}
				mp.reset();
				mp.setDataSource(selectMusic.getMusicPath());
				mp.setLooping(true);
				mp.prepare();
				// Previews loop from 20% into the song.
				mp.seekTo((int)(mp.getDuration()*0.20D));
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must follow any change to selectMusic or LevelMod, as both pick the rating and chart read
	 * here.
	 */
	public void onReloadMusic(){
		rating = OnlineMusicData.get().getRating(Integer.parseInt(selectMusic.getProperty("id","-1")),LevelMod);
		switch(LevelMod){
		case 0:
			ratingarray = ByteString.StringToByte(selectMusic.getProperty("basic", ""));
			break;
		case 1:
			ratingarray = ByteString.StringToByte(selectMusic.getProperty("advance", ""));
			break;
		case 2:
			ratingarray = ByteString.StringToByte(selectMusic.getProperty("extream", ""));
			break;
		}

		if(rating != null){
			rts = rating.getRating();
		}else
			rts = null;
	}
	
	public void onTouchUp(int x,int y,int pointid,int pointcounter,float weight){
		// Buttons only get touches below y 300.
		if(y>300) super.onTouchUp(x, y, pointid, pointcounter, weight);
		down = false;
		// More than 100 px of travel is a fling: MoveTime becomes the time since the last drag, so
		// a quick flick starts lower and pushes further.
		if(Math.abs(Tx-x) > 100)
			MoveTime = GuiInterface.time - MoveTime;
		else{
			MoveTime = 1000;
			// A tap needs one pointer, below y 300, released within 500 ms of a block touch-down.
			if(pointcounter==1 && y>300 && GuiInterface.time < (time+500) && id < 12){
				int relX = x - OptionSystem.startX;
				int relY = y - OptionSystem.startY;
				if(relX % OptionSystem.BtWidth <= OptionSystem.BlockWidth && relY % OptionSystem.BtHeight <= OptionSystem.BlockHeight){
					int x1 = relX / OptionSystem.BtWidth;
					int y1 = relY / OptionSystem.BtHeight;
					// Column-major index: with Height-1 = 3, column 2, row 1 and scroll index 4
					// this gives 2*3+1+12 = 19.
					id = (x1)*(OptionSystem.Height-1) + (y1)+(getScrollIndex()*(OptionSystem.Height-1));
					if(id >= 0 && id < list.size())
						onMusicSelect(id);
				}
			}
		}
	}
	
	public void onTouch(int id, GuiButton gb) {
		switch(id){
			case 12:
				onBack();
				break;
			case 13:
				changeScreen(new GuiParty());
				break;
			case 14:
				// Cycles 0, 1, 2, 0 and saves the choice before reloading the chart and rating.
				if(++LevelMod == 3) LevelMod = 0;
				RalderoBeat.getProperties().setProperty("levelmod", Integer.toString(LevelMod));
				onReloadMusic();
				break;
			case 15:
				System.out.println("Music Select ");
				// Asks the server to start the chosen song at the current difficulty, then shows
				// the client's dialog.
				Client.get().send(new byte[][]{new C_GameState(0,Integer.parseInt(selectMusic.getProperty("id", "-1")),LevelMod).getBytes()});
				Client.get().getDialog().show();
				break;
		}
	}
	
	public void onDrag(int x,int y,int tx,int ty,int pointid,int pointcounter,float weight){
		if(y>=300){
			Bef_Scrolling = tx - x;
			// Drags above y 300 don't scroll; MoveTime restarts so a fling is timed from the last
			// drag.
			setScrolling(scrolling + (tx-x));
			MoveTime = GuiInterface.time;
		}
	}
	
	public void setScrolling(int setting){
		// Bounds are tested on the current value before assigning, so one call can pass them; the
		// next call pins scrolling to 430 or maxScrolling-430 and stops the fling.
		if(scrolling>430){
			scrolling = 430;
			Bef_Scrolling = 0;
		}else if(scrolling<(maxScrolling-430)){
			scrolling = (maxScrolling-430);
			Bef_Scrolling = 0;
		}else
			scrolling = setting;
	}

	public void run() {
		while(isLookScreen()){
			try {
				// Compiles up to 15 thumbnails from the first visible column, then waits 500 ms;
				// exceptions are swallowed so the loop keeps running.
				for(int i=getScrollIndex()*3,d=0;i<list.size() && d<15;i++){
					Music music = list.get(i);
					music.compileThumbnail();
					d++;
					Thread.sleep(1);
				}
				Thread.sleep(500);
            }catch(Exception e){}
		}
	}
}
