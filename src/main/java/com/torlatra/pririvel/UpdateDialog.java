/*
 * Shows the newer version name read from settings and offers a store button, a web download button
 * and a checkbox that stops this dialog from appearing. The store button opens one of four
 * listings, chosen by LicenseManager's pro/free check and by isAmazon(). The web button is hidden
 * for isAmazon() builds and for free builds. The checkbox is the inverse of the IsShowUpdateDialog
 * setting and is written back on every change.
 */
package com.torlatra.pririvel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.StringValue;

public class UpdateDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		
		final String serverVerName = SettingsMng.instance().getString(StringValue.ServerVerName);
		((TextView) findViewById(R.id.TextNewVer)).setText(serverVerName);
		Button btn = (Button) findViewById(R.id.ButtonMarket);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pro builds open the listing of the main package; every other build opens the
				// ".free" package, so the link goes to the same edition.
				if (LicenseManager.isPro())
				{
					Intent myIntent = new Intent( "android.intent.action.VIEW", 
							Uri.parse((LicenseManager.isAmazon()) ? 
									"http://www.amazon.com/gp/mas/dl/android?p=com.torlatra.pririvel" :
									"market://details?id=com.torlatra.pririvel" ));
					startActivity(myIntent);
				}	
				else
				{	
					Intent myIntent = new Intent( "android.intent.action.VIEW", 
							Uri.parse((LicenseManager.isAmazon()) ? 
									"http://www.amazon.com/gp/mas/dl/android?p=com.torlatra.pririvel.free" :
							        "market://details?id=com.torlatra.pririvel.free" ));
					startActivity(myIntent);
				}		
			}
		});
		
		Button btnWeb = (Button) findViewById(R.id.ButtonWeb);
		
		// Only visibility changes here, so a non-free isAmazon() build still gets the listener
		// below, but the button cannot be seen.
		if (LicenseManager.isAmazon())
			btnWeb.setVisibility(View.INVISIBLE);
		
		if (LicenseManager.isFree())
			btnWeb.setVisibility(View.INVISIBLE);
		else
			btnWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent( "android.intent.action.VIEW", Uri.parse("http://www.weather-app.example/downloads/PririVelPro.apk"));
					startActivity(myIntent);				
				}
		});
		
		
		CheckBox chNotShowDialog = (CheckBox) findViewById(R.id.CheckBoxShowDialog);
		
		Boolean showUpdateDialog = SettingsMng.instance().getBool(BoolValue.IsShowUpdateDialog);
		// Checked means "do not show", so the stored flag is negated when it is loaded here and
		// again when it is saved below.
		chNotShowDialog.setChecked(!showUpdateDialog);
		
		chNotShowDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	SettingsMng.instance().setBool(BoolValue.IsShowUpdateDialog, !isChecked);
            }
        });
	}
}
