/*
 * Builds one option row per setting key from RalderoBeat's Properties and draws each row with a
 * layout chosen by its type code. initialize must run before the list is shown. It clears the list
 * and rebuilds every row, using a default string wherever the stored value is missing or empty.
 * getView then binds each widget to its row's current value and registers the OptionMenu itself as
 * that widget's listener, so the row object is the state shared between the list and the stored
 * settings.
 */
package raldero.android.sionsbeat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Properties;

import raldero.android.sionsbeat.system.OptionSystem;

/**
 * Adapter for the options list. Each row is an OptionMenu that holds the label and the value, and
 * acts as the row's listener, so edits go straight back into RalderoBeat's Properties.
 */
public class OptionAdapter extends BaseAdapter {
	/**
	 * Rows in display order; getCount, getItem and getView all index into it by position.
	 */
	private ArrayList<OptionMenu> list = new ArrayList<OptionMenu>();
	private Context context;
	private LayoutInflater inflater;

	public OptionAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Because the list is rebuilt from scratch, calling this again drops the values held in memory
	 * and rereads Properties.
	 */
	public void initialize() {
		list.clear();
		Properties pre = RalderoBeat.getProperties();
		String name;

		name ="sinkTime";
		// Integer.parseInt throws NumberFormatException on a stored value that is not a whole
		// number; a missing sinkTime gives check(null, "0") and then 0.
		put("시작싱크(ms)", Integer.parseInt(check(pre.getProperty(name), "0")),0,OptionMenu.INT, name);
		
		name ="frameTime";
		put("프레임타임(ms)", Integer.parseInt(check(pre.getProperty(name), "30")),2,OptionMenu.INT, name);
		
		name ="easyMod";
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
		// text reads as false.
		put("쉬운모드", Boolean.parseBoolean(check(pre.getProperty(name), "false")),3,OptionMenu.CHECKBOX, name);
		
		// Only this entry catches parse failures: a stored MarkerSound such as "abc" falls back to
		// 1 instead of leaving initialize.
		try {
			name ="MarkerSound";
			put("마커소리", Integer.parseInt(check(pre.getProperty(name), "1")),4,OptionMenu.SPINNER, name);
		} catch(Exception e) {
			put("마커소리", 1,4,OptionMenu.SPINNER, name);
		}
		
		name ="TouchSinkTime";
		put("머커소리싱크(ms)", Integer.parseInt(check(pre.getProperty(name), "600")),0,OptionMenu.INT, name);
		
		name ="MarkerVib";
		put("마커진동", Boolean.parseBoolean(check(pre.getProperty(name), "true")),5,OptionMenu.CHECKBOX, name);
		
		name ="AutoMarkerSound";
		put("자동 마커 소리", Boolean.parseBoolean(check(pre.getProperty(name), "true")),5,OptionMenu.CHECKBOX, name);
		
		name ="SelectMusic";
		put("선택음악", Boolean.parseBoolean(check(pre.getProperty(name), "true")),6,OptionMenu.CHECKBOX, name);
		
		name ="SoundDelay";
		put("맨트 시간 보호", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 7, OptionMenu.CHECKBOX, name);
		
		name ="SplashDisplay";
		put("음악 이미지 보임", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 8, OptionMenu.CHECKBOX, name);
		
		name ="dualtouch";
		put("듀얼 터치", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 9, OptionMenu.CHECKBOX, name);
		
		name ="animation";
		put("애니메이션", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 10, OptionMenu.CHECKBOX, name);
		
		name ="BiggerCombo";
		put("콤보 크게", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 11, OptionMenu.CHECKBOX, name);
		
		name ="UpperCombo";
		put("노트 위 콤보", Boolean.parseBoolean(check(pre.getProperty(name), "false")), 12, OptionMenu.CHECKBOX, name);
		
		name ="SplashTouch";
		put("범위 터치", Boolean.parseBoolean(check(pre.getProperty(name), "true")),13,OptionMenu.CHECKBOX, name);
		
		name ="SplashView";
		put("범위 보기", Boolean.parseBoolean(check(pre.getProperty(name), "false")),14,OptionMenu.CHECKBOX, name);
		
		name ="SplashRange";
		// Kept as a Float, so the text field shows "4.0" for the default "4".
		put("범위 감도", Float.parseFloat(check(pre.getProperty(name), "4")),15,OptionMenu.FLOAT, name);
		
		name ="ButtonOnView";
		put("버튼 눌림 보기", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 16, OptionMenu.CHECKBOX, name);
		
		name ="ViewGameProgress";
		put("곡진행정보 보기", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 16, OptionMenu.CHECKBOX, name);
		
		name ="ViewFPS";
		put("시스템정보 표시", Boolean.parseBoolean(check(pre.getProperty(name), "false")), 16, OptionMenu.CHECKBOX, name);
		
		name ="CancelEnable";
		put("취소버튼 사용", Boolean.parseBoolean(check(pre.getProperty(name), "true")), 16, OptionMenu.CHECKBOX, name);
	}
	
	/**
	 * Returns the default d for null or an empty string and s otherwise: check(null, "30") and
	 * check("", "30") give "30", while check("45", "30") gives "45".
	 */
	public String check(String s, String d) {
		if(s==null||s.length()==0)
			return d;
		return s;
	}

	public void put(String name, Object value, int id, int type, String nameid) {
		list.add(new OptionMenu(id, type, name, value, nameid));
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's label, not the OptionMenu itself.
		return list.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		OptionMenu om = list.get(position);
		switch(om.getType()) {
		case OptionMenu.INT:
			view = inflater.inflate(R.layout.optionmenu_int, parent, false);
			break;
		case OptionMenu.FLOAT:
			view = inflater.inflate(R.layout.optionmenu_float, parent, false);
			break;
		case OptionMenu.CHECKBOX:
			view = inflater.inflate(R.layout.optionmenu_check, parent, false);
			break;
		case OptionMenu.SPINNER:
			view = inflater.inflate(R.layout.optionmenu_spinner, parent, false);
			
			// spinner 설정
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
			spinner.setPrompt("마커 소리를 고르세요");			
			
			ArrayAdapter<CharSequence> adspin = ArrayAdapter.createFromResource(context, R.array.marker_sound, android.R.layout.simple_spinner_item);		
			adspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adspin);
			// The initial choice comes from OptionSystem.MarkerSound, not from the value this row
			// read from Properties.
			spinner.setSelection(OptionSystem.MarkerSound);
			spinner.setOnItemSelectedListener(om);
			break;
		default:
			view = inflater.inflate(R.layout.optionmenu_text, parent, false);
			break;
		}
		
		TextView nameView = (TextView) view.findViewById(R.id.name);
		// Skipped when the inflated layout has no view with the name id.
		if (nameView != null) 
			nameView.setText(om.getName());
		
		switch(om.getType()) {
		case OptionMenu.CHECKBOX:
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
			// Forcing a non-Boolean value to false stops the cast on the next line from throwing
			// ClassCastException.
			if(om.getValue()==null||!(om.getValue() instanceof Boolean))
				om.setValue(false);
			cb.setChecked((Boolean) om.getValue());
			cb.setOnCheckedChangeListener(om);
			break;
		case OptionMenu.SPINNER:
			break;
		default:
			// The row listens for focus changes, so typed text is stored when the field gains or
			// loses focus, not on each keystroke.
			EditText text = (EditText) view.findViewById(R.id.text);
			text.setText(String.valueOf(om.getValue()));
			text.setOnFocusChangeListener(om);
			break;
		}
		
		return view;
	}
	
	public void destroy() {}
}
