package raldero.android.sionsbeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Audio;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import raldero.android.sionsbeat.gui.GuiIndex;
import raldero.android.sionsbeat.gui.GuiMainMenu;
import raldero.android.sionsbeat.gui.dialog.GuiSimpleSetting;

/**
 * The device's part, not the game's: what a 480x800 Android device gives RalderoBeat, in
 * Robolectric. Tests and GameRunner extend it: lay out files in {@link #sd}, {@link #start()},
 * then touch, press keys, answer dialogs and wait; dialogs, toasts and started intents are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = {Device.Surface.class, Device.Player.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Device {
	static final String OUT = System.getProperty("sb.out", "target");
	static Device current;
	/** The SD card (external storage); emptied before each test. */
	protected File sd = new File(OUT, "sdcard-test");
	protected ActivityController<RalderoBeat> game;
	protected final List<String> toasts = new ArrayList<>();
	protected final List<Intent> intents = new ArrayList<>();
	private final Set<Dialog> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	private final List<Holder> holders = new ArrayList<>();
	private Bitmap back, front;
	private long real0, fake0, downTime;
	private float pressure;

	@Before
	public void emptySd() {
		delete(sd);
	}

	/** Starts the game as the launcher does: created, started, resumed, visible. */
	public void start() throws Exception {
		current = this;
		// Statics outlive a test in this JVM; a new process starts with no preset chosen yet.
		GuiSimpleSetting.Select = false;
		sd.mkdirs();
		// The server setting (root/c.txt) points at this machine unless the SD card has its own.
		File root = new File(sd, new File(sd, "androbeat").exists() && !new File(sd, ".ralderoBeat").exists() ? "androbeat" : ".ralderoBeat");
		if (!new File(root, "c.txt").exists()) {
			root.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(root, "c.txt"))) {
				out.write(System.getProperty("sb.server", "127.0.0.1:18513").getBytes());
			}
		}
		ShadowEnvironment.setExternalStorageDirectory(sd.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Robolectric.setupContentProvider(Library.class, "media");
		int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
		back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		real0 = System.nanoTime() / 1000000;
		fake0 = SystemClock.uptimeMillis();
		game = Robolectric.buildActivity(RalderoBeat.class).setup();
		tick();
	}

	/** Sends the game to the background (paused, surface gone, stopped), which ends its render thread. */
	@After
	public void stop() {
		if (game == null)
			return;
		game.pause();
		for (Holder h : holders)
			h.onViewDetachedFromWindow(null);
		game.stop();
		game = null;
	}

	/** Runs the main looper up to the real time passed since start, then prints what appeared. */
	public void tick() {
		long lag = System.nanoTime() / 1000000 - real0 - (SystemClock.uptimeMillis() - fake0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(lag, 0)));
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (seen.add(d))
				System.out.println(describe(d));
		for (int i = toasts.size(); i < ShadowToast.shownToastCount(); i++) {
			toasts.add(ShadowToast.getTextOfLatestToast());
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; intents.add(i))
			System.out.println("[intent] " + i.getAction() + " " + i.getData());
	}

	public void waitMs(long ms) throws InterruptedException {
		long end = System.nanoTime() / 1000000 + ms;
		do {
			tick();
			Thread.sleep(5);
		} while (System.nanoTime() / 1000000 < end);
	}

	/** Waits (in real time) until the condition holds; fails after ms. */
	public void until(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.nanoTime() / 1000000 + ms;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() / 1000000 > end)
				throw new AssertionError("timed out");
			waitMs(10);
		}
	}

	/** A finger down; pressure 0..1 (tap uses 0.2), kept by move and up. */
	public void down(float x, float y, float pressure) {
		downTime = SystemClock.uptimeMillis();
		this.pressure = pressure;
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(float x, float y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void up(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void tap(float x, float y) throws InterruptedException {
		down(x, y, 0.2f);
		waitMs(50);
		up(x, y);
	}

	/** A touch goes to the dialog on top (centred, as shown) or else to the activity's window. */
	private void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, pressure, 1, 0, 1, 1, 0, 0);
		Dialog d = top();
		if (d == null) {
			game.get().dispatchTouchEvent(e);
		} else {
			View v = d.getWindow().getDecorView();
			e.offsetLocation(-(front.getWidth() - v.getWidth()) / 2f, -(front.getHeight() - v.getHeight()) / 2f);
			d.dispatchTouchEvent(e);
		}
		e.recycle();
		tick();
	}

	/** A key (KeyEvent.KEYCODE_BACK, KEYCODE_MENU) pressed and released on the dialog on top or the activity. */
	public void key(int code) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
			if (top() != null)
				top().dispatchKeyEvent(e);
			else
				game.get().dispatchKeyEvent(e);
			tick();
		}
	}

	/** The dialog on top, or null. */
	public Dialog top() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** Presses button n of the dialog on top: 0 positive, 1 neutral, 2 negative. */
	public void button(int n) {
		((AlertDialog) top()).getButton(new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }[n]).performClick();
		tick();
	}

	/** Chooses item n of the list in the dialog on top. */
	public void item(int n) {
		ListView list = views(top().getWindow().getDecorView(), ListView.class).get(0);
		list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
		tick();
	}

	/** The view of that id name in the dialog on top, or else in the activity. */
	public View view(String id) {
		int rid = game.get().getResources().getIdentifier(id, "id", game.get().getPackageName());
		View v = top() == null ? null : top().findViewById(rid);
		return v != null ? v : game.get().findViewById(rid);
	}

	public void type(String id, String text) {
		((EditText) view(id)).setText(text);
		tick();
	}

	public void check(String id) {
		view(id).performClick();
		tick();
	}

	/** Sets row n of the list on the screen (the options): true/false, a number, a spinner position. */
	public void option(int n, String value) throws InterruptedException {
		ListView list = views(game.get().getWindow().getDecorView(), ListView.class).get(0);
		list.setSelection(n);
		waitMs(50);
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		List<CheckBox> box = views(row, CheckBox.class);
		List<Spinner> spinner = views(row, Spinner.class);
		if (!box.isEmpty()) {
			if (box.get(0).isChecked() != Boolean.parseBoolean(value))
				box.get(0).performClick();
		} else if (!spinner.isEmpty()) {
			spinner.get(0).setSelection(Integer.parseInt(value));
		} else {
			EditText text = views(row, EditText.class).get(0);
			text.requestFocus();
			text.setText(value);
			text.clearFocus();
		}
		waitMs(50);
	}

	/** What the device shows: the game's surface or the activity's views, dialogs drawn over. */
	public Bitmap screen() {
		Bitmap b = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		if (views(game.get().getWindow().getDecorView(), SurfaceView.class).isEmpty())
			game.get().getWindow().getDecorView().draw(c);
		else
			synchronized (front) {
				c.drawBitmap(front, 0, 0, null);
			}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing())
				continue;
			WindowManager.LayoutParams lp = d.getWindow().getAttributes();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				c.drawColor((int) (lp.dimAmount * 255) << 24);
			View v = d.getWindow().getDecorView();
			c.save();
			c.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
			v.draw(c);
			c.restore();
		}
		return b;
	}

	public void shot(String file) throws IOException {
		new File(file).getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public static String title(Dialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	static String describe(Dialog d) {
		StringBuilder s = new StringBuilder("[dialog] ").append(title(d));
		TextView message = d.findViewById(android.R.id.message);
		if (message != null && message.getText().length() > 0)
			s.append(" | ").append(message.getText());
		if (d instanceof ProgressDialog)
			s.append(" | ").append(((ProgressDialog) d).getProgress()).append('/').append(((ProgressDialog) d).getMax());
		for (ListView list : views(d.getWindow().getDecorView(), ListView.class))
			for (int i = 0; i < list.getCount(); i++)
				s.append(" | item ").append(i).append(texts(list.getAdapter().getView(i, null, list)));
		for (EditText e : views(d.getWindow().getDecorView(), EditText.class))
			s.append(" | type ").append(d.getContext().getResources().getResourceEntryName(e.getId())).append(" '").append(e.getText()).append('\'');
		for (CheckBox e : views(d.getWindow().getDecorView(), CheckBox.class))
			s.append(" | check ").append(d.getContext().getResources().getResourceEntryName(e.getId())).append(e.isChecked() ? " [x]" : " [ ]");
		for (int i = 0; d instanceof AlertDialog && i < 3; i++) {
			TextView b = ((AlertDialog) d).getButton(new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }[i]);
			if (b != null && b.getVisibility() == View.VISIBLE)
				s.append(" | button ").append(i).append(' ').append(b.getText());
		}
		return s.toString();
	}

	private static String texts(View v) {
		StringBuilder s = new StringBuilder();
		for (TextView t : views(v, TextView.class))
			s.append(' ').append(t.getText());
		return s.toString();
	}

	static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++)
			found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	/** Starts the game and goes from the index to the main menu. */
	public void menu() throws Exception {
		start();
		until(() -> SCanvas.getScreen() instanceof GuiIndex, 10000);
		tap(240, 400);
		until(() -> SCanvas.getScreen() instanceof GuiMainMenu, 5000);
	}

	/** A silent WAV of ms milliseconds (8 kHz, 8 bit, mono). */
	public static void wav(File f, int ms) throws IOException {
		f.getParentFile().mkdirs();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[ms * 8]), new AudioFormat(8000, 8, 1, true, false), ms * 8), AudioFileFormat.Type.WAVE, f);
	}

	/** Lays out the SD card as a finished install leaves it: the archive unpacked, the default theme installed. */
	public void installed() throws IOException {
		File root = new File(sd, ".ralderoBeat");
		unzip(new File(OUT, "res/raw/sionsbeat.zip"), root);
		unzip(new File(root, "theme/default.zip"), new File(root, "resource"));
		try (FileOutputStream out = new FileOutputStream(new File(root, "version"))) {
			out.write(Integer.toString(RalderoBeat.StorageVersion).getBytes());
		}
		new File(root, "check").createNewFile();
	}

	static void unzip(File zip, File dir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File f = new File(dir, e.getName());
				f.getParentFile().mkdirs();
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	/** The length in ms of the audio in the file, whatever its name; throws when it is not audio. */
	static int millis(File f) throws Exception {
		try (InputStream in = new BufferedInputStream(new FileInputStream(f)); AudioInputStream a = AudioSystem.getAudioInputStream(in)) {
			return (int) (a.getFrameLength() * 1000 / a.getFormat().getFrameRate());
		}
	}

	/** A SurfaceView's one holder: a Canvas over the display's bitmap; created/changed on attach, destroyed on detach. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		@RealObject
		private SurfaceView view;
		private Holder holder;

		@Implementation
		protected SurfaceHolder getHolder() {
			if (holder == null) {
				holder = new Holder();
				current.holders.add(holder);
				view.addOnAttachStateChangeListener(holder);
			}
			return holder;
		}
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder implements View.OnAttachStateChangeListener {
		private boolean created;

		public Canvas lockCanvas() {
			return new Canvas(current.back);
		}

		public void unlockCanvasAndPost(Canvas c) {
			synchronized (current.front) {
				new Canvas(current.front).drawBitmap(current.back, 0, 0, null);
			}
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, current.back.getWidth(), current.back.getHeight());
		}

		public void onViewAttachedToWindow(View v) {
			created = true;
			for (SurfaceHolder.Callback c : getCallbacks()) {
				c.surfaceCreated(this);
				c.surfaceChanged(this, PixelFormat.RGBA_8888, current.back.getWidth(), current.back.getHeight());
			}
		}

		public void onViewDetachedFromWindow(View v) {
			for (SurfaceHolder.Callback c : getCallbacks())
				if (created)
					c.surfaceDestroyed(this);
			created = false;
		}
	}

	/** MediaPlayer: a file's length comes from the file; one that is not audio fails as on a device. */
	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {
		@Implementation
		protected void setDataSource(String path) throws IOException {
			try {
				addMediaInfo(DataSource.toDataSource(path), new MediaInfo(millis(new File(path)), 0));
			} catch (Exception e) {
				throw new IOException("setDataSource failed.: status=0x80000000", e);
			}
			super.setDataSource(path);
			setSeekDelay(-1);
		}

		/** A seek completes at once, as on a device, so a start right after it plays from there. */
		@Implementation
		protected void seekTo(long ms, int mode) {
			super.seekTo(ms, mode);
			if (getPendingSeek() >= 0)
				invokeSeekCompleteListener();
		}
	}

	/** The music library (MediaStore): the audio files in <sd>/Music named "Artist - Title.ext"; no albums. */
	public static class Library extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			File[] files = new File(current.sd, "Music").listFiles();
			if (files == null || !uri.equals(Audio.Media.EXTERNAL_CONTENT_URI))
				return c;
			Arrays.sort(files);
			for (File f : files) {
				try {
					int ms = millis(f), id = c.getCount() + 1;
					String[] name = f.getName().replaceFirst("\\.[^.]*$", "").split(" - ", 2);
					c.newRow().add(Audio.Media._ID, id).add(Audio.Media.ALBUM_ID, id).add(Audio.Media.DURATION, ms)
						.add(Audio.Media.TITLE, name[name.length - 1]).add(Audio.Media.ARTIST, name.length > 1 ? name[0] : "<unknown>")
						.add(Audio.Media.DATA, f.getAbsolutePath());
				} catch (Exception notAudio) {
				}
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
