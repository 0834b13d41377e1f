/*
 * Shows a form of six tag fields prefilled from a list and hands the edited values to a caller
 * that waits for them. The constructor sets the static show flag and builds the views on the UI
 * thread. onClick or onCancel clears the flag, and getResult(true) polls it before returning
 * result. Saving also copies three of the fields into the shared properties.
 */
package raldero.android.sionsbeat.gui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import raldero.android.sionsbeat.R;
import raldero.android.sionsbeat.RalderoBeat;
import raldero.android.sionsbeat.gui.GuiInterface;

public class GuiTagDialog extends GuiDialogInterface {

	/**
	 * Volatile because the UI thread clears it while another thread polls it in getResult. Being
	 * static, it is shared by every instance.
	 */
	public static volatile boolean show;
	private ArrayList<String> result = null;
	private EditText name, artist, create, bpm, contact, other;
	
	/**
	 * infomation must hold at least six entries in the order name, artist, create, bpm, contact,
	 * other; a shorter list makes get throw on the UI thread.
	 */
	public GuiTagDialog(final String question, final ArrayList<String> infomation) {
		show = true;
		result = null;
		RalderoBeat.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout linear = (LinearLayout) View.inflate(GuiInterface.context, R.layout.savetag, null);
				int index = 0;
				name = (EditText) linear.findViewById(R.id.name);
				name.setText(infomation.get(index++));
				artist = (EditText) linear.findViewById(R.id.artist);
				artist.setText(infomation.get(index++));
				create = (EditText) linear.findViewById(R.id.create);
				create.setText(infomation.get(index++));
				bpm = (EditText) linear.findViewById(R.id.bpm);
				bpm.setText(infomation.get(index++));
				contact = (EditText) linear.findViewById(R.id.contact);
				contact.setText(infomation.get(index++));
				other = (EditText) linear.findViewById(R.id.other);
				other.setText(infomation.get(index++));

				Setting(question, linear);
				addButton("저장", 0);
				addButton("취소", 1);
				show();
			}
		});
	}

	@Override
	public void onClick(int id) {
		System.out.println("ONCLICK " + id);
		switch (id) {
		case 0:
			// The saved order differs from the input order: bpm moves to the end, giving name,
			// artist, create, contact, other, bpm.
			ArrayList<String> list = new ArrayList<String>();
			list.add(name.getText().toString());
			list.add(artist.getText().toString());
			list.add(create.getText().toString());
			list.add(contact.getText().toString());
			list.add(other.getText().toString());
			list.add(bpm.getText().toString());
			result = list;
			// Only create, contact and other are kept in the properties and applied through
			// OptionSetting.
			RalderoBeat.getProperties().setProperty("create", create.getText().toString());
			RalderoBeat.getProperties().setProperty("contact", contact.getText().toString());
			RalderoBeat.getProperties().setProperty("other", other.getText().toString());
			RalderoBeat.OptionSetting();
			break;
		// Cancel leaves result null.
		case 1:
			break;
		default:
			break;
		}
		show = false;
	}

	@Override
	public void onCancel() {
		System.out.println("TAGCANCEL ");
		show = false;
	}

	/**
	 * With wait false it returns at once, possibly null. With wait true it checks the flag every
	 * 10 ms, and an interruption is printed and ends the wait early.
	 */
	public ArrayList<String> getResult(boolean wait) {
		try{
		if (wait)
			while (show)
				Thread.sleep(10);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
