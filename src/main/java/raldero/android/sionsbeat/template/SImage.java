/*
 * Wraps a picture that is either an Android bitmap or a list of drawing commands read from
 * comma-separated text, and draws it onto a GuiInterface canvas. The text form starts with a
 * width,height header, followed by one command per line: kind 0 is text, 1 an outlined rectangle
 * and 2 a filled rectangle, each with a color and coordinates in header units. draw scales those
 * units to the requested size. getObject returns the bitmap if one exists, otherwise the command
 * list.
 */
package raldero.android.sionsbeat.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.gui.GuiInterface;

public class SImage {
	private Rect bound;
	/**
	 * Each entry is an Object[7]: slot 0 holds the kind, slot 1 the color, and the later slots
	 * hold the kind-specific fields parsed below; unused slots stay null.
	 */
	private ArrayList<Object[]> lists;
	private Bitmap bitmap;
	
	public SImage() {
	}
	public SImage(String path) throws FileNotFoundException,IOException{
		lists = new ArrayList<Object[]>();
		BufferedReader br = new BufferedReader(new FileReader(path));
		try{
			String line;
			StringTokenizer stz;
			line = br.readLine();
			stz = new StringTokenizer(line,",");
			// This constructor scales the header, x and width values by SCanvas.wsf and the y and
			// height values by SCanvas.hsf at load time. A missing or short header throws out of
			// the constructor after finally closes the reader.
			bound = new Rect(0,0,(int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf),(int)(Integer.parseInt(stz.nextToken())*SCanvas.hsf));
			while((line = br.readLine()) != null){
				try{
					stz = new StringTokenizer(line,",");
					Object[] obj = new Object[7];
					obj[0] = Integer.parseInt(stz.nextToken());
					// An unknown kind is still added with only slot 0 set, and draw skips it; a
					// line with too few or bad fields throws and is skipped.
					switch((Integer)obj[0]){
					case 0://String
						// Color goes through Long.decode and then an int cast, so hex ARGB values
						// above Integer.MAX_VALUE are accepted: 0xFFFF0000 becomes -65536.
						obj[1] = (int)Long.decode(stz.nextToken()).longValue();
						obj[2] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf);
						obj[3] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.hsf);
						obj[4] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf);
						obj[5] = stz.nextToken();
						break;
					case 1://Rect
						obj[1] = (int)Long.decode(stz.nextToken()).longValue();
						obj[2] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf);
						obj[3] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.hsf);
						obj[4] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf);
						obj[5] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.hsf);
						obj[6] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf);
						break;
					case 2://FillRect
						obj[1] = (int)Long.decode(stz.nextToken()).longValue();
						obj[2] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf);
						obj[3] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.hsf);
						obj[4] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.wsf);
						obj[5] = (int)(Integer.parseInt(stz.nextToken())*SCanvas.hsf);
						break;
					}
					lists.add(obj);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}finally{
			br.close();
		}
	}
	/**
	 * A stream that does not decode to a bitmap leaves bitmap null, and getWidth then throws. That
	 * sends parsing to the text format, read again from the stream's start (its mark). Values read this way are not scaled by wsf or hsf. If the
	 * header fails, lists becomes null and getObject returns null.
	 */
	public SImage(InputStream is){
		try{
			bitmap = BitmapFactory.decodeStream(is);
			bound = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		}catch (Exception e) {
			try{
				// Needs a stream marked before decoding; if reset fails, the outer catch sets
				// lists to null, as for a bad header.
				is.reset();
				lists = new ArrayList<Object[]>();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				StringTokenizer stz;
				line = br.readLine();
				stz = new StringTokenizer(line,",");
				
				bound = new Rect(0,0,Integer.parseInt(stz.nextToken()),Integer.parseInt(stz.nextToken()));
				
				while((line = br.readLine()) != null){
					try{
						stz = new StringTokenizer(line,",");
						try{
							Object[] obj = new Object[7];
							obj[0] = Integer.parseInt(stz.nextToken());
							switch((Integer)obj[0]){
							case 0://String
								obj[1] = (int)Long.decode(stz.nextToken()).longValue();
								obj[2] = Integer.parseInt(stz.nextToken());
								obj[3] = Integer.parseInt(stz.nextToken());
								obj[4] = Integer.parseInt(stz.nextToken());
								obj[5] = stz.nextToken();
								break;
							case 1://Rect
								obj[1] = (int)Long.decode(stz.nextToken()).longValue();
								obj[2] = Integer.parseInt(stz.nextToken());
								obj[3] = Integer.parseInt(stz.nextToken());
								obj[4] = Integer.parseInt(stz.nextToken());
								obj[5] = Integer.parseInt(stz.nextToken());
								obj[6] = Integer.parseInt(stz.nextToken());
								break;
							case 2://FillRect
								obj[1] = (int)Long.decode(stz.nextToken()).longValue();
								obj[2] = Integer.parseInt(stz.nextToken());
								obj[3] = Integer.parseInt(stz.nextToken());
								obj[4] = Integer.parseInt(stz.nextToken());
								obj[5] = Integer.parseInt(stz.nextToken());
								break;
							}
							lists.add(obj);
							continue;
						}catch (Exception e2) {
							
						}
					}catch (Exception e1) {
					}
					e.printStackTrace();
				}
			}catch(Exception e2){
				lists=null;
			}
		}
	}
	public void setBitmap(Bitmap newBitmap){
		bitmap = newBitmap;
		// Only bitmap and bound change; while lists is non-null, draw still draws the commands
		// even though getObject returns the bitmap.
		bound = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
	}
	public Rect getBounds() {
		return bound;
	}
	public int Width(){
		// Zero for an instance with no bound, such as one from the no-argument constructor.
		return bound==null ? 0 :bound.width();
	}
	public int Height(){
		return bound==null ? 0 :bound.height();
	}
	public Object getObject(){
		return bitmap!=null ? bitmap:lists;
	}
	public void draw(GuiInterface gi, float x,float y,float width,float height) {
		if(lists!=null){
			// Scale from header units to the target: bound 200x100 drawn at 400x50 gives bW 2 and
			// bH 0.5, so a rectangle at 10,20 sized 30x40 lands at x+20,y+10 sized 60x20.
			float bW = width/bound.width();
			float bH = height/bound.height();
			for(Object[] o : lists){
				switch((Integer)o[0]){
				case 0://String
					float ax = ((Integer)o[2])*bW;
					float ay = ((Integer)o[3])*bH;
					// The paints on gi are shared, so each command sets its own color, size or
					// style before drawing; text size and stroke width scale by bW only.
					gi.string.setColor((Integer)o[1]);
					gi.string.setTextSize(((Integer)o[4])*bW);
					gi.canvas.drawText(o[5].toString(), x+ax, y+ay, gi.string);
					break;
				case 1://Rect
					ax = ((Integer)o[2])*bW;
					ay = ((Integer)o[3])*bH;
					float aw = ((Integer)o[4])*bW;
					float ah = ((Integer)o[5])*bH;
					
					gi.rect.setColor((Integer)o[1]);
					gi.rect.setStyle(Paint.Style.STROKE);
					gi.rect.setStrokeWidth(((Integer)o[6])*bW);
					gi.canvas.drawRect(x+ax, y+ay, x+ax+aw, y+ay+ah, gi.rect);
					break;
				case 2://FillRect
					ax = ((Integer)o[2])*bW;
					ay = ((Integer)o[3])*bH;
					aw = ((Integer)o[4])*bW;
					ah = ((Integer)o[5])*bH;
					
					gi.rect.setColor((Integer)o[1]);
					gi.rect.setStyle(Paint.Style.FILL);
					gi.canvas.drawRect(x+ax, y+ay, x+ax+aw, y+ay+ah, gi.rect);
					break;
				}
			}
		}else if(bitmap!=null) {
			// The whole bitmap is stretched to fill the target rectangle.
			android.graphics.Rect src = new android.graphics.Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
			RectF dest = new RectF(x,y,x+width,y+height);
			gi.canvas.drawBitmap(bitmap, src, dest, null);
		}
	}
	/**
	 * Copies the source region dx,dy,dw,dh unscaled to the same offset from x,y; does nothing for
	 * a command-list image.
	 */
	public void draw(GuiInterface gi, float x,float y,int dx,int dy,int dw,int dh) {
		if(bitmap!=null) {
			android.graphics.Rect src = new android.graphics.Rect(dx,dy,dw+dx,dh+dy);
			RectF dest = new RectF(dx+x,dy+y,dx+x+dw,dy+y+dh);
			gi.canvas.drawBitmap(bitmap, src, dest, null);
		}
		
	}
}
