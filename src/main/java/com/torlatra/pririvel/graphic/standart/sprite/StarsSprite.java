/*
 * Spawns a burst of star bitmaps at every touch-down; they fly outward and downward and vanish
 * after a short distance. onDown adds points, calculate grows their radius and removes those past
 * Radius, and draw places each star. All three lock the shared points list, so spawning never
 * interleaves with iteration.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Canvas;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarsSprite extends Renderable
{
    private int Radius = 20;

    private List<TouchPoint> points = null;
    Random rnd = new Random();
   
    public StarsSprite()
    {
        points = new ArrayList<TouchPoint>();
    }
    
    public void setRadius(int newValue)
    {
        Radius = newValue;
    }
    
    @Override
    public Boolean onDown(float x, float y)
    {
        synchronized(points)
        {
            // Each touch adds three to six points, each heading at an angle from 0 to π, whose
            // sine is never negative.
            int new_star = rnd.nextInt(4) + 3;
            for(int i = 0; i<new_star;i++)
            {
                points.add(new TouchPoint((int)x,(int)y, (float)Math.PI*rnd.nextFloat(), rnd.nextInt()));
            }
        }
        return true;
    }
   
    @Override
    public void calculate(float timeDeltaSeconds)
    {
        List<TouchPoint> pointsToRemove = new ArrayList<TouchPoint>();
        synchronized(points)
        {
            for (TouchPoint point : points)
            {
                // The radius grows by 50 pixels per second, so with the default Radius of 20 a
                // star lasts about 0.4 seconds.
                point.radius += 1000*timeDeltaSeconds/20;
                if (point.radius > Radius)
                {
                    pointsToRemove.add(point);
                }
            }
            points.removeAll(pointsToRemove);
        }
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        synchronized(points)
        {
            for (TouchPoint point : points)
            {
                // The extra two radii on y add downward drift: at radius 10 and direction π/2 the
                // star sits 30 pixels below the touch.
                canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.star), (float) point.x + (float) (Math.cos(point.direction) * point.radius), (float) point.y + (float) (Math.sin(point.direction)*point.radius + point.radius * 2),null);
            }
        }
    }

    
    class TouchPoint
    {
        int x;
        int y;
        double radius;
        int color;
        float direction;
        
        public TouchPoint(int x,int y,float direction, int color)
        {
            this.x = x;
            this.y = y;
            radius = 0;
            this.color = color;
            this.direction = direction;
        }
    }
}
