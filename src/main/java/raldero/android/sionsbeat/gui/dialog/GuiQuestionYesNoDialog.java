/*
 * Asks a question with up to three buttons, built and shown on the UI thread. result becomes the
 * pressed id (0 yes, 1 no, 2 cancel) or -1 on dismissal, and the runnable set by setRunnable then
 * runs.
 */
package raldero.android.sionsbeat.gui.dialog;

import raldero.android.sionsbeat.RalderoBeat;

public class GuiQuestionYesNoDialog extends GuiDialogInterface
{
	private Runnable r;
	public int result=-1;

	public GuiQuestionYesNoDialog(final String question,final String yes,final String no,final String cancel)
	{
		RalderoBeat.getActivity().runOnUiThread(new Runnable()
		{

			public void run()
			{
				Setting(question);
				addButton(yes, EYES);
				if(no!=null)
					addButton(no, NO);
				if(cancel!=null)
					addButton(cancel, CANCEL);
				show();
			}
		});
	}

	public void setRunnable(Runnable run)
	{
		this.r = run;
	}


	public void onClick(int id)
	{
		result=id;
		if (r != null)
			r.run();
	}

	public void onCancel()
	{
		result=-1;
		if (r != null)
			r.run();
	}

	final static int EYES = 0, NO = 1, CANCEL = 2;
}
