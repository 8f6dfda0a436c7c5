/*
 * Configures a newly placed home-screen widget. The user picks which forecast day it shows, and
 * Done builds a WidgetInfo keyed by the widget id from the launching intent. That info is saved
 * through SettingsMng, the widgets are refreshed, an UPDATE_ACTION broadcast is sent, and the id
 * is returned with RESULT_OK. The protected fields are also filled in by the WidgetConfig4
 * subclass before updateWidget reads them.
 */
package com.torlatra.pririvel;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.torlatra.pririvel.services.ClockService;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.widget.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfig extends Activity {
	
	/**
	 * -1 means current weather; 0 to 2 pick a forecast day, matching the spinner order built
	 * below.
	 */
	protected int dayOfWidget = -1;
	protected String activityWidget = "";
	protected String skinPackege = "";
	protected int skinSubId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config);
		
		// ClockService is started as soon as the configuration screen opens, before the user
		// presses Done.
		this.startService(new Intent(this, ClockService.class));
		
		Button btn = (Button) findViewById(R.id.ButtonDone);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateWidget();
			}
		});
		
		List<String> dayList = new ArrayList<String>();
		dayList.add(ResourceManager.getText(R.string.current_weather));
		dayList.add(ResourceManager.getText(R.string.day_0));
		dayList.add(ResourceManager.getText(R.string.day_1));
		dayList.add(ResourceManager.getText(R.string.day_2));
		
		ArrayAdapter<String> spnList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,dayList);
	    spnList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spn = (Spinner) findViewById(R.id.SpinnerDays);
	    spn.setAdapter(spnList);
	    spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions are shifted down by one: position 0, "current weather",
				// becomes -1, and positions 1, 2 and 3 become days 0, 1 and 2.
				dayOfWidget = position-1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    	
		});
	    spn.setSelection(0);
	}
	
	private void updateWidget(){
		// Stays -1 when the intent has no extras; when there are extras without the id, it becomes
		// INVALID_APPWIDGET_ID.
		int mAppWidgetId = -1;		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); 
	    }

		WidgetInfo inf = new WidgetInfo(mAppWidgetId);
		inf.IsEnabled = true;
		inf.DayOfWidget = dayOfWidget;
		inf.Activity = activityWidget;
		inf.Skin = skinPackege;
		inf.SkinSubId = skinSubId;
		inf.ShowUpdateTime = ((CheckBox)findViewById(R.id.CheckBoxShowLastUpdate)).isChecked();
		
		SettingsMng.instance().saveObject(inf);

		WidgetManager.updateWidget();
		
		// Blocks the UI thread for 300 ms between the first widget refresh and the broadcast.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		Intent resultValue = new Intent();
		// The widget host reads the id from the result, and it takes the widget as configured only
		// with RESULT_OK.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		
		try {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("UPDATE_ACTION"), 0);
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
		setResult(RESULT_OK, resultValue);
		
		WidgetManager.updateWidget();	
		finish();
	}
}
