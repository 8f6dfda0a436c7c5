/*
 * A one-line picker that shows the current entry and, while pressed, expands into a vertical wheel
 * of all entries in which the row nearest the finger grows largest. onDown arms the wheel when the
 * touch hits the text and onMove tracks the finger. draw works out the chosen row from the
 * finger's y, and onUp commits it and notifies the listener if it changed.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.graphic.standart.Renderable;

public class SelectSprite extends Renderable
{
    private String[] listOfSelect;
    private int pos = -1;
    private int selected_pos = -1;
    private Boolean down = false;
    private int start_y = 0;
    private int smallSize = 10;
    private int singleSize = 16;
    private int bigSize = 32;
    private OnSelectChangeListner listner = null; 
    
    private Paint textPaint;
    
    public SelectSprite(int x_centr, int top, OnSelectChangeListner listner)
    {
        this.x = x_centr;
        this.y = top;
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        this.listner = listner; 
    }
    
    /**
     * selPos becomes both the shown and the pending choice; -1 hides the sprite, and any other
     * value is used directly as an index into newData.
     */
    public void UpdateData(String[] newData, int selPos)
    {
        listOfSelect = newData;
        pos = selPos;
        selected_pos = pos;
    }

    @Override
    public void calculate(float timeDeltaSeconds)
    {
        
    }

    @Override
    public void draw(Canvas canvas)
    {
        if(listOfSelect != null && pos != -1)
        {
            if(!down)
            {
                textPaint.setColor(Color.WHITE);
                textPaint.setAlpha(200);
                textPaint.setTextSize(singleSize);
                canvas.drawText(listOfSelect[pos], x, y, textPaint);
            }
            else
            {
                // Rows are laid out 32 pixels apart from the inherited y, starting at pos and
                // wrapping to 0 at the end of the list.
                int draw_pos = pos;
                textPaint.setColor(Color.RED);
                float max_size = 0;
                selected_pos = pos;
                for(int i=0; i<listOfSelect.length;i++)
                {
                    float curent_y = y+bigSize*i;
                    
                    // Fade and size depend on the row's distance from the finger: distance 40
                    // gives alpha 135, clamped at 50, and within 100 pixels the size runs from 32
                    // down to 10, e.g. 21 at distance 50.
                    int alpha = 255 - (int)Math.abs(curent_y - start_y)*3;
                    if (alpha < 50) {alpha = 50;}
                    textPaint.setAlpha(alpha);
                    float size;
                    if (Math.abs(curent_y - start_y) > 100) { size = smallSize; }
                    else 
                    { 
                        size = smallSize + (bigSize-smallSize)*(1-Math.abs(curent_y - start_y)/100);
                        // The largest row wins. selected_pos was reset to pos above, so if no row
                        // is within 100 pixels the choice stays put; a finger 64 pixels below y
                        // picks pos+2.
                        if(size > max_size) { max_size = size; selected_pos = draw_pos;}
                    }
                    textPaint.setTextSize(size);
                    canvas.drawText(listOfSelect[draw_pos], x,curent_y, textPaint);
                    draw_pos++;
                    if(draw_pos >= listOfSelect.length) { draw_pos = 0; }
                }
            }
        }
    }
    
    @Override
    public Boolean onDown(float x, float y)
    {
        down = false;
        // The hit box is a fixed x range plus the text height above the baseline; a miss also
        // clears any earlier press.
        if(x < 90 || x > 230 || y < this.y-singleSize || y > this.y)
        {
            return false;
        }
        down = true;
        start_y = (int)y;
        return true;
    }
    
    @Override
    public void onMove(float x, float y)
    {
        if(down)
        {
            start_y = (int)y;
        }
    }

    @Override
    public void onUp(float x, float y)
    {
        if(down)
        {
            // The choice comes from the last draw, and the listener is called only when it differs
            // from pos.
            if(pos != selected_pos)
            {
                pos = selected_pos;
                if(listner != null) listner.selectChange(pos);
            }
        }
        down = false;
    }
    
    public interface OnSelectChangeListner
    {
        void selectChange(int position);
    }

}
