/*
 * Animates precipitation as a rain overlay bitmap that fades in and out plus a pool of individual
 * rain or snow drops. UpdateData sets the precipitation type and the target drop count. calculate,
 * called with the elapsed seconds, ramps the overlay strength, retires drops and tops the pool up.
 * draw renders the overlay while its strength is above zero and then each drop with the bitmap for
 * its drop type.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.DropType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.graphic.standart.Renderable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RainSprite  extends Renderable
{
    private int count = 0;
    private Bitmap mBitmapMiniDrop;
    private Bitmap mBitmapDrop;
    private Bitmap mBitmapBigDrop;
    private Bitmap mBitmapMiniSnow;
    private Bitmap mBitmapSnow;
    private Bitmap mBitmapBigSnow;
    private float rainStrong = 0;
    private List<Drop> drops = null;
    Random rnd = new Random();
    int overlayX = 0;
    private PrecipitationType precipitation_type = PrecipitationType.none;

    public RainSprite()
    {
        mBitmapMiniDrop = ResourceManager.getBitmap(R.drawable.drop_mini);
        mBitmapDrop = ResourceManager.getBitmap(R.drawable.drop);
        mBitmapBigDrop = ResourceManager.getBitmap(R.drawable.drop_lage);
        
        mBitmapMiniSnow = ResourceManager.getBitmap(R.drawable.snow_mini);
        mBitmapSnow = ResourceManager.getBitmap(R.drawable.snow);
        mBitmapBigSnow = ResourceManager.getBitmap(R.drawable.snow_lage);
        
        // These return values are not kept; draw looks both overlays up by id again on each call.
        ResourceManager.getBitmap(R.drawable.strong_rain);
        ResourceManager.getBitmap(R.drawable.slow_rain);
        
        drops = new ArrayList<Drop>();
    }
    
    /**
     * Count is the target pool size; any other type, including none, gives 0, so drops leave the
     * pool as their calculate returns true.
     */
    public void UpdateData(PrecipitationType value)
    {
        precipitation_type = value;
        switch(precipitation_type)
        {
        case rain_low:
            count = 5; break;
        case rain_medium:
            count = 10; break;
        case rain_high:
            count = 20; break;
        case snow_and_rain:
            count = 30; break;
        case snow_low:
            count = 60; break;
        case snow_high:
            count = 150; break;
        default:
            count = 0;
        }
    }

    @Override
    public void calculate(float timeDeltaSeconds)
    {
        List<Drop> delDrops = new ArrayList<Drop>();
        // Rain types and snow_and_rain raise strength at 50 per second up to 100, or 125 for
        // rain_medium and 150 for rain_high; rain_high from zero caps after 3 seconds. Anything
        // else lowers it at the same rate down to 0.
        if(precipitation_type == PrecipitationType.rain_high ||
           precipitation_type == PrecipitationType.rain_medium ||
           precipitation_type == PrecipitationType.rain_low ||
           precipitation_type == PrecipitationType.snow_and_rain)
        {
            int limit = 100;
            if (precipitation_type == PrecipitationType.rain_high)
                 limit = 150;
            if (precipitation_type == PrecipitationType.rain_medium)
                 limit = 125;
                
            if(rainStrong < limit)
            {
                rainStrong += 50*timeDeltaSeconds;
                if(rainStrong>limit) { rainStrong = limit; }
            }
        }
        else
        {
            if (rainStrong > 0)
            {
                rainStrong -= 50 * timeDeltaSeconds;
                if (rainStrong < 0) { rainStrong = 0; }
            }
        }
        
        for(Drop drop : drops)
        {
            // A drop is removed only when its calculate returns true and the pool would still be
            // above count after the removals already marked; with count 5 and 8 drops all
            // returning true, the first 3 go. Removal is deferred so the list is not changed while
            // it is being iterated.
            if(drop.calculate(timeDeltaSeconds, precipitation_type) && (drops.size()-delDrops.size() > count))
            {
                delDrops.add(drop);
            }
        }
        if(delDrops.size() > 0)
        {
            for(Drop drop : delDrops)
            {
                drops.remove(drop);
            }
        }
        // The bound is re-evaluated as drops are added, so each call adds about half the
        // shortfall: count 10 with an empty pool adds 5, then 3, 1 and 1 on later calls.
        for(int i = 0; i < count-drops.size();i++)
        {
            drops.add(new Drop(precipitation_type));
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (rainStrong > 0)
        {
            // Picks a new random horizontal offset into the wider overlay each frame. It must
            // differ from the previous one by at least 30 density-scaled pixels, where the overlay
            // is wide enough for such a jump.
            while (true)
            {
                int new_x = 0;
                // The offset range is measured on strong_rain even when slow_rain is drawn; if
                // that overlay is not wider than the screen, new_x stays 0.
                int rain_x = ResourceManager.getBitmap(R.drawable.strong_rain).getWidth() - ResourceManager.getWidth();
                if (rain_x > 0)
                {
                    new_x = rnd.nextInt(rain_x);
                }
                // The second test ends the loop whenever the range is at most 60 density pixels
                // plus one, so a narrow overlay cannot keep it spinning.
                if (Math.abs(overlayX - new_x) >= 30*ResourceManager.getDensity() || rain_x <= 60*ResourceManager.getDensity() + 1)
                {
                    overlayX = new_x;
                    break;
                }
            }
            // Only rain_high uses the strong overlay; every other type, including the fade-out
            // after rain stops, uses slow_rain.
            if (precipitation_type == PrecipitationType.rain_high)
            {
                canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.strong_rain), -overlayX, 0, null);
            }
            else
            {
                canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.slow_rain), -overlayX, 0, null);
            }
        }
        
        for(Drop drop : drops)
        {
            // Drop coordinates are scaled over the canvas plus a margin: 0 maps x to -150 and y to
            // -50, and 1 maps to the right or bottom edge; a 1000-wide canvas and x 0.5 give 425.
            int x = (int)((canvas.getWidth()+150)*drop.getX())-150;
            int y = (int)(drop.getY()*(canvas.getHeight()+50)-50.0);
            
            switch(drop.getType())
            {
            case rain_min:
                canvas.drawBitmap(mBitmapMiniDrop, x, y, null);
                break;
            case rain_normal:
                canvas.drawBitmap(mBitmapDrop, x, y, null);
                break;
            case rain_max:
                canvas.drawBitmap(mBitmapBigDrop, x, y, null);
                break;
                
            case snow_min:
                canvas.drawBitmap(mBitmapMiniSnow, x, y, null);
                break;
            case snow_normal:
                canvas.drawBitmap(mBitmapSnow, x, y, null);
                break;
            case snow_max:
                canvas.drawBitmap(mBitmapBigSnow, x, y, null);
                break;
            }
        }
    }
}
