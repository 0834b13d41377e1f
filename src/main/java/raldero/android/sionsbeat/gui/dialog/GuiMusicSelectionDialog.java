/*
 * Lists the device's audio files from the MediaStore in a single-choice list and reports which
 * song the user picked. The constructor builds the SongInfo list once with getSongs, and
 * MusicAdapter renders it, highlighting whichever song onItemClick last stored in select. show(r)
 * opens the dialog while a thread polls a flag every 100 ms. Any button or cancel clears the flag,
 * and the thread then runs r, which can read getSelect: the last tapped song after OK, or null
 * after cancel or when nothing was tapped.
 */
package raldero.android.sionsbeat.gui.dialog;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import raldero.android.sionsbeat.R;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.template.SongInfo;

public class GuiMusicSelectionDialog extends GuiDialogInterface implements AdapterView.OnItemClickListener
{

	private MusicAdapter musicAdapter;

	/**
	 * Written by onClick on the UI thread and read by the polling thread, hence volatile.
	 */
	private volatile boolean show;
	private SongInfo select;

	/**
	 * Makes two MediaStore queries: audio rows first, then albums to attach cover art. If the
	 * first query returns null, the list comes back empty.
	 */
	public ArrayList<SongInfo> getSongs()
	{
		ArrayList<SongInfo> list = new ArrayList<SongInfo>();

		String[] cursorColumns = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATA };

		Cursor cursor = GuiInterface.context.getContentResolver().query(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			cursorColumns, null, null, null);

		if (cursor != null)

		{
			if (cursor.moveToFirst())
			{
				final int[] columns = {
						cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID),
						cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID),
						cursor.getColumnIndex(MediaStore.Audio.Media.TITLE),
						cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST),
						cursor.getColumnIndex(MediaStore.Audio.Media.DURATION),
						cursor.getColumnIndex(MediaStore.Audio.Media.DATA) };

				do
				{
					// A row that throws while being read is printed and skipped, so the list may
					// hold fewer songs than the cursor had rows.
					try
					{
						SongInfo song = new SongInfo();
						song.setID(cursor.getInt(columns[0]));
						song.setAlbumID(cursor.getInt(columns[1]));
						song.setTitle(cursor.getString(columns[2]));
						song.setArtist(cursor.getString(columns[3]));
						song.setDuration(cursor.getInt(columns[4]));
						song.setPath(cursor.getString(columns[5]));
						list.add(song);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			String[] cursorColumns2 = {
					MediaStore.Audio.Albums._ID,
					MediaStore.Audio.Albums.ALBUM_ART };

			cursor = GuiInterface.context.getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				cursorColumns2, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					final int[] columns = {
							cursor.getColumnIndex(MediaStore.Audio.Albums._ID),
							cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART) };
					do
					{
						try
						{
							int album_id = cursor.getInt(columns[0]);
							String art = cursor.getString(columns[1]);

							// every song of the album gets the art
							for (SongInfo song : list)
							{
								if (song.getAlbumID() == album_id)
								{
									song.setArt(art);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			}
		}

		return list;
	}

	public GuiMusicSelectionDialog()
	{
		ListView listview = new ListView(GuiInterface.context);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setOnItemClickListener(this);
		musicAdapter = new MusicAdapter();
		// The list is filled synchronously here, so constructing the dialog waits for both
		// queries.
		musicAdapter.list = getSongs();
		listview.setAdapter(musicAdapter);

		Setting("음악 선택", listview);
		addButton("선택", OK);
		addButton("취소", CANCEL);
	}

	public void show(final Runnable r)
	{
		show();
		show = true;
		new Thread()
		{
			public void run()
			{
				// wait until a button or back closes the dialog
				while (show)
				{
					try
					{
						sleep(100);
					}
					catch (Exception e)
					{
					}
				}
				// r runs on the polling thread, not on the UI thread.
				r.run();
			}
		}.start();
	}

	public SongInfo getSelect()
	{
		return select;
	}


	public void onClick(int id)
	{
		switch (id)
		{
			// OK matches no case, so it keeps the last tapped song in select.
			case CANCEL:
				this.select = null;
				break;
		}
		show = false;
	}

	public void onCancel()
	{
		onClick(CANCEL);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		select = musicAdapter.list.get(index);
		// Repaints the rows so getView moves the highlight to the new selection.
		musicAdapter.notifyDataSetChanged();
	}


	class MusicAdapter extends BaseAdapter
	{
		ArrayList<SongInfo> list;

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int idx)
		{
			return list.get(idx);
		}

		public long getItemId(int idx)
		{
			return idx;
		}

		public View getView(int idx, View view, ViewGroup group)
		{

			if (idx >= list.size())
				return null;
			SongInfo song = list.get(idx);

			// A recycled row view is reused; a new one is inflated only when none is passed in.
			if (view == null)
			{
				view = View.inflate(GuiInterface.context, R.layout.musicitem, null);
			}
			ImageView img = (ImageView) view.findViewById(R.id.splash);
			TextView title = (TextView) view.findViewById(R.id.song);
			TextView artist = (TextView) view.findViewById(R.id.artist);

			// Selection is compared by reference, so the highlight follows the exact SongInfo
			// object stored by onItemClick.
			view.setBackgroundColor(select == song?0xFF407FFF:0xFF000000);
			title.setTextColor(select == song?0xFF000000:0xFFFFFFFF);
			artist.setTextColor(select == song?0xFF000000:0xFFFFFFFF);
			if (song.getArt() != null)
				img.setImageURI(Uri.parse(song.getArt()));
			else
				img.setImageURI(null);
			title.setText(song.getTitle());
			artist.setText(song.getArtist());

			return view;
		}
	}

	final static int OK = 0, CANCEL = 1;
}
