/*
 * Runs one play of a song as its own thread, judging touches on a grid of note cells against
 * playback time. The constructor prepares the player asynchronously and starts the thread, and
 * run() then shows a ready phase and starts playback. It polls the position every 10 ms to arm
 * cells from the note list and to expire old ones via NodeSorter, then scores the result once
 * playback ends. Touches flow onTouch → Touch → ScoreSetting, which updates score, combo, the
 * judgement counters and the 63-bucket progress histogram. playnodes is shared by the play thread
 * and touch callers; the static EXIT flag set by destroy stops the loop.
 */
package raldero.android.sionsbeat.system;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;

import raldero.android.sionsbeat.animation.MarkerAnimation;
import raldero.android.sionsbeat.gui.GuiGame;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Note;
import raldero.android.sionsbeat.template.SMediaPlayer;

public class GameSystem extends Thread{
	public static boolean EXIT = false;
	public double score;
	/**
	 * Note list from the chart: index 0 is the note time in ms, and index 1 is a bitmask over grid
	 * cells.
	 */
	public int[][] notes;
	public int arraylength;
	public Music music;
	/**
	 * Per-bucket judgement counts: 63 time slices of the song by 4 columns (perfect, great, good,
	 * any miss), filled by addRates.
	 */
	public int[][] rates = new int[63][4];
	public SMediaPlayer mp;
	public boolean pause;
	public MarkerAnimation marker;
	public int touchnote;
	/**
	 * One row per grid cell: column 0 holds the time the cell was armed or judged (0 means idle),
	 * and column 1 holds its marker (0 pending, 1–5 judged).
	 */
	private int [][] playnodes;
	public int animationState;
	public long animationTime;
	public int combo;
	protected GuiGame gui;
	public int mpmax = Integer.MAX_VALUE;
	private int RatePerfect,RateCombo, RateGreat,RateGood,RateFailed,RateFasted, RateNone;
	public int failed;
	private int touchID;
	public boolean[] touchCheck = new boolean[16];
	public int[] touchCheckTime = new int[16];
	/**
	 * curpos is the last polled playback position in ms; EndState stays -1 until run() computes a
	 * rating.
	 */
	public int curpos=1, EndState=-1;
	private GameInterface ginterface;
	public GameSystem(GuiGame gui, Music music, GameInterface gi){
		EXIT = false;
		this.music = music;
		this.gui =gui;
		// Sized from the grid options, so every per-cell loop runs up to arraylength.
		arraylength = OptionSystem.Width * OptionSystem.Height;
		playnodes = new int[arraylength][3];
		marker = new MarkerAnimation();
		mp = new SMediaPlayer();
		try {
			mp.setDataSource(music.getMusicPath());						
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch(OptionSystem.MarkerSound){
		case 1:
			touchID = GuiGame.getSoundID("touch");
			break;
		case 2:
			touchID = GuiGame.getSoundID("touch2");
			break;
		}
		this.ginterface = gi;
		start();
	}
	public void TouchSound(){
		if(touchID!=0)
			GuiInterface.soundplay(touchID, 0);
		if(OptionSystem.MarkerVibrate){
			gui.vibrater();
		}
	}
	/**
	 * Judges by how long ago the cell was armed, in ms. In normal mode, for example, 600 gives
	 * marker 1 (perfect), 450 gives 2, 100 gives 3, 30 gives 5 (too early) and 1000 gives 4
	 * (failed). Only cells whose time is above 0 are judged.
	 */
	public void onTouch(int id){	
		if(id < PlayNodeLength(-1) && id>=0){
			/** check touched time**/
			if(getPlayNode(id, 0) > 0){
				int durtime = curpos-getPlayNode(id, 0);
			touchCheckTime[id]=durtime;

			// Easy mode uses wider bands: 441–800 gives perfect, and failed starts above 920.
			if(OptionSystem.easyMOD){
				if(durtime > 3*250+170){
					Touch(id, 4);
				}else if(durtime > 3*250+90){
					Touch(id, 3);
				}else if(durtime > 3*250+50){
						Touch(id, 2);
				}
				else if(durtime > 250+190){
					Touch(id, 1);
				}
				else if(durtime > 240){
					Touch(id, 2);
				}else if(durtime > 40){
					Touch(id, 3);
				}else{
					Touch(id, 5);
				}

			}else{
				if(durtime > 920){
					Touch(id, 4);
				}else if(durtime > 800){
					Touch(id, 3);
				}else if(durtime > 720){
						Touch(id, 2);
				}
				else if(durtime > 560){
					Touch(id, 1);
				}
				else if(durtime > 40*10){
					Touch(id, 2);
				}else if(durtime > 40){
					Touch(id, 3);
				}else{
					Touch(id, 5);
				}

			}

	}
		}

	}
	/**
	 * Only a cell still at marker 0 is judged, so a second touch on the same note is ignored.
	 * Storing curpos as the new time lets NodeSorter clear the cell 400 ms later.
	 */
	public void Touch(int id,int marker){	
		if(getPlayNode(id, 1) == 0){
			setPlayNode(id, 0, curpos);
			setPlayNode(id, 1, marker);
			ScoreSetting(marker);

		if(ginterface!=null)
				ginterface.onTouch(id, marker);
		if(!OptionSystem.AutoMarkerSound)this.TouchSound();
	}
	
		}
	/**
	 * Markers 1 and 2 add base, combo and grade points; 3 keeps the combo but adds no points; 4, 5
	 * and 6 reset the combo and count as failed. RateCombo only records runs of 5 or more. Score
	 * is held at 900000 here, and the rest comes from the accuracy bonus added in run().
	 */
	public void ScoreSetting(int marker){
		switch(marker){
		case 1:
			score+=music.getNote().getScore_Normal();
			score+=music.getNote().getScore_Combo(combo);
			score+=music.getNote().getScore_GC(0);
			combo++;
			touchnote++;
			RatePerfect++;
			addRates(0);
			break;
		case 2:
			score+=music.getNote().getScore_Normal();
			score+=music.getNote().getScore_Combo(combo);
			score+=music.getNote().getScore_GC(1);
			combo++;
			touchnote++;
			RateGreat++;
			addRates(1);
			break;
		case 3:
			combo++;
			touchnote++;
			RateGood++;
			addRates(2);
			break;
		case 4:
		case 5:
		case 6:
			if(marker==5){
				RateFasted++;
			}else if(marker==4){
				RateFailed++;
			}else {
				RateNone++;
			}
			combo = 0;
			failed++;
			addRates(3);
			break;
		}
		
		if(combo>4 && combo>RateCombo){
			RateCombo = combo;
		}

		if(score > 900000){
			score = 900000;
		}
		if(gui instanceof GuiGame){
			gui.comboView(GuiInterface.time);
		}
	}
	public int getRateNone(){
		return RateNone;
	}
	public int getRatePerfect(){
		return RatePerfect;
	}
	public int getRateCombo(){
		return RateCombo;
	}
	public int getRateGreat(){
		return RateGreat;
	}
	public int getRateGood(){
		return RateGood;
	}
	public int getRateFailed(){
		return RateFailed;
	}
	public int getRateFasted(){
		return RateFasted;
	}
	/**
	 * Maps the current position to one of 63 equal slices of the chart's end time. For example,
	 * 30000 ms into a 60000 ms chart gives bucket 31. Positions at or past the end give 63 or more
	 * and are not counted.
	 */
	public void addRates(int judge){
		int id = curpos*63/music.getNote().getEndTime();
		if(id<rates.length)
		rates[id][judge]++;
	}
	public int PlayNodeLength(int index){
		return index==-1? (playnodes.length) : (playnodes[index].length);
	}
	public int getPlayNode(int index,int ind){

		if(index < playnodes.length && index>=0)
		return playnodes[index][ind];
		else 
		return 0;
		
	}
	public void setPlayNode(int index, int ind, int value){
		if(index < playnodes.length && index>=0)
		this.playnodes[index][ind] = value;
	}
	public double getScore(){
		return score;
	}
	public void setScore(double score){
		this.score = score;
	}
	/**
	 * Bucket colour: blue when the slice has both perfect and great hits and no misses, orange
	 * when it has any perfect or great otherwise, and 0 when it has neither.
	 */
	public int[] getProgressRates(){
		int[] returns = new int[63];
		for(int i=0;i<63;i++){
			int color=0;
			if(rates[i][0]!=0 || rates[i][1]!=0){
				if(rates[i][3]==0 && rates[i][0]>0 && rates[i][1]>0){
					color=0xFF007FFF;
				}else{
					color=0xFFFFC000;
				}
			}
			returns[i]=color;
		}
		return returns;
	}
	/**
	 * Same rule as getProgressRates, encoded as 1, 2 or 0 instead of colours.
	 */
	public byte[] getProgressRatesOnline(){
		byte[] returns = new byte[63];
		for(int i=0;i<63;i++){
			byte color=0;
			if(rates[i][0]!=0 || rates[i][1]!=0){
				if(rates[i][3]==0 && rates[i][0]>0 && rates[i][1]>0){
					color=1;//0xFF007FFF;
				}else{
					color=2;//0xFFFFC000;
				}
			}
			returns[i]=color;
		}
		return returns;
	}
	/**
	 * Every step is appended to log, and the finally block writes it to log.txt under the root
	 * folder, even on an exception or an early return.
	 */
	public void run(){
		StringBuilder log = new StringBuilder();
		try{
			/*** Setting Ready ***/
			if(ginterface!=null)
				ginterface.StartUp();
		notes = music.getNote().getNodes();
		// Pre-marks the first note's cells with marker 7, which Touch will not judge and
		// NodeSorter will not expire, until the real note re-arms them.
		NodeAppend(1,notes[0][1], 7);
		sleep(1000);
		/*** Show ReadyGoLogo & Count ***/
		if(ginterface!=null)
			ginterface.WaitUp();
		onAnimation(1);
		GuiGame.soundplay("readygo");
		sleep(2000);
		mp.start();
		/*** Flow Asynchronous ***/
			int index=0;
			int soundindex=0;
			int length=notes.length;
			try{
				// The stored "time" property wins over the player's duration, and an unparsable
				// value falls back to the duration.
				mpmax = Integer.parseInt(music.getProperty("time", Integer.toString(mp.getDuration())));
			}catch( NumberFormatException e){
				mpmax = mp.getDuration();
			}
			int endtime=Integer.MAX_VALUE;
			try{
				endtime=Integer.parseInt(music.getNote().getTAG().get(6));
			}catch(Exception e){};
			System.out.println("ENDTIME : "+endtime);
			log.append(mp.getCurrentPosition()+"/"+mp.getDuration()+"/"+""+endtime+"\r\n");
			log.append(music.getMusicPath()+"/"+new File(music.getMusicPath()).exists());
			log.append(""+!EXIT+"&&"+mp.isPlaying()+"||"+pause+"\r\n");
			while(!EXIT && (mp.isPlaying() || pause))
			{
				curpos = mp.getCurrentPosition();
				log.append(""+!EXIT+"&&"+mp.isPlaying()+"||"+pause+"   /"+this.curpos+"\r\n");
				// Past the chart's end tag the volume fades linearly over 4000 ms: 2000 ms past
				// gives 0.5, and at 4000 ms the loop ends.
				if(endtime<this.curpos){
					int timeline = (this.curpos-endtime);
					float volume =  (float)timeline/4000f;
					if(volume > 1f)
						volume = 1f;
					volume = (1f-volume);
					mp.setVolume(volume, volume);
					if(volume==0f)
					{
						log.append("volumeZero\r\n");
					break;
					}

				}
				NodeSorter();
			if(index<length){
				int[] note = notes[index];
				// A cell is armed SinkTime ms before its note, so the judgement bands in onTouch
				// are measured from that earlier moment.
				int nodetime = note[0]-OptionSystem.SinkTime;
				if(this.curpos >= nodetime){
					NodeAppend(nodetime,note[1], 0);
					index++;
				}
			}
			if(OptionSystem.AutoMarkerSound && soundindex<length){
				// Automatic touch sounds fire 600 ms after arming, which falls inside the perfect
				// band.
				int nodetime = notes[soundindex][0]-OptionSystem.SinkTime+600;
				if(this.curpos >= nodetime){
					TouchSound();
					soundindex++;
				}
			}
			
			sleep(10);
			}
			log.append("EXIT boolean : "+EXIT+"/"+mp.isPlaying()+"\r\n");
			mp.stop();
			if(EXIT)return;
			if(ginterface!=null)
			ginterface.End();
			if(failed==0){
				onAnimation(2);
				GuiGame.soundplay("fullcombo");
				sleep(1200);
			}
			GuiGame.soundplay("result");
			GuiGame.soundplay("diring");
			// Accuracy bonus of up to 100000. For example, 450 hits out of 500 notes adds 90000.
			score+=(int)(100000f*((float)this.touchnote/music.getNote().getMaxbit()));
			if(score > 1000000)
				score = 1000000;
			// Blocks until the GUI's counting animation reaches the final integer score.
			while((int)score != gui.getAnimationscore()){
				sleep(50);
			}
			GuiGame.soundstop("diring");
			sleep(100);
			EndState = Note.getRating((int)score);
			/* Set Play Length */
			try{
				// Stores the play length when the property is missing, unparsable or shorter than
				// the current position.
				int time= Integer.parseInt(music.getProperty("time", "null"));
				if(time < mp.getCurrentPosition())
					throw new Exception();
			}catch(Exception e){
				music.setProperty("time", Integer.toString(mp.getCurrentPosition()));
				music.commit();
			}

			// At least 1000000 plays the top animation, below 700000 plays the failed one, and
			// anything else plays the clear one.
			if(score >= 1000000){
				EndState=-1;
				System.out.println("EXCEL : "+score);
				onAnimation(5);
				sleep(2500);
			}else if( score < 700000){
				System.out.println("CLEAR : "+score);
				onAnimation(4);
				GuiGame.soundplay("failed");
				sleep(1000);
			}else{
				onAnimation(3);
				GuiGame.soundplay("clear");
				sleep(1000);
			}
			if(music.getNote().getMaxScore() < score){
				gui.setNewRecord(true);
				GuiGame.soundplay("newrecord");
				music.getNote().saveRate((int)score,getProgressRates());
			}
		}catch(Exception e){
			e.printStackTrace();
			log.append("EXCEPTION : "+e.getMessage()+"\r\n");
		}finally{
			try {
				FileOutputStream fos = new FileOutputStream(new File(OptionSystem.root,"log.txt"));
				fos.write(log.toString().getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Bit i of node selects cell i. For example, node 5 arms cells 0 and 2 with the given time and
	 * marker.
	 */
	public void NodeAppend(int time,int node,int marker){
		for(int i=0;i<arraylength;i++){
			int bit = node>>i & 0x1;
			if(bit!=0){
				getPlayNode(i, 0);
				getPlayNode(i, 1);
				setPlayNode(i, 0, time);
				setPlayNode(i, 1, marker);
				this.touchCheck[i]=false;
			}
		}
	}
	public void onAnimation(int type){
		this.animationTime = GuiInterface.time;
		this.animationState = type;
	}
	/**
	 * Pending cells (marker 0) left untouched for 1000 ms after arming count as marker 6 (none).
	 * Judged cells are cleared 400 ms after their touch.
	 */
	public void NodeSorter(){
			for(int i=0;i<arraylength;i++){
				int time = getPlayNode(i,0);
				if(time >0 ){
					int mkid = getPlayNode(i,1);
				switch(mkid){
				case 0:
					if((time+1000) < this.curpos){
						setPlayNode(i, 0, 0);
						ScoreSetting(6);
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					if((time+400) < this.curpos){
						setPlayNode(i, 0, 0);
					}
					break;
				}
			}
		}
	}
	/**
	 * EXIT is static, so this stops the loop of any running GameSystem thread.
	 */
	public void destroy(){
		EXIT=true;
		try{
			mp.stop();
			mp.release();
			mp = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		gui=null;
		music=null;
		mp=null;
		marker=null;
		playnodes=null;
		rates=null;
		this.notes = null;
	}
	public void onResume(){
		try {
			// Resumes 3000 ms before the paused position.
			mp.seekTo(mp.getCurrentPosition()-3000);
			mp.start();
			this.pause = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onPause(){
		try {
			this.pause = true;
			mp.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
