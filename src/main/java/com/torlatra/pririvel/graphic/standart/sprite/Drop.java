/*
 * One falling particle of rain or snow in 0..1 screen coordinates, re-rolled by initialize from
 * the given precipitation type whenever it leaves the area. calculate advances it each frame and
 * returns true on the frame it respawned. Rain falls straight down after a short random delay.
 * Snow drifts right while swaying on a cosine and spinning, and rotate hands those angles to a
 * GLSprite.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import com.torlatra.pririvel.enums.DropType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.graphic.gl.GLSprite;

import java.util.Random;

public class Drop {

	private float ax = 0;
	private float ay = 0;
	private float az = 0;
		
	private float x;
	private float y;
	private float delay = 3;
	private float weidth;
	private float curent_speed;
	private float vax;
	private float vay;
	private float vaz;
	
	private float time_pos = 0;
	
	private float x_start = 0;
	private float T = 10;
	private float A = 0.05f;
	
	private DropType type = DropType.rain_min;
	
	public Drop(PrecipitationType prec_type)
	{
		initialize(prec_type);
	}
	
	/**
	 * prec_type is read only on respawn, so a changed type takes effect drop by drop as each
	 * leaves the area.
	 */
	public Boolean calculate(double delta_time, PrecipitationType prec_type)
	{
		time_pos += delta_time;
		switch(type)
		{
			case rain_max:
			case rain_normal:
			case rain_min:
				// delay starts at 0..1, so a rain drop hangs still for up to one time unit before
				// it starts moving.
				if (delay < 0)
					{
						y += curent_speed*delta_time;
					} 
					else
					{
						delay-=delta_time;
					}
					
					if (x > 1 || x < 0)
					{
						initialize(prec_type);
						return true;
					}

				break;
			case snow_max:
			case snow_normal:
			case snow_min:
				
				ax += vax*delta_time;
				ay += vay*delta_time;
				az += vaz*delta_time;
			
				// Dividing by 150 slows snow a lot: a normal flake with base 20 doubled to 40
				// moves about 0.27 per time unit.
				y+= curent_speed *delta_time / 150; 

				x_start += delta_time/20;
				// Example: with A = 0.05 and T = 3, x wobbles 0.05 either side of a centre that
				// creeps right by 1/20 per time unit.
				x = (float)(x_start + Math.cos(time_pos*T)*A);
				
				// The A margin lets a swaying flake leave the edge completely before it respawns.
				if (x > 1 + A || x < -A)
				{
					initialize(prec_type);
					return true;
				}
				break;
		}
		
		if (y > 1)
		{
			initialize(prec_type);
			return true;
		}
		
		return false;
	}
	
	public void rotate(GLSprite sprite)
	{
		sprite.rotate(ax, ay, az);
	}
	 
	/**
	 * One generator is shared by every drop.
	 */
	private static Random rnd = new Random();
	
	/**
	 * Each of the three rain sizes has an equal chance. y starts at a random height, and speed
	 * equals the size: 0.2–1.7 for max, 0.2–1.4 for normal and 0.2–1.2 for min.
	 */
	private void rainInitialize()
	{
		y = 0;
		type = DropType.rain_min;
		delay = rnd.nextFloat();
		int t = rnd.nextInt(3);
		if (t == 0)
		{
			type = DropType.rain_max;
			y = rnd.nextFloat();
			
			weidth = rnd.nextFloat()*1.5f+0.2f;
		}
		if (t == 1)
		{
			type = DropType.rain_normal;
			y = rnd.nextFloat();
			weidth = rnd.nextFloat()*1.2f+0.2f;
		}
		if (t == 2)
		{
			type = DropType.rain_min;
			y = rnd.nextFloat();
			weidth = rnd.nextFloat()+0.2f;
		}
		curent_speed = weidth;
		x = rnd.nextFloat(); 
	}
	
	/**
	 * Angles start at 0..360 and spin at up to 720 per time unit. The base size is 10–39. t in
	 * 0..6 gives max 1/7 of the time (×4), normal 2/7 (×2) and min 4/7 (×1).
	 */
	private void snowInitialize()
	{
		ax = rnd.nextFloat()*360;
		ay = rnd.nextFloat()*360;
		az = rnd.nextFloat()*360;
		vax = rnd.nextFloat()*720;
		vay = rnd.nextFloat()*720;
		vaz = rnd.nextFloat()*720;
		x = rnd.nextFloat(); 
		x_start = x;
		T = 1+rnd.nextFloat()*5;
		A = rnd.nextFloat()/10.0f;
		
		y = 0;
		type = DropType.snow_min;
		weidth = rnd.nextInt(30)+10;
		curent_speed =weidth;
		
		int t = rnd.nextInt(7);

		if (t == 0)
		{
			type = DropType.snow_max;
			weidth *=4; 
			curent_speed *=4;
		}
		else if (t < 3)
		{
			type = DropType.snow_normal;
			weidth *=2; 
			curent_speed *=2;
		}
	}

	private void initialize(PrecipitationType prec_type)
	{
		switch(prec_type)
		{
		case rain_low:
		case rain_medium:
		case rain_high:
			rainInitialize();
			break;
		case snow_low:
		case snow_high:
			snowInitialize();
			break;
		case snow_and_rain:
			// About a third of mixed precipitation becomes rain.
			if (rnd.nextFloat() < 0.33)
				rainInitialize();
			else
				snowInitialize();
			break;
		}
	}
	
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public DropType getType() {
		return type;
	}
	
}
