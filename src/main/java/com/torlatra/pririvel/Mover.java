package com.torlatra.pririvel;

import com.torlatra.pririvel.graphic.standart.Renderable;

import java.util.ArrayList;

public class Mover implements Runnable
{
	//values for calculation
	final static float SPEED_OF_GRAVITY = 150.0f;
	final static float MAX_VELOCITY = 8000.0f;
	
	final static float COEFFICIENT_OF_RESTITUTION = 0.75f;
	//how often to jumble everything (milliseconds)
	final static long JUMBLE_EVERYTHING_DELAY = 15000;
	
	//time of last calculation
	private long mLastTime;
	
	//collection of Renderables for control
	private ArrayList<Renderable> mRenderables;
	
	@Override
	public void run() 
	{
		if (mRenderables != null)
		{
			//calculating time
			long now = System.currentTimeMillis();
			long timeDelta = now - mLastTime;
			
			float timeDeltaSeconds = 0.0f;
			
			// On the first run mLastTime is 0, so the delta stays 0 and objects don't jump by the
			// time since the epoch.
			if (mLastTime > 0) 
			{
				timeDeltaSeconds = timeDelta / 1000.0f;
				
			}
			
			mLastTime = now;
										
			//calculating object position
			for (int x = 0; x < mRenderables.size(); ++x)
			{
				mRenderables.get(x).calculate(timeDeltaSeconds);
			}
		}
	}
	
	public void setViewSize(int width, int height) {
	}

	public void setRenderables(ArrayList<Renderable> renderables) {
		// The list is stored by reference, so changes the caller makes show up on the next run.
		this.mRenderables = renderables;
	}
}
