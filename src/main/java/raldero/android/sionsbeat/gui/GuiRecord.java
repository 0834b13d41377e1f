/*
 * Records a chart by tapping along to a song. A worker thread started from onView asks for the
 * BPM, plays a ready-go countdown and then the song, and each tap in the lower area is counted
 * into a quarter-beat time slot. When playback ends or Save is pressed, storeProcess runs the save
 * steps on another thread while onDraw shows the current step. The saved notes are either the
 * sorted slot counts or a seeded InputPattern result, shifted 600 ms earlier and written through
 * the song's Note. The state, stop, storeprocess and storestate fields are written by these
 * threads and read by the draw and touch handlers.
 */
package raldero.android.sionsbeat.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.animation.CustomAnimation;
import raldero.android.sionsbeat.gui.dialog.GuiQuestionDialog;
import raldero.android.sionsbeat.gui.dialog.GuiTagDialog;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Note;
import raldero.android.sionsbeat.template.SImage;
import raldero.android.sionsbeat.template.SMediaPlayer;
import raldero.android.sionsbeat.utils.InputPattern;

public class GuiRecord extends GuiScreen implements Runnable {
	
	/**
	 * Screen phase: 0 while the BPM prompt is open, 1 during the ready-go animation and 2 once
	 * playback has started.
	 */
	protected int state = 0;
	/**
	 * The default is replaced in run by the entered value before any tap can be recorded.
	 */
	protected int bpm = 180;
	//touch count per beat-quantized time
	protected HashMap<Integer,Integer> timeline = new HashMap<Integer,Integer>();
	
	private Music music;
	protected SMediaPlayer mp;
	private int touchID;
	
	/**
	 * Ring of the last eight taps as {position ms, x, y}, used only to draw the fading touch
	 * circles; index is the entry to overwrite next.
	 */
	private int[][] touchLocate = new int[8][3];
	private int index = 0;
	
	/** recording stopped **/
	protected boolean stop;
	
	/** store the stop position as an extra tag **/
	protected boolean storeTime;
	
	/** saving in progress **/
	protected boolean storeprocess;
	/** save step - 0: entering save, 1: collecting file info, 2: collecting and entering tags, 3: choosing file name, 4: collecting and reassigning notes, 5: saving notes, 6: registering music info, 7: sorting collected data **/
	protected int storestate;
	
	/*Alphabet Code*/
  	private final String ALPHABAT_ENG = "abcdefghijklmnopqrstuvwxyz0123456789_";
  	private final String NUMBERS = "0123456789";
	
	/**
	 * Adds the info background and a background animation at y 300, then prepares the song
	 * asynchronously; a data-source failure is only printed, leaving the player unprepared.
	 */
	public GuiRecord(Music music)
	{
		addAnimate(BackgroundSystem.get().infoBackground);
		CustomAnimation ca = new CustomAnimation(CustomAnimation.TYPE_Background,"",480,500);
		ca.setY(300);
		addAnimate(ca);
		this.music = music;
		mp = new SMediaPlayer();
		try 
		{
			mp.setDataSource(music.getMusicPath());
			mp.prepareAsync();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		touchID = getSoundID("touch");
	}

	public void init() {}
	
	private long animationTime;
	protected int animationState;
	/**
	 * Remembers the countdown start time and starts the run thread; each call starts another
	 * thread.
	 */
	public void onView() {
		this.animationTime = time;
		new Thread(this).start();
	}
	public void onTouchDown(int x, int y, int pointid, int pointcounter,
			float weight) {
		if(!this.storeprocess)
		{
			// Only taps below y 300 and after the first 700 ms of playback are recorded; the
			// GuiGameRecords save path applies the same 700 ms cut again.
			if( y > 300 && mp.getCurrentPosition() > 700)
			{
				touchLocate[index][0] = mp.getCurrentPosition();
				touchLocate[index][1] = x;
				touchLocate[index][2] = y;
				
				index++;
				// Masking with 7 keeps index in 0..7, so the ninth tap overwrites the oldest ring
				// entry.
				index &= 7;
				
				int time = mp.getCurrentPosition();
				// Rounds down to the start of a quarter-beat slot of 15000/bpm ms; at 150 BPM the
				// slot is 100 ms, so a tap at 1234 ms counts under 1200. The compound assignment
				// truncates the double back to int.
				time -= time%(15000.0/bpm);
				
				Integer touch = timeline.get(time);
				if(touch == null)
				{
					touch = 1;
				}
				else
				{
					touch++;
				}
				timeline.put(time,touch);
				// maxnotes counts every tap, so it can exceed the number of timeline keys.
				maxnotes++;
			}
		}
	}
	public void onTouchUp(int x, int y, int pointid, int pointcounter,
			float weight) {
		if(!this.storeprocess)
		{
			// Right-hand column: y 10 to 100 is the Back button and y 110 to 200 is the Save
			// button, matching the rectangles drawn in onDraw.
			if(370 < x && x < 480)
			{
				if(10 < y && y < 100)
				{
					onBack();
				}
				else if(110 < y && y < 200)
				{
					// A first Save press during playback stops the song and sets stop, which ends
					// the run loop so the run thread calls storeProcess; a later press calls
					// storeProcess directly, whose flag check allows only one save.
					if(mp.isPlaying())
					{
						storeTime = true;
						mp.stop();
					}
					if(stop)
					{
						storeProcess();
					}
					else
					{
						stop = true;
					}
				}
			}
		}
	}
	public void onDrag(int x, int y, int tx, int ty, int pointid,
			int pointcounter, float weight) {}

	protected int maxnotes;
	/**
	 * Drawn between the statistics and the prompt; empty here so subclasses can draw notes.
	 */
	public void drawNote() {}
	
	public void onDraw() 
	{
		drawAnimate();
		drawInfomation();

		drawRectStroke(370, 10, 100, 90, 0xFF333333, 3);
		drawStringShadow("Back", 387, 65, 0xFFFFFFFF, 30, 0xFF333333, 2);
		drawRectStroke(370, 110, 100, 90, 0xFF333333, 3);
		drawStringShadow("Save", 390, 165, 0xFFFFFFFF, 30, 0xFF333333, 2);
		
		// Notes per minute from taps so far over elapsed playback: 30 taps at 20000 ms gives 90
		// NPM.
		int npm = (int)( maxnotes*(60000.0/mp.getCurrentPosition()));
		int level = Note.getLevel(npm);
		int color = (int)(255*(level*0.1));
		// Red stays full while green and blue fall by a tenth of 255 per level, so level 0 is
		// white and level 10 is pure red.
		color = 0xFFFF0000|((255-color)<<8)|(255-color);
		
		drawStringShadow("Lv "+level, 10, 170,color, 30, 0xFF000000,1);
		drawStringShadow("NPM "+npm, 30, 220,color, 30, 0xFF000000,1);
		drawStringShadow("Note " + maxnotes, 200, 220,color, 30, 0xFF000000,1);
		
		drawNote();
		switch(this.state)
		{
			case 1:
			case 0:
				drawStringShadow("\ub9ac\ub4ec\uc5d0 \ub9de\ucdb0 \uc774\uacf3\uc744", 30, 520, 0xFFFFFFFF, 35, 0xFF000000, 2);
				drawStringShadow("\ud130\uce58\ud574\uc8fc\uc138\uc694", 250, 580, 0xFFFFFFFF, 35, 0xFF000000, 2);
				if(state != 0)
				{
					// The first second shows the ready images, the second the go images, and after
					// 2000 ms the countdown stops drawing.
					int timeup = (int)(time - animationTime);
					if( timeup > 2000)
					{
						animationState = 0;
						animationTime = 0;
					}
					else{
						SImage[] imgs;
						int x,yy,y;
						if(timeup > 1000)
						{
							imgs = BackgroundSystem.get().go;
							timeup -= 1000;
							x = 165;
							y = 510;
						}
						else
						{
							imgs = BackgroundSystem.get().ready;
							x = 46;
							y = 500;
						}
						if( timeup > 300)
						{
							timeup = 300;
						}
						// The two halves start 60 px from the base y and close over 300 ms; at 150
						// ms into a phase the offset is 30, with imgs[0] below and imgs[1] above.
						timeup = (int)((300 - timeup)*0.2);
						yy = y - timeup;
						y = y + timeup;
						
						drawImage(imgs[0],x,y,(int)(imgs[0].Width()/SCanvas.wsf),(int)(imgs[0].Height()/SCanvas.hsf));
						drawImage(imgs[1],x,yy,(int)(imgs[1].Width()/SCanvas.wsf),(int)(imgs[1].Height()/SCanvas.hsf));
						
					}
				}
			break;
		}
		
		for(int[] locate : touchLocate)
		{
			int touch = mp.getCurrentPosition() - locate[0];
			// A ripple lasts 400 ms: the radius grows to 50 px and the stroke from 3 to 6.
			// An unused entry (time 0) draws nothing.
			if( touch < 400 && touch > 0 && locate[0] != 0 )
			{
				drawCircle(locate[1], locate[2], touch/8, touch/100+3, 0xFFFFFFFF);
			}
		}
		if(storeprocess)
		{
			drawRect(0, 0, 480, 50, 0xFF000000);
			String app = ".";
			// type cycles 0 to 3 every 500 ms; app is always five characters, one dot plus type
			// dots then spaces, so the step text keeps its width.
			int type = (int)((time%2000)/500);
			for(int i=0;i<4;i++)
			{
				if(i<type)
				{
					app += ".";
				}
				else
				{
					app += " ";
				}
			}
			// Shows the text for the save step last set by the storeProcess thread.
			switch(storestate)
			{
				case 0: drawStringCenter("\uc800\uc7a5 \ub808\ucf54\ub529 \uc9c4\uc785\uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); 	break;
				case 1: drawStringCenter("\ud30c\uc77c \uc815\ubcf4 \uc218\uc9d1\uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); 	break;
				case 2: drawStringCenter("\ud0dc\uadf8 \uc815\ubcf4 \uc218\uc9d1 \ubc0f \uc785\ub825 \uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); 		break;
				case 3: drawStringCenter("\ud30c\uc77c \uc774\ub984 \uc120\ud0dd \uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); 	break;
				case 4: drawStringCenter("\ub178\ud2b8 \uc815\ubcf4 \uc218\uc9d1 \ubc0f \uc7ac\uc9c0\uc815 \uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); 	break;
				case 5: drawStringCenter("\ub178\ud2b8 \uc800\uc7a5 \uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); 	break;
				case 6: drawStringCenter("\uc74c\uc545 \uc815\ubcf4 \ub4f1\ub85d \uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); 	break;
				case 7: drawStringCenter("\uc218\uc9d1\ub41c \ud30c\uc77c \uc815\ub82c\uc911" + app, 0, 35, 0xFFFFFFFF, 30, 480); break;
			}
		}
	}
	
	public void drawInfomation()
	{
		drawImage(Music.getThumbnailImage(music,100,100),10,20,100,100);
		drawStringShadow(music.getProperty("title", "<Unkown>"),120,50,0xFFFFFFFF,30,0xFF000000,2);
		drawStringShadow(music.getProperty("artist", "<Unkown Artist>"),120,80,0xFFFFFFFF,20,0xFF000000,1);
		// The duration property is in ms and shown as mm:ss, so 185000 becomes 185 s and "03:05";
		// a missing property gives 0 and the unknown label.
		int time = Integer.parseInt(music.getProperty("time", "0"));
		if(time == 0)
		{
			drawStringShadow("<unknown time>",120,110,0xFFFFFFFF,20,0xFF000000,1);
		}
		else
		{
			StringBuilder durtime = new StringBuilder();
			time = time/1000;
			if(time/60 < 10)
			{
				durtime.append("0").append(time/60).append(":");
			}
			else
			{
				durtime.append(time/60).append(":");
			}
			if(time%60 < 10)
			{
				durtime.append("0").append(time%60);
			}
			else
			{
				durtime.append(time%60);
			}
			drawStringShadow(durtime.toString(),120,110,0xFFFFFFFF,20,0xFF000000,1);
		}
	
		drawRect(10, 250, 460, 40, 0x7F000000);
		// Bar up to 450 px wide in proportion to playback position over duration.
		drawRect(15, 255, (int)(450*((float)mp.getCurrentPosition()/mp.getDuration())) , 30, 0xFFFFFFFF);
	}
	/**
	 * Releases the player; exceptions from stop or release are swallowed.
	 */
	public void destroy() 
	{
		music = null;
		try
		{
			mp.stop();
			mp.release();
			mp = null;
		}
		catch(Exception e){}
	}
	/**
	 * Resuming after a pause leaves the screen instead of continuing the recording.
	 */
	public void onResume() 
	{
		this.onBack();
	}

	private boolean pause;
	/**
	 * The pause flag keeps the run thread from saving when the paused player stops reporting that
	 * it is playing.
	 */
	public void onPause() 
	{
		mp.pause();
		pause = true;
	}
	
	/**
	 * Ignored during a save, so the save thread clears storeprocess before calling it.
	 */
	public void onBack()
	{
		if(!this.storeprocess)
		{
			changeScreen(new GuiMusicSelection(),1000);
		}
	}

	@Override
	public void run() 
	{
		try
		{
			String result;
			do
			{
				result = new GuiQuestionDialog("BPM\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694.","",1).getResult(true);
				if(result == null)
				{
					// Cancelling the BPM leaves the screen.
					onBack();
					return;
				}
			}
			// 0 is asked again, as its slot width would be infinite.
			while(!isNUMBER(result) || Integer.parseInt(result) == 0);
			
			// An over-long digit string throws in the check above and ends the thread through the
			// catch.
			bpm = Integer.parseInt(result);
			Thread.sleep(1000);
			this.animationTime = time;
			this.state = 1;
			soundplay("readygo");
			Thread.sleep(2000);
			
			this.state = 2;
			mp.start();
			while(mp.isPlaying()&&!stop)
			{
				Thread.sleep(100);
			}
			// A natural end of playback starts the save, but a pause does not.
			if(!pause)
			{
				stop = true;
				this.storeProcess();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The synchronized flag check lets repeated calls start at most one save thread until
	 * storeprocess is cleared.
	 */
	public synchronized void storeProcess()
	{
		if(!storeprocess)
		{
			storeprocess = true;
			storestate = 0;
			
			final GuiRecord record = this;
			new Thread()
			{
				public void run()
				{
					if(music == null)
					{
						ShowMessage("\uc74c\uc545\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
					}
					else
					{
						try
						{
							storestate = 1;
							File file;
							String path = null;
							// The default file name is the first record_i, i from 0 to 9999, whose
							// .csv does not exist yet in the song folder; if all exist, path stays
							// null.
							for(int i=0;i<10000;i++)
							{
								file = new File(music.getPath() + "record_"+i+".csv");
								if(file!=null && !file.exists())
								{
									path = "record_"+i;
									break;
								}
							}
							storestate = 2;
							ArrayList<String> tags = new ArrayList<String>();
							
							// Default tags in order: title, artist, then the app properties
							// create, the bpm, contact and other; the dialog returns the edited
							// list, or null to cancel the save.
							tags.add(music.getProperty("title", ""));
							tags.add(music.getProperty("artist", ""));
							
							tags.add(RalderoBeat.getProperties().getProperty("create"));
							tags.add(Integer.toString(bpm));
							tags.add(RalderoBeat.getProperties().getProperty("contact"));
							tags.add(RalderoBeat.getProperties().getProperty("other"));
							
							ArrayList<String> rtags = new GuiTagDialog("\ub178\ud2b8 \uc815\ubcf4\ub97c \uc785\ub825\ud574 \uc8fc\uc138\uc694",tags).getResult(true);
							if(rtags != null)
							{
								tags = rtags;
								storestate = 3;
								String result;
								do
								{
									result = new GuiQuestionDialog("\ud30c\uc77c \uc774\ub984\uc744 \uc785\ub825\ud574 \uc8fc\uc138\uc694.(A~Z,0~9,_\ub9cc\uc785\ub825\uac00\ub2a5)",path,0).getResult(true);
									// Cancelling the name ends the save; finally clears
									// storeprocess so Save can be pressed again.
									if(result == null)
									{
										return;
									}
								}
								while(!isAlphabetCode(result));
								
								if(storeTime)
								{
									tags.add(Integer.toString(mp.getCurrentPosition()));
								}
								
								storestate = 4;
								int[][] source;
								// GuiGameRecords keeps the raw slot counts; other records turn the
								// timeline into a pattern from a seed.
								if(record instanceof GuiGameRecords)
								{
									Iterator<Map.Entry<Integer,Integer>> it = timeline.entrySet().iterator();
									int lasttime = mp.getCurrentPosition();
									while(it.hasNext())
									{
										Map.Entry<Integer,Integer> e = it.next();		
										// Drops slots after the stop position and slots before 700
										// ms.
										if(e.getKey() > lasttime)
										{
											it.remove();
										}
										else if( e.getKey() < 700)
										{
											it.remove();
										}		
									}
									storestate = 7;
									// Each row is {slot start ms, tap count}.
									source = new int[timeline.size()][2];
									{
										it = timeline.entrySet().iterator();
										int index=0;
										int i,j,slen;
										
										while(it.hasNext())
										{
											Map.Entry<Integer,Integer> e = it.next();		
											source[index][0] = e.getKey();
											source[index++][1] = e.getValue();
										}
										
										//sort by time
										slen = source.length;
										int src[];
										// Swap sort, ascending by time, costing O(n²) in the
										// number of slots.
										for(j=0;j<slen;j++)
										{
											for(i=j+1;i<slen;i++)
											{
												if(source[j][0] > source[i][0])
												{
													src = source[j];
													source[j] = source[i];
													source[i] = src;
												}
											}
										}
									}
								}
								else
								{
									String Rseed;
									do
									{
										// The default seed is a random non-negative long as text;
										// a cancel or a non-digit answer asks again.
										Rseed = new GuiQuestionDialog("\ub79c\ub364\uc2dc\ub4dc\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.",Long.toString((long)(Long.MAX_VALUE*Math.random())),0).getResult(true);
									}
									while(Rseed == null || !isNUMBER(Rseed));
									
									InputPattern ip = new InputPattern();
									ip.setPath(OptionSystem.root+"/pattern");
									ip.setTimeline(timeline);
									// The pattern is built from the timeline, the seed and the
									// stop position minus 1000 ms.
									source = ip.getPatternCompile(Long.parseLong(Rseed), mp.getCurrentPosition()-1000);
								}
								
								storestate = 5;
								//shift every note 600 ms earlier
								for(int i=0;i<source.length;i++)
								{
									// A slot at 1200 ms is stored as 600; in the GuiGameRecords
									// path the 700 ms cut keeps every time at 100 ms or more.
									source[i][0] -= 600;
								}
								

								Note note = music.getNote();
								note.setNodes(source);
								note.setTAG(tags);
								// Saved under the chosen name, then the song's node and time
								// properties are pointed at it and committed.
								note.saveNode(result);
								storestate = 6;
								music.setProperty("node", result);
								music.setProperty("time", Integer.toString(mp.getCurrentPosition()));
								music.commit();
								// Cleared before onBack, which would otherwise refuse to leave the
								// screen.
								storeprocess = false;
								onBack();
							}
						}
						catch(Exception e)
						{
							// Any failure in the steps is reported through showError and the
							// screen stays open.
							RalderoBeat.showError("Record",e);
						}
						finally
						{
							storeprocess = false;
						}
					}
				}
			}.start();
		}
	}
	
	public boolean isAlphabetCode(String s)
	{
		// Every character must appear in ALPHABAT_ENG; an empty string has nothing to reject and
		// passes.
		for(char c : s.toCharArray())
		{
			if(ALPHABAT_ENG.indexOf(c) == -1)
			{
				return false;
			}
		}
		return true;
	}
	
	public boolean isNUMBER(String s)
	{
		// Empty input is rejected; otherwise only ASCII digits pass, so signs and spaces fail.
		if(s.length() ==0)
		{
			return false;
		}
		for(char c : s.toCharArray())
		{
			if(NUMBERS.indexOf(c) == -1)
			{
				return false;
			}
		}
		return true;
	}
}
