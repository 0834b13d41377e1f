/*
 * Wraps an AlertDialog.Builder so subclasses can build a dialog in three shapes: a single-choice
 * list, a custom view, or a bare title. One of the Setting overloads must run first, because
 * addButton, show and setCancelable all use the builder it creates. Button presses and
 * cancellation go to the empty onClick and onCancel hooks, which subclasses override to react.
 */
package raldero.android.sionsbeat.gui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import raldero.android.sionsbeat.gui.GuiInterface;

public class GuiDialogInterface
{
	private AlertDialog.Builder dialog;
	private String[] txt;
	private int index;

	public GuiDialogInterface()
	{

	}

	/**
	 * indexs is both the preselected row and the value getIndex returns until the user taps
	 * another row.
	 */
	public void Setting(String title,String[] txtlist, int indexs)
	{
		txt=txtlist;
		index=indexs;
		dialog = new AlertDialog.Builder(GuiInterface.context);
		dialog.setTitle(title);
		dialog.setSingleChoiceItems(txt, index, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dia, int id)
			{
				// Tapping a row only records its position; the dialog stays open until a button is
				// pressed or it is cancelled.
				index=id;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dia)
			{
				GuiDialogInterface.this.onCancel();
			}
		});
		dialog.create();
	}

	public void Setting(String title,View view)
	{
		dialog = new AlertDialog.Builder(GuiInterface.context);
		dialog.setTitle(title);
		dialog.setView(view);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			public void onCancel(DialogInterface dia)
			{
				dia.dismiss();
				GuiDialogInterface.this.onCancel();
			}
		});

	}


	public void Setting(String title)
	{
		dialog = new AlertDialog.Builder(GuiInterface.context);
		dialog.setTitle(title);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dia)
			{
				dia.dismiss();
				GuiDialogInterface.this.onCancel();
			}
		});
	}

	/**
	 * id picks the slot: 0 is positive, 1 is neutral, 2 is negative, and any other value adds no
	 * button. Each slot passes the same id back to onClick.
	 */
	public void addButton(String txt,int id)
	{
		switch(id)
		{
			case 0:
				dialog.setPositiveButton(txt, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						GuiDialogInterface.this.onClick(id);
					}
				});
				break;
			case 1:
				dialog.setNeutralButton(txt, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						GuiDialogInterface.this.onClick(id);
					}
				});
				break;
			case 2:
				dialog.setNegativeButton(txt, new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						GuiDialogInterface.this.onClick(id);
					}
				});
				break;
		}
	}


	public void show()
	{
		dialog.show();
	}

	public int getIndex()
	{
		return index;
	}

	public void setCancelable(boolean b)
	{
		dialog.setCancelable(b);
	}

	public void onCancel()
	{

	}

	public void onClick(int id)
	{

	}
}
