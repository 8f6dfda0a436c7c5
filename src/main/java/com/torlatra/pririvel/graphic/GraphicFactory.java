/*
 * Factory whose single method builds a new GLGraphicProcessor from the activity and callbacks it
 * is given.
 */
package com.torlatra.pririvel.graphic;

import android.app.Activity;

public class GraphicFactory {
	public static IGraphicProcessor createGraphicView(Activity act, final IFeedbackAction actions){
		return new GLGraphicProcessor(act, actions);
	}
}
