/*
 * Sets up process-wide state when the application starts. It keeps the application context in a
 * static field for getAppContext, initialises settings and resources, starts the update service
 * when an update period is set, and copies location results into settings. startEvent lets any
 * caller queue a Runnable to run on the Handler created when the class is initialised.
 */
package com.torlatra.pririvel;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torlatra.pririvel.enums.LocationStatus;
import com.torlatra.pririvel.interfaces.IOnLocationStatusChange;
import com.torlatra.pririvel.services.ServiceType;
import com.torlatra.pririvel.services.ServicesMng;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.FloatValue;
import com.torlatra.pririvel.settings.values.StringValue;

public class WeatherApplication extends Application {

	private static Context _ctx;
	
	
	/**
	 * Holds at most one pending Runnable. A second startEvent before the first message is handled
	 * replaces it, so only the newer one runs.
	 */
	private static Runnable _event = null;
	
	private static Handler _eventHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
			if (msg.what == 1)
			{
				if (_event != null)
	                _event.run();				
	             // Cleared after each message, so a later message with no new event does nothing.
	             _event = null;
			}				
		}			
	};
	
	public static void startEvent(Runnable event){
		_event = event;
		Message msg = new Message();
		msg.what = 1;
		_eventHandler.sendMessage(msg);
	}
	
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
  
        _ctx = getApplicationContext();
        
        SettingsMng.instance();
        ResourceManager.init();
        
        // An update period of 0 means no periodic update, so the service is not started.
        if(LocalDataMng.getUpdatePeriod() != 0)
        	ServicesMng.startService(ServiceType.Update);
        
        LocationMng.instance().addListner(new IOnLocationStatusChange() {
			
			@Override
			public void statusChanged(LocationStatus newValue) {
				switch (newValue)
				{
					case PositionFound:
						// The double goes through its decimal string, and Float.parseFloat rounds
						// it to the nearest float before it is stored.
						SettingsMng.instance().setFloat(FloatValue.Latitude, Float.parseFloat(Double.toString(LocationMng.instance().getLatitude())));
						SettingsMng.instance().setFloat(FloatValue.Longitude, Float.parseFloat(Double.toString(LocationMng.instance().getLongitude())));
						break;
					case CityNameDefine:
						SettingsMng.instance().setString(StringValue.DefineCityName, LocationMng.instance().getCityName());
						break;
				}			
			}
		});
    } 


	public static Context getAppContext() {
		return _ctx;
	}

}
