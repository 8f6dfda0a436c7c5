/*
 * A text button for the animation area that can also show a large description and a small
 * notification above it. The constructor builds three white, centred paints scaled by screen
 * density. It centres the button horizontally and just above the vertical middle, and setTopOffset
 * stacks further buttons in slots below that. draw and the touch methods share isPushed: a press
 * inside the bitmap sets it, drifting more than 50 px clears it, and onUp fires the listener only
 * while it is still set.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;

public class ButtonSprite extends Renderable{

	Boolean isPushed = false;
	Boolean isVisible = false;
	/**
	 * The press point for the drift check in onMove, declared in this class.
	 */
	float x, y;
	Paint text_paint = null;
	Paint dscr_paint = null;
	Paint notyfy_paint = null;
	String btnText = "", descriptionText = "",notifyText="";
	View.OnClickListener listner = null;
	float top, left;
	
	public ButtonSprite(){
	    text_paint = new Paint();
	    text_paint.setColor(Color.WHITE);
	    text_paint.setTextAlign(Paint.Align.CENTER);
	    text_paint.setTextSize(20*ResourceManager.getDensity());
	    text_paint.setAntiAlias(true);
	    text_paint.setTypeface(Typeface.DEFAULT);

	    dscr_paint = new Paint();
	    dscr_paint.setColor(Color.WHITE);
	    dscr_paint.setTextAlign(Paint.Align.CENTER);
	    dscr_paint.setTextSize(28*ResourceManager.getDensity());
	    dscr_paint.setAntiAlias(true);
	    dscr_paint.setTypeface(Typeface.DEFAULT);
	    
	    notyfy_paint = new Paint();
	    notyfy_paint.setColor(Color.WHITE);
	    notyfy_paint.setTextAlign(Paint.Align.CENTER);
	    notyfy_paint.setTextSize(14*ResourceManager.getDensity());
	    notyfy_paint.setAntiAlias(true);
	    notyfy_paint.setTypeface(Typeface.DEFAULT);

	    // The vertical centre of the animation area, raised by 10 dp.
	    top = ((ResourceManager.getHeightOfAnimationArea()-getButton().getHeight())/2)-(int)(10*ResourceManager.getDensity());
	    left = (ResourceManager.getWidth()-getButton().getWidth())/2;
	}
	
	private Bitmap getButton(){
		return ResourceManager.getBitmap(R.drawable.btn);
	}
	
	private Bitmap getButtonDown(){
		return ResourceManager.getBitmap(R.drawable.btn_push);
	}

	public void setTopOffset(int Offset){
	    // Each offset step moves down one button height plus a 4 dp gap. With an 800 px area, a
	    // 100 px button and density 2, offset 0 gives 350-20 = 330 and offset 1 gives 330+108 =
	    // 438; negative offsets move up.
	    top = ((ResourceManager.getHeightOfAnimationArea()-getButton().getHeight())/2)-(int)(10*ResourceManager.getDensity())+(getButton().getHeight()+4*ResourceManager.getDensity())*Offset;
	}
	
	public void setListner(View.OnClickListener l){
		listner = l;
	}
	
	/**
	 * Missing texts become empty strings, so these overloads never store null.
	 */
	public void setText(String btn_text) {
	    setText(btn_text, "", "");
	}
	
	public void setText(String btn_text, String dscr_text) {
	    setText(btn_text, dscr_text, "");
	}
	
	public void setText(String btn_text, String dscr_text, String notyfy_text) {
		btnText = btn_text;
		descriptionText = dscr_text;
		notifyText = notyfy_text;
	}
	
	public void setVisible(Boolean v){
		isVisible = v;
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {

	}

	@Override
	public void draw(Canvas canvas) {
		if(isVisible){
		    // With no button text only the description and notification are drawn and onDown
		    // ignores touches, so the sprite acts as a label.
		    if(!btnText.isEmpty()) {
			canvas.drawBitmap(isPushed?getButtonDown():getButton(), left, top, null);
			// Putting the baseline a third of the text size below the bitmap's middle roughly
			// centres the glyphs vertically.
			canvas.drawText(btnText, left+getButton().getWidth()/2, top+getButton().getHeight()/2+text_paint.getTextSize()/3, text_paint);
		    }
		    // The description sits one full text size above the button and the notification half
		    // its text size above it, both centred on the button.
		    canvas.drawText(descriptionText, left+getButton().getWidth()/2, top-dscr_paint.getTextSize(), dscr_paint);
		    canvas.drawText(notifyText, left+getButton().getWidth()/2, top-notyfy_paint.getTextSize()/2, notyfy_paint);
		}
	}

	@Override
	public Boolean onDown(float x, float y) {
		if(!isVisible || btnText.isEmpty())
			return false;
		// The hit box is the normal bitmap's rectangle at left, top.
		if(y<top || y> top + getButton().getHeight() || x<left || x> left+getButton().getWidth())
			return false;
		this.x = x;
		this.y = y;
		isPushed = true;
		return true;
	}

	@Override
	public void onMove(float x, float y) {
		if(isPushed){
			double dist = Math.sqrt(Math.pow((x-this.x),2) + Math.pow((y-this.y), 2));
			if(dist > 50)
				isPushed = false;
		}
	}

	@Override
	public void onUp(float x, float y) {
		if(isPushed && listner!=null)
			listner.onClick(null);
		isPushed = false;
	}

}
