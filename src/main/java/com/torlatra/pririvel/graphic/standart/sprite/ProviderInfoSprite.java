package com.torlatra.pririvel.graphic.standart.sprite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;

public class ProviderInfoSprite extends Renderable
{

    Boolean isPushed = false;
    Boolean isVisible = false;
    Paint text_paint = null;
    String btnText = "";
    String site = "";
    String link = "";
    int imgId = 0;
    Activity act = null;
    float x,y;
    float top,center;
    
    public ProviderInfoSprite(Activity actToLunch)
    {
        act = actToLunch;
        text_paint = new Paint();
        text_paint.setColor(Color.rgb(0x88, 0x88, 0xFF));
        text_paint.setUnderlineText(true);
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setTextSize(16*ResourceManager.getDensity());
        text_paint.setAntiAlias(true);
        text_paint.setTypeface(Typeface.DEFAULT);
        // Top and center are computed once here from density and screen width, for example density
        // 2 gives a top of 68.
        top = (int)(34*ResourceManager.getDensity());
        center = ResourceManager.getWidth()/2;
    }
    
    public void setInfo(int imgId, String site, String link)
    {
        this.imgId = imgId;
        this.site = site;
        this.link = link;
    }

    @Override
    public void calculate(float timeDeltaSeconds)
    {

    }
    
    public void setVisible(Boolean newVisible)
    {
        isVisible = newVisible;
    }
    
    /**
     * Active only when visible, an id is set and ResourceManager returns a bitmap; draw and onDown
     * both return early otherwise, so neither dereferences a missing logo.
     */
    private Boolean isActive()
    {
        if(isVisible && imgId != 0 && getLogo() != null) return true;
        return false;
    }
    
    private Bitmap getLogo()
    {
        if(imgId == 0) return null;
        return ResourceManager.getBitmap(imgId);
    }

    @Override
    public void draw(Canvas canvas)
    {
        if(!isActive()) return;
        canvas.drawBitmap(getLogo(), center-getLogo().getWidth()/2, top, null);
        canvas.drawText(site, center,top + getLogo().getHeight()+18*ResourceManager.getDensity(), text_paint);
    }
    
    @Override
    public Boolean onDown(float x, float y)
    {
        if(!isActive()) { return false; }
        
        // Only the vertical band from top down to 18 density pixels below the logo is tested and
        // any x counts, e.g. density 2 with a 100 px logo accepts y from 68 to 204.
        if(y < top || y > top+getLogo().getHeight()+18*ResourceManager.getDensity()) { return false;}
        this.x = x; this.y = y;
        isPushed = true;
        return true;
    }

    @Override
    public void onMove(float x, float y)
    {
        if(!isPushed) { return; }
        double dist = Math.sqrt(Math.pow(x-this.x,2) + Math.pow(y-this.y,2));
        // A drag of more than 50 density pixels from the down point disarms the press, so onUp
        // then opens nothing.
        if(dist > 50*ResourceManager.getDensity()) { isPushed = false; }
    }

    @Override
    public void onUp(float x, float y)
    {
        if(isPushed)
        {
            Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://"+link));
            act.startActivity(webIntent);
        }
        // Cleared on every up, so each press opens the link at most once.
        isPushed = false;
    }

}
