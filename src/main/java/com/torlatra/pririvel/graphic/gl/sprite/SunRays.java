/*
 * Draws the sun's rays and waves around a centre point, turning them by angles that calc advances
 * with elapsed time.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

class SunRays{
	
	GLSprite _rays = GLSpriteFactory.createResourceSprite(R.drawable.sunrays);
	GLSprite _wawes = GLSpriteFactory.createResourceSprite(R.drawable.sunwaves);
	
	float _wavesF = 0, _raysF = 0;
	
	
	/**
	 * Rays turn 20 degrees per second and waves 45 degrees per four seconds (11.25 per second),
	 * each kept at or below 360.
	 */
	public void calc(float ms){
		_raysF+=20*ms/1000.f;
		while (_raysF>360) _raysF-=360; 
		
		_wavesF+=45*ms/4000.f;
		while (_wavesF>360) _wavesF-=360;
		
	}
	
	public void draw(GL10 gl, float x, float y){
		
		// Six copies 60 degrees apart, turning in alternate directions.
		drawRay(gl, x, y, _raysF);
		drawRay(gl, x, y, -_raysF-60);
		drawRay(gl, x, y, _raysF+120);
		drawRay(gl, x, y, -_raysF-180);
		drawRay(gl, x, y, _raysF+240);
		drawRay(gl, x, y, -_raysF-300);
		
		// Two wave copies, shifted 2 density units left and right, rotate in opposite directions.
		_wawes.move(x-_wawes.getWidth()/2.f-ResourceManager.getDensity()*2, y-_wawes.getHeight()/2.f, 0);
		_wawes.rotate(0, 0, -_wavesF);
		_wawes.draw(gl);
		
		_wawes.move(x-_wawes.getWidth()/2.f+ResourceManager.getDensity()*2, y-_wawes.getHeight()/2.f, 0);
		_wawes.rotate(0, 0, _wavesF);
		_wawes.draw(gl);
		
	}
	
	private void drawRay(GL10 gl, float x, float y, float a){		
		
		for ( ; a>360; a-=360){};
		for ( ; a<-360; a+=360 ){};

		// The scale is 2|a|/360 and the alpha is 1 - 2·| |a|/360 - 0.5 |. So a = 90 gives half
		// size and alpha 0.5, 180 gives full size and alpha 1, and 360 gives double size and alpha
		// 0.
		float r = Math.abs(a);
		
		
		float h = _rays.getRealHeight();
		float w = _rays.getRealWidth();
		
		_rays.resize(2f*w*r/360f,2f*h*r/360f);
		
		float alpha = (float) (1-2*Math.abs((r/360f)-0.5));
		_rays.setAlpha(alpha, GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		
		_rays.move(x-_rays.getWidth()/2.f, y-_rays.getHeight()/2.f, 0);
		_rays.rotate(0, 0, a);
		_rays.draw(gl);
	}
	
}
