// Stand-in for the Apsalar analytics SDK (not served by any registry): the app only reports
// event names, which are logged here.
package com.apsalar.sdk;

import android.util.Log;

public class Apsalar {
	public static void event(String name) {
		Log.i("Apsalar", name);
	}
}
