/*
 * Wraps an Android ProgressDialog so worker threads can drive it: every call that touches the
 * dialog is posted to the UI thread with runOnUiThread. Callers set message, max and progress on
 * plain fields, then call drawProgress to push all three at once.
 */
package raldero.android.sionsbeat.gui.dialog;

import android.app.ProgressDialog;

import raldero.android.sionsbeat.RalderoBeat;

public class GuiProgressDialog
{
	private ProgressDialog dialog;
	private String message;
	private int progress, max;

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getMax()
	{
		return max;
	}

	public void setMax(int max)
	{
		this.max = max;
	}
	
	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public GuiProgressDialog(final String title, final String text, final int type)
	{
		RalderoBeat.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				dialog = new ProgressDialog(RalderoBeat.getActivity());
				dialog.setTitle(title);
				dialog.setMessage(text);

				// 0 gives a horizontal bar and 1 an indeterminate one; any other value keeps the
				// default style.
				switch (type)
				{
					case 0:
						dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						break;
					case 1:
						dialog.setIndeterminate(true);
						break;
				}
				// Not cancelable, so within this class only dispose closes it.
				dialog.setCancelable(false);
			}
		});
	}

	public void show()
	{
		RalderoBeat.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				dialog.show();
				System.out.println("Show");
			}
		});
	}

	/**
	 * The three fields are read when the posted runnable runs, so several quick updates may show
	 * only the latest values.
	 */
	public void drawProgress()
	{
		RalderoBeat.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (dialog != null)
				{
					dialog.setMessage(message);
					dialog.setMax(max);
					dialog.setProgress(progress);
				}
			}
		});
	}

	public void dispose()
	{
		RalderoBeat.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				dialog.dismiss();
			}
		});
	}
}
