/*
 * Draws a GuiScreen on a SurfaceView from its own render thread, maps touches into a 480x800
 * design space and forwards them to that screen. changeScreen destroys the current screen, calls
 * init on the next one and parks it in transgui with a due time. The render thread promotes it
 * once GuiInterface.time passes that time, then draws it each frame, paced by
 * OptionSystem.FrameDelay. When OptionSystem.ViewSystem is on, the frame rate and a CPU figure are
 * drawn over the screen. The ScreenShot flag makes the next frame render to a JPEG file instead.
 */
package raldero.android.sionsbeat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import raldero.android.sionsbeat.gui.GuiIndex;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.gui.GuiScreen;
import raldero.android.sionsbeat.system.OptionSystem;

public class SCanvas extends SurfaceView implements SurfaceHolder.Callback {
	public static int width;
	public static int height;

	/**
	 * Ratios of the real screen to the 480x800 design size; on a 720-pixel-wide display wsf is
	 * 1.5, so a touch at x=360 reaches the screen as x=240.
	 */
	public static float wsf;
	public static float hsf;

	public static int fps;

	/**
	 * Last raw screen position of each pointer id, stored on down, removed on up and overwritten
	 * on move, so onDrag gets both the previous and the new point.
	 */
	private HashMap<Integer, Float[]> map = new HashMap<Integer, Float[]>();
	private SThread sThread;
	private int fpscount;
	private int fpsing;
	private int fpstimecheck=0;
	private static GuiScreen currentgui;
	/**
	 * Written by changeScreen on the caller's thread and read and cleared by the render thread.
	 */
	private static volatile GuiScreen transgui;
	private static SurfaceHolder holder;
	/**
	 * GuiInterface.time value after which the pending screen becomes current.
	 */
	private static long transtime;
	public static boolean ScreenShot=false;
	public static String ScreenShotUrl;
	public SCanvas(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); //디스플레이 객체생성
		width = display.getWidth(); //가로 해상도 알아내기
		wsf=width/(float)480;
		height = display.getHeight(); //세로 해상도 알아내기
		hsf=height/(float)800;
		
		cpucheck.start();
	}
	public static GuiScreen getScreen() {
		return currentgui;
	}
	public static GuiScreen getTransScreen() {
		return transgui;
	}
	
	/**
	 * Between the destroy here and the promotion in the render loop, currentgui is null, so
	 * nothing is drawn and touches return false; a null gs falls back to GuiIndex.
	 */
	public static void changeScreen(GuiScreen gs,int time) {
		synchronized(holder) {
			if(currentgui!=null) {
				currentgui.destroy();
				currentgui=null;
			}
		}
		if(gs==null) {
			gs=new GuiIndex();
		}
		// init runs before the screen is handed over, so the render loop never shows it half made.
		gs.init();
		// time is a delay in milliseconds, added to the clock that the render thread stores each
		// frame.
		transtime=GuiInterface.time+time;
		transgui=gs;
	}

	public void END() {
		synchronized(holder) {
			if(currentgui!=null) {
				try {
					currentgui.destroy();
				} catch(Exception e) {
					
				}
			}
		}
		// Stops the render thread and waits for it to end.
		surfaceDestroyed(null);
	}

	public static void back() {
		if(currentgui!=null) {
			synchronized(holder) {
				currentgui.onBack();
			}
		}
	}
	
	private String cpuUsage="";
	// Once a second, reads this app's CPU share from the output of "top"
	private Thread cpucheck=new Thread() {
		public void run() {
			Runtime runtime = Runtime.getRuntime();
			String cmd="top -n 1";
			String[] tok;
			String read;
			Process p=null;
			BufferedReader bf=null;
			while(true) {
				try {
					this.sleep(1000);
					if(!OptionSystem.ViewSystem) continue;
					p = runtime.exec(cmd);
					bf=new BufferedReader(new InputStreamReader(
		                    p.getInputStream()));
					while((read=bf.readLine())!=null) {
						read=read.trim();
						tok=read.split("[ ]+");
						// Lines are split on runs of spaces; the line whose ninth column equals
						// the package name supplies the second column as the CPU figure.
						if(tok.length>8&&tok[8].equalsIgnoreCase("raldero.android.sionsbeat")) {
							cpuUsage="CPU:"+tok[1];
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						bf.close();
					} catch(Exception e) {
						
					}
					try {
						p.destroy();
					} catch(Exception e) {
						
					}
				}
			}
		}
	};

	public boolean onTouchEvent(MotionEvent event) {
		try {
		if (currentgui == null) {
			return false;
		}
		
		int pointcount = event.getPointerCount();
		
	    // getAction packs the pointer index above the low byte; for 0x0105 this gives index 1 and
	    // action 5, ACTION_POINTER_DOWN.
	    int actionindex = event.getAction()/256;
	    int actionmasked = event.getAction() % 256;
	    int pointerid;
	    int i;
	    float x;
	    float y;
	    Float[] pos;
		switch (actionmasked) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			i=actionindex;
			pointerid = event.getPointerId(i);
			x = event.getX(i);
			y = event.getY(i);
			synchronized(holder) {
				if(currentgui==null)
					return false;
				// Coordinates are divided by the scale factors so the screen only sees
				// design-space values.
				currentgui.onTouchUp((int) (x / wsf), (int) (y / hsf),
					pointerid, pointcount, event.getPressure(i));
			}
			map.remove(pointerid);
			return true;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			i=actionindex;
			pointerid = event.getPointerId(i);
			x = event.getX(i);
			y = event.getY(i);
			pos = new Float[] { x, y };
			map.put(pointerid, pos);
			synchronized(holder) {
				if(currentgui==null)
					return false;
				currentgui.onTouchDown((int) (x / wsf), (int) (y / hsf),
					pointerid, pointcount, event.getPressure(i));
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			for (i = 0; i < pointcount; i++) {
				pointerid = event.getPointerId(i);
				x = event.getX(i);
				y = event.getY(i);
				pos = map.get(pointerid);
				// A move for a pointer with no recorded down ends the whole event with false, and
				// the remaining pointers are skipped.
				if (pos == null) {
					return false;
				}
				synchronized(holder) {
					if(currentgui==null)
						return false;
					currentgui.onDrag((int) (pos[0] / wsf), (int) (pos[1] / hsf),
						(int) (x / wsf), (int) (y / hsf), pointerid, pointcount,
						event.getPressure(i));
				}
				// Stored after onDrag, so the next move's start point is this one.
				pos[0] = x;
				pos[1] = y;
			}
			return true;
		}
		} catch(Exception e) {
			RalderoBeat.showError("onTouchEvent", e);
		}
		return false;
	}

	public void onPause() {
		if(currentgui!=null) {
			synchronized(holder) {
				currentgui.onPause();
			}
		}
	}

	public void onResume() {
		if(currentgui!=null) {
			synchronized(holder) {
				currentgui.onResume();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		System.out.println("Change");
		// The scale factors are only recomputed when a render thread exists.
		if (sThread != null) {
			sThread.swidth = width;
			sThread.sheight = height;
			wsf=width/(float)480;
			hsf=height/(float)800;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		sThread = new SThread(holder);
		sThread.start();
		System.out.println("Create");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("Destroy");
		// The render loop checks this flag once per frame; join is retried after an interruption
		// until the thread has ended.
		sThread.isThreadExit = true;
		while (true) {
			try {
				sThread.join();
			} catch (Exception e) {
				continue;
			}
			break;
		}
		System.out.println("Destroy Done");

	}

	class SThread extends Thread {
		private int swidth;
		private int sheight;
		private volatile boolean isThreadExit = false;
		private SurfaceHolder sHolder;

		public SThread(SurfaceHolder holder) {
			sHolder = holder;
			this.setPriority(10);
		}

		public void run() {
			try {
				long bf;
				Canvas canvas;
				long bbf = 0;
				int count = 0;
				while (!isThreadExit) {
					bf = System.currentTimeMillis();
					GuiInterface.time=bf;
					// Promotion runs on the render thread at the start of a frame, and onView
					// comes before the screen becomes current.
					if (transgui!=null&&GuiInterface.time > transtime) {
						transgui.onView();
						currentgui = transgui;
						transgui = null;
						bbf=0;
						count=0;
					}
					if(currentgui!=null)
					try {
						canvas = sHolder.lockCanvas();
						try {
							// currentgui is checked again inside the lock because changeScreen can
							// clear it between the outer check and here.
							synchronized(sHolder) {
								if(currentgui!=null) {
									currentgui.canvas = canvas;
									if(!SCanvas.ScreenShot) {
										currentgui.onDraw();
										if(OptionSystem.ViewSystem&&currentgui!=null) {
											currentgui.drawStringShadow(Integer.toString(fps),2,798,-1,20,0xff000000,1);
											currentgui.drawStringRightShadow(cpuUsage,478,798,-1,20,0xff000000,1);
										}
									} else {
										// The flag is cleared first so only one frame is captured;
										// scale is forced to 1 so onDraw fills the 480x800 bitmap
										// exactly, and finally restores it.
										ScreenShot=false;
										float bwsf=wsf;
										float bhsf=hsf;
										wsf=1;
										hsf=1;
										Bitmap b=Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
										try {
											canvas.setBitmap(b);
											currentgui.onDraw();
										} finally {
											wsf=bwsf;
											hsf=bhsf;
										}
										// The file name uses the frame time in milliseconds, and
										// mkdirs creates the ScreenShot folder under the SD path.
										ScreenShotUrl=new File(RalderoBeat.getActivity().getSDPath(),"/ScreenShot/sionsbeat_"+GuiInterface.time+".jpg").getAbsolutePath();
										new File(ScreenShotUrl).getParentFile().mkdirs();
										FileOutputStream fos=new FileOutputStream(ScreenShotUrl);
										try {
											b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										} finally {
											fos.close();
										}
										System.out.println("compress");
										// The toast and the sound are posted to the UI thread
										// because this code runs on the render thread.
										RalderoBeat.getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(RalderoBeat.getActivity(),
												"'"+ScreenShotUrl+"'에 저장됐습니다.",Toast.LENGTH_SHORT).show();
												GuiInterface.soundplay("screenshot");
											}
										});
									}
								}
							}
						} finally {
							sHolder.unlockCanvasAndPost(canvas);
						}
					} catch (Exception e) {
						RalderoBeat.showError("onDraw", e);
					}
					
					// bf now holds how long this frame took in milliseconds.
					bf = System.currentTimeMillis() - bf;
					if(OptionSystem.FrameDelay==0);
					if(OptionSystem.ViewSystem) {
						bbf += bf;
						count++;
						FPSCheck((int)bf);
					}
					// Sleeps for the rest of the frame budget: with FrameDelay 16 and a 10 ms
					// frame it sleeps 6 ms, and only while RalderoBeat.RUN is set. An overrun
					// frame still sleeps 1 ms.
					bf = OptionSystem.FrameDelay - bf;
					if (bf > 0) {
						if(RalderoBeat.RUN) {
							try {
								Thread.sleep(bf);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						Thread.sleep(1);
					}
				}
			} catch (Exception e) {
				RalderoBeat.showError("SufaceError", e);
			}
			System.out.println("End Surface");
		}
	}
	/**
	 * Adds a per-frame rate of about 1000/time using integer steps (time 20 gives
	 * 100000000/20/100000 = 50), or 500 for frames of 2 ms or less. When the whole second changes
	 * it publishes the average, so frames of 20 and 25 ms give fps 45.
	 */
	private void FPSCheck(int time) {
		if(time>2)
			fpsing+=(100000000)/time/100000;
		else
			fpsing+=500;
		fpscount++;
		int c=(int)(GuiInterface.time/1000L);
		if(fpstimecheck!=c) {
			fpstimecheck=c;
			fps=fpsing/fpscount;
			fpsing=0;
			fpscount=0;
		}
	}
}
