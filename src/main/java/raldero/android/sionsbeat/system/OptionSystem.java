/*
 * Holds the game's settings as mutable static fields shared across the app: board origin and block
 * sizes, timing values, display and sound toggles, and asset names under a storage root. store
 * writes only the background and marker names into the properties object from RalderoBeat, then
 * calls RalderoBeat.OptionSetting; it does not write the other fields.
 */
package raldero.android.sionsbeat.system;

import java.util.Properties;

import raldero.android.sionsbeat.RalderoBeat;

public class OptionSystem {
	//기본 
	public static int startX = 10;
	public static int startY = 320;
	
	public static int turmWidth = 20;
	public static int turmHeight = 20;
	
	public static int Width = 4;
	public static int Height = 4;
	
	public static int BlockWidth = 100;
	public static int BlockHeight = 100;
	
	/**
	 * Computed once when the class loads, so later changes to BlockWidth or turmWidth do not
	 * update it; with the defaults it is 100+20 = 120, and BtHeight is likewise 120.
	 */
	public static int BtWidth = BlockWidth+turmWidth;
	public static int BtHeight = BlockHeight+turmHeight;
	
	public static int FrameDelay = 30;
	public static int SinkTime = 0;
	public static int TouchSinkTime = 600;
	public static boolean easyMOD = false;
	
	public static int MarkerSound = 1;
	
	public static boolean AutoMarkerSound = true;
	public static boolean MarkerVibrate = true;
	public static boolean SelectMusic = true;
	public static boolean SoundDelay = true;
	public static boolean SplashDisplay = true;
	public static boolean DualTouch = true;
	public static boolean Animation = true;
	public static boolean BiggerCombo = true;
	public static boolean UpperCombo = false;
	public static boolean SplashTouch = true;
	public static boolean SplashView = false;
	public static float SplashRange = 4f;
	public static boolean ButtonOnView = true;
	public static boolean ViewGameProgress = true;
	public static boolean ViewSystem = false;
	public static boolean CancelEnable = true;
	
	
	public static String root = "mnt/sdcard/RalderoBeat";
	public static String Background = "default";
	public static String Marker = "default";
	public static String MenuBackground = "default";

	public static void store(){
		Properties p = RalderoBeat.getProperties();
		
		p.setProperty("background", Background);
		p.setProperty("marker", Marker);
		
		RalderoBeat.OptionSetting();
	}
}
