/*
 * Finds the device's last known position and turns it into a place name, keeping every result in
 * static fields that callers read afterwards. startSearch stores the context and listener, then
 * starts a thread that runs findPosition and then defineCityNames. The second step depends on
 * positionFound, which the first step sets. Both steps report progress through setStatus, and
 * stopSearch silences further reports by clearing the listener and interrupting that thread.
 * Exceptions are caught and kept in lastExc rather than thrown.
 */
package com.torlatra.pririvel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.torlatra.pririvel.enums.LocationStatus;
import com.torlatra.pririvel.interfaces.IOnLocationStatusChange;

import java.util.List;
import java.util.Locale;

public class ManagerOfLocation {
		
	/**
	 * Fetched again from ctx on each findPosition call.
	 */
	static LocationManager locManager;
	
	/**
	 * Not cleared when a later lookup fails, unlike lastAddress.
	 */
	static String curentLocationStr = "";
	/**
	 * findPosition resets these to -1 before each lookup.
	 */
	static double latitude = -1, longitude = -1;
	// true once a known location has been read; coordinates may be negative
	static boolean positionFound = false;
	/**
	 * Holds the most recent caught exception and is never cleared, so it can outlive a later
	 * success.
	 */
	static Exception lastExc = null;
	
	/**
	 * Full result list of the last successful lookup, up to 10 entries, and null while
	 * defineCityNames runs or after it fails.
	 */
	static List<Address> lastAddress = null;
	public static String getCurentLocation(){
		return curentLocationStr;
	}
	
	public static Exception getLastException(){
		return lastExc;
	}
	public static List<Address> getLastAddress(){
		return lastAddress;
	}
	
	/**
	 * With no listener, or from a search thread that stopSearch interrupted, the status is dropped.
	 * It is reported on the calling thread, which is the search thread when started through
	 * startSearch.
	 */
	static void setStatus(LocationStatus new_status){
		if (listner != null && !Thread.currentThread().isInterrupted())
			listner.StatusChanged(new_status);
	}
	/**
	 * Set by startSearch and read on the search thread, so it must be set before that thread
	 * starts.
	 */
	static Context ctx = null;
	static IOnLocationStatusChange listner = null;
	public static void setListner(IOnLocationStatusChange new_listner){
		listner = new_listner; 
	}
	
	
	/**
	 * Reverse-geocodes the stored coordinates in English, taking the first address's locality, or
	 * its feature name when the locality is null or blank. An empty result ends at once with
	 * LOCATION_ERROR. Exceptions are retried, and the fifth one ends the loop because errorCount
	 * then reaches 5, which is greater than 4. An interrupt from stopSearch also ends the loop
	 * between tries.
	 */
	public static void defineCityNames(){
		
		lastAddress = null;
		Boolean repeat = true;
		int errorCount = 0;		
		
		// Without a position there is nothing to look up.
		if (!positionFound) {
			setStatus(LocationStatus.LOCATION_ERROR);
			return;
		}
		
		do {
						
			try {				            
				
				Geocoder gcd = new Geocoder(ctx, Locale.ENGLISH);				
				// Asks for at most 10 candidate addresses.
				List<Address> addresses = gcd.getFromLocation(latitude, longitude, 10);		            
	            // определили название
	            if(addresses.size() > 0){            	
	            	curentLocationStr = addresses.get(0).getLocality();
	            	if((curentLocationStr == null) || (curentLocationStr.trim().compareTo("") == 0))
	            		curentLocationStr = addresses.get(0).getFeatureName();
	            	lastAddress = addresses;
	            	setStatus(LocationStatus.CITY_DEFINE);
	            	return;
	            } else {
	            	repeat = false;
	            }
			}
			catch (Exception e) {
				e.printStackTrace();				
				errorCount++;
				if (errorCount > 4) {
					repeat = false;					
				}
				lastExc = e;
			}
		}
		while (repeat && !Thread.currentThread().isInterrupted());
		
		setStatus(LocationStatus.LOCATION_ERROR);
	}
	
	public static String getLatitude(){
		// Returns the not_found text instead of exposing the -1 reset value.
		if (!positionFound)
			return ResourceManager.getText(R.string.not_found);
		return String.valueOf(latitude);
	}
	
	public static String getLongitude(){
		if (!positionFound)
			return ResourceManager.getText(R.string.not_found);
		return String.valueOf(longitude);
	}
		
	
	/**
	 * Network is checked last, so it wins whenever it is enabled, and GPS is used only when
	 * network is off. If neither provider is enabled, network is still requested.
	 */
	public static void updateLocation(Context cntx){
		
		
		LocationManager mng = (LocationManager)cntx.getSystemService(Context.LOCATION_SERVICE);		
				
		String provider = LocationManager.NETWORK_PROVIDER;
		
		if (mng.isProviderEnabled (LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		
		if (mng.isProviderEnabled (LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		
		mng.requestLocationUpdates(provider, 0, 0, new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void onLocationChanged(Location location) {
				// Removing itself here limits the listener to a single update.
				mng.removeUpdates(this);
			}
		});
	
		
	}
	

	
	/**
	 * Resets the position first, so a failed run never leaves old coordinates marked as found. A
	 * provider check that throws counts as disabled. The cached GPS fix is preferred, with the
	 * network fix as fallback. No new fix is requested, so a device with no cached location gets
	 * LOCATION_ERROR.
	 */
	public static void findPosition(){
		try {
			latitude = -1; 
			longitude = -1;
			positionFound = false;
			
			// A null ctx throws here and ends in the outer catch as LOCATION_ERROR.
			locManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
			
			boolean gpsEnabled = false;
			boolean networkEnabled = false;
			
			try {
				gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {}
			
			
			try {
				networkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {}
						
			if (!(gpsEnabled || networkEnabled)) {
				
				setStatus(LocationStatus.LOCATION_ERROR);
				
			} else 
			{
				
				Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null)
					location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					positionFound = true;
					
					setStatus(LocationStatus.POSITION_FOUND);
					
				} else
					setStatus(LocationStatus.LOCATION_ERROR);
				
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			lastExc = e;
			setStatus(LocationStatus.LOCATION_ERROR);
		}
	}
	
	static LocationThread searchThread = null; 
	/**
	 * Clears the listener before interrupting, so nothing is reported after this call even if the
	 * thread is still running. The interrupt ends the lookup retry loop at its next check.
	 */
	public static void stopSearch(){
		try {
			
			setListner(null);
			if (searchThread != null)
			searchThread.interrupt();
		
		
		}
		catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Each call starts a new thread and overwrites searchThread, so stopSearch reaches only the
	 * latest thread.
	 */
	public static void startSearch(Context context, IOnLocationStatusChange local_listner){
		
		setListner(local_listner);
		ctx = context;
		
		
		searchThread = new LocationThread();
		searchThread.start();
	}

}
