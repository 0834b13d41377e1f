/*
 * Loads the marker image sets for one marker skin from root/marker/<name>. The skin is either a
 * zip archive or a folder, with intro, perfect, great, good, failed and fastfailed sets of
 * numbered 100x100 frames. The sets are stored by the MARKER_ constants, and callers fetch one
 * frame at a time through getAnimation(layout, index). MARKER_STARTUP is served from
 * BackgroundSystem rather than from the skin.
 */
package raldero.android.sionsbeat.animation;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.system.BackgroundSystem;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Animate;
import raldero.android.sionsbeat.utils.ZipHashMap;

public class MarkerAnimation extends Animate {
	public static final int MARKER_INTRO=0;
	public static final int MARKER_PERFECT=1;
	public static final int MARKER_GOOD=2;
	public static final int MARKER_COMBO=3;
	public static final int MARKER_FAILED=4;
	public static final int MARKER_FASTFAILED=5;
	public static final int MARKER_NONE=6;
	public static final int MARKER_STARTUP=7;
	private String Name;
	/**
	 * One list per layout 0 to 5; MARKER_NONE and MARKER_STARTUP have no slot here.
	 */
	private ArrayList[] animations=new ArrayList[6];
	
	
	
	public MarkerAnimation(){this(OptionSystem.Marker);}
	public MarkerAnimation(String path)
	{
		Name=path;
		StringBuilder pth=new StringBuilder();
		pth.append(OptionSystem.root).append("/marker/");
		pth.append(path);
		
		for(int i=0;i<6;i++)
		{
			animations[i]=new ArrayList();
		}
		if(Name.endsWith(".zip"))
		{
			ZipHashMap zmap=new ZipHashMap(pth.toString());
			InputAnimation(zmap,"intro/",animations[MARKER_INTRO]);
			InputAnimation(zmap,"perfect/",animations[MARKER_PERFECT]);
			// Folder names and slots do not match by name: great fills MARKER_GOOD and good fills
			// MARKER_COMBO.
			InputAnimation(zmap,"great/",animations[MARKER_GOOD]);
			InputAnimation(zmap,"good/",animations[MARKER_COMBO]);
			InputAnimation(zmap,"failed/",animations[MARKER_FAILED]);
			if(!InputAnimation(zmap,"fastfailed/",animations[MARKER_FASTFAILED]))
			{
				// With no fastfailed frames the failed list is shared, so both layouts show the
				// same images.
				animations[MARKER_FASTFAILED]=animations[MARKER_FAILED];
			}
			zmap.clear();
		}
		else{
			pth.append('/');
			InputAnimation(pth+"intro",animations[MARKER_INTRO]);
			InputAnimation(pth+"perfect",animations[MARKER_PERFECT]);
			InputAnimation(pth+"great",animations[MARKER_GOOD]);
			InputAnimation(pth+"good",animations[MARKER_COMBO]);
			InputAnimation(pth+"failed",animations[MARKER_FAILED]);
			if(!InputAnimation(pth+"fastfailed",animations[MARKER_FASTFAILED]))
			{
				animations[MARKER_FASTFAILED]=animations[MARKER_FAILED];
			}
		}
		
	}

	public String getName(){return Name;}
	/**
	 * The default frame is the first intro image.
	 */
	public Object getAnimation(){return getAnimation(MARKER_INTRO,0);}
	private boolean InputAnimation(ZipHashMap zmap,String path,ArrayList array)
	{
		// Reads entries <path>0 up to <path>99, stopping at the first missing one; returns true
		// only if at least one frame was added.
		for(int i=0;i<100;i++)
		{
			InputStream is=zmap.get(path+i);
			if(is==null)break;
			array.add(GuiInterface.getImage(is, 100, 100));
		}
		return (array.size()>0);
	}
	private boolean InputAnimation(String path,ArrayList array)
	{
		File dir=new File(path);
		// A missing folder reports false, while an existing folder reports true even when it holds
		// no frame 0.
		if(!dir.exists()||!dir.isDirectory())return false;
		for(int i=0;i<100;i++)
		{
			File file = new File(dir,Integer.toString(i));
			if(!file.exists())break;
			array.add(GuiInterface.getImage(file.toString(), 100, 100));
		}
		return true;
	}
	
	public Object getAnimation(int layout,int index)
	{
		Object o = null;
		if(layout==MARKER_STARTUP)
		{
			o=BackgroundSystem.get().MusicStartup;
		}
		else if(layout>MARKER_FASTFAILED)o=null;
		else if(animations[layout].size()==0)
		{
			o=null;
		}
		else 
		{
		try{
			// An index past the end of a layout gives null rather than the last frame, unlike
			// CustomAnimation.getAnimation(int).
			o=(animations[layout].size()>index)?animations[layout].get(index):null;
		}catch(Exception e)
		{
			System.err.println("Cant Animation "+layout+"/"+index);
			e.printStackTrace();
		}}
		return o;
	}

}
