/*
 * Shows a login form, prefilled from the activity's private preferences, and hands the entered ID
 * and password back through the public fields. show(r) displays the form and starts a thread that
 * polls a flag every 100 ms. onClick clears the flag, after which that thread reads both fields,
 * saves them only when OK was pressed, and then runs r on that same thread.
 */
package raldero.android.sionsbeat.gui.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import raldero.android.sionsbeat.R;
import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.utils.BrowserShower;

public class GuiLoginDialog extends GuiDialogInterface
{
	private EditText eid, epw;
	private CheckBox store;
	private TextView join;

	public String ID, PW;
	public boolean confirm;
	private SharedPreferences sp;

	public GuiLoginDialog()
	{
		LinearLayout layout=(LinearLayout)View.inflate(GuiInterface.context,R.layout.loginlayout,null);
		sp = RalderoBeat.getActivity().getPreferences(Activity.MODE_PRIVATE);
		// These are the keys show writes back; a password saved with the box unchecked comes back
		// as an empty string.
		String id = sp.getString("loginid", null);
		String pw = sp.getString("loginpw", null);
		boolean save = sp.getBoolean("loginstore",false);
		
		this.eid = (EditText) layout.findViewById(R.id.loginID);
		this.epw = (EditText) layout.findViewById(R.id.loginPW);
		this.store = (CheckBox) layout.findViewById(R.id.loginSave);
		this.join = (TextView) layout.findViewById(R.id.joinBtn);
		join.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				BrowserShower.showBrowser("http://members.example/?mid=Index&act=dispMemberSignUpForm");
				return false;
			}
		});
		if (id != null)
			eid.setText(id);
		if (pw != null)
			epw.setText(pw);
		if (save)
			store.setChecked(true);
		
		Setting("로그인",layout);
		addButton("선택", OK);
		addButton("취소", CANCEL);
	}


	private volatile boolean show;
	public void show(final Runnable r)
	{
		show();
		// The flag is raised before the thread starts, so its loop does not exit at once on the
		// false left by an earlier close.
		show = true;
		new Thread()
		{
			public void run()
			{
				// wait until a button, back or a tap outside closes the dialog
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
				ID = eid.getText().toString();
				PW = epw.getText().toString();

				// only a confirmed login stores what was typed
				if (confirm)
				{
					SharedPreferences.Editor e = sp.edit();
					e.putString("loginid", ID);
					// With the box unchecked the ID is still saved, but the password is stored as
					// an empty string.
					e.putString("loginpw", store.isChecked()?PW:"");
					e.putBoolean("loginstore",store.isChecked());
					e.commit();
				}
				
				if (r != null)
				{
					r.run();
				}
			}
		}.start();
	}

	public void onClick(int id)
	{
		// Any id, including cancel, ends the wait; only OK marks the result as confirmed.
		confirm = id == OK;
		switch (id)
		{
			default:
				show = false;
		}
	}

	public void onCancel()
	{
		onClick(CANCEL);
	}



	final static int OK = 0, CANCEL = 1;
}
