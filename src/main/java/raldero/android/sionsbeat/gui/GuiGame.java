/*
 * Runs the play screen of a 4x4 pad rhythm game: touches from onTouchDown and onDrag are turned
 * into pad indices, either by splash-range overlap or by grid arithmetic, and passed to
 * GameSystem.onTouch. onDraw then renders, each frame, the song info, the eased score and combo,
 * the notes, the ready/go, result and excellent banners, the end-of-game ranks and the touch
 * feedback. The GameSystem is created only in onView and released in destroy, so every touch and
 * draw path checks it for null first. Pad hits set touchons counters that onDraw counts down, and
 * touchrange holds per-pointer splash squares drawn while SplashView is on.
 */
package raldero.android.sionsbeat.gui;

import android.graphics.Rect;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.animation.CustomAnimation;
import raldero.android.sionsbeat.animation.MarkerAnimation;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.GameSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.SImage;

/**
 * 게임 오브젝트를 그리는 Screen 입니다.
 * @see Music
 * @see GameSystem
 */
public class GuiGame extends GuiScreen {
	/**
	 * 게임 진행 시스템 객체입니다.
	 */
	protected GameSystem system;
	/**
	 * 터치 범위를 지정합니다.<br/>
	 * touchrange[pointid][0] = 범위<br/>
	 * touchrange[pointid][1] = x 위치<br/>
	 * touchrange[pointid][2] = y 위치
	 */
    protected int[][] touchrange=new int[16][3];
    /**
     * 터치 패드의 위치를 가지고 있는 변수 입니다.
     */
    protected final Rect[] touchpads={new Rect( 10, 320, 100, 100),
    		new Rect(130, 320, 100, 100),
    		new Rect(250, 320, 100, 100),
    		new Rect(370, 320, 100, 100),
    		new Rect( 10, 440, 100, 100),
    		new Rect(130, 440, 100, 100),
    		new Rect(250, 440, 100, 100),
    		new Rect(370, 440, 100, 100),
    		new Rect( 10, 560, 100, 100),
    		new Rect(130, 560, 100, 100),
    		new Rect(250, 560, 100, 100),
    		new Rect(370, 560, 100, 100),
    		new Rect( 10, 680, 100, 100),
    		new Rect(130, 680, 100, 100),
    		new Rect(250, 680, 100, 100),
    		new Rect(370, 680, 100, 100)};
    
    /**
     * Per-pad highlight countdown: a hit sets the entry to 5 and each onDraw with ButtonOnView
     * lowers it by one, so the pressed image shows for five frames; with ButtonOnView off the
     * value stays at 5.
     */
    protected byte[] touchons=new byte[16];
    /**
     * 박수 혹은 어느 소리를 한번만 연주하게 하기위한 플레그 변수 입니다. <br/>
     * 모든 터치가 완료되었을때 박수 소리를 재생시킵니다.
     */
    protected boolean[] excellentEvent=new boolean[17];
    /**
     * drawScore()에서 사용하는 변수로 콤보가 시작된 시간을 기록합니다.
     */
    protected long animation_combo=0;
    /**
     * drawScore()에 animation을 추가하기 위해 사용하는 변수입니다.
     */
    protected int animationscore=0;
    /**
     * 게임이 끝났을때 고득점 거둔경우 플레그 변수 true로 변경됩니다. 
     */
    protected boolean newRecord;
    
    /**
     * 풀콤보 체킹에 사용하는 변수입니다.
     */
    protected boolean FullCombo;
    /**
     * 눌린 패드 위에 그려지는 이미지 입니다.
     */
    protected Object splashPad;
    /**
     * 플레이할 음악입니다.
     */
    protected Music music;
	/**
	 * Only sets up the visuals: the shared info background, a 480x500 background placed at y=300
	 * over the pad area, and the pressed-pad image. The GameSystem is not created until onView.
	 */
	public GuiGame(Music music){
		super();
		addAnimate(BackgroundSystem.get().infoBackground);
		CustomAnimation animation=new CustomAnimation(CustomAnimation.TYPE_Background, "", 480, 500);
		animation.setY(300);
		addAnimate(animation);
		splashPad=getImageResourceFolder("button_on", 100, 100);
		this.music=music;
	}
	@Override
	public void init() {
	}
	@Override
	public void onView() {
		// Until this runs, system is null and all touch and draw handlers do nothing.
		system=new GameSystem(this,music,null);
	}
	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter, float weight) {
		// This corner matches the 100x100 back image drawn at (380,0) in drawInfomation; there is
		// no return, so the same touch is still processed as a game touch.
		if(380<x && y<100)
			onBack();
		
		// Pointer ids of 16 or more are ignored because touchrange has 16 rows.
		if(system!=null && pointid<touchrange.length){
			// Splash size is SplashRange raised to 15*weight, so a weight of 0 always gives 1,
			// since any base to the power 0 is 1.
			touchrange[pointid][0]=(int) Math.pow(OptionSystem.SplashRange, 15*weight);
			touchrange[pointid][1]=x;
			touchrange[pointid][2]=y;
			
			GameTouch(x,y,pointid,touchrange[pointid][0]);
		}
	}
	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter, float weight) {
		// Clearing the size stops SplashView from drawing this pointer's square.
		if(system!=null && pointid<touchrange.length)
			touchrange[pointid][0]=0;
	}
	@Override
	public void onDrag(int x, int y, int toX, int toY, int pointid, int pointcounter, final float weight) {
		if(system!=null && pointid<touchrange.length){
			touchrange[pointid][0]=(int) Math.pow(OptionSystem.SplashRange, 15*weight);
			touchrange[pointid][1]=x;
			touchrange[pointid][2]=y;
			
			// The square is stored at the drag start, but pads are hit at the drag end toX,toY.
			GameTouch(toX,toY,pointid,touchrange[pointid][0]);
		}
	}
	/**
	 * 터치된 위치로 듀얼 노트에 적용되는지 판단합니다.<br/>
	 * Splash를 사용할 경우 Splash 범위설정에 따라 주변 16가지 패드중 겹쳐지는 것을전부 적용합니다,<br/>
	 * Splash를 사용하지 않을경우 터치된 좌표를 시작 위치 기준 120 픽셀 간격으로 나누어 해당하는 패드번호로 적용합니다.
	 * @param x 터치위치 x
	 * @param y	터치위치 y
	 * @param pointid point id
	 * @param weight 터치 범위
	 */
    public void GameTouch(int x,int y,int pointid,int weight){
    	if(OptionSystem.SplashTouch){
    		// Pads are 100 px wide, so +50 reaches the pad centre and weight/2 widens the hit box.
    		// Example: weight 40 gives range 70, and a touch at x=120 in the gap is 60 px from
    		// both the centre at 60 and the centre at 180, so both pads are hit.
    		int range=weight/2+50;
    		int x1,y1;
    		for(int i=0;i<16;x1=0,y1=0,++i){
    			Rect pad=touchpads[i];
    			x1=pad.left+50;
    			y1=pad.top+50;
    			if(range>Math.abs(x-x1) && range>Math.abs(y-y1)){
    				touchons[i]=5;
    				system.onTouch(i);
    			}
    		}
    	}else{
	    	// Grid mode measures from the board origin in 120 px cells, 100 px of pad plus a 20 px
	    	// gap. A remainder above 100 means the touch is in a gap; for example gx=230 leaves
	    	// 110, which is a gap.
	    	int gx = x-OptionSystem.startX;
	    	int gy = y-OptionSystem.startY;
	    	if(gx>=0 && gy>=0){
		    	boolean mx = ((gx%120)>100);
		    	boolean my = ((gy%120)>100);
		    	if(mx || my){
		    		if(OptionSystem.DualTouch)
		    			DualTouch(gx,gy);
		    	}else{
			    	int w = gx/120;
			    	int h = gy/120;
			    	// Row-major pad index; the 0..15 check only bounds the index, not the column.
			    	int a=w+(OptionSystem.Width*h);
			    	if(a>=0 && a<=15){
				    	touchons[a]=5;
				    	system.onTouch(a);
			    	}
		    	}
	    	}
    	}
    }
    /**
     * 듀얼 노트에 적용된 터치시 다운된 패드뿐만 아니라 인접한 패드에게도 터치이벤트를 전달합니다.
     * @param x x 좌표
     * @param y y 좌표
     */
    public void DualTouch(int x,int y){
    	// In a gap, index a is the pad above and left of the gap. A right gap adds a+1, but not
    	// from the last column (a%4<3), a bottom gap adds a+4, and both gaps add the diagonal a+5.
    	// Example with a 4-wide grid: x=110, y=230 gives a=4 and hits 4, 5, 9 and 8. These hits do
    	// not set touchons.
    	boolean mx = ((x%120)>100);
    	boolean my = ((y%120)>100);
    	int w = x/120;
    	int h = y/120;
    	int a=w+(OptionSystem.Width*h);
    	system.onTouch(a);
    	if(mx && a%4<3){
    		system.onTouch(a+1);
    		if(my)
    			system.onTouch(a+5);
    	}
    	if(my)
    		system.onTouch(a+4);
    }
	
	@Override
	public void onBack() {
		// Leaves for the music selection screen, passing 1000 to changeScreen.
		changeScreen(new GuiMusicSelection(),1000);
	}
	
	@Override
	public void onDraw() {
		// Draw order matters: the score is drawn under the notes and border frame unless
		// UpperCombo moves it on top.
		if(system!=null){
			drawAnimate();
			drawInfomation();
			if(!OptionSystem.UpperCombo)
				drawScore();

			drawNote();
			drawImage(BackgroundSystem.get().border,0,300,480,500);
			if(OptionSystem.UpperCombo)
				drawScore();
			
			int time;
			int s;
			SImage[] image;
			int x;
			int y;
			switch(system.animationState){
			case 1:
				// Ready/go banner: the first 1000 ms show ready, the next 1000 ms show go, with
				// time rebased to 0. After 2000 ms the draw code itself resets the state to 0.
				time=(int)(GuiInterface.time - system.animationTime);
				if(time>2000){
					system.animationState=0;
					system.animationTime=0;
				}else{
					if(time>1000){
						image=BackgroundSystem.get().go;
						time-=1000;
						x=165;
						y=510;
					}else{
						image=BackgroundSystem.get().ready;
						x=46;
						y=500;
					}
					if(time>300) time=300;
					// Split effect: the offset falls from 60 to 0 over 300 ms; at time 150 it is
					// (300-150)*0.2=30. image[0] is drawn that far below y and image[1] that far
					// above, so the halves close together.
					time=(int) ((300-time)*0.2);
					int y1=y-time;
					int y2=y+time;
					// Size is divided by SCanvas.wsf/hsf, unlike the clear and failed banners,
					// which use raw size.
					drawImage(image[0],x,y2, (int)(image[0].Width()/SCanvas.wsf),(int)(image[0].Height()/SCanvas.hsf));
					drawImage(image[1],x,y1, (int)(image[1].Width()/SCanvas.wsf),(int)(image[1].Height()/SCanvas.hsf));
				}
				break;
			case 2:
				time=(int)(GuiInterface.time - system.animationTime);
				image=BackgroundSystem.get().fullcombo;
				x=0;
				y=330;
				if(time>300) time=300;
				time=(int) ((300-time)*0.2);
				int y1=y-time;
				int y2=y+time;
				drawImage(image[0],x,y2,(int)(image[0].Width()/SCanvas.wsf),(int)(image[0].Height()/SCanvas.hsf));
				drawImage(image[1],x,y1,(int)(image[1].Width()/SCanvas.wsf),(int)(image[1].Height()/SCanvas.hsf));
				// Once the full-combo banner has shown, FullCombo stays true, so states 3 and 4
				// also draw the full-combo image.
				FullCombo=true;
				break;
			case 3:
				time=(int)(GuiInterface.time - system.animationTime);
				image=BackgroundSystem.get().clear;
				x=70;
				y=330;
				if(time>300) time=300;
				time=(int) ((300-time)*0.2);
				y1=y-time;
				y2=y+time;
				drawImage(image[0],x,y2,image[0].Width(),image[0].Height());
				drawImage(image[1],x,y1,image[1].Width(),image[1].Height());
				if(FullCombo){
					image=BackgroundSystem.get().fullcombo;
					// The full-combo image slides up from y=330 (offset 60*1.5+240) to 240 as the
					// offset shrinks.
					drawImage(image[0],0,(int)(time*1.5)+240,(int)(image[0].Width()/SCanvas.wsf),(int)(image[0].Height()/SCanvas.hsf));
					drawImage(image[1],0,(int)(time*1.5)+240,(int)(image[1].Width()/SCanvas.wsf),(int)(image[1].Height()/SCanvas.hsf));
				}
				break;
			case 4:
				time=(int)(GuiInterface.time - system.animationTime);
				image=BackgroundSystem.get().failed;
				x=45;
				y=330;
				if(time>300) time=300;
				time=(int) ((300-time)*0.2);
				y1=y-time;
				y2=y+time;
				drawImage(image[0],x,y2,image[0].Width(),image[0].Height());
				drawImage(image[1],x,y1,image[1].Width(),image[1].Height());
				if(FullCombo){
					image=BackgroundSystem.get().fullcombo;
					drawImage(image[0],0,(int)(time*1.5)+240,(int)(image[0].Width()/SCanvas.wsf),(int)(image[0].Height()/SCanvas.hsf));
					drawImage(image[1],0,(int)(time*1.5)+240,(int)(image[1].Width()/SCanvas.wsf),(int)(image[1].Height()/SCanvas.hsf));
				}
				break;
			case 5:
				time=(int)(GuiInterface.time - system.animationTime);
				SImage excellent=BackgroundSystem.get().excellent;
				int i=0;
				// Counts how many intervals have passed, starting at 200 ms and shrinking by 0.9
				// each time with int truncation (200, 180, 162, 145...). Example: at 300 ms the
				// first subtraction leaves 100, the second goes negative, so the step is 1. i can
				// reach 17, hence the cap at 16.
				for(int j=200;i<17;++i){
					time-=j;
					if(time<=0)
						break;
					j*=0.9;
				}
				time=i;
				if(time>16) time=16;
				image=BackgroundSystem.get().fullcombo;
				drawImage(image[0],0,330,(int)(image[0].Width()/SCanvas.wsf),(int)(image[0].Height()/SCanvas.hsf));
				drawImage(image[1],0,330,(int)(image[1].Width()/SCanvas.wsf),(int)(image[1].Height()/SCanvas.hsf));
				// Cases fall through, so step n draws crop n and every lower one, lighting pads
				// one by one; step 16 draws the whole image instead.
				switch(time){
				case 16: drawImage(excellent, 0, 300, 480, 500); break;
				case 15: drawCrop(excellent, 0, 300, 250, 140, 100, 100);
				case 14: drawCrop(excellent, 0, 300, 250, 260, 100, 100);
				case 13: drawCrop(excellent, 0, 300, 130, 260, 100, 100);
				case 12: drawCrop(excellent, 0, 300, 130, 140, 100, 100);
				case 11: drawCrop(excellent, 0, 300, 140, 20, 100, 100);
				case 10: drawCrop(excellent, 0, 300, 260, 20, 100, 100);
				case 9: drawCrop(excellent, 0, 300, 370, 20, 100, 100);
				case 8: drawCrop(excellent, 0, 300, 370, 140, 100, 100);
				case 7: drawCrop(excellent, 0, 300, 370, 260, 100, 100);
				case 6: drawCrop(excellent, 0, 300, 370, 380, 100, 100);
				case 5: drawCrop(excellent, 0, 300, 250, 380, 100, 100);
				case 4: drawCrop(excellent, 0, 300, 130, 380, 100, 100);
				case 3: drawCrop(excellent, 0, 300, 10, 380, 100, 100);
				case 2: drawCrop(excellent, 0, 300, 10, 260, 100, 100);
				case 1: drawCrop(excellent, 0, 300, 10, 140, 100, 100);
				case 0: drawCrop(excellent, 0, 300, 10, 20, 100, 100);
				}
				// Each step plays its sound once, tracked by excellentEvent: step 16 plays
				// excellent, the others play touch2.
				if(!excellentEvent[time]){
					if(time==16) soundplay("excellent");
					else soundplay("touch2");
					excellentEvent[time]=true;
				}
				break;
			}
			
			// -1 means the game is still running. Ranks 1..7 map to SSS..F with a colour, and any
			// other value leaves an empty string drawn at x=0.
			if(system.EndState!=-1){
				String str="";
				int color=0xFF000000;
				switch(system.EndState){
				case 1:str="SSS"; color=0xFF0000FF; break;
				case 2:str="SS";  color=0xff0066ff; break;
				case 3:str="S";   color=0xff00aaff; break;
				case 4:str="A";   color=0xffffcc00; break;
				case 5:str="B";   color=0xffffaa00; break;
				case 6:str="C";   color=0xffff7f00; break;
				case 7:str="F";   color=0xffff0000; break;
				}
				// Shorter rank strings start further right to roughly centre them at this 150 px
				// size.
				switch(str.length()){
				case 1: x=200; break;
				case 2: x=170; break;
				case 3: x=120; break;
				default: x=0; break;
				}
				drawStringShadow(str, x, 550, color, 150, 0xFFFFFFFF, 5);
				drawStringShadow("MaxCombo",30,625,0xffaaccff,40,0xff000000,2);
				
				drawStringShadow("Perfect",30,680,0xff007fff,30,0xFF000000,2);
				drawStringShadow("Great", 50,720,0xff00ffff,30,0xFF000000,2);
				drawStringShadow("Good",  53,760,0xff00ff7f,30,0xff000000,2);

				drawStringShadow("Failed",280,680,0xffff0000,30,0xFF000000,2);
				drawStringShadow("Fasted",270,720,0xffff0000,30,0xFF000000,2);
				drawStringShadow("None",  285,760,0xffff0000,30,0xff000000,2);
				
				if(system!=null){
					drawStringShadow(Integer.toString(system.getRateCombo()),260,625,0xffaaccff,40,0xff000000,2);
					drawStringShadow(Integer.toString(system.getRatePerfect()),150,680,0xff007fff,30,0xFF000000,2);
					drawStringShadow(Integer.toString(system.getRateGreat()),150,720,0xff00ffff,30,0xFF000000,2);
					drawStringShadow(Integer.toString(system.getRateGood()),150,760,0xff00ff7f,30,0xff000000,2);
					drawStringShadow(Integer.toString(system.getRateFailed()),380,680,0xffff0000,30,0xFF000000,2);
					drawStringShadow(Integer.toString(system.getRateFasted()),380,720,0xffff0000,30,0xFF000000,2);
					drawStringShadow(Integer.toString(system.getRateNone()),380,760,0xffff0000,30,0xff000000,2);
				}

			}
			
			if(OptionSystem.ButtonOnView){
				for(byte i=0;i<16;++i){
					if(touchons[i]>0){
						Rect pad=touchpads[i];
						// Each pad's right and bottom hold 100 and are passed here as width and
						// height.
						drawImage(splashPad,pad.left,pad.top,pad.right,pad.bottom);
						--touchons[i];
					}
				}
			}
			if(OptionSystem.SplashView){
				// Draws a square of side s centred on the stored pointer position;
				// Integer.MAX_VALUE as ARGB is 0x7FFFFFFF, half-transparent white.
				for(int[] s1:touchrange){
		    		if((s=s1[0])!=0)
		    			drawRect(s1[1]-(s/2),s1[2]-(s/2),s,s,Integer.MAX_VALUE);
				}
			}
			
			if(isNewRecord()){
				drawStringRightShadow("+New Record", 470, 210, 0xffff7f00, 30, -1, 3);
			}
		}
	}
	/**
	 * 게임 부분 상단의 정보를 그립니다.
	 */
	public void drawInfomation(){
		drawImage(Music.getThumbnailImage(system.music, 100, 100),10, 20, 100, 100);
		drawImage(BackgroundSystem.get().back,380,0,100,100);
		drawStringShadow(system.music.getProperty("title", "<Unkown>"),120,50,0xFFFFFFFF,30,0xFF000000,2);
		drawStringShadow(system.music.getProperty("artist", "<Unkown Artist>"),120,80,0xFFFFFFFF,20,0xFF000000,1);
		// A missing time property parses as 0, which getTime shows as <unknown time>.
		drawStringShadow(getTime(system.curpos)+"/"+ getTime(Integer.parseInt(system.music.getProperty("time", "0"))),120,110,0xFFFFFFFF,20,0xFF000000,1);
		if(OptionSystem.ViewGameProgress)
			system.music.getNote().drawProgress(this,system.getProgressRates(),system.curpos);
		else{
			drawRect(10,250,460,40,0x7f000000);
			// The fill is curpos/endTime of the 450 px bar, using float division.
			drawRect(15,255,(int)(450*((float)system.curpos/system.music.getNote().getEndTime())),30,0xffffffff);
		}
		
		system.music.getNote().drawInfomation(this,10,false);
		// Shows the easy or normal mode label depending on OptionSystem.easyMOD.
		drawStringRightShadow((OptionSystem.easyMOD? "쉬운모드" : "일반모드"),470,130,0xff000000,20,0xFFFFFFFF,2);
	}
	/**
	 * 주어진 밀리초를 분과 초 형태의 String으로 반환합니다.
	 * @param time 밀리초
	 * @return 분과 초형태의 String 
	 */
	public String getTime(int time){
		// Example: 125000 ms becomes 125 s and then "02:05". Minutes of 10 or more are not padded,
		// so 3725000 ms gives "62:05".
		if(time==0)return "<unknown time>";
		StringBuilder durtime = new StringBuilder();
		time/=1000;
		if(time/60<10){
			durtime.append("0");
			durtime.append(time/60);
			durtime.append(":");
		}else{
			durtime.append(time/60);
			durtime.append(":");
		}
		
		if(time%60<10){
			durtime.append("0");
			durtime.append(time%60);
		}else	
			durtime.append(time%60);
		return durtime.toString();
	}
	/**
	 * 콤보 애니메이션이 시작된 시간을 기록합니다.
	 * @param time 콤보 시간
	 */
	public void comboView(long time){
		// drawScore uses this start time to shrink the combo digits from a pop-in size.
		animation_combo=time;
	}
	
	public void drawScore(){
		// The shown score moves 20% of the remaining gap per frame when the gap is over 10 and
		// otherwise jumps to it. Example: a target of 1000 from 0 shows 200, then 360, then 488.
		// It never counts down and is capped at 1,000,000.
		if(animationscore<(int)system.score){
			double diff = system.score-animationscore;
			if(diff>10){
				animationscore+=(int)((system.score-animationscore)*0.2);
			}else{
				animationscore+=diff;
			}
			if(animationscore>1000000) animationscore=1000000;
		}
		drawRect(100,140,360,55,0xaaffffff);
		String s=Integer.toString(animationscore);
		int len=s.length();
		String c;
		for(int i=0;i<len;++i){
			c = Character.toString(s.charAt(i));
			// Right-aligns up to 8 digits; the last digit always lands at 45*7+90=405.
			drawStringShadow(c, 45*(8-len+i)+90, 185, -1, 50, 0xff000000,3);
		}
		
		float wscale = 1;
		float scale = 1;
		int curtime;
		int gx,gy;
		// Combos below 5 are not drawn.
		if(system.combo<5) return;
		curtime = (int)(GuiInterface.time-animation_combo);
		if(OptionSystem.BiggerCombo){
			// The scale falls linearly to its rest value over 500 ms. Example at 250 ms without
			// BiggerCombo: 1+0.5*2=2. BiggerCombo runs from 7 down to 3 and also stretches width
			// by 2.5.
			if(curtime>500)scale=3.0f;
			else scale=3.0f+(500-curtime)/500.0f*4.0f;
			wscale = 2.5f;
		}else{
			if(curtime>500)scale=1.0f;
			else scale=1.0f+(500-curtime)/500.0f*2.0f;		
		}
		s=Integer.toString(system.combo);
		len=s.length();
		for(int i=0,c1;i<len;++i){
			c1=s.charAt(i)-'0';
			if(OptionSystem.BiggerCombo){
				// BiggerCombo puts digits on pad columns of the third row. One or two digits end
				// in column 2, three digits are shifted half a block, and four digits fill columns
				// 0..3.
				if(len<=2){
					gx = OptionSystem.startX+OptionSystem.BlockWidth + OptionSystem.turmWidth + (2-len+i)*(OptionSystem.BlockWidth + OptionSystem.turmWidth);
					gy = OptionSystem.startY+(OptionSystem.BlockHeight + OptionSystem.turmHeight)*2;
				}else if(len==3){
					gx = OptionSystem.startX + (OptionSystem.BlockWidth + OptionSystem.turmWidth)*i+ OptionSystem.BlockWidth/2;
					gy = OptionSystem.startY+(OptionSystem.BlockHeight + OptionSystem.turmHeight)*2;
				}else{
					gx = OptionSystem.startX + (4-len+i)*(OptionSystem.BlockWidth + OptionSystem.turmWidth);
					gy = OptionSystem.startY+(OptionSystem.BlockHeight + OptionSystem.turmHeight)*2;
				}
			}else{
				// The normal layout steps half a column per digit, on the second row plus 60 px.
				gx = OptionSystem.startX + OptionSystem.BlockWidth + OptionSystem.turmWidth + (4-len+i)*((OptionSystem.BlockWidth + OptionSystem.turmWidth)/2);
				gy =  OptionSystem.startY + (OptionSystem.BlockHeight + OptionSystem.turmHeight)*1 + 60;
			}
			// Raising y by half the scaled 55 px height keeps the digits vertically centred while
			// scaling.
			drawImage(BackgroundSystem.get().Number[c1], gx, gy-(int)(55*scale*0.5), wscale, scale);
		}
	}

	
	/**
	 * Only nodes with a positive time are drawn. The frame is the time elapsed since the node time
	 * in 40 ms steps, capped at 24, and it is negative while curpos is before the node time.
	 */
	public void drawNote() {
		MarkerAnimation marker = system.marker;
		int time=0;
		int count=system.PlayNodeLength(-1);
		for(int s=0;s<count;++s){
			time=system.getPlayNode(s,0);
			int mkid=system.getPlayNode(s,1);
			if(time >0){
				int durindex=(system.curpos-time)/40;
				if(durindex>24) durindex=24;
				int gx = s%OptionSystem.Width;
				int gy = s/OptionSystem.Height;
				gx*=OptionSystem.BlockWidth+OptionSystem.turmWidth;
				gy*=OptionSystem.BlockHeight+OptionSystem.turmHeight;
				drawImage(marker.getAnimation(mkid, durindex),gx+OptionSystem.startX,gy+OptionSystem.startY,100,100);
			}
		}
	}

	/**
	 * The flag is set from outside through setNewRecord and drawn by onDraw as +New Record.
	 */
	public boolean isNewRecord() {
		return newRecord;
	}

	public void setNewRecord(boolean newRecord) {
		this.newRecord = newRecord;
	}

	@Override
	public void destroy(){
		// Nulling system after destroy turns later draws and touches into no-ops.
		music=null;
		if(system!=null){
			system.destroy();
			system=null;
		}
	}

	@Override
	public void onResume() {
		// Pause and resume are forwarded only once a game exists.
		if(system!=null)
			system.onResume();
	}

	@Override
	public void onPause() {
		if(system!=null)
			system.onPause();
	}
	/**
	 * Returns the eased score on display, not the real score; the setter lets a caller restart the
	 * count.
	 */
	public int getAnimationscore() {
		return animationscore;
	}
	public void setAnimationscore(int animationscore) {
		this.animationscore = animationscore;
	}
	
}
