/*
 * Moves a rotating sun and a moon along arcs across the screen by time of day, fading both in and
 * out together. The constructor registers two light circles with the given DarkSprite, and draw
 * keeps moving and enabling them so they follow the bodies. calculate advances the fade and
 * rotation, setDayTime sets the position along the path, and setDay sets the date that chooses the
 * moon bitmap.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;

import java.util.Date;

public class SunSprite extends Renderable
{

    private final int ROTATE_SPEED = 20;
    private float _rotate = 0;
    private float _pos = 0;
    private Paint _paint_opacity;
    private float _alpha = 0;
    private Boolean _visible = true;

    private LightCircle _sunCircle = null;
    private LightCircle _moonCircle = null;
    private Blics _blics = null;
    
    Date dayDate = null;

    public SunSprite(DarkSprite dark)
    {
        super();
        dark.addCircle(_sunCircle = new LightCircle());
        dark.addCircle(_moonCircle = new LightCircle());
        _sunCircle._size = 80 * ResourceManager.getDensity();
        _sunCircle._blur = 15;
        _moonCircle._size = 50 * ResourceManager.getDensity();
        _moonCircle._blur = 5;

        _paint_opacity = new Paint(); 
        _paint_opacity.setAlpha(255);
        _paint_opacity.setAntiAlias(true);
        
        ResourceManager.getBitmap(R.drawable.old_sun);
        ResourceManager.getBitmap(R.drawable.moon);
        
        _blics = new Blics();
        _blics.addBlic(0.73f, 10 * ResourceManager.getDensity(), Color.WHITE);
        _blics.addBlic(0.8f, 30 * ResourceManager.getDensity(), Color.YELLOW);
        _blics.addBlic(1.0f, 60 * ResourceManager.getDensity(), Color.WHITE);
    }

    @Override
    public void calculate(float timeDeltaSeconds)
    {
        // Fades fully in or out in one second (255 per second) and rotates at 20 degrees per
        // second, wrapping past 360.
        if (_visible)
        {
            if (_alpha < 0xFF)
            {
                _alpha += 0xFF * timeDeltaSeconds;
                if (_alpha > 0xFF) { _alpha = 0xFF; }
            }
        }
        else
        {
            if (_alpha > 0)
            {
                _alpha -= 0xFF * timeDeltaSeconds;
                if (_alpha < 0) { _alpha = 0; }
            }
        }

        _rotate += ROTATE_SPEED * timeDeltaSeconds;
        if (_rotate > 360) { _rotate -= 360; }
    }

    public void setVisible(Boolean isVisible)
    {
        _visible = isVisible;
    }
    
    public void setDay(int day)
    {
        // The date is now shifted by the given number of days; draw reads only its day of month
        // and zero-based month.
        dayDate = new Date(new Date().getTime()+day*24*60*60*1000);
    }
    
    public void setDayTime(float time)
    {
        // A time of 0 to 1 becomes a position of 0 to 255, truncated and clamped; 0.5 gives 127.
        _pos = (int) (time * 0xFF);
        if (_pos > 0xFF) { _pos = 0xFF; }
        if (_pos < 0) { _pos = 0; }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The sun's x slides from the right edge at position 0 to about half a width past the left
        // edge at 255; on a 1000-wide canvas position 128 gives 250. Its y is highest at a
        // position fraction of 0.333 and lower on both sides.
        int px =  canvas.getWidth() - (int) (_pos * (canvas.getWidth()*1.5) / 256);
        int py = (int) (canvas.getHeight()/1.5 - 250 * ResourceManager.getDensity() * (1 - (Math.abs((_pos / 0xFF)-0.333))));

        // The sun and its light circle are shown only below 0.92 of the path; beyond that the
        // circle is disabled.
        if ((_pos / 0xFF) < 0.92)
        {
            _sunCircle._isEnable = true;
            _sunCircle._x = px;
            _sunCircle._y = py;

            _paint_opacity.setAlpha((int) (_alpha));
            canvas.save();
            canvas.rotate(_rotate, px, py);
            canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.old_sun), px - ResourceManager.getBitmap(R.drawable.old_sun).getWidth() / 2, py - ResourceManager.getBitmap(R.drawable.old_sun).getHeight() / 2, _paint_opacity);

            canvas.restore();
            _paint_opacity.setAlpha((int) (_alpha));
            _blics.setDotA(px, py);
            _blics.setDotB((_pos * canvas.getWidth()) / 300f, canvas.getHeight() * 5 / 7f + 100 * ResourceManager.getDensity() * (1 - (Math.abs((_pos / 0xFF) - 0.333f))));
            // Blic strength peaks at fraction 0.333, where it is 40 at density 1, and shrinks as
            // the sun moves away from that point.
            _blics.setAlpha((int) ((80 * ResourceManager.getDensity()) * (0.5 - (Math.abs((_pos / 0xFF) - 0.333f)))));
            _blics.draw(canvas);
        }
        else
        {
            _sunCircle._isEnable = false;
        }

        // The moon appears above 0.55, so both bodies show between 0.55 and 0.92; it trails the
        // sun by one canvas width and peaks at the end of the path.
        if ((_pos / 0xFF) > 0.55)
        {
            _moonCircle._isEnable = true;
            py = (int) (canvas.getHeight()/1.5 - 250*ResourceManager.getDensity()*(1-Math.abs(_pos / 0xFF-1)));
            _moonCircle._y = py;
            _moonCircle._x = canvas.getWidth() + px;
            _paint_opacity.setAlpha((int) (_alpha));
            // One day of the month selects moon_halloween and a range spanning the turn of the
            // year selects moon_santa; with no date set the plain moon is drawn.
            if(dayDate != null && dayDate.getDate()== 31 && dayDate.getMonth()==9)
            {
                canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon_halloween), canvas.getWidth() + px - ResourceManager.getBitmap(R.drawable.moon_halloween).getWidth()/2, py - ResourceManager.getBitmap(R.drawable.moon_halloween).getHeight()/2, _paint_opacity);
            }
            else if (dayDate != null && ((dayDate.getDate()>22 && dayDate.getMonth() == 11) || (dayDate.getDate()<3 && dayDate.getMonth() == 0)))
            {
                canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon_santa), canvas.getWidth() + px - ResourceManager.getBitmap(R.drawable.moon_santa).getWidth() / 2, py - ResourceManager.getBitmap(R.drawable.moon_santa).getHeight() / 2, _paint_opacity);   
            }
            else
            {
                canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon), canvas.getWidth() + px - ResourceManager.getBitmap(R.drawable.moon).getWidth() / 2, py - ResourceManager.getBitmap(R.drawable.moon).getHeight() / 2, _paint_opacity);
            }
        }
        else
        {
            _moonCircle._isEnable = false;
        }
    }
}
