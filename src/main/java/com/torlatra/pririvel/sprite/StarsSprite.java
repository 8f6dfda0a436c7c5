/*
 * Each touch releases a small burst of star bitmaps that fly outward and downward and then vanish.
 * onDown adds 3 to 6 points with random directions, calculate grows each radius and removes points
 * past Radius, and draw places each star from its radius and direction. All three lock points, so
 * adds from onDown never overlap iteration.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Canvas;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarsSprite extends Renderable {

	private List<TouchPoint> points = null;
	private int Radius = 20;
	Random rnd = new Random();

	public StarsSprite(){
		points = new ArrayList<TouchPoint>();	
	}

	public void setRadius(int newValue){
		Radius = newValue;
	};

	public Boolean onDown(float x, float y){
		synchronized(points){
			int new_star = rnd.nextInt(4)+3;
			for (int i=0;i<new_star;i++)
				points.add(new TouchPoint((int)x, (int)y, 3.1415927f*rnd.nextFloat(), rnd.nextInt()));
			
			return true; 
				
		}
	};

	class TouchPoint {
		int x, y;
		double radius;
		int color;
		float direction;

		public TouchPoint(int x, int y, float direction, int color) {
			this.x = x;
			this.y = y;
			this.radius = 0;
			this.color = color;
			this.direction = direction;
		}
	}

    @Override
	public void calculate(float timeDeltaSeconds){
		List<TouchPoint> pointsToRemove = new ArrayList<TouchPoint>();
		synchronized(points){
			for (TouchPoint point : points) {
				// The radius grows 50 px per second, so with the default Radius of 20 a star lasts
				// about 0.4 s.
				point.radius += 1000 * timeDeltaSeconds / 20;
				if (point.radius > Radius)
					pointsToRemove.add(point);
			}
			points.removeAll(pointsToRemove);
		}
	}

	public void draw(Canvas canvas){
		synchronized(points){
			for (TouchPoint point : points) { 
				// Directions lie between 0 and pi, so the sine is never negative, and the extra 2
				// * radius adds a downward drift.
				canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.star), 
						(float) point.x + (float) (Math.cos(point.direction)
								* point.radius),
						(float) point.y + (float) (Math.sin(point.direction)
								* point.radius + point.radius * 2.0), 
						null);
			}
		}
	}
}
