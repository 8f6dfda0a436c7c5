/*
 * Models one precipitation particle in unit coordinates from 0 to 1. calculate advances it by
 * elapsed seconds, and when it leaves the area it respawns according to the given precipitation
 * type and returns true. Rain falls straight down after a random delay; snow falls slowly while
 * drifting right and swaying on a cosine.
 */
package com.torlatra.pririvel.sprite;

import com.torlatra.pririvel.enums.DropType;
import com.torlatra.pririvel.enums.PrecipitationType;

import java.util.Random;

public class Drop 
{
	private float y;
	private float x;
	private float weidth;
	private static Random rnd = new Random(); 
	private float curent_speed;
	private DropType type;
	
	/**
	 * Seconds a rain particle waits before moving: 3 at first, then random in [0,1) on each
	 * respawn.
	 */
	private float delay = 3;
	
	private float time_pos = 0;
	
	
	
	private float x_start = 0;
	 	
	/**
	 * T is the snow sway's angular frequency and A its amplitude.
	 */
	private float T = 10;
	private float A = 0.05f; 
	
	
	public Drop(PrecipitationType type) {
		  // Gives calculate's switch a valid type even if initialize matches no case.
		  this.type = DropType.rain_min;
		initialize(type);
	}
	
	/**
	 * prec_type is used only on respawn, so a particle keeps its kind until it leaves the area.
	 */
	public Boolean calculate(double delta_time, PrecipitationType prec_type){
				
		time_pos += delta_time;		
		
		
		switch (this.type) {
		case rain_min:
		case rain_normal:
		case rain_max:
			if (delay<0) {
				this.y += this.curent_speed* delta_time;				
			}else{
				delay  -=delta_time;
			}			
			if (x>1 || x<0) {
				initialize(prec_type);
				return true;
			}
			break;		
		case snow_min:
		case snow_normal:
		case snow_max:
			// Snow speed is scaled down: a width of 10–39 gives about 0.067–0.26 units per second.
			this.y += this.curent_speed* delta_time/150;	
			
			// Snow drifts right at 0.05 units per second before the sway is added.
			x_start+=delta_time/20;
			
			x = (float)(x_start + Math.cos(time_pos *T)*this.A);
			// The bounds are widened by A so that swaying near an edge does not trigger a respawn.
			if (x>1+A || x<-A) {
				initialize(prec_type);
				return true;
			}
			break;
		}
		
		if (y>1) {
			initialize(prec_type);
			return true;				
		}
		return false;
	}
	
	private void rainInitialize(){
		
		
		this.y=0;
		
		this.type = DropType.rain_min;
		
		
	
												
		delay = rnd.nextFloat();
		
		// Each rain class is picked a third of the time and starts at a random height; its speed
		// equals its width: max 0.2–1.7, normal 0.2–1.4, min 0.2–1.2.
		int t =  rnd.nextInt(3);
				
		if (t==0) {
			this.type = DropType.rain_max;		
			this.y=rnd.nextFloat();
			this.weidth = rnd.nextFloat()*1.5f +0.2f;	
		}
		if (t==1) {
			this.type = DropType.rain_normal;
			this.y=rnd.nextFloat();
			this.weidth = rnd.nextFloat()*1.2f +0.2f;	
		}
		if (t==2) {
			this.type = DropType.rain_min;
			this.y=rnd.nextFloat();
			this.weidth = rnd.nextFloat()+0.2f;
		}
		
		curent_speed = weidth;
		
		
		
	
		this.x = rnd.nextFloat();
		
						
		
	}
	
	private void snowInitialize(){
		
		
		this.x = rnd.nextFloat();
		
		x_start = x;
		// T ranges from 1 to 6 and A from 0 to 0.1.
		T = 1+ rnd.nextFloat()*5;
		A = rnd.nextFloat()/10;
		
		this.y=0;
		
		
		this.type = DropType.snow_max;	
		this.weidth = rnd.nextInt(30)+ 10;
			
		curent_speed = weidth;		
		
		
		
		// A value of 2 keeps snow_max; the snow type does not change the speed.
		int t =  rnd.nextInt(3);
		if (t==0) { 
			this.type = DropType.snow_min;			
		}
		if (t==1) { 
			this.type = DropType.snow_normal;
		}
		
										
	}
	
	private void initialize(PrecipitationType perseption_type) {
		switch (perseption_type) {
		case rain_high:  
		case rain_medium:
		case rain_low:
			rainInitialize();
			break;
		
		case snow_and_rain:  
			// Mixed precipitation is about two-thirds rain and one-third snow.
			if (rnd.nextFloat() > 0.33) {
				rainInitialize();				
			}else {
				snowInitialize();
			}
		break;
		case snow_low:
		case snow_high:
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
