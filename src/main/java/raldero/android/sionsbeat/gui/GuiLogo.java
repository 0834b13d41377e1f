/*
 * Logo splash screen that fades out a white overlay and then switches to the static changescreen,
 * if one has been set.
 */
package raldero.android.sionsbeat.gui;

public class GuiLogo extends GuiScreen {
	public static GuiScreen changescreen;
	public static long starttime = 0;
	private Object logo; 

	@Override
	public void init() {

	}

	@Override
	public void onView() {
		logo = getImageResource("logo", 480, 800);
		starttime = time;
	}

	@Override
	public void onTouchDown(int x, int y, int pointid, int pointcounter,float weight) {
		
	}

	@Override
	public void onTouchUp(int x, int y, int pointid, int pointcounter,float weight) {
		
	}

	@Override
	public void onDrag(int x1, int y1,int x2,int y2, int pointid, int pointcounter,float weight) {
		
	}
	public void onDraw() {
		drawImage(logo, 0, 0, 480, 800);
		// The overlay alpha is 400 minus elapsed ms/3, capped at 255. It stays opaque until about
		// 435 ms and clears at 1200 ms, after which each frame calls changeScreen if changescreen
		// is set.
		int d = (int) (time - starttime)/3;
		d = 400-d;
		if(d>0){
			if(d>255){
				d = 255;	
			}
			drawRect(0,0,480,800,d<<24|0xffffff);
		}
		else if(changescreen!=null){
			System.out.println(changescreen);
			changeScreen(changescreen,0);
		}
	}

	@Override
	public void onBack() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

}
