/*
 * Paints a shared list of Renderable objects in list order, so later entries cover earlier ones;
 * it never calls calculate.
 */
package com.torlatra.pririvel.graphic.standart;

import android.graphics.Canvas;

import java.util.ArrayList;

public class SimpleCanvasRenderer implements CanvasSurfaceView.Renderer {

    private ArrayList<Renderable> mRenderable;
    
    public void setRenderable(ArrayList<Renderable> mRenderable)
    {
    	this.mRenderable = mRenderable;
    }

    public void drawFrame(Canvas canvas) {
        // Draws nothing until setRenderable supplies a list.
        if(mRenderable != null)
        {
        	for(int i = 0; i < mRenderable.size(); i++)
        	{
        		mRenderable.get(i).draw(canvas);
        	}
        }
    }

    public void sizeChanged(int w, int h)
    {

    }
}
