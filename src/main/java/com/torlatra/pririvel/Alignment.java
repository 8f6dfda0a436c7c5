/*
 * Moves a one-dimensional position toward the nearest of a list of snap points at speed times
 * timeDelta per Calculate call, clamping at the point so it never overshoots. alignTo makes the
 * target the point nearest the requested value rather than the one nearest pos. After alignTo or
 * setPos, the listener fires at most once, on arrival. With an empty list the target is 0, so pos
 * drifts there.
 */
package com.torlatra.pririvel;

import java.util.ArrayList;
import java.util.Iterator;

public class Alignment 
{
	public interface onAlignListner
	{
		void Aligned();
	}
	
	private float pos = 0;
	private float speed = 1.0f;
	private Boolean align = false;
	private float alignPos = 0;
	private onAlignListner listner = null;
	
	private ArrayList<Float> alignList = new ArrayList<Float>();
	
	public Alignment(float newSpeed)
	{
		speed = newSpeed;
	}
	
	public void alignToIndex(int index)
	{		
		alignTo(alignList.get(index));
	}
	
	public void alignTo(float pos)
	{
		alignPos = pos;
		align = true;
		isAlign = false;
	}
	
	private float getCloser()
	{
		if(alignList.size() == 0)
		{
			return 0.0f;
		}
		
		float currentResult = 0.0f;
		
		float tempRes = 0.0f;
		
		float curPos = pos;
		
		if(align)
		{
			curPos = alignPos;
		}
		
		Iterator<Float> iter = alignList.iterator();
		
		while (iter.hasNext()) 
		{
			Float data = iter.next();
			
			if(Math.abs(data - curPos) < Math.abs(tempRes) || tempRes == 0)
			{
				tempRes = data - curPos;
				currentResult = data;
			}
			
			if(tempRes ==0)
			{
				return currentResult;
			}
		}
		
		return currentResult;
	}
	
	Boolean isAlign = true;
	
	public Boolean Calculate(float timeDelta)
	{
		float closerPos = getCloser();
		
		float deltaDist = closerPos-pos;
		
		if(deltaDist == 0)
		{
			if(listner != null && !isAlign)
			{
				isAlign = true;
				listner.Aligned();
			}
			
			align = false;
			
			return false;
		}
		
		pos += deltaDist > 0 ? speed * timeDelta : -speed * timeDelta;
		
		// Overshoot check: with list {0, 100}, pos 5, speed 50 and timeDelta 0.5, the step gives
		// pos -20; (0 - -20) * -5 is negative, so pos snaps to 0.
		if((closerPos-pos)*deltaDist<0)
		{
			pos = closerPos;
		}
		
		return true;
	}
	
	public void setSpeed(float newSpeed)
	{
		speed = newSpeed;
	}
	
	public void setPos(float newpos)
	{
		pos = newpos;
		
		align = false;
		
		isAlign = false;
	}
	
	public void addAligment(float newitem)
	{
		alignList.add(newitem);
	}
	
	public void clearAligmentList()
	{
		alignList.clear();
	}
	
	public int getPosIndex()
	{
		float closerPos = getCloser();
		
		return alignList.indexOf(closerPos);
	}
	
	public void setListner(onAlignListner newListner)
	{
		listner = newListner;
	}
	
	public float getPos()
	{
		return pos;
	}
}
