/*
 * Shows a tappable card with an icon, up to three text lines under it and an optional rotated name
 * label, cross-fading from old text to new. The three Paint objects and the fade counter upd are
 * static, so all cards share them. Any update call restarts the fade for every card, and the
 * static calculate advances it. Touch runs through onDown, onMove and onUp in that order, and a
 * press that stays within 50dp runs the listener on release. Every drawing and hit test shifts the
 * card vertically by y_dislocation.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.ResourceManager;

public class DataCard 
{		
	/**
	 * Fade progress from 0 to 255, shared by all cards; draw uses it as the alpha of the new lines
	 * and 255 minus it as the alpha of the old ones.
	 */
	static float upd = 0;
		
	/**
	 * Press position recorded by onDown, which onMove measures drift from.
	 */
	float x;
	
	float left = 0;
	float top = 0;	
	float width = 0;
	float height = 0;
		
	int lines = 1;
	String new_line_1 = "";
	String new_line_2 = "";
	String new_line_3 = "";
	
	String line_1 = "";
	String line_2 = "";
	String line_3 = "";
	String paramName = "";
	
	Boolean under_line_1 = false;
	Boolean under_line_2 = false;
	Boolean under_line_3 = false;
	
	Boolean isHiden = true;
	Boolean isPushed = false;
	
	/**
	 * Height of the icon bitmap; text baselines are placed this far below the card top plus fixed
	 * offsets.
	 */
	float size = 40;
	float y = 0;
		
	Bitmap graph;
	
	static Paint icon_paint = null;
	static Paint text_paint = null;
	static Paint name_paint = null; 
	
	Runnable listner = null;
	
	public DataCard(float x, float y, float w, float h, Bitmap bmp)
	{ 
		// The first card built creates the shared paints, and every later card reuses them.
		if(icon_paint == null)// icon
		{
			icon_paint = new Paint();
			icon_paint.setAlpha(255);
			icon_paint.setAntiAlias(true);
		}
		
		if(text_paint == null)
		{
			text_paint = new Paint();
			text_paint.setColor(Color.WHITE);
			text_paint.setTextAlign(Paint.Align.CENTER);
			text_paint.setTextSize(12.0f * ResourceManager.getDensity());
			text_paint.setAntiAlias(true);
			 text_paint.setTypeface(Typeface.DEFAULT);
		}
		
		if(name_paint == null)
		{
			name_paint = new Paint();
			name_paint.setColor(Color.WHITE);
			name_paint.setTextAlign(Paint.Align.LEFT);
			name_paint.setTextSize(16.0f * ResourceManager.getDensity());
			name_paint.setAntiAlias(true);
			 name_paint.setTypeface(Typeface.DEFAULT);
			 name_paint.setAlpha(128);
		}
					
		graph = bmp;		
		size = graph.getHeight();
		
		left = x;
		top = y;
		width = w;
		height = h;		
	}
	
	public DataCard(float x, float y, float w, float h, Bitmap bmp, String paramName)
	{ 			
		this(x,y,w,h,bmp);
		this.paramName = paramName;				
	}	
	
	public Boolean onDown(float x, float y, float y_dislocation)
	{
		// The inner if is the body of this one, so a hidden card never takes a press.
		if(!isHiden)
		if(y >= top + y_dislocation && 
		   y <= top + height + y_dislocation && 
		   x >= left && x <= left + width )
		{			
			this.x = x;
			this.y = y;
			isPushed = true;			
			return true;
		}
		
		return false;
	}
	
	public void onMove(float x, float y)
	{
		if(isPushed)
		{
			double dist = Math.sqrt(Math.pow(x - this.x, 2.0) + Math.pow(y - this.y, 2.0));
			// Moving more than 50dp (scaled by density) from the press point cancels it, so a drag
			// does not count as a tap.
			if(dist > 50.0f * ResourceManager.getDensity())
			{
				isPushed = false;
			}
		}
	}
	
	public void onUp(float x, float y)
	{
		if(isPushed && listner != null)
		{				
			listner.run();
		}		
		isPushed = false;
	}
	
	public void setListner(Runnable listner)
	{
		this.listner = listner;
	}		
	
	public void setLinkLines(Boolean line_1, Boolean line_2, Boolean line_3)
	{
		under_line_1 = line_1;
		under_line_2 = line_2;
		under_line_3 = line_3;
	}
	
	public void setVisible(Boolean visible)
	{
		isHiden = !visible;
	}
	
	public void setPosition(float x, float y, float w, float h)
	{
		left = x;
		top = y;
		width = w;
	}
	
	public static void calculate(float timeDeltaSeconds) 
	{				
		// At 255 per second a fade takes about one second, for example 60 frames of 1/60 s; the
		// clamp stops it at 255.
		if(upd < 255) 
		{ 
			upd += timeDeltaSeconds * 255; 
		}
		if(upd > 255) { upd = 255; }				
	}
	
	public void updateIcon(Bitmap bmp)
	{		
		graph = bmp;		
		size = graph.getHeight();
	}
	
	public void updateName(String name)
	{
		paramName = name;
	}
	
	public void update(String text)
	{				
		upd = 0;
		lines = 1;		
		
		// The previous new text becomes the old text that fades out.
		line_1 = new_line_1;						
		line_2 = new_line_2;
		line_3 = new_line_3;
		
		new_line_1 = text.trim();	
		new_line_2 = "";
		new_line_3 = "";
	}
	
	public void update(String text_1, String text_2)
	{				
		upd = 0;
		lines = 2;		
		
		line_1 = new_line_1;
		line_2 = new_line_2;
		line_3 = new_line_3;
		
		new_line_1 = text_1.trim();
		new_line_2 = text_2.trim();
		new_line_3 = "";
	}
	
	public void update(String text_1, String text_2, String text_3)
	{				
		upd = 0;
		lines = 3;		
		
		line_1 = new_line_1;
		line_2 = new_line_2;
		line_3 = new_line_3;
		
		new_line_1 = text_1.trim();
		new_line_2 = text_2.trim();
		new_line_3 = text_3.trim();
	}
	
	public void drawLines(Canvas canvas, float y_dislocation, String _line_1, String _line_2, String _line_3 )
	{				
		// The colours keep the fade alpha that draw set, since setColor replaces it.
		int alpha = text_paint.getAlpha();
		if(under_line_1) {
			text_paint.setColor(Color.argb(alpha, 0x88, 0x88, 0xFF));
			text_paint.setUnderlineText(true);
		}
		else {
			text_paint.setColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
			text_paint.setUnderlineText(false);
		}
				canvas.drawText(_line_1, 
								left + width/2, 
								top + y_dislocation + size + 14 * ResourceManager.getDensity(), 
								text_paint);
						
		if(under_line_2) {
			text_paint.setColor(Color.argb(alpha, 0x88, 0x88, 0xFF));
			text_paint.setUnderlineText(true);
		}
		else {
			text_paint.setColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
			text_paint.setUnderlineText(false);
		}
		canvas.drawText(_line_2, 
				left + width/2, 
				top + y_dislocation + size + 28 * ResourceManager.getDensity(), 
				text_paint);
		
		if(under_line_3) {
			text_paint.setColor(Color.argb(alpha, 0x88, 0x88, 0xFF));
			text_paint.setUnderlineText(true);
		}
		else {
			text_paint.setColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
			text_paint.setUnderlineText(false);
		}
		canvas.drawText(_line_3, 
						left + width/2, 
						top + y_dislocation + size + 42 * ResourceManager.getDensity(), 
						text_paint);
	}
	
	public void draw(Canvas canvas, float y_dislocation)
	{
		if(!isHiden)
		{			
			// The icon is dimmed to half alpha when the card has no new text at all.
			if(new_line_1.isEmpty() && new_line_2.isEmpty() && new_line_3.isEmpty()) {
				icon_paint.setAlpha(128);
			}
			else {
				icon_paint.setAlpha(255);
			}
			
			canvas.drawBitmap(graph, left + width/2 - graph.getWidth()/2, top + y_dislocation + 3 * ResourceManager.getDensity(), icon_paint);
									
			// cross-fade from the old lines to the new ones
			if(upd < 255) {
				
				text_paint.setAlpha((int)upd);				
				drawLines(canvas, y_dislocation, new_line_1, new_line_2, new_line_3);
				
				text_paint.setAlpha(255 - (int)upd);
				drawLines(canvas, y_dislocation, line_1, line_2, line_3);
			}
			else 
			{
				// Once the fade ends, the new lines are copied into the old ones, so a later
				// update fades from what is on screen.
				line_1 = new_line_1;
				line_2 = new_line_2;
				line_3 = new_line_3;
				
				text_paint.setAlpha(255);
				drawLines(canvas, y_dislocation, line_1, line_2, line_3);
			}						
			
			// The name is drawn only while the card top is below the canvas top edge, so not once
			// the card is scrolled off upward.
			if(paramName != null && !paramName.isEmpty() && top + y_dislocation > 0)
			{							
				float cx = left + width/2 + name_paint.getTextSize()/3;
				float cy = top + y_dislocation - 10 *  ResourceManager.getDensity();
				
				// Rotating by -90 around (cx, cy) draws the name running upward, and rotating back
				// by 90 restores the canvas for later drawing.
				canvas.rotate(-90, cx, cy);
				
				canvas.drawText(paramName, cx, cy, name_paint);
				canvas.rotate(90, cx, cy);				
			}
		}
	}		
}
