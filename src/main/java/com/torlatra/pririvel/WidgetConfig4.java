/*
 * Extends the widget configuration with a skin picker and a picker for the program the widget
 * opens. onCreate reveals the extra controls and starts ProgramSearchThread to load the program
 * and skin lists off the UI thread. When loading is done, the thread posts to handlerView, which
 * fills the program spinner, draws the preview and dismisses the wait dialog. Tapping the preview
 * cycles through the sub-ids and skins and updates the inherited skinPackege and skinSubId fields,
 * which updateWidget then saves.
 */
package com.torlatra.pririvel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.widget.WidgetSkinManager;

import java.io.File;
import java.util.List;

public class WidgetConfig4 extends WidgetConfig {
	ProgressDialog m_ProgressDialog = null;
	/**
	 * Index into skinList of the current skin. Index 0 is the inserted "Default" entry, but
	 * skinPackege stays empty until a tap moves it.
	 */
	int skinId = 0;
	private List<String> progList = null;
	private List<String> skinList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ResourceManager.getDensity() >= 1.0f)
			((CheckBox)findViewById(R.id.CheckBoxShowLastUpdate)).setVisibility(View.VISIBLE);
		
		((ImageView) findViewById(R.id.ImageWidgetPreview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each tap steps sub-ids 0..getSubIdCount() inclusive, then moves to the next
				// skin, wrapping to the first. Taps before the lists are loaded do nothing.
				if (skinList != null && skinList.size() > 1){
				
					if (skinSubId < WidgetSkinManager.getSubIdCount())
						skinSubId++;
					else{
						skinSubId = 0;
						skinId++;
						if (skinId >= skinList.size())
							skinId = 0;
						skinPackege = skinList.get(skinId);
					}
			
					updateImage();
				}
			}
		});
		
		((TextView) findViewById(R.id.TextViewTapToChange)).setVisibility(View.VISIBLE);
		
		((Button) findViewById(R.id.ButtonCheckSkin)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.ButtonCheckSkin)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				try{
					Intent myIntent = new Intent( "android.intent.action.VIEW", 
				        Uri.parse("market://search?q=Skin4aWeather"));
					startActivity(myIntent);
				} catch(Exception ex) {};	
				finish();
			}
	});
		startUpdateProgramList();
	}
	
	private void updateImage(){
		((TextView) findViewById(R.id.TextViewTapToChange)).setText(ResourceManager.getText(R.string.tap_to_change) + " ("  + String.valueOf(skinId+1) + "/" + skinList.size() + ")");
		((ImageView) findViewById(R.id.ImageWidgetPreview)).setImageBitmap(WidgetSkinManager.getWidget(this,skinPackege, skinSubId, LocalDataMng.getDemoWeather().getDay(0),"City name", "15 min ago", 0, true));
	}
	
	private void updateList(){
		ArrayAdapter<String> spnList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,progList);
	    spnList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spn = (Spinner) findViewById(R.id.SpinnerPrograms);
	    spn.setAdapter(spnList);
	    spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes getProgramActivityList, so that list must be in the same
				// order as the progList shown in the spinner. The list is fetched again on every
				// selection.
				activityWidget = Helper.getProgramActivityList(WidgetConfig4.this).get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    	
		});
	    
	    spn.setSelection(0);
	    
	    // Selects the first activity whose name contains "clock" in any case. If no name matches,
	    // position 0 stays selected.
	    int i = 0;
	    
	    for(String s: Helper.getProgramActivityList(this)){	
	    	if (s.toLowerCase().contains("clock")){
	    		spn.setSelection(i);
	    		break;
	    	}    	
	    	i++;
	    }
		updateImage();
	}
	
	private void startUpdateProgramList(){
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(ResourceManager.getText(R.string.wait));
		m_ProgressDialog.show();
		((TextView) findViewById(R.id.TextViewProgramSelect)).setVisibility(View.VISIBLE);
		Spinner spn = (Spinner) findViewById(R.id.SpinnerPrograms);
		spn.setVisibility(View.VISIBLE);
		// The thread writes progList and skinList, and handlerView reads them only after the
		// thread's message arrives.
		new ProgramSearchThread(this).start();
	}
	
	class ProgramSearchThread extends Thread {
		 
		private Context ctx = null;
		
        public ProgramSearchThread(Context context) {
        	ctx = context;
        }
		
		public void run() {
			progList = Helper.getProgramList(ctx);
			skinList = Helper.getSkinList(ctx);
			// "Default" is always at index 0. The test skin goes in at index 1 only when its
			// skin.xml exists on external storage.
			skinList.add(0, "Default"); 
			File f = new File("/sdcard/new_aw_skin/skin.xml");
			if (f.exists()) 
				skinList.add(1,"test_aw_skin");
			
			Message msg = new Message();
			msg.what = 1;
			handlerView.sendMessage(msg);
		}
	}
	
	/**
	 * Created in a field initializer while the activity is constructed, so handleMessage runs on
	 * that thread's looper, where the views may be touched.
	 */
	Handler handlerView = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
                super.handleMessage(msg);  
                // The spinner and preview are built before the wait dialog is dismissed. onDestroy
                // clears the dialog, so a result that arrives after it is dropped.
                if (msg != null && msg.what == 1 && m_ProgressDialog != null)
                {
                	updateList();
                	if (m_ProgressDialog != null)
						m_ProgressDialog.dismiss();
                }
        }
	};
	
	@Override
	protected void onDestroy() {
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
		m_ProgressDialog = null;
		super.onDestroy();
	}
}
