/*
 * Finds the device position and then its place name, on its own thread.
 */
package com.torlatra.pririvel;

class LocationThread  extends Thread {
	@Override
	public void run() {

		ManagerOfLocation.findPosition();
		ManagerOfLocation.defineCityNames();
		
	}
	
	

}
