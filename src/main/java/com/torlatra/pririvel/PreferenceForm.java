/*
 * Builds the settings screen from the preference XML and fills each unit, time-format and
 * update-period list with labels. Listeners copy each choice into SettingsMng or LocalDataMng.
 * Every list uses the same strings as entries and entry values, so a listener finds the choice by
 * comparing the new value with ResourceManager text. onCreate sets up the lists and two checkboxes
 * created in code, then init() reads the stored settings back to select the matching entry and
 * summary. Update periods under six hours need a pro license; otherwise six hours is forced and a
 * purchase dialog opens.
 */
package com.torlatra.pririvel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;

public class PreferenceForm extends PreferenceActivity {
	/**
	 * Widgets kept as fields so that init() can set their stored selection after onCreate has
	 * created them.
	 */
	private ListPreference tempUnit;
	private ListPreference pressureUnit;
	private ListPreference speedUnit;
	private ListPreference timeFormat;
	private ListPreference listUpdTime;
	private CheckBoxPreference checkboxWifi;
	private CheckBoxPreference checkboxFps;
	private Preference updateVer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below, because every key looked up must come
        // from this XML; a missing key gives null and the following call throws.
        addPreferencesFromResource(R.xml.preference);
        
        
        // Index 0 is Fahrenheit and index 1 Celsius; init() relies on this order when it calls
        // setValueIndex.
        CharSequence[] entries = {ResourceManager.getText( R.string.F), ResourceManager.getText(R.string.C)};	
        tempUnit = (ListPreference) findPreference("tempUnit");
        tempUnit.setEntries(entries);
        // Entry values equal the displayed labels, so the value the list persists is the label
        // text, not a code.
        tempUnit.setEntryValues(entries);
        tempUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	// The match ignores case, and any value other than the Fahrenheit label counts as
		    	// Celsius.
		    	if (((String) newValue).compareToIgnoreCase( ResourceManager.getText( R.string.F)) ==0)
		    	{
		    		SettingsMng.instance().setBool( BoolValue.IsF, true); 
		    		((ListPreference)findPreference("tempUnit")).setSummary( R.string.F);	    		
		    		// The widget is redrawn so the new temperature unit shows at once.
		    		WidgetManager.updateWidget();
		    	}
		    	else
		    	{
		    		SettingsMng.instance().setBool( BoolValue.IsF, false);
		    		((ListPreference)findPreference("tempUnit")).setSummary(R.string.C);	    		
		    		WidgetManager.updateWidget();
		    	}
		    	
                // Returning true lets the ListPreference persist the chosen value.
                return true;
            }
		});
        
        // This order gives the stored position: hPa 0, mmHg 1, atm 2, psi 3, the same numbers
        // init() switches on.
        entries = new CharSequence[] {  ResourceManager.getText( R.string.h_pa), ResourceManager.getText( R.string.mm_hg),
										ResourceManager.getText(R.string.atm),  ResourceManager.getText(R.string.psi) };	
        pressureUnit = (ListPreference) findPreference("pressureUnit");
        pressureUnit.setEntries(entries);
        pressureUnit.setEntryValues(entries);
        pressureUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	String value = ((String) newValue);
		    	// These comparisons are case-sensitive; a value matching none of the four labels
		    	// stores nothing but is still accepted by the return below.
		    	if (value.compareTo(ResourceManager.getText(R.string.h_pa)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.PreassurePos, 0); 
		    		((ListPreference)findPreference("pressureUnit")).setSummary(R.string.h_pa);		    		
		    	}
		    	
		    	if (value.compareTo(ResourceManager.getText(R.string.mm_hg)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.PreassurePos, 1); 
		    		((ListPreference)findPreference("pressureUnit")).setSummary(R.string.mm_hg);		    		
		    	}
		    	
		    	if (value.compareTo(ResourceManager.getText(R.string.atm)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.PreassurePos, 2); 
		    		((ListPreference)findPreference("pressureUnit")).setSummary(R.string.atm);		    		
		    	}
		    	
		    	if (value.compareTo(ResourceManager.getText(R.string.psi)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.PreassurePos, 3); 
		    		((ListPreference)findPreference("pressureUnit")).setSummary(R.string.psi);		    		
		    	}
                return true;
            }
		});
        
        // The stored speed position follows this order: kmh 0, ms 1, mph 2, fpsec 3.
        entries = new CharSequence[] {  ResourceManager.getText(R.string.kmh), ResourceManager.getText(R.string.ms),
										ResourceManager.getText(R.string.mph), ResourceManager.getText(R.string.fpsec)};	
        speedUnit = (ListPreference) findPreference("speedUnit");
        speedUnit.setEntries(entries);
        speedUnit.setEntryValues(entries);
        speedUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	String value = ((String) newValue);
		    	if (value.compareTo(ResourceManager.getText(R.string.kmh)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.SpeedPos, 0); 
		    		((ListPreference)findPreference("speedUnit")).setSummary(R.string.kmh);		    		
		    	}
		    	
		    	if (value.compareTo(ResourceManager.getText(R.string.ms)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.SpeedPos, 1); 
		    		((ListPreference)findPreference("speedUnit")).setSummary(R.string.ms);		    		
		    	}
		    	
		    	if (value.compareTo(ResourceManager.getText(R.string.mph)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.SpeedPos, 2); 
		    		((ListPreference)findPreference("speedUnit")).setSummary(R.string.mph);		    		
		    	}
		    	
		    	if (value.compareTo(ResourceManager.getText(R.string.fpsec)) == 0)
		    	{
		    		SettingsMng.instance().setInt( IntValue.SpeedPos, 3); 
		    		((ListPreference)findPreference("speedUnit")).setSummary(R.string.fpsec);		    		
		    	}
                return true;
            }
		});
        
        
        // Index 0 is 24-hour and index 1 is AM/PM; these two labels are literals rather than
        // resource strings.
        entries = new CharSequence[] { "24", "AM/PM"};	
        timeFormat = (ListPreference) findPreference("timeFormat");
        timeFormat.setEntries(entries);
        timeFormat.setEntryValues(entries);
        timeFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    		    	
		    	// Any value other than "24" selects the AM/PM format.
		    	if (((String) newValue).compareToIgnoreCase("24") == 0)
		    	{
		    		SettingsMng.instance().setBool( BoolValue.Is24HourFormat, true); 
		    		((ListPreference)findPreference("timeFormat")).setSummary("24");	    		
		    		WidgetManager.updateWidget();
		    	}
		    	else
		    	{
		    		SettingsMng.instance().setBool( BoolValue.Is24HourFormat, false);
		    		((ListPreference)findPreference("timeFormat")).setSummary("AM/PM");	    		
		    		WidgetManager.updateWidget();		    		
		    	}
		    	
                return true;
            }
		});
        
        // Six entries at indexes 0 to 5: manual, then 1, 3, 6, 12 and 24 hours; the fallback below
        // and init() depend on index 3 being the 6-hour entry.
        entries = new CharSequence[] { ResourceManager.getText( R.string.updManual),  ResourceManager.getText( R.string.upd1),
        							   ResourceManager.getText( R.string.upd3),  ResourceManager.getText( R.string.upd6),
        							   ResourceManager.getText( R.string.upd12),  ResourceManager.getText( R.string.upd24)};	
        listUpdTime = (ListPreference) findPreference("listUpdTime");
        listUpdTime.setEntries(entries);
        listUpdTime.setEntryValues(entries);
        listUpdTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (((String) newValue).compareToIgnoreCase( ResourceManager.getText(R.string.updManual)) == 0)
		    	{
		    		// A period of 0 means manual updates; the other periods are minutes, for
		    		// example 360 for 6 × 60.
		    		LocalDataMng.setUpdatePeriod( 0);
		    		((ListPreference)findPreference("listUpdTime")).setSummary( R.string.updManual);	    		
		    	}
		    	
		    	if (((String) newValue).compareToIgnoreCase( ResourceManager.getText(R.string.upd1)) == 0)
		    	{
		    		// Without a pro license the 1-hour choice is downgraded: the period becomes
		    		// 360 minutes, the list moves to index 3 and the buy dialog opens.
		    		if (LicenseManager.isPro())
		    		{
		    			LocalDataMng.setUpdatePeriod( 60); //Update every hour
		    			((ListPreference)findPreference("listUpdTime")).setSummary( R.string.upd1);
		    		}
		    		else
		    		{		    			
		    			LocalDataMng.setUpdatePeriod( 360); //Update every 6 hours
		    			((ListPreference)findPreference("listUpdTime")).setSummary( R.string.upd6);
		    			((ListPreference)findPreference("listUpdTime")).setValueIndex( 3);
		    			showBuyDialog();		    			
		    			return false; // keeps the 6-hour entry set above
		    		}
		    	}
		    	
		    	// The 3-hour choice follows the same license rule as the 1-hour choice.
		    	if (((String) newValue).compareToIgnoreCase( ResourceManager.getText(R.string.upd3)) == 0)
		    	{
		    		if (LicenseManager.isPro())
		    		{
		    			LocalDataMng.setUpdatePeriod( 180); //Update every 3 hours
		    			((ListPreference)findPreference("listUpdTime")).setSummary( R.string.upd3);
		    		}
		    		else
		    		{
		    			LocalDataMng.setUpdatePeriod( 360); //Update every 6 hours
		    			((ListPreference)findPreference("listUpdTime")).setSummary( R.string.upd6);
		    			((ListPreference)findPreference("listUpdTime")).setValueIndex( 3);
		    			showBuyDialog();
		    			return false;
		    		}
		    	}
		    	
		    	if (((String) newValue).compareToIgnoreCase( ResourceManager.getText(R.string.upd6)) == 0)
		    	{
	    			LocalDataMng.setUpdatePeriod( 360); //Update every 6 hours
	    			((ListPreference)findPreference("listUpdTime")).setSummary( R.string.upd6);
		    	}
		    	
		    	if (((String) newValue).compareToIgnoreCase( ResourceManager.getText(R.string.upd12)) == 0)
		    	{		    		
	    			LocalDataMng.setUpdatePeriod( 720); //Update every 12 hours
	    			((ListPreference)findPreference("listUpdTime")).setSummary( R.string.upd12);
		    	}
		    	
		    	if (((String) newValue).compareToIgnoreCase( ResourceManager.getText(R.string.upd24)) == 0)
		    	{
		    		LocalDataMng.setUpdatePeriod( 1440);
		    		((ListPreference)findPreference("listUpdTime")).setSummary( R.string.upd24);	    		
		    	}
                // Reached for manual, 6, 12 and 24 hours, and for 1 and 3 hours with a pro
                // license, so the list persists the new value.
                return true;
            }
		});
        
        // The Wi-Fi-only and fps checkboxes are built in code and appended to categories from the
        // XML; no key is set on them, so init() restores their checked state from SettingsMng.
        checkboxWifi = new CheckBoxPreference(this);
        checkboxWifi.setTitle( R.string.wifiOnly);
                
        
        PreferenceCategory updPrefCategory = (PreferenceCategory) findPreference( "updateSettings");
        updPrefCategory.addPreference( checkboxWifi);
        
        checkboxWifi.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		// A checkbox delivers newValue as a Boolean, which goes straight into SettingsMng.
        		SettingsMng.instance().setBool( BoolValue.IsWifiUpdateOnly, (Boolean)newValue);        		
        		return true;
    		}
        });
        
        checkboxFps = new CheckBoxPreference(this);
        checkboxFps.setTitle( R.string.show_fps);               
        
        PreferenceCategory advPrefCategory = (PreferenceCategory) findPreference( "advancedSettings");
        advPrefCategory.addPreference( checkboxFps);
        
        checkboxFps.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		SettingsMng.instance().setBool(BoolValue.IsShowFps, (Boolean)newValue);        		
        		return true;
    		}
        });
        
        // Clicking this entry runs TryUpdateVer, which waits for a network version check.
        updateVer = findPreference( "updateVer");
        updateVer.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() 
				{
        			public boolean onPreferenceClick( Preference preference)
        			{
        				TryUpdateVer();
        				return true;
        			}
				});
        
        // Called last because it dereferences every widget field assigned above.
        init();
    }
    
    /**
     * Shows a dialog offering the paid version; setCancelable(false) keeps the back key from
     * closing it. The negative button opens one of two store links for this package, picked by a
     * LicenseManager check. The positive button only closes the dialog. Any exception thrown while
     * building or showing the dialog is printed and swallowed.
     */
    private void showBuyDialog()
    {
    	try
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder( this);

    		builder.setMessage( ResourceManager.getText(R.string.frq_question))
    				.setCancelable( false)
    				.setNegativeButton( ResourceManager.getText( R.string.buyPro),
    						new DialogInterface.OnClickListener()
    						{
    							public void onClick( DialogInterface dialog, int id)
    							{
    								Intent myIntent = new Intent( Intent.ACTION_VIEW,
    										Uri.parse( LicenseManager.isAmazon() ? 
    													"http://www.amazon.com/gp/mas/dl/android?p=com.torlatra.pririvel" :
    													"market://details?id=com.torlatra.pririvel" ) );
    								startActivity(myIntent);
    							}
    						}).setPositiveButton(ResourceManager.getText( R.string.cancel),
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog, int id) {
    										dialog.cancel();
    									}
    								});
    		AlertDialog alert = builder.create();
    		alert.show();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }
    
    /**
     * Copies the stored settings into the widgets. Each stored position or flag selects the same
     * list index and summary that the listeners above would set. Positions outside 0 to 3 fall to
     * the default case and leave that list without a selection.
     */
    private void init()
    {
    	// Speed
    	switch (SettingsMng.instance().getInt( IntValue.SpeedPos)) {
		case  0:
			speedUnit.setSummary(R.string.kmh);
			speedUnit.setValueIndex( 0);
			break;
		case  1:			
			speedUnit.setSummary(R.string.ms);
			speedUnit.setValueIndex( 1);
			break;
		case  2:
			speedUnit.setSummary(R.string.mph);
			speedUnit.setValueIndex( 2);			
			break;						
		case  3:
			speedUnit.setSummary(R.string.fpsec);
			speedUnit.setValueIndex( 3);
			break;
		default:
			break;
		}
    	    	
    	// Pressure
    	switch (SettingsMng.instance().getInt( IntValue.PreassurePos)) {
    	case  0:    		
    		pressureUnit.setSummary(R.string.h_pa);
    		pressureUnit.setValueIndex( 0);
    		break;
    	case  1:    		
    		pressureUnit.setSummary(R.string.mm_hg);
    		pressureUnit.setValueIndex( 1);
    		break;
    	case  2:    		
    		pressureUnit.setSummary(R.string.atm);
    		pressureUnit.setValueIndex( 2);    		
    		break;						
    	case  3:    		
    		pressureUnit.setSummary(R.string.psi);
    		pressureUnit.setValueIndex( 3);
    		break;
    	default:
    		break;
    	}
    	
    	
    	// Temperature
    	if (SettingsMng.instance().getBool( BoolValue.IsF))
    	{
    		tempUnit.setSummary(R.string.F);
    		tempUnit.setValueIndex( 0);
    	}
    	else
    	{
    		tempUnit.setSummary(R.string.C);
    		tempUnit.setValueIndex( 1);
		}
    	
    	// Time Format
    	if (SettingsMng.instance().getBool( BoolValue.Is24HourFormat))
    	{
    		timeFormat.setSummary("24");
    		timeFormat.setValueIndex( 0);
    	}
    	else
    	{
    		timeFormat.setSummary("AM/PM");
    		timeFormat.setValueIndex( 1);
    	}
    	
    	// Update Period
    	switch (LocalDataMng.getUpdatePeriod())
    	{
    	case 0: // Manual
    		listUpdTime.setSummary(R.string.updManual);
    		listUpdTime.setValueIndex( 0);
    		break;
    	// A non-pro user with a stored 1-hour or 3-hour period is moved to 6 hours here as well:
    	// for example, 60 stored becomes 360 and index 3 is shown.
    	case 60: // 1 HOUR
    		if (LicenseManager.isPro())
    		{
    			listUpdTime.setSummary(R.string.upd1);
    			listUpdTime.setValueIndex( 1);
    		}
    		else
        	{	    			
	    		LocalDataMng.setUpdatePeriod( 360); //Update every 6 hours
    			listUpdTime.setSummary( R.string.upd6);
    			listUpdTime.setValueIndex( 3);
    		}
    		break;
    	case 180: // 3 HOURS
    		if (LicenseManager.isPro())
    		{
    			listUpdTime.setSummary(R.string.upd3);
    			listUpdTime.setValueIndex( 2);
    		}
    		else
        	{	    			
	    		LocalDataMng.setUpdatePeriod( 360); //Update every 6 hours
    			listUpdTime.setSummary( R.string.upd6);
    			listUpdTime.setValueIndex( 3);
    		}
    		break;
    	case 360: // 6 HOURS
    		listUpdTime.setSummary(R.string.upd6);
    		listUpdTime.setValueIndex( 3);
    		break;
    	case 720: // 12 HOURS
    		listUpdTime.setSummary(R.string.upd12);
    		listUpdTime.setValueIndex( 4);
    		break;
    	case 1440: // 24 HOURS
    		listUpdTime.setSummary(R.string.upd24);
    		listUpdTime.setValueIndex( 5);
    		break;
    	// A period not listed here leaves the list without a selection or summary.
    	default:
    		break;
    	}
    	
    	// Wifi only updates
    	checkboxWifi.setChecked( SettingsMng.instance().getBool( BoolValue.IsWifiUpdateOnly));
    	
    	checkboxFps.setChecked( SettingsMng.instance().getBool( BoolValue.IsShowFps));
    }
    
    /**
     * Starts a thread that calls WebMng.loadVersion and joins it before reading ServerVer, so the
     * comparison sees whatever that call stored. If the join is interrupted, the stack trace is
     * printed and the comparison still runs on the current stored value.
     */
    private void TryUpdateVer()
    {
	    // Network access on the UI thread is refused (targetSdkVersion 22), so the load runs on a
	    // worker thread and is waited for.
	    Thread loader = new Thread(new Runnable() {
	    	public void run() { WebMng.loadVersion(); }
	    });
	    loader.start();
	    try { loader.join(); } catch (InterruptedException e) { e.printStackTrace(); }
	    
	    Integer serverVer = SettingsMng.instance().getInt( IntValue.ServerVer);
	    // For example, a server value of 12 against a current value of 11 opens UpdateDialog; an
	    // equal or lower value shows the toast instead.
	    if (serverVer > SettingsMng.instance().getInt( IntValue.CurrentVer) )
	    {
	    	Intent intent = new Intent();
			intent.setClass( this, UpdateDialog.class);
			
			startActivity(intent);
	    }
	    else
	    {	    	
	    	Toast.makeText(this, ResourceManager.getText( R.string.last_ver_in_device), Toast.LENGTH_LONG).show();
	    }
    }  	
}
