/*
 * Holds one option's label, type code, current value and Properties key, and acts as the listener
 * for whichever widget shows that option. Each callback stores the widget's new state as the value
 * and then calls setting, which writes value.toString() under the key into RalderoBeat's
 * Properties.
 */
package raldero.android.sionsbeat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Properties;

public class OptionMenu implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * The constructor does not assign this, so it stays null until setID is called.
	 */
	private String ID;
	private int Type;
	private String Name;
	private Object Value;
	private String NameID;

	public OptionMenu(int id, int type, String name, Object def, String nameid) {
		Type = type;
		Name = name;
		Value = def;
		NameID = nameid;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public Object getValue() {
		return Value;
	}

	public void setValue(Object value) {
		Value = value;
	}

	@Override
	public String toString() {
		return Name;
	}

	
	/**
	 * OptionAdapter.getView compares against these codes to pick the row layout.
	 */
	public static final int TEXT = 0;
	public static final int CHECKBOX = 1;
	public static final int INT = 2;
	public static final int FLOAT = 3;
	public static final int SPINNER = 4;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setValue(isChecked);
		setting();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The value becomes the field's Editable rather than a number, and setting stores its
		// toString, which is the typed text, for example "45".
		if(v instanceof EditText) {
			EditText text = (EditText)v;
			setValue(text.getText());
			setting();
		}
	}
	
	public void setting() {
		// Any failure, such as a null value, is printed and the property keeps its old value.
		try {
			Properties pre = RalderoBeat.getProperties();
			
			switch(getType()) {
			case INT:
				pre.setProperty(NameID, getValue().toString());
				break;
			case SPINNER:
				pre.setProperty(NameID, getValue().toString());
				break;
			case FLOAT:
				pre.setProperty(NameID, getValue().toString());
				break;
			case CHECKBOX:
				pre.setProperty(NameID, getValue().toString());
				break;
			case TEXT:
				pre.setProperty(NameID, getValue().toString());
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The index is stored as text: picking the third entry stores "2", which initialize later
		// reads back with Integer.parseInt.
		setValue(Integer.toString(position));
		setting();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
