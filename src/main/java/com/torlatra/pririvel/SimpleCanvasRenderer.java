/*
 * Draws a caller-supplied list of renderables onto each frame in list order, so later items paint
 * over earlier ones, and ignores size changes.
 */
package com.torlatra.pririvel;

import android.graphics.Canvas;

import com.torlatra.pririvel.graphic.standart.CanvasSurfaceView;
import com.torlatra.pririvel.sprite.Renderable;

import java.util.ArrayList;

/**
 * Simple Canvas renderer
 */
public class SimpleCanvasRenderer implements CanvasSurfaceView.Renderer {

    /**
     * Sets the Renderable
     * @param renderables ArrayList<Renderable> of Renderable objects
     */
	public void setRenderable(ArrayList<Renderable> renderables){
		// Keeps the caller's list itself, so later changes to that list show on the next frame.
		mRenderable = renderables;
	}


    
	public void drawFrame(Canvas canvas){
		if (mRenderable != null)
			for (int x = 0; x < mRenderable.size(); x++)
				mRenderable.get(x).draw(canvas);
	}
	
	public void sizeChanged(int width, int height){
		
	}
	
	private ArrayList<Renderable> mRenderable;
}
