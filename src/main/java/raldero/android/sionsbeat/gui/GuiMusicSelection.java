/*
 * Presents the songs found under the music folder as a horizontally scrolling grid of thumbnails,
 * three per column, with a detail panel for the selected song. onView builds the list, restores
 * the static selection and starts a background thread (run) that loads charts and thumbnails near
 * the visible columns. Touch-down, drag and touch-up handlers share the fields down, MoveTime,
 * Bef_Scrolling, Tx, id and time. AnimateProcess reads those fields each frame to apply fling
 * inertia and then snap to a column. Selecting a song saves its index and scroll to the app
 * properties and, when enabled, loops a preview.
 */
package raldero.android.sionsbeat.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.gui.dialog.GuiNodeSelectDialog;
import raldero.android.sionsbeat.gui.dialog.GuiQuestionYesNoDialog;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Note;
import raldero.android.sionsbeat.template.SMediaPlayer;

public class GuiMusicSelection extends GuiBorder implements Runnable {
	private ArrayList<Music> list = new ArrayList<Music>();
	private SMediaPlayer mp = new SMediaPlayer();
	/**
	 * Static, so the selection and scroll position outlive this screen and are restored when a new
	 * instance calls onMusicSelect(index).
	 */
	public static int index = 0;
	private long animationtime;
	protected Music selectMusic;
	/**
	 * Horizontal pixel offset of the grid, zero or negative when scrolled right and kept within
	 * [maxScrolling-430, 430] by setScrolling.
	 */
	public static int scrolling = 0;
	private int maxScrolling;
	private int id,Tx;

	private int Bef_Scrolling;
	private long MoveTime;

	private boolean down;
	private long time;

	public GuiMusicSelection() {
		soundplay("musicselect");
	}

	@Override
	public void onView() {
		addButton(new GuiButton("menu_back",12));
		addButton(new GuiButton("menu_levelfilter",13));
		addButton(new GuiButton("menu_changenode",14));
		addButton(new GuiButton("menu_start",15));
		
		// Each directory entry becomes one Music, and isMusic skips names already listed. Four
		// columns fit without scrolling, so for 20 songs size = ceil(20/3)-4 = 3 and maxScrolling
		// = -3*BtWidth.
		File f = new File(OptionSystem.root+"/music/");
		if (f.exists() && f.isDirectory()) {
			File[] lists = f.listFiles();
			for(File t : lists) {
				if(!isMusic(t.getName())) {
					list.add(new Music(t.getName()));
				}
			}
		}
		int size = (int) Math.ceil(list.size()/3.0)-4;
		animationtime = GuiInterface.time;
		maxScrolling = -size*OptionSystem.BtWidth;
		
		onMusicSelect(GuiMusicSelection.index);
		
		// The loader thread runs while isLookScreen() holds, so it must start after the list is
		// built.
		new Thread(this).start();
		//CompileThumbnail 돌리즈
	}
	
	@Override
	public void destroy() {
		// The player is stopped before release. Nulling list and mp afterwards means no other
		// method may run on this instance after destroy.
		super.destroy();
		try {
			if(mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectMusic = null;
		for(Music music : list) music.clean();
		list = null;
	}
	
	@Override
	public void onPause() {
		try {
			if(mp.isPlaying()) {
				mp.pause();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onResume() {
		if(OptionSystem.SelectMusic) {
			try {
				mp.start();
			} catch (Exception e) {
			}
		}
	}
	
	public void onBack() {
		GuiInterface.changeScreen(new GuiMainMenu());
	}

	public boolean isMusic(String name) {
		for(Music music : list) {
			if(music.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With a column pitch P = BlockWidth+turmWidth, scrolling = -250 and P = 120 gives index 2.
	 * Integer division truncates, so any positive scrolling gives 0.
	 */
	public int getScrollIndex() {
		return -GuiMusicSelection.scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth);
	}
	/**
	 * Pixel remainder past the scroll-index column: for -250 and P = 120 it is -250+240 = -10, and
	 * for +50 it is 50.
	 */
	public int getScrollMargin() {
		int si = GuiMusicSelection.scrolling/(OptionSystem.BlockWidth+OptionSystem.turmWidth);
		return GuiMusicSelection.scrolling-(OptionSystem.BlockWidth+OptionSystem.turmWidth)*si;
	}

	@Override
	public void drawNode() {
		AnimateProcess();
		drawInfomation();
		
		// Draws up to five columns starting at the scroll index. When the grid is more than 10 px
		// off a column boundary, an extra column is drawn at slot -1 or slot 4 to fill the gap
		// being scrolled into.
		int Mmaxpage = list.size()/3-getScrollIndex();
		int maxpage = Mmaxpage;
		
		if(maxpage>4) maxpage = 4;
		for(int i = 0; i <= maxpage; i++) {
			int idx = i+getScrollIndex();
			drawNodeBlock(idx,i);
		}
		
		if(getScrollMargin() > 10) {
			if(getScrollIndex() > 0)
				drawNodeBlock(getScrollIndex()-1, -1);
		} else if(getScrollMargin() < -10 && maxpage < Mmaxpage) {
			drawNodeBlock(getScrollIndex()+maxpage, 4);
		}
	}
	
	public void drawInfomation() {
		if(selectMusic == null) return;
		drawImage(Music.getThumbnailImage(selectMusic, 200, 200), 10, 20, 200, 200);
		drawStringShadow(selectMusic.getProperty("title", "<Unkown>"), 220, 50, -1, 30, -0x1000000, 2);
		drawStringShadow(selectMusic.getProperty("artist", "<Unkown Artist>"), 220, 80, -1, 20, -0x1000000, 1);

		// The "time" property is in milliseconds: 185000 becomes 185 s and is shown as "03:05".
		int time = Integer.parseInt(selectMusic.getProperty("time", "0"));
		if(time == 0)
			drawStringShadow("<unknown time>", 220, 110, -1, 20, -0x1000000, 1);
		else {
			StringBuilder durtime = new StringBuilder();
			time = time / 1000;
			if (time / 60 < 10)
				durtime.append("0").append(time / 60).append(":");
			else
				durtime.append(time / 60).append(":");

			if (time % 60 < 10)
				durtime.append("0").append(time % 60);
			else
				durtime.append(time % 60);

			drawStringShadow(durtime.toString(), 220, 110, -1, 20, -0x1000000, 1);
		}
		selectMusic.getNote().drawProgress(this, selectMusic.getNote().Prate, 0);
		selectMusic.getNote().drawInfomation(this, 220, true);
	}
	
	public void AnimateProcess() {
		//Animation
		if(!down) {
			// Inertia phase: each frame adds a shrinking share of the last drag delta. MoveTime is
			// floored at 10 and grows by 1.5x with long truncation (10, 15, 22, 33 … 366, 549), so
			// inertia lasts about ten frames.
			if(MoveTime < 500) {
				if(MoveTime < 10) MoveTime = 10;
				setScrolling(scrolling + (int)(Bef_Scrolling*(1-MoveTime/500.0)));
				MoveTime *= 1.5;
			} else {
				// Snap phase: each frame moves a third of the way to the column boundary. Past
				// either end, it pulls toward 0 or maxScrolling instead.
				if(getScrollMargin() != 0) {
					int margin = getScrollMargin();
					if(scrolling > 0) {
						margin = scrolling;
					} else if(scrolling < maxScrolling) {
						margin = scrolling - maxScrolling;
					}
					setScrolling(scrolling-(int)(margin*0.33));
				}
			}
		}
	}
	
	public void drawNodeBlock(int idx,int lidx) {
		for(int j = 0; j < 3; j++) {
			if(idx+j < list.size()) {
				int x,y;
				x = OptionSystem.startX+lidx*(OptionSystem.BlockWidth+OptionSystem.turmWidth);
				y = OptionSystem.startY+j*(OptionSystem.BlockHeight+OptionSystem.turmHeight);
				// Shifts the column by the scroll remainder only above 20 px, so small offsets
				// render on the column grid.
				if(Math.abs(getScrollMargin()) > 20) {
					x+=getScrollMargin();
				}
				try {
					Music temps = list.get(idx*3+j);
					
					// The selected cell grows from 70% to 100% over 300 ms since animationtime: at
					// 150 ms, percent = 0.7+0.15 = 0.85. Both axes are offset using BlockWidth.
					if(index == idx*3+j) {
						float state = GuiInterface.time - animationtime;
						float percent = 1;
						if(state < 300) {
							percent = 0.7f+0.001f*state;
						}
						drawImage(temps.getThumbnail(), x+(int)(OptionSystem.BlockWidth * ((1-percent) * 0.5)), y+(int)(OptionSystem.BlockWidth * ((1-percent) * 0.5)), (int)(OptionSystem.BlockWidth * percent), (int)(OptionSystem.BlockHeight * percent));
					} else
						drawImage(temps.getThumbnail(), x+(int)(OptionSystem.BlockWidth * 0.15), y+(int)(OptionSystem.BlockWidth * 0.15), (int)(OptionSystem.BlockWidth * 0.7), (int)(OptionSystem.BlockHeight * 0.7));
					
					// The level badge and the rating badge appear only once the loader thread has
					// loaded the chart. The badge width grows 6 px per extra rating character.
					if(temps.isNoteLoad()) {
						drawRect(x, y, 20, 20, -1);
						drawRectStroke(x, y, 20, 20, 0xff7f7f7f, 1);
						Note note = temps.getNote();
						int level = note.getLevel();
						drawStringShadow(Integer.toString(level), x+2+(level < 10 ? 5 : 0), y+15, -1, 15, -0x1000000, 1);
						if(note.getMaxScore() != 0) {
							int rating = Note.getRating(note.getMaxScore());
							String s = Note.getRatingString(rating);
							// Maps rating ranks 0 to 7 to ARGB colours, reusing the variable for
							// the colour.
							switch(rating) {
							case 0: rating = 0xff00ffff; break;
							case 1: rating = 0xff0000ff; break;
							case 2: rating = 0xff0066ff; break;
							case 3: rating = 0xff00aaff; break;
							case 4: rating = 0xffffcc00; break;
							case 5: rating = 0xffffaa00; break;
							case 6: rating = 0xffff7f00; break;
							case 7: rating = 0xffff0000; break;
							}
							drawRect(x, y+80, (s.length()-1)*6+20, 20, rating);
							drawRectStroke(x, y+80, (s.length()-1)*6+20, 20, 0xff7f7f7f, 1);
							drawStringShadow(s, x+2+(s.length()==1 ? 5 : 0), y+80+15, -1, 15, -0x1000000, 1);
						}
					}
				} catch (IndexOutOfBoundsException e) {}
			}
		}
	}
	
	
	@Override
	public void onTouchDown(int x, int y, final int pointid,int pointcounter, float weight) {
		super.onTouchDown(x, y, pointid, pointcounter, weight);
		Tx = x;
		MoveTime = GuiInterface.time;
		down = true;
		// Converts to grid coordinates on a 120 px pitch. id is kept only to gate the later tap
		// test in onTouchUp (id < 12).
		x -= OptionSystem.startX;
		y -= OptionSystem.startY;
		
		// Cells are 120 px apart with a 100 px hit area. Touches in the 20 px gaps pick no cell.
		int t = x%120;
		if(t > 100) return;
		
		t = y%120;
		if(t > 100) return;

		x /= 120;
		y /= 120;

		id = OptionSystem.Width*y + x;
		time = GuiInterface.time;
	}
	
	/**
	 * An index past the end wraps to 0. With an empty list nothing is selected.
	 */
	public void onMusicSelect(int _index) {
		if(list.isEmpty()) return;
		// A negative index is not wrapped here.
		if(_index > 0) {
			if(_index >= list.size())
				_index = 0;
		}
		

		index = _index;

		animationtime = GuiInterface.time;
		selectMusic = list.get(index);

		// Persists the choice immediately through RalderoBeat so it survives leaving the screen.
		Properties p = RalderoBeat.getProperties();
		p.setProperty("single_music_index", Integer.toString(index));
		p.setProperty("single_music_scroll", Integer.toString(scrolling));

		RalderoBeat.OptionSetting();

		if(OptionSystem.SelectMusic) {
			try {
				if(mp.isPlaying()) {
					mp.stop();
				}
				// reset returns the player to idle so a new source can be set. The preview starts
				// at 20% of the duration, for example 36000 ms into a 180000 ms track.
				mp.reset();
				mp.setDataSource(selectMusic.getMusicPath());
				mp.setLooping(true);
				mp.prepare();
				mp.seekTo((int) (mp.getDuration()*0.2));
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onTouchUp(int x, int y, final int pointid,int pointcounter, float weight) {
		// Only touches below y = 300 reach the base handler. The upper area holds the detail
		// panel.
		if(y > 300)
			super.onTouchUp(x, y, pointid, pointcounter, weight);
		down = false;
		// A swipe over 100 px sets MoveTime to the time since the last drag event, so a quick
		// release keeps inertia strength. Otherwise MoveTime = 1000 skips straight to snapping.
		if(Math.abs(Tx-x)>100) {
			MoveTime = GuiInterface.time-MoveTime;
		} else {
			MoveTime = 1000;
			// A tap counts only with one pointer, within 500 ms of touch-down and below y = 300.
			if(pointcounter == 1 && y > 300 && GuiInterface.time < time+500 && id < 12) {
				x -= OptionSystem.startX;
				y -= OptionSystem.startY;

				int t = x%120;
				if(t > 100) return;
				
				t = y%120;
				if(t > 100) return;

				x /= 120;
				y /= 120;

				// Cells are numbered column-major, Height-1 per column, offset by the
				// scrolled-past columns.
				id = x*(OptionSystem.Height-1) + y+getScrollIndex()*(OptionSystem.Height-1);
				if(id>=0 && id < list.size()) {
					onMusicSelect(id);
				}
			}
		}
	}
	
	@Override
	public void onTouch(int id,GuiButton gb) {
		switch(id) {
		case 12: {//Back button
			onBack();
			break;
		}
		case 13: {//LevelFilter Button
			// The level filter button only shows a message.
			ShowMessage("레벨 필터는 아직 구현되지 않았습니다.");
			break;
		}
		case 14: {//채보 변경
			if(selectMusic == null) break;
			new GuiNodeSelectDialog(selectMusic);
			break;
		}
		case 15: {//Start Button
			// A song with no "node" chart offers recording: result 0 opens GuiRecord, anything
			// else opens GuiGameRecords. With no songs listed nothing starts.
			if(selectMusic == null) break;
			if(selectMusic.getProperty("node", null) == null) {
				final GuiQuestionYesNoDialog dialog =
					new GuiQuestionYesNoDialog("어떤방식으로 레코딩하시겠습니까?", "자동모드", "수동모드",null);
					dialog.setRunnable(new Runnable() {
						@Override
						public void run() {
							if(dialog.result == 0) {
								GuiInterface.changeScreen(new GuiRecord(selectMusic));
							} else {
								GuiInterface.changeScreen(new GuiGameRecords(selectMusic));
							}
						}
					});
			} else {
				GuiInterface.changeScreen(new GuiGame(selectMusic));
			}
			break;
		}
		}
	}

	@Override
	public void onDrag(int x, int y, int tx,int ty, int pointid,int pointcounter, float weight) {
		if(y < 300) return;
		// Remembers this frame's delta so AnimateProcess can continue it as inertia after release.
		Bef_Scrolling = tx-x;
		setScrolling(GuiMusicSelection.scrolling + (tx-x));
		MoveTime = GuiInterface.time;
	}
	
	public void setScrolling(int setting) {
		// Clamping also zeroes Bef_Scrolling so inertia stops at either edge.
		if(setting > 430) {
			GuiMusicSelection.scrolling = 430;
			Bef_Scrolling = 0;
		} else if(setting < maxScrolling-430) {
			GuiMusicSelection.scrolling = maxScrolling-430;
			Bef_Scrolling = 0;
		} else {
			GuiMusicSelection.scrolling = setting;
		}
	}

	@Override
	public void run() {
		while(isLookScreen()) {
			try {
				int d = 0;
				// Each pass handles at most 15 songs, about five columns, starting at the first
				// visible column. It sleeps 1 ms per song and 500 ms per pass, and any exception
				// only ends the current pass.
				for(int i = Math.max(getScrollIndex(), 0)*3; i < list.size() && d < 15 ; i++) {
					Music music = list.get(i);
					if(!music.isNoteLoad())
						music.getNote();
					music.compileThumbnail();
					d++;
					
					Thread.sleep(1);
				}
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
	}
}
