package com.torlatra.pririvel.sprite;

import android.graphics.Canvas;

// Renderable abstract class
public abstract class Renderable {
	public float x;
	public float y;
	public float z;	
	public float width;
	public float height;
	public float velocityX;
	public float velocityY;
	public float velocityZ;
	public int opasity;

    // Communication routine used to tell the renderable how much time has been elapsed.
    public abstract void calculate(float timeDeltaSeconds);
    
    /**
     * Touch hooks default to no-ops. onDown returns false unless a subclass overrides it.
     */
    public Boolean onDown(float x, float y){
    	return false;
    };
    
    public void onUp(float x, float y){
    	
    };
    
    public void onMove(float x, float y){
    	
    };
    
    public abstract void draw(Canvas canvas);
}
