/*
 * Draws a tappable card in an OpenGL scene: an icon sprite from a resource, up to three text lines
 * stacked below it, and an optional name label rotated 90 degrees. Callers set text through
 * update, advance the line animations with calculate each frame, and draw with a vertical scroll
 * offset. The same offset must be passed to onDown so that hit testing matches what is drawn.
 * Touch handling is a down, move, up sequence that fires the listener only when the finger lifts
 * without having strayed too far. Layout uses top-down coordinates, which are flipped against the
 * animation area height when drawn.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.gl.GLStringChanger;

import javax.microedition.khronos.opengles.GL10;

public class GLDataCard {
	
	/**
	 * Card bounds in top-down screen coordinates; top is shifted by the caller's y_dislocation
	 * when drawing and hit testing, while left is used as is.
	 */
	float left = 0, top = 0, width = 0, height = 0;
	
	String paramName = "";
	
    GLSprite _glLineName;
    /**
     * Chooses for each line whether its text uses the underlined blue paint instead of the plain
     * white one; they are only read in the constructor, so changing them later has no effect.
     */
    Boolean under_line_1 = false;
    Boolean under_line_2 = false;
    Boolean under_line_3 = false;

	
	GLStringChanger glLine_1;
    GLStringChanger glLine_2;
    GLStringChanger glLine_3;

	GLSprite graph;

	
	public GLDataCard(float x, float y, float w, float h, int resId, String name, Boolean ln_1, Boolean ln_2, Boolean ln_3)
	{
		
		
		under_line_1 = ln_1;
		under_line_2 = ln_2;
		under_line_3 = ln_3;
		
            // The paints are static and created only by the first card constructed, so the density
            // read here applies to every later card as well.
            if (under_paint == null) {
            	under_paint = new Paint();
            	under_paint.setColor(Color.rgb(0x88, 0x88, 0xff));
            	under_paint.setUnderlineText(true);
            	under_paint.setTextSize(12 * ResourceManager.getDensity());
            	under_paint.setAntiAlias(true);
            	under_paint.setTypeface(Typeface.DEFAULT);
            }
			
            if (text_paint == null) {
            	text_paint = new Paint();
            	text_paint.setColor(Color.WHITE);
            	text_paint.setTextSize(12 * ResourceManager.getDensity());
            	text_paint.setAntiAlias(true);
            	text_paint.setTypeface(Typeface.DEFAULT);
            }

            if (name_paint == null) {
            	name_paint = new Paint();
            	name_paint.setColor(Color.WHITE);
            	name_paint.setTextSize(16 * ResourceManager.getDensity());
            	name_paint.setAntiAlias(true);
            	name_paint.setTextAlign(Paint.Align.LEFT);
            	name_paint.setTypeface(Typeface.DEFAULT);
            	name_paint.setAlpha(128);
            }
    	 
			graph = GLSpriteFactory.createResourceSprite(resId);
			
			// size, the icon height, sets how far below top the text lines start, so it must be
			// read after the sprite exists.
			size = graph.getHeight();
			
			left = x;
			top = y;
			
			width = w;
			height = h;
			
				
				glLine_1 = new GLStringChanger(500,
						under_line_1 ? under_paint : text_paint,
		                Paint.Align.CENTER, 0, 0);
		        
		        glLine_2 = new GLStringChanger(500,
		        		under_line_2 ? under_paint : text_paint,
		                Paint.Align.CENTER, 0, 0);
		        
		        glLine_3 = new GLStringChanger(500,
		        		under_line_3 ? under_paint : text_paint,
		                Paint.Align.CENTER, 0, 0);
		        
		        // Called last because it needs name_paint, which is created above.
		        updateName(name);
	}
	
	public GLDataCard(float x, float y, float w, float h, int resId, String name)
	{
		this(x, y, w, h, resId, name,  false, false, false);
	}
	
	public GLDataCard(float x, float y, float w, float h, int resId)
	{
		this(x, y, w, h, resId, "");
	}
	
	/**
	 * Must be called each frame with the elapsed time so the three line animations progress.
	 */
	public void calculate(float time)
	{
		glLine_1.calculate(time);
		glLine_2.calculate(time);
		glLine_3.calculate(time);
	}
	
	static Paint under_paint;
	static Paint text_paint;
	static Paint name_paint;


	Boolean isHiden = true;
	Boolean isPushed = false;
	
	float size = 40; 

	
	/**
	 * Starts a press when the point lies inside the card with its top shifted by y_dislocation; it
	 * returns false and clears any earlier press when the card is hidden or the point misses. The
	 * start point is kept for onMove.
	 */
	public Boolean onDown(float x, float y, float y_dislocation)
	{
		Boolean result = false;
		isPushed = false;
		if (isHiden) return false;
		if ((y>=(top + y_dislocation) && y<=(top + height + y_dislocation)) && ( (x>= left ) && (x<=(left + width)) ) )
		{
			this.x = x;
			this.y = y;
			isPushed = true;
			result = true;
		}
		return result;
	}
	
	float x;
	float y; 
	
	/**
	 * Cancels the press once the finger is more than 50 density-scaled pixels from where it went
	 * down; at density 2 a move of 101 pixels cancels it, and only a new onDown can start another
	 * press.
	 */
	public void onMove(float x, float y)
	{
		if (isPushed)
		{
			double dist = Math.sqrt(Math.pow(x-this.x, 2.0) + Math.pow(y-this.y, 2.0));
			if (dist>50*ResourceManager.getDensity())
			{
				isPushed = false;
			}
		}
	}
	
	/**
	 * Runs the listener only if the press survived onMove, then always ends the press, so one down
	 * and up pair fires at most once.
	 */
	public void onUp(float x, float y)
	{
	
		if (isPushed && (listner != null))
		{
			listner.run();			
		}
		isPushed = false;
	}
	
	Runnable listner = null; 
	public void setListner(Runnable listen)
	{
		listner = listen;
	}
	
	public void setVisible(Boolean visible)
	{
		isHiden = !visible;
	}
	
	public Boolean isVisible()
	{
		return !isHiden;
	}
	
	public void setPosition(float x, float y, float w, float h)
	{
		left = x;
		top = y;
		width =w;
		
	}
	
	/**
	 * Replacing the icon also changes size, which moves the text lines on the next draw.
	 */
	public void updateIcon(int resID)
	{
		GLSpriteFactory.destroySprite(graph);
		graph = GLSpriteFactory.createResourceSprite(resID);		
		size = graph.getHeight();
	}

	/**
	 * A null or empty name removes the label sprite; any other name rebuilds it and turns it 90
	 * degrees.
	 */
	public void updateName(String name) {
		paramName = name;
		if (paramName != null && !paramName.equals("")) {
			GLSpriteFactory.destroySprite(_glLineName);
			_glLineName = GLSpriteFactory.createStringSprite(name, name_paint);
			_glLineName.rotate(0.0f, 0.0f, 90.0f);
		} else if (_glLineName != null) {
			GLSpriteFactory.destroySprite(_glLineName);
			_glLineName = null;
		}

	}

public void update(String text_1)
{
	glLine_1.update(text_1);
}

public void update(String text_1, String text_2)
{
	glLine_1.update(text_1);
	glLine_2.update(text_2);
}

public void update(String text_1, String text_2, String text_3)
{
	glLine_1.update(text_1);
	glLine_2.update(text_2);
	glLine_3.update(text_3);
}
	
	/**
	 * Each line is centred on the card and placed 14, 28 and 42 density pixels below the icon
	 * bottom, then flipped for GL: with area height 800, top 100, offset 0, size 40 and density 1
	 * the lines sit at y 646, 632 and 618.
	 */
	public void drawLines(GL10 gl, float y_dislocation)
	{
			glLine_1.move(left + width/2, ResourceManager.getHeightOfAnimationArea() - (top + y_dislocation + size + 14*ResourceManager.getDensity()));        
		glLine_1.draw(gl);
		 glLine_2.move(left + width/2, ResourceManager.getHeightOfAnimationArea() - (top + y_dislocation  + size + 28*ResourceManager.getDensity()));        
		glLine_2.draw(gl);
		glLine_3.move(left + width/2, ResourceManager.getHeightOfAnimationArea() - (top + y_dislocation  + size + 42*ResourceManager.getDensity()));        
		glLine_3.draw(gl);

	}
	
	
	public void draw(GL10 gl, float y_dislocation) {
		if (isHiden)
			return;

		// The icon is centred horizontally and its bottom is placed size plus 3 density pixels
		// below the shifted top, flipped against the area height.
		graph.move(
				left + width / 2 - graph.getWidth() / 2,
				ResourceManager.getHeightOfAnimationArea()
						- (top + y_dislocation + 3 * ResourceManager
								.getDensity() + size), 0);

		graph.draw(gl);

		drawLines(gl, y_dislocation);

		// the name label is rotated, so its width is used as vertical extent
		if ((paramName != null && !paramName.equals("")) && (top + y_dislocation > 0)) {

			// The label is skipped once the shifted top is at or above the area's upper edge; cy
			// adds half the label width to the flipped top line.
			float cx = left + width / 2 - _glLineName.getWidth() / 2;
			float cy = ResourceManager.getHeightOfAnimationArea()
					- (top + y_dislocation - (_glLineName.getWidth() / 2));

			_glLineName.move(cx, cy, 0);
			_glLineName.draw(gl);
		}

	}
	
	
}
