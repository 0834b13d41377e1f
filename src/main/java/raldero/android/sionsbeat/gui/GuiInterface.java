package raldero.android.sionsbeat.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import raldero.android.sionsbeat.R;
import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.SCanvas;
import raldero.android.sionsbeat.system.OptionSystem;
import raldero.android.sionsbeat.template.SImage;

/**
 * Drawing, images, sounds and messages for the screens. Coordinates are in the 480x800 logical
 * space and scaled by SCanvas.wsf / hsf when drawn.
 */
public abstract class GuiInterface {
	public static long time;
	public static Context context;

	public Canvas canvas;
	public Paint string = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint rect = new Paint();

	private static SoundPool pool;
	private static HashMap<String, Integer> sounds = new HashMap<String, Integer>();
	private static HashMap<String, Integer> streams = new HashMap<String, Integer>();

	public static void changeScreen(GuiScreen gs) {
		SCanvas.changeScreen(gs, 0);
	}

	public static void changeScreen(GuiScreen gs, int delay) {
		SCanvas.changeScreen(gs, delay);
	}

	public boolean isLookScreen() {
		return SCanvas.getScreen() == this || SCanvas.getTransScreen() == this;
	}

	public void showOption() {
		RalderoBeat.openOption();
	}

	public void vibrater() {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
	}

	public static void ShowMessage(String msg) {
		ShowMessage(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * type is the toast length (Toast.LENGTH_SHORT or LENGTH_LONG).
	 */
	public static void ShowMessage(final String msg, final int type) {
		RalderoBeat.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, type).show();
			}
		});
	}

	public static void SoundSeeting() {
		pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		try {
			for (Field f : R.raw.class.getFields()) {
				// sionsbeat is the install archive, not a sound.
				if (!f.getName().equals("sionsbeat"))
					sounds.put(f.getName(), pool.load(context, f.getInt(null), 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 for a name that is not a loaded sound.
	 */
	public static int getSoundID(String name) {
		Integer id = sounds.get(name);
		return id == null ? 0 : id;
	}

	/**
	 * loop: 0 plays once, -1 repeats. Returns the stream id.
	 */
	public static int soundplay(int id, int loop) {
		return pool.play(id, 1f, 1f, 1, loop, 1f);
	}

	public static synchronized void soundplay(String name) {
		streams.put(name, soundplay(getSoundID(name), 0));
	}

	public static synchronized void soundstop(String name) {
		pool.stop(streams.get(name));
	}

	/**
	 * A bitmap scaled once to w*wsf by h*hsf, else SImage's text format; null when neither can be
	 * read.
	 */
	public static SImage getImage(String path, int w, int h) {
		try {
			Bitmap b = BitmapFactory.decodeFile(path);
			return b != null ? scaled(b, w, h) : new SImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static SImage getImage(InputStream is, int w, int h) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) != -1;)
				bao.write(buf, 0, n);
			is.close();
			byte[] data = bao.toByteArray();
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (b != null)
				return scaled(b, w, h);
			SImage img = new SImage(new ByteArrayInputStream(data));
			return img.getObject() == null ? null : img;
		} catch (Exception e) {
			return null;
		}
	}

	private static SImage scaled(Bitmap b, int w, int h) {
		SImage img = new SImage();
		img.setBitmap(Bitmap.createScaledBitmap(b, (int) (w * SCanvas.wsf), (int) (h * SCanvas.hsf), true));
		return img;
	}

	public static SImage getImageResource(String name, int w, int h) {
		try {
			return getImage(context.getResources().openRawResource(
					context.getResources().getIdentifier(name, "drawable", context.getPackageName())), w, h);
		} catch (Exception e) {
			return null;
		}
	}

	public static SImage getImageResourceFolder(String name, int w, int h) {
		return getImage(OptionSystem.root + "/resource/" + name, w, h);
	}

	public static InputStream getResourceStream(String name) {
		return context.getResources().openRawResource(
				context.getResources().getIdentifier(name, "raw", context.getPackageName()));
	}

	public float[] getStringWidths(String s, int size) {
		Paint p = new Paint();
		p.setTextSize(size);
		float[] widths = new float[s.length()];
		p.getTextWidths(s, widths);
		return widths;
	}

	/**
	 * Cuts s before the first character that takes it past width, marking the cut with "..".
	 */
	public String getStringCut(String s, int width, int size) {
		float[] widths = getStringWidths(s, size);
		float sum = 0;
		for (int i = 0; i < widths.length; i++) {
			sum += widths[i];
			if (sum > width)
				return s.substring(0, i) + "..";
		}
		return s;
	}

	/**
	 * An SImage is drawn in the box; a String (a song's name standing for its thumbnail) is
	 * written in it; null draws nothing.
	 */
	public void drawImage(Object o, int x, int y, int w, int h) {
		if (o instanceof SImage)
			drawImage((SImage) o, x, y, w, h);
		else if (o instanceof String)
			drawStringCenterShadow(getStringCut((String) o, w, h / 5), x, y + h * 3 / 5, -1, h / 5, w, 0xFF000000, 1);
	}

	public void drawImage(SImage img, int x, int y, int w, int h) {
		if (img != null)
			img.draw(this, x * SCanvas.wsf, y * SCanvas.hsf, w * SCanvas.wsf, h * SCanvas.hsf);
	}

	/**
	 * The image's own size times the scales.
	 */
	public void drawImage(SImage img, int x, int y, float wScale, float hScale) {
		img.draw(this, x * SCanvas.wsf, y * SCanvas.hsf, img.Width() * wScale, img.Height() * hScale);
	}

	/**
	 * The region (dx,dy,dw,dh) of an image drawn at (x,y), at its place in the image.
	 */
	public void drawCrop(SImage img, int x, int y, int dx, int dy, int dw, int dh) {
		img.draw(this, x * SCanvas.wsf, y * SCanvas.hsf, (int) (dx * SCanvas.wsf), (int) (dy * SCanvas.hsf),
				(int) (dw * SCanvas.wsf), (int) (dh * SCanvas.hsf));
	}

	public void drawRect(float x, float y, float w, float h, int color) {
		rect.setColor(color);
		rect.setStyle(Paint.Style.FILL);
		canvas.drawRect(x * SCanvas.wsf, y * SCanvas.hsf, (x + w) * SCanvas.wsf, (y + h) * SCanvas.hsf, rect);
	}

	public void drawRectStroke(int x, int y, int w, int h, int color, int width) {
		rect.setColor(color);
		rect.setStyle(Paint.Style.STROKE);
		rect.setStrokeWidth(width * SCanvas.wsf);
		canvas.drawRect(x * SCanvas.wsf, y * SCanvas.hsf, (x + w) * SCanvas.wsf, (y + h) * SCanvas.hsf, rect);
	}

	public void drawLine(int x1, int y1, int x2, int y2, int color, int width) {
		rect.setColor(color);
		rect.setStrokeWidth(width * SCanvas.wsf);
		canvas.drawLine(x1 * SCanvas.wsf, y1 * SCanvas.hsf, x2 * SCanvas.wsf, y2 * SCanvas.hsf, rect);
	}

	public void drawCircle(int x, int y, int radius, int strokeWidth, int color) {
		rect.setColor(color);
		rect.setStyle(Paint.Style.STROKE);
		rect.setStrokeWidth(strokeWidth * SCanvas.wsf);
		canvas.drawCircle(x * SCanvas.wsf, y * SCanvas.hsf, radius * SCanvas.wsf, rect);
	}

	/**
	 * y is the baseline. The shadow is an outline shadowWidth wide around the letters.
	 */
	public void drawStringShadow(String s, float x, float y, int color, float size, int shadowColor, float shadowWidth) {
		drawText(s, x, y, color, size, shadowColor, shadowWidth, 0);
	}

	/**
	 * Right-aligned at x.
	 */
	public void drawStringRightShadow(String s, float x, float y, int color, float size, int shadowColor, float shadowWidth) {
		drawText(s, x, y, color, size, shadowColor, shadowWidth, 1);
	}

	/**
	 * Centred in x..x+width; width 0 centres on x.
	 */
	public void drawStringCenter(String s, float x, float y, int color, float size, float width) {
		drawText(s, x + width / 2, y, color, size, 0, 0, 0.5f);
	}

	public void drawStringCenterShadow(String s, float x, float y, int color, float size, float width, int shadowColor, float shadowWidth) {
		drawText(s, x + width / 2, y, color, size, shadowColor, shadowWidth, 0.5f);
	}

	/**
	 * align is the part of the text's width left of x: 0 left, 0.5 centre, 1 right.
	 */
	private void drawText(String s, float x, float y, int color, float size, int shadowColor, float shadowWidth, float align) {
		string.setTextSize(size * SCanvas.wsf);
		x = x * SCanvas.wsf - string.measureText(s) * align;
		y *= SCanvas.hsf;
		if (shadowWidth > 0) {
			string.setStyle(Paint.Style.STROKE);
			string.setStrokeWidth(shadowWidth * 2 * SCanvas.wsf);
			string.setColor(shadowColor);
			canvas.drawText(s, x, y, string);
			string.setStyle(Paint.Style.FILL);
		}
		string.setColor(color);
		canvas.drawText(s, x, y, string);
	}
}
