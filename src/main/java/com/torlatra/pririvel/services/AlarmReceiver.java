/*
 * Forwards the broadcast's "alarm_message" extra to ClockService and then UpdateService, starting
 * each with that same message.
 */
package com.torlatra.pririvel.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// If the intent carries no extras, getExtras() returns null and the exception is only
		// printed, so neither service is started; a failure starting ClockService also skips
		// UpdateService.
		try {
			String alarmMessage = intent.getExtras().getString("alarm_message");		
			
			// start the clock service
			Intent service = new Intent(context, ClockService.class);
	    	service.putExtra("alarm_message", alarmMessage);
	    	service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    	
			context.startService(service);
			
			// start the update service
			Intent updateService = new Intent(context, UpdateService.class);
			updateService.putExtra("alarm_message", alarmMessage);
			updateService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    	
			context.startService(updateService);			
			
		} catch (Exception e) {e.printStackTrace();}						
	}
}
