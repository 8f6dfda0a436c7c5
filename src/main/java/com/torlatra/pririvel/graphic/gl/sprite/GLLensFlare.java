/*
 * Draws nine flare images along the line from point A to point B, each placed at a fixed fraction
 * of the way and all sharing one alpha. The setters only store the endpoints and alpha, and draw
 * recomputes every position on each frame.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLLensFlare extends GLDrawElement
{	
	private GLSprite _glFlare0 = GLSpriteFactory.createResourceSprite(R.drawable.flare_0);
	private GLSprite _glFlare1 = GLSpriteFactory.createResourceSprite(R.drawable.flare_1);
	private GLSprite _glFlare2 = GLSpriteFactory.createResourceSprite(R.drawable.flare_2);
	private GLSprite _glFlare3 = GLSpriteFactory.createResourceSprite(R.drawable.flare_3);
	private GLSprite _glFlare4 = GLSpriteFactory.createResourceSprite(R.drawable.flare_4);
	private GLSprite _glFlare5 = GLSpriteFactory.createResourceSprite(R.drawable.flare_5);
	private GLSprite _glFlare6 = GLSpriteFactory.createResourceSprite(R.drawable.flare_6);
	private GLSprite _glFlare7 = GLSpriteFactory.createResourceSprite(R.drawable.flare_7);
	private GLSprite _glFlare8 = GLSpriteFactory.createResourceSprite(R.drawable.flare_8);	

	/**
	 * Starts at 0 and stays there until setAlfa is called.
	 */
	private float _alfa = 0f;
	
	private float _y2 = 0f;
	/**
	 * Point A defaults to (300, 300), and point B defaults to (10, 10) once the constructor sets
	 * _y2.
	 */
	private float _x1 =  300, _y1 = 300, _x2 = 10;	
	
	public GLLensFlare()
	{			
		_y2 = 10;
	}
	
	public void setAlfa(float alfa)
	{
		_alfa = alfa;
	}
	
	public void setPointA(float x, float y)
	{
		_x1 = x;
		_y1 = y;
	}

	public void setPointB(float x, float y)
	{
		_x2 = x;
		_y2 = y;
	}
	
	@Override
	public void calculate(float timeDeltaMilliSeconds)
	{
		
	}
	
	@Override
	public void draw(GL10 gl)
	{					
		// A ratio of -0.30 puts this flare beyond A, on the side away from B, and 1.00 puts the
		// last flare exactly on B.
		drawFlare(gl, _glFlare0, -0.30f);	
		drawFlare(gl, _glFlare1,  0.30f);		
		drawFlare(gl, _glFlare2,  0.40f);		
		drawFlare(gl, _glFlare3,  0.42f);				
		drawFlare(gl, _glFlare4,  0.60f);	
		drawFlare(gl, _glFlare5,  0.70f);		
		drawFlare(gl, _glFlare6,  0.80f);		
		drawFlare(gl, _glFlare7,  0.90f);	
		drawFlare(gl, _glFlare8,  1.00f);						
	}
	
	public void drawFlare(GL10 gl, GLSprite sprite, float ratio)
	{
		// Linear interpolation between A and B. With A = (300, 300) and B = (10, 10), ratio 0.5
		// gives 300 + (-290 × 0.5) = 155, and ratio -0.3 gives 387.
		float x = _x1 + (_x2 - _x1) * ratio;
		float y = _y1 + (_y2 - _y1) * ratio;
		
		// Half the sprite's size is subtracted so the sprite is centred on the interpolated point.
		sprite.move(x - sprite.getWidth() / 2f, y - sprite.getHeight() / 2f, 0);
		sprite.setAlpha(_alfa);
		sprite.draw(gl);
	}
}
