/*
 * A picker that shows the chosen string as one label and, while a finger drags it, as a wheel of
 * all entries. onDown starts a drag only on the label, onMove tracks the finger's y, draw sizes
 * each entry by its distance from that y and records the largest as selected_pos, and onUp commits
 * that entry and notifies the listener if it changed.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class SelectSprite extends Renderable {
	private String[] listOfSelect;
	private int pos=-1;
	private int selected_pos=-1;
	private Boolean down = false;
	private int start_y = 0;
	private int smallSize = 10;
	private int singleSize = 16;
	private int bigSize = 32;
	private OnSelectChangeListner listner = null;
	private Paint textPaint;
	
	public interface OnSelectChangeListner{
		public void selectChange(int position);
	};

	public SelectSprite(int x_centr,int top,OnSelectChangeListner listner) {
		this.x = x_centr;
		this.y = top;
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT);
		this.listner  = listner; 
	}

	/**
	 * selPos must index newData; -1 draws nothing.
	 */
	public void UpdateData(String[] newData, int selPos){ 
		listOfSelect = newData;
		pos = selPos;
		selected_pos = pos;
	}

    @Override
	public void calculate(float timeDeltaSeconds){
	}
		
	public void draw(Canvas canvas){
		if (listOfSelect!=null && pos!=-1){
			if (down==false){
				textPaint.setColor(Color.WHITE);
				textPaint.setAlpha(200);
				textPaint.setTextSize(singleSize);
				canvas.drawText(listOfSelect[pos], x, y, textPaint);
			}else{
				int draw_pos = pos;

				textPaint.setColor(Color.RED);
				float max_size = 0;

				selected_pos = pos;
				// Rows sit 32 px apart below the label's baseline, starting at the current entry
				// and wrapping to index 0 after the last one.
				for (int i=0; i<listOfSelect.length;i++){
					float curent_y = y+i*bigSize;
					// A row 50 px from the finger gets alpha 105 and size 10 + 22 * 0.5 = 21;
					// alpha never drops below 50. Because the size test is strict, the earlier of
					// two equal rows wins.
					int alpha = 255-((int)Math.abs(curent_y-start_y)*3);
					if (alpha<50) alpha = 50;
					textPaint.setAlpha(alpha);
					float size;
					if (Math.abs(curent_y-start_y)>100)
						size = smallSize;
					else{
						size = smallSize+(bigSize-smallSize)*(1.0f-Math.abs(curent_y-start_y)/100);
						if (size>max_size){
							max_size=size;
							selected_pos=draw_pos;
						}
					}
					textPaint.setTextSize(size);
					canvas.drawText(listOfSelect[draw_pos], x, curent_y, textPaint);
					draw_pos++;
					if (draw_pos>=listOfSelect.length) draw_pos=0;
				}
			}	
		}
	}

	public Boolean onDown(float x, float y){
		down = false;
		if ((x>=90) && (x<=230)){
			if ((y>=this.y-singleSize)&&(y<=this.y)){
				down = true;
				start_y=(int) y;
				return true;
			}

		}
		return false;
	};

	public void onMove(float x, float y){ 
		if (down){
			start_y=(int) y;
		}
	};

	public void onUp(float x, float y){
		// selected_pos changes only in draw, so the committed entry is the one from the last frame
		// drawn.
		if (down && pos!=selected_pos){
			pos = selected_pos;
			if (listner!=null) listner.selectChange(pos);
		}
		down = false;
	};
}
