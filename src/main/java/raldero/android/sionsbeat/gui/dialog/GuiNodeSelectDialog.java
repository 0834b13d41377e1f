/*
 * Lets the user choose, delete or create a node for a Music whose .csv files sit in its path
 * directory. The constructor builds and shows the list at once, and it returns without showing
 * anything if that path is not an existing directory. onClick acts on getIndex. OK stores the
 * chosen name in the "node" property, or null for the last "new" entry, and then calls commit and
 * clearNode.
 */
package raldero.android.sionsbeat.gui.dialog;

import java.io.File;
import java.util.ArrayList;

import raldero.android.sionsbeat.template.Music;
import raldero.android.sionsbeat.template.Note;

public class GuiNodeSelectDialog extends GuiDialogInterface
{
	private Music music;
	private String[] txtlist;

	public GuiNodeSelectDialog(Music _music)
	{
		this.music = _music;
		File dir = new File(music.getPath());
		if (!dir.exists() || !dir.isDirectory())
			return;

		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> txtlists = new ArrayList<String>();
		int index = 0, scrollindex = -1;

		File[] temps = dir.listFiles();

		for (int i = 0; i < temps.length; i++)
		{
			File file = temps[i];
			if (file.isFile())
			{
				if (file.getName().endsWith(".csv"))
				{
					// Strips the four characters of ".csv", so "hard.csv" becomes "hard".
					String nodename = file.getName().substring(0, file.getName().length() - 4);
					Note node = new Note(nodename, music);
					list.add(node.getLevel() + ") " + nodename);
					txtlists.add(nodename);
					if (nodename.equalsIgnoreCase(music.getProperty("node", null)))
						scrollindex = index;

					index++;
				}
			}
		}
		// no current node: preselect the "new" entry
		if (scrollindex == -1)
			scrollindex = list.size();
		list.add("새로만들기");

		Setting("노드 선택", list.toArray(new String[list.size()]), scrollindex);
		txtlist= txtlists.toArray(new String[txtlists.size()]);
		addButton("선택", OK);
		addButton("삭제", DELETE);
		addButton("취소", CANCEL);
		show();
	}


	public void onClick(int id)
	{
		switch (id)
		{
			case OK:
				if (getIndex() < txtlist.length)
				{
					music.setProperty("node", txtlist[getIndex()]);
					music.commit();
					music.clearNode();
				}
				else
				{
					music.setProperty("node", null);
					music.commit();
					music.clearNode();
				}
				break;
			case DELETE:
				// The "new" entry has no file, so deleting it does nothing; CANCEL does nothing at
				// all.
				if (getIndex() < txtlist.length)
				{
					File file = new File(music.getPath() + txtlist[getIndex()] + ".csv");
					file.delete();
				}
				break;
		}
	}


	final static int OK = 0, DELETE = 1, CANCEL = 2;
}
