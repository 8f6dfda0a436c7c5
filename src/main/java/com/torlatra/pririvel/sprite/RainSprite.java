/*
 * Animates precipitation as falling drop or snow bitmaps plus, for rain, a streak overlay whose
 * opacity fades in and out. UpdateData picks the type and a target particle count, calculate eases
 * the overlay strength rainStrong toward a per-type limit, retires finished particles and spawns
 * new ones toward the target, and draw paints the overlay at a random horizontal offset and then
 * each particle scaled to the canvas.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.DropType;
import com.torlatra.pririvel.enums.PrecipitationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RainSprite extends Renderable {
	private int count = 0;
	/**
	 * Overlay strength, 0 when off; draw turns it into an alpha of rainStrong * 64 / 100, so 100
	 * gives 64 and 150 gives 96.
	 */
	private float rainStrong = 0;
	Random rnd = new Random();
	/**
	 * Last horizontal overlay offset, kept so that the next offset can be chosen far enough from
	 * it.
	 */
	int x = 0;
	
	
	private PrecipitationType precipitation_type = PrecipitationType.none;
	private Bitmap mBitmapMiniDrop = ResourceManager.getBitmap(R.drawable.drop_mini);
	private Bitmap mBitmapDrop = ResourceManager.getBitmap(R.drawable.drop);
	private Bitmap mBitmapBigDrop = ResourceManager.getBitmap(R.drawable.drop_lage);
	
	private Bitmap mBitmapMiniSnow = ResourceManager.getBitmap(R.drawable.snow_mini);
	private Bitmap mBitmapSnow = ResourceManager.getBitmap(R.drawable.snow);
	private Bitmap mBitmapBigSnow = ResourceManager.getBitmap(R.drawable.snow_lage);
	private Paint paint_opacity = new Paint();

	private List<Drop> drops;

	public RainSprite(){
		paint_opacity.setColor(Color.BLACK);
		paint_opacity.setAlpha(64);
		paint_opacity.setStrokeWidth(3);
		// preload the rain overlay bitmaps
		ResourceManager.getBitmap(R.drawable.strong_rain);
		ResourceManager.getBitmap(R.drawable.slow_rain);
		drops = new ArrayList<Drop>();
	}

	/**
	 * Only sets the target count; calculate then removes or adds particles gradually.
	 */
	public void UpdateData(PrecipitationType value){
		this.precipitation_type = value;
		switch (this.precipitation_type){
			case rain_low:
				count = 5;
				break;
			case rain_medium:
				count = 15;
				break;
			case rain_high:
				count = 30;
				break;
			case snow_and_rain:
				count = 30;
				break;
			case snow_low:
				count = 40;
				break;
			case snow_high:
				count = 100;
				break;
			default:
				count = 0;
				break;
		}
	}

	@Override 
	public void calculate(float timeDeltaSeconds){
		List<Drop> delDrops = new ArrayList<Drop>();

		// Rain types raise rainStrong at 50 per second up to 100, 125 for rain_medium or 150 for
		// rain_high, so from zero rain_high needs 3 seconds; any other type lowers it at the same
		// rate.
		if (precipitation_type == PrecipitationType.rain_high || precipitation_type == PrecipitationType.rain_medium || precipitation_type == PrecipitationType.rain_low || precipitation_type == PrecipitationType.snow_and_rain){
			int limit = 100;
			if (precipitation_type==PrecipitationType.rain_high) limit = 150;
			if (precipitation_type==PrecipitationType.rain_medium) limit = 125;

			if (rainStrong<limit){
				rainStrong +=50*timeDeltaSeconds;
				if (rainStrong>limit) rainStrong = limit;
			}
		} else { 
			if (rainStrong>0){
				rainStrong -=50*timeDeltaSeconds;
				if (rainStrong<0) rainStrong = 0;
			}
		}
	
		for (Drop drop : drops) {
			if (drop.calculate(timeDeltaSeconds, precipitation_type)){
				// A particle whose calculate returns true is dropped only while the list would
				// still hold more than count: with 40 particles, count 30 and 12 reporting true,
				// the first 10 go and the other 2 stay.
				if (drops.size()-delDrops.size() > count) delDrops.add(drop);
			}
		}

		if (delDrops.size()>0) 
		for (Drop drop : delDrops) {
			drops.remove(drop);
		}	
		
		// drops.size() grows with each add, so one call fills about half the gap: from 0 with
		// count 30 it adds 15, then 8, then 4.
		for (int i=0; i<(count-drops.size());i++){
			drops.add(new Drop(precipitation_type));
		}
	}

	@Override 
	public void draw(Canvas canvas){
		if (rainStrong>0){
			int new_x=0;
			// Picks an overlay offset at least 30 * density away from the last one so the streaks
			// jump each frame. If the overlay is no wider than the screen, the offset stays 0; if it
			// is too narrow for such a jump, the first pick is kept.
			do{
				int rain_x = ResourceManager.getBitmap(R.drawable.strong_rain).getWidth()-ResourceManager.getWidth();
				if (rain_x>0)
					new_x = rnd.nextInt(rain_x);
				if (rain_x <= 60*ResourceManager.getDensity() + 1)
					break;
			} while (Math.abs(x-new_x)<(30*ResourceManager.getDensity()));
			x = new_x;

			paint_opacity.setAlpha((int)(rainStrong * 64 / 100));
			// The strong overlay is used only for rain_high, so while fading out after a type
			// change the slow overlay is drawn.
			if (precipitation_type==PrecipitationType.rain_high) 
				canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.strong_rain), -x, 0, paint_opacity);
			else
				canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.slow_rain), -x, 0, paint_opacity);
		}

		for (Drop drop : drops) {
			// Coordinate 0 maps to 150 px left of the canvas (50 px above for y) and 1 to its
			// right or bottom edge, so particles can enter from off-screen.
			int x= (int)((canvas.getWidth()+150) * drop.getX()) - 150;
			int y= (int)(drop.getY() * (canvas.getHeight() + 50) - 50.0); 
			switch (drop.getType()){
				case rain_min:
					canvas.drawBitmap(mBitmapMiniDrop, x, y, null);
					break;
				case rain_normal:
					canvas.drawBitmap(mBitmapDrop, x, y, null);
					break;
				case rain_max:
					canvas.drawBitmap(mBitmapBigDrop, x, y, null);
					break;
				case snow_min:
					canvas.drawBitmap(mBitmapMiniSnow, x, y, null);
					break;
				case snow_normal:
					canvas.drawBitmap(mBitmapSnow, x, y, null);
					break;
				case snow_max:
					canvas.drawBitmap(mBitmapBigSnow, x, y, null);
					break;
				default:
					break;
			}
    	} 
	}
}
