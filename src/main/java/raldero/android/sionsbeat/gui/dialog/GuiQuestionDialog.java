/*
 * Asks for one line of text, or a number when type is 1, in a dialog that the constructor builds
 * and shows on the UI thread. show(r) only stores a callback, which runs after OK or cancel.
 * result holds the typed text after OK and stays null otherwise. The static show flag is shared by
 * all instances and lets getResult(true) block a worker thread until the dialog closes.
 */
package raldero.android.sionsbeat.gui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import raldero.android.sionsbeat.R;
import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.gui.GuiInterface;

public class GuiQuestionDialog extends GuiDialogInterface
{
	private EditText edit;
	private Runnable run;
	public static volatile boolean show;
	public String result;

	public GuiQuestionDialog(final String question,final String def,final int type)
	{
		show = true;
		result = null;
		RalderoBeat.getActivity().runOnUiThread(new Runnable()
		{

			public void run()
			{
				LinearLayout linear=null;
				switch(type)
				{
				case 0:
					linear = (LinearLayout) View.inflate(GuiInterface.context,R.layout.question,null);
					break;
				case 1:
					linear = (LinearLayout) View.inflate(GuiInterface.context,R.layout.question_number,null);
					break;
				}
				
				edit = (EditText) linear.findViewById(R.id.text);
				edit.setText(def);
				Setting(question,linear);
				addButton("확인", EYES);
				addButton("취소", CANCEL);
				show();
			}
		});
	}

	public void onClick(int id)
	{
		switch (id)
		{
		case EYES:
			result = edit.getText().toString();
			break;
		}
		show = false;
		if (run != null)
			run.run();
	}

	public void onCancel()
	{
		show = false;
		if (run != null)
			run.run();
	}
	
	public void show(Runnable r)
	{
		this.run = r;
	}
	
	/**
	 * Blocking polls every 10 ms; calling this with true on the UI thread would hold up the very
	 * click that ends the wait.
	 */
	public String getResult(boolean inRunner)
	{
		// optionally block until the dialog is closed
		if(inRunner)
		{
			try
			{
				while(show)
					Thread.sleep(10);
			}
			catch(Exception e)
			{}
		}
		return result;
	}

	final static int EYES = 0, CANCEL = 1;
}
