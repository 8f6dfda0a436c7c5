/*
 * Animates a sun and moon that cross the animation area over one day cycle, with rays, a lens
 * flare and a darkening layer that follows the moon. The owner sets the cycle position through
 * setDayTime, calls calculate each frame to step the fade and draw to render. setVisible makes
 * calculate fade the sun and moon in or out at a full 255 per second. setDay moves a date by whole
 * days, passes the day to the dark layer and swaps the moon for a holiday sprite when the date
 * matches.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.FloatValue;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class GLSunSprite extends GLDrawElement {

	private final int ROTATE_SPEED = 20;
	
	/**
	 * _pos is the cycle position 0..255 set by setDayTime. _alpha is one fade value 0..255 shared
	 * by the sun, the flare and the moon.
	 */
	private float _rotate = 0, _pos = 0, _alpha = 0;
	private Boolean _visible = true;
	private GLSprite _sun, _moon;
	Date dayDate;
	/**
	 * True while _moon holds the plain moon sprite, so setDay rebuilds the plain moon only when a
	 * holiday sprite is in place.
	 */
	private boolean _isStandertMoon;	
	private SunRays _rays;
	private GLDarkSprite _dark = null;
	private GLLensFlare _lens = null;
	
	
	public GLSunSprite(GLDarkSprite dark, GLLensFlare lens) {
		super();
		
		
		_sun = GLSpriteFactory.createResourceSprite(R.drawable.sun);
		_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon);
		
		dayDate = null;
		_isStandertMoon = true;
		_rays = new SunRays();
		
		_dark = null;
		_lens = null;
		
		// _dark must be assigned before setDay(0), because setDay calls _dark.setDay.
		_dark = dark;
		_lens = lens;
		
		// Setting this false makes setDay(0) reach its last branch on non-holiday dates, so the
		// plain moon is rebuilt with its latitude tilt.
		_isStandertMoon = false;
		
		setDay(0);
	}
	
	@Override
	public void calculate(float timeDeltaMilliSeconds) {				
		
		_rays.calc(timeDeltaMilliSeconds);		
		
		// Alpha moves by 255*timeDeltaSeconds per call and is clamped to 0..255. For example, an
		// argument of 500 gives timeDeltaSeconds = 0.5 and a step of 127.5.
		float timeDeltaSeconds = timeDeltaMilliSeconds/1000.f;
		if (_visible) {
			if (_alpha < 255) {
				_alpha +=  (255.f*timeDeltaSeconds);
				if (_alpha > 255) _alpha = 255;
			}
		}
		else {
			if (_alpha > 0) {
				_alpha -=  (255.f*timeDeltaSeconds);
				if (_alpha < 0) _alpha = 0;
			}			
		}
		
		_rotate+=ROTATE_SPEED*timeDeltaSeconds;
		if (_rotate>360) _rotate-=360;
	}
	
	public void setVisible(Boolean isVisible){
		_visible = isVisible;
	}
	
	
	public void setDay(int day){
		
		_dark.setDay(day);
		
		// The date is the current time plus day spans of 24 hours, so 1 means tomorrow at the same
		// clock time.
		dayDate = new Date((new Date()).getTime()+(day*24*60*60*1000));
		
		// holiday dates get a special moon sprite
		if ((dayDate != null)&&(dayDate.getDate()==31)&&(dayDate.getMonth() == 9)){
			GLSpriteFactory.destroySprite(_moon);
			_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon_halloween);
			_moon.rotate(0, 0, 30);
			_isStandertMoon = false;
		} else 
			if ((dayDate != null)&&((dayDate.getDate()>22)&&(dayDate.getMonth() == 11)||(dayDate.getDate()<3)&&(dayDate.getMonth() == 0))){
			GLSpriteFactory.destroySprite(_moon);
			_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon_santa);
			_moon.rotate(0, 0, 30);
			_isStandertMoon = false;
		} else 
			if ((dayDate != null)&&(dayDate.getDate()==14)&&(dayDate.getMonth() == 1)){
			GLSpriteFactory.destroySprite(_moon);
			_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon_valentine);
			_moon.rotate(0, 0, 30);
			_isStandertMoon = false;
		} else if (!_isStandertMoon) {
			GLSpriteFactory.destroySprite(_moon);
			_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon);
			Float lat = SettingsMng.instance().getFloat(FloatValue.Latitude);
			if (lat != null) _moon.rotate(0, 0, 90-lat);
			else _moon.rotate(0, 0, 55);
			_isStandertMoon = true;
		}
	}
	
	
	public void setDayTime(float time){		
		// A fraction 0..1 becomes 0..255, truncated and clamped: 0.5 gives 127 and 1.2 gives 255.
		_pos = (int)(255*time);
		if (_pos > 255) _pos = 255;
		if (_pos < 0) _pos = 0;
	}
	
		
	@Override
	public void draw(GL10 gl) {
		
		// The sun's x starts at the right edge and moves left by 1.5 widths over the cycle: _pos 0
		// gives the full width and _pos 255 gives about -0.49 of the width.
		int px = ResourceManager.getWidth()-( (int)(_pos * ResourceManager.getWidth()*1.5 / 256.));		
		int py;

		
		// The offset is density*180 times (1 - |t - 0.333|), with t = _pos/255, so it peaks a
		// third of the way through the cycle. It is flipped against the area height when the
		// sprites are placed.
		py = (int) ((ResourceManager.getHeightOfAnimationArea()/2)-(ResourceManager.getDensity()*180*(1-Math.abs((_pos/255.f)-0.333))));		
		
		// The sun, rays and flare are skipped in the last 8% of the cycle and once setVisible(false)
		// has faded them out.
		if ((_pos/255.f)<0.92 && _alpha > 0){
		
			_rays.draw(gl, px, ResourceManager.getHeightOfAnimationArea()-py);
			
			_sun.move(px-_sun.getWidth()/2.f, ResourceManager.getHeightOfAnimationArea()-py-_sun.getHeight()/2.f, 0);
			_lens.setPointA(px, ResourceManager.getHeightOfAnimationArea()-py);
			_lens.setPointB(ResourceManager.getDensity()*100*(_pos/255.f), ResourceManager.getDensity()*100);
			// Flare alpha is 1 at the middle of the cycle and 0 at both ends, times the sun's fade.
			_lens.setAlfa((float) (1-Math.abs((0.5-(_pos/255.f)))*2) * _alpha / 255f);
			_lens.draw(gl);
					
			_sun.setAlpha(_alpha / 255f);
			_sun.draw(gl);
			
		}
		
		
		// In the second half the moon sits one screen width to the right of the sun; in the first
		// half it sits one width to the left. It fades with the sun.
		_moon.setAlpha(_alpha / 255f);
		if ((_pos/255.f)>0.5){
			// Here the offset peaks at t = 1, where the moon's x is width + px, about 0.51 of the
			// width.
			py = (int) ((ResourceManager.getHeightOfAnimationArea()/1.8)-(ResourceManager.getDensity()*190*(1-Math.abs((_pos/255.f)-1))));
			_moon.move(((float)ResourceManager.getWidth()+(float)(px))-_moon.getWidth()/2.f, ResourceManager.getHeightOfAnimationArea()-py-_moon.getHeight()/2.f, 0);
			_moon.draw(gl);
			
			// The dark layer gets the same centre the moon was drawn at.
			_dark.setMoonPos(((float)ResourceManager.getWidth()+(float)(px)), ResourceManager.getHeightOfAnimationArea()-py);
		}
		else {
			// At t = 0 the factor is 1 - 0.333, and the moon's x is px - width, which starts at 0.
			py = (int) ((ResourceManager.getHeightOfAnimationArea()/1.8)-(ResourceManager.getDensity()*190*(1-Math.abs((_pos/255.f)+0.333))));
			_moon.move(((float)(px)-(float)ResourceManager.getWidth())-_moon.getWidth()/2.f, ResourceManager.getHeightOfAnimationArea()-py-_moon.getHeight()/2.f, 0);
			_moon.draw(gl);
			_dark.setMoonPos(((float)(px)-(float)ResourceManager.getWidth()), ResourceManager.getHeightOfAnimationArea()-py);
		}				
		
		// The dark layer draws at 0.8 and is left set to 0.7 afterwards.
		_dark.setAlfa(0.8f);
		_dark.draw(gl);
		_dark.setAlfa(0.7f);		
		
	}
	
}
