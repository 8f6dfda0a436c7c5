/*
 * Draws drifting strips of cloud near the top of the animation area and cross-fades between cloud
 * types. UpdateData starts or queues a type change. calculate advances both the clock that moves
 * the clouds and a fade level from 0 to 255. draw paints the outgoing type fading out beneath the
 * incoming type fading in. Each strip repeats across the screen, shifted by the value passed to
 * setCurentDislocation.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.PointF;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLCloudSprite extends GLDrawElement
{
	private Random _rnd = new Random();

	private PointF _positions[];
	private double _speeds[];
	private double _dislocations[];
	private int _count = 3;
	
	private CloudType _curent_type = CloudType.no_cloud;
	private CloudType _prev_type = CloudType.none;
	private CloudType _type = CloudType.none;
	private float _dy = 0;
	private float _upd = 0;
	private float _curentDisloacation = 0;

	private GLSprite _cloudLightg = GLSpriteFactory.createResourceSprite(R.drawable.clouds_light);
	private GLSprite _cloudNormal = GLSpriteFactory.createResourceSprite(R.drawable.clouds);
	private GLSprite _cloudHard = GLSpriteFactory.createResourceSprite(R.drawable.clouds_storm);
	
	public GLCloudSprite()
	{
		this._curent_type = CloudType.no_cloud;
		_dy = -ResourceManager.getHeightOfAnimationArea()*1/12;
		
		_positions = new PointF[5];
		_speeds = new double[5];
		_dislocations = new double[5];
		
		for (int i =0; i < _positions.length; i++)
		{
			// x is a start phase from 0 to 1 image widths; y is a vertical offset in density
			// pixels from -150 up to just under 50.
			_positions[i] = new PointF(_rnd.nextFloat() , _rnd.nextInt((int)(  200f*ResourceManager.getDensity())) - 150*ResourceManager.getDensity());
			// Speeds range from 0.02 to 0.07 image widths per second.
			_speeds[i] = 0.02 + _rnd.nextFloat()/20f;
			_dislocations[i] = _rnd.nextFloat()*Math.PI;
		}
		
		
		// Sprites keep their size at density 1.5 and scale in proportion at other densities.
		_cloudLightg.resize(_cloudLightg.getWidth()/1.5f*ResourceManager.getDensity(), _cloudLightg.getHeight()/1.5f*ResourceManager.getDensity());
		_cloudNormal.resize(_cloudNormal.getWidth()/1.5f*ResourceManager.getDensity(), _cloudNormal.getHeight()/1.5f*ResourceManager.getDensity());
		_cloudHard.resize(_cloudHard.getWidth()/1.5f*ResourceManager.getDensity(), _cloudHard.getHeight()/1.5f*ResourceManager.getDensity());
	}	
	
	double time = 0;
	@Override
	public void calculate( float timeDeltaMilliSeconds )
	{
		time += timeDeltaMilliSeconds / 1000f;
		// A fade goes from 0 to 255 in two seconds, so a 16 ms frame adds about 2.
		if (_upd < 255)
				_upd += (timeDeltaMilliSeconds/1000f)*255f/2f;
		else
		{
			_upd = 255;
			_prev_type = CloudType.none;
			// When a fade ends, a type queued during it starts the next fade. Otherwise _prev_type
			// returns to none, which marks the sprite idle for UpdateData.
			if (_type != CloudType.none)
			{
				_upd = 0;
				_prev_type = _curent_type;
				_curent_type = _type;
				_type = CloudType.none;
			}
		}
	}	

	public void setCurentDislocation(float dif)
	{
		_curentDisloacation = dif;
	}
	
	public void drawCloud(GL10 gl, CloudType type, float opacity)
	{
		if ( type == null || type == CloudType.no_cloud || type == CloudType.none)		
			return;

		GLSprite cloud;
		
		switch (type)
		{
		case light: cloud = _cloudLightg; break;
		case medium: cloud = _cloudNormal; break;
		case strong: cloud = _cloudHard; break;
		default: cloud = null;
		}
		
		float width = cloud.getWidth();
		
		// Only the first _count of the five generated strips are drawn.
		for (int i = 0; i < _count; i++)
		{
			int n = 0;

			float pos = (float) ( _positions[i].x + (_speeds[i] * time)); 
			// Subtracting the ceiling leaves a phase in (-1, 0]. A start of 0.4, a speed of 0.05
			// and 20 seconds give 1.4, which becomes -0.6.
			pos = pos - ((float) Math.ceil(pos));
				
			do
			{
				// A tile is drawn only if its right edge is past the left side of the screen. The
				// loop steps one width at a time until a tile would start beyond the screen width.
				if(pos*width + _curentDisloacation + n*width > 0)
				{
					cloud.move ( -width + pos*width + _curentDisloacation + n*width, 
							ResourceManager.getHeightOfAnimationArea() - (cloud.getHeight() - (_dy + _positions[i].y)), 0);
					
					cloud.setAlpha(opacity/255f);
					cloud.draw(gl);
				}
				n++;
			}
			while(-width + pos*width + _curentDisloacation + n*width < ResourceManager.getWidth());
		}
		
	}
	
	@Override        
	public void draw( GL10 gl )
	{
		if (_positions != null)
		{
			if (_upd < 255)
				drawCloud(gl, _prev_type,  255 - _upd);
			drawCloud(gl, _curent_type, _upd);
		}
	}

	public void UpdateData (CloudType new_type)
	{
		// With no fade pending the change starts at once. During a fade it is held in _type, and
		// only the latest request is kept.
		if (_prev_type == CloudType.none)
		{
			_upd = 0;
			_prev_type = _curent_type;
			_curent_type = new_type;
		}
		else
		{
			_type = new_type;
		}
	}
}
