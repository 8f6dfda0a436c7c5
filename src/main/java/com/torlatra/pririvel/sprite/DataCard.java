/*
 * A tappable card showing an icon, up to three text lines and a rotated name, in a list the caller
 * scrolls by passing y_dislocation. Text changes cross-fade. update moves the previous target
 * lines into line_1..3 and sets the new ones, the static calculate advances the fade counter upd,
 * and draw blends the two sets until upd reaches 255. The paints and upd are static, so every card
 * shares them, and an update on one card restarts the fade for all. onDown hit-tests the scrolled
 * rectangle, onMove cancels after 50 dp, and onUp runs the listener.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.ResourceManager;

public class DataCard {
    float x;
    float left = 0, top = 0, width = 0, height = 0;
    /**
     * Fade progress from 0 to 255, shared by all cards.
     */
    static float upd = 0;
    Bitmap graph;
    /**
     * Built once by the first constructor and reused by every card; draw and drawLines reset their
     * alpha and colour on each call.
     */
    static Paint icon_paint = null, text_paint = null, name_paint = null;
    int lines = 1;
    String new_line_1 = "", new_line_2 = "", new_line_3 = "";
    String line_1 = "", line_2 = "", line_3 = "",  paramName = "";
    Boolean under_line_1 = false, under_line_2 = false, under_line_3 = false;
    Boolean isHiden = true, isPushed = false;
    /**
     * The icon's height, used to place the text lines below the icon.
     */
    float size = 40;
    float y = 0;
    Runnable listner = null;

    public DataCard(float x, float y, float w, float h, Bitmap bmp) {
	if(icon_paint == null) {
	    icon_paint = new Paint();
	    icon_paint.setAlpha(255);
	    icon_paint.setAntiAlias(true);
	}
	if(text_paint == null) {
	    text_paint = new Paint();
	    text_paint.setColor(Color.WHITE);
	    text_paint.setTextAlign(Paint.Align.CENTER);
	    text_paint.setTextSize(12*ResourceManager.getDensity());
	    text_paint.setAntiAlias(true);
	    text_paint.setTypeface(Typeface.DEFAULT);
	}
	if(name_paint == null) {
	    name_paint = new Paint();
	    name_paint.setColor(Color.WHITE);
	    name_paint.setTextAlign(Paint.Align.LEFT);
	    name_paint.setTextSize(16*ResourceManager.getDensity());
	    name_paint.setAntiAlias(true);
	    name_paint.setTypeface(Typeface.DEFAULT);
	    name_paint.setAlpha(128);
	}
	graph = bmp;
	size = graph.getHeight();
	left = x;
	top = y;
	width = w;
	height = h;
    }

    public DataCard(float x, float y, float w, float h, Bitmap bmp, String text) {
	this(x, y, w, h, bmp);
	paramName = text;
    }

    public Boolean onDown(float x, float y, float y_dislocation){
	if(isHiden)
	    return false;
	// The card rectangle is shifted down by the current scroll offset, and hidden cards never take
	// the touch.
	if(y<top + y_dislocation || y> top +height+y_dislocation || x<left || x> left+width)
	    return false;
	this.x = x;
	this.y = y;
	isPushed = true;
	return true;
    }

    public void onMove(float x, float y){
	if(isPushed){
	    double dist = Math.sqrt(Math.pow((x-this.x),2) + Math.pow((y-this.y), 2));
	    // The drift limit scales with screen density.
	    if(dist > 50 * ResourceManager.getDensity())
		isPushed = false;
	}
    }

    public void onUp(float x, float y){
	if(isPushed && listner!=null){
	    listner.run();
	}
	isPushed = false;
    }

    public void setListner(Runnable newListner) {
	listner = newListner;
    }

    /**
     * Marks which lines are drawn as links, light blue and underlined.
     */
    public void setLinkLines(Boolean line_1, Boolean line_2, Boolean line_3) {
	under_line_1 = line_1;
	under_line_2 = line_2;
	under_line_3 = line_3;
    }

    public void setVisible(Boolean visible){
	isHiden = !visible;
    }

    public void setPosition(float x, float y, float w, float h){
	left = x;
	top = y;
	width = w;
    }

    public static void calculate(float dt){
	// The fade finishes after one second of dt.
	if(upd<255)
	    upd+=dt*255;
	if(upd>255)
	    upd = 255;
    }

    public void updateIcon(Bitmap newIcon){
	graph = newIcon;
	size = graph.getHeight();
    }
    public void updateName(String newName){
	paramName = newName;
    }

    public void update(String text){
	// The last target texts become the outgoing lines while the new text fades in; the other
	// lines are cleared.
	upd = 0;
	lines = 1;
	line_1 = new_line_1;
	line_2 = new_line_2;
	line_3 = new_line_3;
	new_line_1 = text.trim();
	new_line_2 = "";
	new_line_3 = "";
    }

    public void update(String text1, String text2){
	// Shifts the lines the same way as the one-line update, keeping two new lines.
	upd = 0;
	lines = 2;
	line_1 = new_line_1;
	line_2 = new_line_2;
	line_3 = new_line_3;
	new_line_1 = text1.trim();
	new_line_2 = text2.trim();
	new_line_3 = "";
    }

    public void update(String text1, String text2, String text3){
	upd = 0;
	lines = 3;
	line_1 = new_line_1;
	line_2 = new_line_2;
	line_3 = new_line_3;
	new_line_1 = text1.trim();
	new_line_2 = text2.trim();
	new_line_3 = text3.trim();
    }

    public void drawLines(Canvas canvas, float y_dislocation, String line1, String line2, String line3){
	// The colours keep the fade alpha that draw set, since setColor replaces it.
	int alpha = text_paint.getAlpha();
	if(under_line_1) {
	    text_paint.setColor(Color.argb(alpha, 136, 136, 255));
	    text_paint.setUnderlineText(true);
	}else {
	    text_paint.setColor(Color.argb(alpha, 255, 255, 255));
	    text_paint.setUnderlineText(false);
	}
	// The lines sit 14, 28 and 42 dp below the icon height, centred on the card.
	canvas.drawText(line1, left+width/2, top + y_dislocation + size+14*ResourceManager.getDensity(), text_paint);
	if(under_line_2) {
	    text_paint.setColor(Color.argb(alpha, 136, 136, 255));
	    text_paint.setUnderlineText(true);
	}else {
	    text_paint.setColor(Color.argb(alpha, 255, 255, 255));
	    text_paint.setUnderlineText(false);
	}
	canvas.drawText(line2, left+width/2, top + y_dislocation + size+28*ResourceManager.getDensity(), text_paint);
	if(under_line_3) {
	    text_paint.setColor(Color.argb(alpha, 136, 136, 255));
	    text_paint.setUnderlineText(true);
	}else {
	    text_paint.setColor(Color.argb(alpha, 255, 255, 255));
	    text_paint.setUnderlineText(false);
	}
	canvas.drawText(line3, left+width/2, top + y_dislocation + size+42*ResourceManager.getDensity(), text_paint);
    }

    public void draw(Canvas canvas, float y_dislocation){
	if(!isHiden){
	    if(new_line_1=="" && new_line_2 == "" && new_line_3 == "")
		icon_paint.setAlpha(128);
	    else
		icon_paint.setAlpha(255);

	    canvas.drawBitmap(graph, left+width/2-graph.getWidth()/2, top+y_dislocation + 3*ResourceManager.getDensity(), icon_paint);
	    // New lines are drawn at alpha upd, then the old ones at 255-upd, so at upd 64 the new
	    // text is a quarter visible.
	    if(upd<255){
		text_paint.setAlpha((int)upd);
		drawLines(canvas, y_dislocation, new_line_1, new_line_2, new_line_3);
		text_paint.setAlpha(255-(int)upd);
		drawLines(canvas, y_dislocation, line_1, line_2, line_3);
	    } else {
		// Once faded in, the new lines also become the outgoing set, so the next update fades from
		// them.
		line_1 = new_line_1;
		line_2 = new_line_2;
		line_3 = new_line_3;
		text_paint.setAlpha(255);
		drawLines(canvas, y_dislocation, line_1, line_2, line_3);
	    }

	    // The name is drawn only while the card's top is on screen.
	    if(paramName != null && paramName !="" && top + y_dislocation > 0) {
		float cx = left+width/2 + name_paint.getTextSize()/3;
		float cy = top + y_dislocation - 10*ResourceManager.getDensity();
		// Rotating by -90 around the anchor makes the name read upward above the card, and the
		// second rotate restores the canvas for later drawing.
		canvas.rotate(-90,cx, cy);
		canvas.drawText(paramName, cx, cy, name_paint);
		canvas.rotate(90,cx, cy);
	    }
	}
    }
}
