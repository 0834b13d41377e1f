/*
 * Loads a frame animation from either a folder of numbered image files or a zip archive with
 * numbered entries, plus an optional delay.txt that sets the time per frame. The constructor works
 * out the location, decodes each frame at the requested size and records a start time.
 * getAnimation then picks a frame from the time elapsed since that start, and getAnimation(int)
 * picks one by position. destroy drops the frames.
 */
package raldero.android.sionsbeat.animation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.Animate;
import raldero.android.sionsbeat.utils.ZipHashMap;

public class CustomAnimation extends Animate {
	private long startTime;
	private ArrayList list;
	/**
	 * Time per frame, read from delay.txt when present; it stays 50 if the file is absent or does
	 * not parse.
	 */
	private int delay=50;
	private String path;
	/**
	 * Holds the last frame added; getAnimation returns it directly when exactly one frame loaded.
	 */
	private Object first=null;
	
	public static final int TYPE_Background=1;
	public CustomAnimation(int type,String path,int width,int height)
	{
		this.path=path;
		setWidth(width);
		setHeight(height);
		StringBuilder pth=new StringBuilder();
		// For TYPE_Background the result is root/background/<OptionSystem.Background><path>; any
		// other type gives root/<path>.
		pth.append(OptionSystem.root).append('/');
		switch(type)
		{
		case TYPE_Background:
			pth.append("background/").append(OptionSystem.Background);
			break;
		}
		pth.append(path);
		
		File file=new File(pth.toString());
		if(file.exists())
		{
			if(file.isDirectory())
			{
				pth.append('/');
				list=new ArrayList();
				
				File f=new File(pth.toString(),"delay.txt");
				if(f.exists())
				{
					try
					{
						FileInputStream fis=new FileInputStream(f);
						// Reads the whole file into one buffer sized by available(); the trimmed
						// text must be a plain integer.
						byte[]data=new byte[fis.available()];
						fis.read(data);
						fis.close();
						delay=Integer.parseInt(new String(data).trim());
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// frames are numbered files 0,1,2,...; only the first one is loaded when animations are off
				for(int i=0;;++i)
				{
					// Numbering stops at the first missing file, so a gap ends the sequence.
					File f2=new File(pth.toString(),Integer.toString(i));
					if(f2.exists())
					{
						list.add(first=GuiInterface.getImage(f2.toString(),width,height));
						if(!OptionSystem.Animation)
						{
							break;
						}
					}else break;
				}
			}
			else if(file.getName().endsWith(".zip"))
			{
				list=new ArrayList();
				ZipHashMap zmap=new ZipHashMap(file.getPath());
				// Zip entries named 0 to 999 are read in order up to the first absent one; unlike
				// folders, every frame loads whatever OptionSystem.Animation is.
				for(int i=0;i<1000;i++)
				{
					InputStream is=zmap.get(Integer.toString(i));
					if(is==null)break;
					list.add(first=GuiInterface.getImage(is, width, height));
				}
				try {
					InputStream is=zmap.get("delay.txt");
					byte[] data=new byte[is.available()];
					is.read(data);
					delay=Integer.parseInt(new String(data).trim());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				// The frames are already decoded at this point, so the archive map is cleared.
				zmap.clear();
			}
			
		}
		// Set after loading, so elapsed time counts from the end of construction.
		startTime=GuiInterface.time;
		
	}
	@Override
	public Object getAnimation() {
		Object frame;
		if(list == null || list.size()==0)return null;
		else
		{
			final int count=list.size();
		if(count==1)frame=first;
		else{
			// Example: delay 50, 3 frames and 260 elapsed give 260/50 = 5, then 5 % 3 = 2, the
			// third frame.
			final int index=(int) ((GuiInterface.time-startTime)/delay % count);
			frame=list.get(index);
		}
		}
		return frame;
	}
	
	public Object getAnimation(int idx) {
		if(list == null || list.size()==0)return null;
		else if(idx>=list.size())
		{
			return list.get(list.size()-1);
		}
		else return list.get(idx);
	}
	public void destroy()
	{
		if(list!=null)list.clear();
		first=null;
	}
	public String toString(){return path;}
	

}
