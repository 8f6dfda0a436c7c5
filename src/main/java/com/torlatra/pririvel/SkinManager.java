/*
 * Renders a weather clock widget into a Bitmap. The layout comes either from an XML resource named
 * skin in another installed package (or a skin.xml on external storage for the test skin name) or
 * from a fixed built-in layout. getWidget calls init, which sets the shared static context,
 * package name and parsed element list. It then hands off to createWidget when a list was parsed
 * and to createStandartWidget otherwise. Skin elements give positions as percentages of the
 * background bitmap, which createWidget converts to pixels before drawing each element type in a
 * fixed order, so later types paint over earlier ones. All drawing goes through one static Paint
 * whose settings carry over from draw to draw.
 */
package com.torlatra.pririvel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Xml;

import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.skin.Element;
import com.torlatra.pririvel.skin.ElementDescription;
import com.torlatra.pririvel.skin.ElementType;
import com.torlatra.pririvel.skin.Orientation;
import com.torlatra.pririvel.sprite.DayCard;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinManager {
	
	/**
	 * One Paint shared by every draw in this class. It is created on the first init and kept, so
	 * text size, alignment, color, alpha and shadow set by one draw stay in effect for the next
	 * unless overwritten.
	 */
	static Paint paintMain = null;
	/**
	 * Context and skin package name from the latest init; both bitmap loaders read them.
	 */
	static Context context = null;
	static String packageName = null;
	/**
	 * Largest element id found in the parsed skin, 0 when no skin was parsed; getSubIdCount
	 * returns it.
	 */
	static int idCount = 0;
	/**
	 * Id chosen by getWidget; getElements prefers elements carrying this id.
	 */
	static int subId = 0;
	/**
	 * Elements parsed by the latest init; null makes getWidget draw the built-in layout.
	 */
	static List<Element> elementList = null;
	
	/**
	 * Resets the per-skin state and re-parses the skin on every call, so each render starts from
	 * freshly parsed, unscaled element coordinates. The initial paint text size and shadow offset
	 * scale by ResourceManager.getDensity(), so density 2 gives 22 px text.
	 */
	public static void init(Context ctx, String packName){
		idCount = 0;
		elementList = null;
		if (paintMain == null){
			paintMain = new Paint();
			paintMain.setColor(Color.WHITE);
			paintMain.setTextSize(11 * ResourceManager.getDensity());
			paintMain.setAntiAlias(true);
			paintMain.setTypeface(Typeface.DEFAULT);
			paintMain.setShadowLayer(1, 1*ResourceManager.getDensity(), 1*ResourceManager.getDensity(), Color.BLACK);
		}
		
		ResourceManager.init(ctx);
		SettingsManager.init(ctx);
		
		context = ctx;
		packageName = packName;
		
		if (packageName == "Default")
			return;
		
		// idCount ends as the maximum id, e.g. ids 0, 2 and 1 give 2.
		elementList = getXml();
		if (elementList != null){
			for (Element element:elementList){
				if (element.id > idCount)
					idCount = element.id;
			}
		}else
			return;
	}
	
	/**
	 * Returns the largest element id of the skin loaded by the last init, not a count of elements,
	 * so ids 0 to 2 give 2.
	 */
	public static int getSubIdCount(){
		return idCount;
	}
		
	/**
	 * Parses the skin XML into Element objects. It returns null when no package name is set or the
	 * source cannot be opened, and an empty or partial list when parsing stops midway. Each
	 * skin_element tag starts a new Element and adds the previously open one to the list. Each
	 * property tag reads the text event right after it into the open element.
	 */
	private static List<Element> getXml(){
		if ((packageName == null) || "".equals(packageName))
			return null;
		XmlPullParser parser = null;
		FileReader fs = null;
		try {
			// the test skin is read from external storage instead of a skin package
			if (packageName.compareToIgnoreCase("test_aw_skin") == 0){
				parser = Xml.newPullParser();
				try{
					fs = new FileReader("/sdcard/new_aw_skin/skin.xml");
					parser.setInput(fs);
				}catch(Exception ex){
					return null;
				}
			}
			else{
				// A package context lets the skin's resources be looked up by name; a missing
				// package throws and is caught below, returning null.
				Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
				
				int xmlFileId = skinCtx.getResources().getIdentifier("skin", "xml",packageName);
				// getIdentifier returns 0 when the package has no xml resource named skin.
				if (xmlFileId == 0)
					return null;
				parser = skinCtx.getResources().getXml(xmlFileId);
			}
		}
		catch (Exception e) {
			return null;
		}
			
		List<Element> lst = new ArrayList<Element>();
		Element curentElement = null;
		
		try {
	    	int eventType;
	    	
	    	// Steps off the initial document-start position so the loop begins with the first real
	    	// event.
	    	parser.next();
	    	eventType = parser.getEventType();
	    	
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	if(eventType == XmlPullParser.START_TAG) {
		    		String tag_name = parser.getName();
		    		
		    		try{
		    			// Tag names not in ElementDescription make valueOf throw, and the catch
		    			// below skips them. A property tag seen before the first skin_element
		    			// finds curentElement null and is skipped the same way.
		    			ElementDescription elementDesc = ElementDescription.valueOf(tag_name);
		    			switch (elementDesc){
		    			case skin_element:
		    				if (curentElement != null)
		    					lst.add(curentElement);
		    				curentElement = new Element();
		    				break;
		    				
		    			case id:
		    				parser.next();
		    				try{
		    					// An empty or non-numeric value leaves the field unchanged because
		    					// the parse error is swallowed; the other property cases behave
		    					// the same.
		    					curentElement.id = Integer.parseInt(parser.getText());
		    				}catch(Exception ex){}
		    				break;
		    			
		    			case alpha:
		    				parser.next();
		    				try{
		    					curentElement.alpha = Integer.parseInt(parser.getText());
		    				}catch(Exception ex){}
		    				break;
		    				
		    			case type:
		    				parser.next();
		    				try{
		    					// A type name missing from ElementType leaves the element's type
		    					// unchanged.
		    					curentElement.type = ElementType.valueOf(parser.getText());
		    				}catch(Exception ex){}
		    				break;
		    				
		    			case top: 
		    				parser.next();
		    				try{
		    					curentElement.top = Float.parseFloat(parser.getText());
		    				}catch(Exception ex){}		    					
		    				break;
		    				
		    			case left:
		    				parser.next(); 
		    				try{
		    					curentElement.left = Float.parseFloat(parser.getText());
		    				}catch(Exception ex){}		    					
		    				break;
		    				
		    			case width: 
		    				parser.next();
		    				try{
		    					curentElement.width = Float.parseFloat(parser.getText());
		    				}catch(Exception ex){}		    					
		    				break;
		    					    	    	
		    			case height:
		    				parser.next();
		    				try{
		    					curentElement.height = Float.parseFloat(parser.getText());
		    				}catch(Exception ex){}		    					
		    				break;
		    				
		    			case vertical_orientation: 
		    				parser.next();
		    				try{
		    					curentElement.vertical_orientation = Orientation.valueOf(parser.getText());
		    				}catch(Exception ex){}		    					
		    				break;
		    				
		    			case gorizontal_orientation: 
		    				parser.next();
		    				try{
		    					curentElement.gorizontal_orientation = Orientation.valueOf(parser.getText());
		    				}catch(Exception ex){}		    	    					
		    				break;
		    				
		    			case color_r: 
		    				parser.next();
		    				try{
		    					curentElement.color_r = Integer.parseInt(parser.getText());
		    				}catch(Exception ex){}  
		    				break;
		    				
		    			case color_g: 
		    				parser.next();
		    				try{
		    					curentElement.color_g = Integer.parseInt(parser.getText());
		    				}catch(Exception ex){}    					
		    				break;
		    				
		    			case color_b: 
		    				parser.next();
		    				try{
		    					curentElement.color_b = Integer.parseInt(parser.getText());
		    				}catch(Exception ex){}    					
		    				break;
		    				
		    			case shadow_width:
		    				parser.next();
		    				try{
		    					curentElement.shadow_width = Float.parseFloat(parser.getText());
		    				}catch(Exception ex){}    				
		    				break;
		    				
		    			case file:
		    				parser.next();
		    				try{
		    					curentElement.file = parser.getText();
		    				}catch(Exception ex){}    					
		    				break;
		    				
		    			case format:
		    				parser.next();
		    				try{
		    					curentElement.format = parser.getText();
		    				}catch(Exception ex){}
		    				break;
		    			}
		    		}
                    catch (Exception ex){}
                    }
		    	
		    	// next() also yields text and end-tag events, which pass the START_TAG check
		    	// untouched.
		    	eventType = parser.next();
		    }
		    
		    // The last element has no following skin_element tag to flush it, so it is added here.
		    if (curentElement != null)
            	lst.add(curentElement);
		    
		    if (fs != null)
		    	fs.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	/**
	 * Loads a PNG by base name from the external test-skin folder, or a drawable resource of that
	 * name from the skin package. It returns null when nothing can be loaded, because the caught
	 * exceptions are only printed.
	 */
	private static Bitmap getBitmap(String fileName){
		Bitmap bmp = null;
		
		if (packageName.compareToIgnoreCase("test_aw_skin") == 0){
			try{
			    bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/" + fileName + ".png");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			try {
				Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		    			
				int resourceId = skinCtx.getResources().getIdentifier(fileName, "drawable", packageName);
				if (resourceId != 0){	    				
					java.io.InputStream is = skinCtx.getResources().openRawResource(resourceId);
					bmp = BitmapFactory.decodeStream(is, null, null);
					is.close();    			
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}	
		
		return bmp;
	}
	
	/**
	 * Resolves an element's bitmap. An explicit file name wins; otherwise the element type picks a
	 * built-in drawable, the skin is searched for a replacement of the same name, and the app's
	 * own drawable is the fallback. Types without a built-in drawable, such as graphics without a
	 * file, return null, which drawImageElement skips.
	 */
	private static Bitmap getBitmap(Element el) {
		if ((el.file != null) && !"".equals(el.file))
			return getBitmap(el.file);
		
		int resourceId= -1;
		
		switch (el.type){
		case background:
			resourceId = R.drawable.widget_clock;
			break;
		case digit_1:
		case digit_2:
		case digit_3:
		case digit_4:
			resourceId = R.drawable.digits;
			break;
		case am_icon:
			resourceId = R.drawable.am;
			break;
		case pm_icon:
			resourceId = R.drawable.pm;
			break;
		case free_icon:
			// The badge depends on LicenseManager.isBeta(), and the skin replacement is then
			// looked up under that badge's name.
			if (LicenseManager.isBeta())
    			resourceId = R.drawable.beta_icon;
    		else
    			resourceId = R.drawable.free_icon;
			break;
		default:
			return null;
		}
		
		// The replacement lookup needs both a context and a package name; if either is missing the
		// app drawable is returned directly.
		if ((context != null) && (packageName != null) && !"".equals(packageName) ){
			Bitmap bmp = null;
			
			// For the test skin name, each built-in drawable maps to a PNG of the same name in the
			// external skin folder.
			if (packageName.compareToIgnoreCase("test_aw_skin") == 0){
				try{
					switch (resourceId){
					case R.drawable.am:
						bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/am.png");
						break;
					case R.drawable.beta_icon:
						bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/beta_icon.png");
						break;
					case R.drawable.digits:
						bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/digits.png");
						break;
					case R.drawable.free_icon:
						bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/free_icon.png");
						break;
					case R.drawable.pm:
						bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/pm.png");
						break;
					case R.drawable.widget_clock:
						bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/widget_clock.png");
						break;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else{
				try {
		    		
					// For an installed skin package the same names are looked up as drawables
					// there; getIdentifier returning 0 leaves bmp null.
					switch (resourceId){
					case R.drawable.am:
						Context amCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		    			
		    			int amId = amCtx.getResources().getIdentifier("am", "drawable", packageName);
		    			if (amId != 0){	    				
		    				java.io.InputStream is = amCtx.getResources().openRawResource(amId);
		    				bmp = BitmapFactory.decodeStream(is, null, null);
		    				is.close();    			
		    			}
		    			break;
		    			
					case R.drawable.beta_icon:
						Context betaIconCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		    			
		    			int betaIconId = betaIconCtx.getResources().getIdentifier("beta_icon", "drawable", packageName);
		    			if (betaIconId != 0){	    				
		    				java.io.InputStream is = betaIconCtx.getResources().openRawResource(betaIconId);
		    				bmp = BitmapFactory.decodeStream(is, null, null);
		    				is.close();    			
		    			}
		    			break;
		    			
					case R.drawable.digits:
						Context digitsCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		    			
		    			int digitsId = digitsCtx.getResources().getIdentifier("digits", "drawable", packageName);
		    			if (digitsId != 0){	    				
		    				java.io.InputStream is = digitsCtx.getResources().openRawResource(digitsId);
		    				bmp = BitmapFactory.decodeStream(is, null, null);
		    				is.close();    			
		    			}
		    			break;
		    			
					case R.drawable.free_icon:
						Context freeIconCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		    			
		    			int freeIconId = freeIconCtx.getResources().getIdentifier("free_icon", "drawable", packageName);
		    			if (freeIconId != 0){	    				
		    				java.io.InputStream is = freeIconCtx.getResources().openRawResource(freeIconId);
		    				bmp = BitmapFactory.decodeStream(is, null, null);
		    				is.close();    			
		    			}
		    			break;
		    			
					case R.drawable.pm:
						Context pmCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		    			
		    			int pmId = pmCtx.getResources().getIdentifier("pm", "drawable", packageName);
		    			if (pmId != 0){	    				
		    				java.io.InputStream is = pmCtx.getResources().openRawResource(pmId);
		    				bmp = BitmapFactory.decodeStream(is, null, null);
		    				is.close();    			
		    			}
		    			break;
		    			
					case R.drawable.widget_clock:
						Context clockCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		    			
		    			int clockId = clockCtx.getResources().getIdentifier("widget_clock", "drawable", packageName);
		    			if (clockId != 0){	    				
		    				java.io.InputStream is = clockCtx.getResources().openRawResource(clockId);
		    				bmp = BitmapFactory.decodeStream(is, null, null);
		    				is.close();    			
		    			}
		    			break;
					}
		    			
		    	}catch(Exception ex){
		    		ex.printStackTrace();
		    	}
			}	
			
			// A skin that lacks the drawable, or whose copy fails to decode, falls through to the
			// app's own copy below.
			if (bmp != null)
				return bmp;
		}
		
		return ResourceManager.getBitmap(resourceId);			
	}

	/**
	 * Re-initialises for the given package on each call, then renders with the skin layout if one
	 * parsed and the built-in layout otherwise. sub_id selects which id's elements getElements
	 * prefers, and curentDay picks the day label, with -1 selecting the now string.
	 */
	public static Bitmap getWidget(Context ctx, String packName, int sub_id, WeatherDay dayData, String cityName, String lastUpdStr, int curentDay, Boolean is_demo){
		Log.v("ctx:", ctx.getPackageName());
		Log.v("packageName:", packName);
		Log.v("subId:", String.valueOf(sub_id));
				
		init(ctx, packName);
		Date curentTime = new Date();
		// subId is set after init so getElements sees it throughout drawing.
		subId = sub_id;  
		
		if (elementList == null)		
			return createStandartWidget(ctx,dayData, cityName, lastUpdStr, curentDay, curentTime, is_demo);
		
		return createWidget(ctx, dayData, cityName, lastUpdStr, curentDay, curentTime, elementList, is_demo);                	
	}
	
	/**
	 * Returns the elements of a type whose id equals subId. When none match, every element of that
	 * type is returned instead, except for date and graphics, which then stay empty. With subId 2
	 * and city_name elements of ids 0 and 1, both are drawn, while date elements of ids 0 and 1
	 * draw nothing.
	 */
	private static List<Element> getElements(ElementType tp, List<Element> elements){
		List<Element> lst = new ArrayList<Element>();
		for (Element element:elements){
			if ((element.type == tp) && (element.id == subId) )
				lst.add(element);
		}
		
		if ((lst.size() == 0) && (tp != ElementType.date) && (tp != ElementType.graphics)){
			for (Element element:elements){
				if (element.type == tp)
					lst.add(element);
			}
		}
		
		return lst;
	}
	
	/**
	 * Draws a bitmap anchored at the element's left and top, already in pixels. The size comes
	 * from the element's width and height, and the orientations then shift the point so the anchor
	 * becomes the center or far edge.
	 */
	private static void drawImageElement(Element el, Bitmap draw_el, Canvas cnv){
		// An element naming a file the skin lacks has no bitmap and is not drawn.
		if (draw_el == null)
			return;
		float x_point = el.left;
		float y_point = el.top;
		
		int new_height = draw_el.getHeight();
		int new_width = draw_el.getWidth();
		
		// Width only: the height follows the bitmap's aspect ratio, so a 100x50 bitmap with width
		// 40 becomes 40x20.
		if ((el.width > 0.0f) && (el.height == 0.0f)){
			new_width = Math.round(el.width);
			new_height = Math.round(draw_el.getHeight() * el.width / draw_el.getWidth());
		}
		
		// Height only: the width follows the aspect ratio, so a 100x50 bitmap with height 10
		// becomes 20x10.
		if ((el.width == 0.0f) && (el.height > 0.0f)){
			new_height = Math.round(el.height);
			new_width = Math.round(draw_el.getWidth() * el.height / draw_el.getHeight());
		}
		
		// With both given, the bitmap is stretched to exactly that box regardless of its aspect
		// ratio.
		if ((el.width > 0.0f) && (el.height > 0.0f)){
			new_width = Math.round(el.width);
			new_height = Math.round(el.height);
		}
		
		// Center subtracts half the height using integer division, so a 21 px height moves the top
		// up by 10; other orientation values leave the point unchanged.
		switch (el.vertical_orientation){
		case center:
			y_point -= new_height / 2;
			break;
		case bottom:
			y_point -= new_height;
			break;
		}
		
		switch (el.gorizontal_orientation){
		case center:
			x_point -= new_width / 2;
			break;
		case right:
			x_point -= new_width;
			break;
		}

		// Alpha is set on the shared paint and stays set for later draws.
		paintMain.setAlpha(el.alpha);
		
		// With no size given, the bitmap is drawn at its natural pixel size.
		if ((el.width == 0.0f) && (el.height == 0.0f)){
			cnv.drawBitmap(draw_el, x_point, y_point, paintMain);
			return;
		}
		
		cnv.drawBitmap(draw_el, null, new RectF(x_point, y_point, x_point + new_width, y_point + new_height), paintMain);		
	}
	
	/**
	 * Draws text with its baseline at the element's left and top. The element height, already in
	 * pixels, becomes the text size, so a height of 5 on a 200 px tall background gives 10 px
	 * text. Alignment follows gorizontal_orientation, and vertical orientation is not used. The
	 * text passes through ResourceManager.getCroupString with the element width before drawing.
	 */
	private static void drawStringElement(Element el, String text, Canvas cnv){
		paintMain.setTextSize(Math.round(el.height));
		paintMain.setShadowLayer(el.shadow_width, el.shadow_width, el.shadow_width, Color.BLACK);
		paintMain.setAlpha(el.alpha);
		// setColor replaces the alpha set just above, so the color carries the element alpha as
		// well.
		paintMain.setColor(Color.argb(el.alpha, el.color_r, el.color_g, el.color_b));
		switch(el.gorizontal_orientation){
		case center:
			paintMain.setTextAlign(Align.CENTER);
			break;
		case left:
			paintMain.setTextAlign(Align.LEFT);
			break;
		case right:
			paintMain.setTextAlign(Align.RIGHT);
			break;
		default:
			paintMain.setTextAlign(Align.LEFT);
			break;
		}
		
		cnv.drawText(ResourceManager.getCroupString(text, paintMain, el.width), el.left, el.top, paintMain);
	}
	
	/**
	 * Draws a skin layout. The first background element's bitmap fixes the output size, serves as
	 * the image for every background element, and is the base for scaling all coordinates. Types
	 * are then drawn in order: background, date, city, update time, weather text, temperatures,
	 * icons, am/pm marker, the four time digits, the free badge and graphics.
	 */
	private static Bitmap createWidget(Context ctx, WeatherDay dayData, String cityName, String lastUpdTime, int curentDay, Date curentTime, List<Element> elements, Boolean is_demo){		
		List<Element> curentElementList;
		
		curentElementList = getElements(ElementType.background,elements);
		// At least one background element must be in the skin, since get(0) is taken here.
		Bitmap bmpBack = getBitmap(curentElementList.get(0));
		
		Bitmap bmpTemp = Bitmap.createBitmap(bmpBack.getWidth(), bmpBack.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cnvTemp = new Canvas(bmpTemp);
		
		
		// In demo mode a preview backdrop goes under everything else.
		if (is_demo)
			cnvTemp.drawBitmap(ResourceManager.getBitmap(R.drawable.back_for_widget), 0, 0, null);

		int width = bmpBack.getWidth();
		int height = bmpBack.getHeight();
		
		// element coordinates in the skin are percentages of the background size
		for (Element el:elements){
			
			// Scaling changes the elements in place, so it holds once per parse; init re-parses on
			// each getWidget call. For example, left 50 on a 320 px wide background becomes 160.
			el.left = el.left * width / 100;
			el.top = el.top * height / 100;
			
			el.width = el.width * width / 100;
			el.height = el.height * height / 100;
		}
		
		curentElementList = getElements(ElementType.background,elements);
		for(Element el:curentElementList)		
			drawImageElement(el, bmpBack,cnvTemp);
			
		// Date elements draw only when one matches subId, since getElements gives date no
		// fallback.
		curentElementList = getElements(ElementType.date,elements);
		for(Element el:curentElementList){
			String dat = Helper.getDateString(ctx, curentTime);
			// A non-empty format is a SimpleDateFormat pattern that replaces the default date
			// text, e.g. HH:mm.
			if ((el.format != null) && !"".equals(el.format))
				dat = new SimpleDateFormat(el.format).format(curentTime);
			drawStringElement(el, dat, cnvTemp);			
		}
		
		curentElementList = getElements(ElementType.city_name,elements);
		for(Element el:curentElementList)
			drawStringElement(el, cityName, cnvTemp);
		
		curentElementList = getElements(ElementType.upd_time,elements);
		for(Element el:curentElementList)
			drawStringElement(el, lastUpdTime, cnvTemp);
		
		// The day card is preferred, and the night card is used when there is no day card. No
		// weather text is drawn without data or with an empty city name.
		WeatherCard dayCard = null;
		if ((dayData != null) && (!"".equals(cityName))){
			if (dayData.day != null)
				dayCard = dayData.day;
			else
				dayCard = dayData.night;
			
			if (dayCard != null){
				paintMain.setTextAlign(Align.LEFT);
				
				
				String curentDayString = "";
				// Values outside -1 to 3 keep an empty label, so the text starts with ": "
				// followed by the description.
				switch(curentDay){
				case -1:
					curentDayString = ResourceManager.getText(R.string.now);
					break;
				case 0:
					curentDayString = ResourceManager.getText(R.string.day_0);
					break;	    		
				case 1:
					curentDayString = ResourceManager.getText(R.string.day_1);
					break;
				case 2:
					curentDayString = ResourceManager.getText(R.string.day_2);
					break;
				case 3:
					curentDayString = ResourceManager.getText(R.string.day_3);
					break;
				}
				
				String description = curentDayString + ": " + ResourceManager.convertFirstCharToUpper(dayCard.description);
				
				curentElementList = getElements(ElementType.description,elements);
				for (Element el:curentElementList){
					drawStringElement(el, description, cnvTemp);
				}
			}
			
			// Temperatures above zero get a plus sign and all get a degree sign: 5 gives "+5°", 0
			// gives "0°" and -3 gives "-3°".
			if ((dayCard != null) && (dayCard.getTemperche() != WeatherCard.VALUE_NONE)){
				String str_temp = String.valueOf(dayCard.getTemperche());
				
				if (dayCard.getTemperche() > 0)
					str_temp = "+" + str_temp;
				
				str_temp += "°";
				
				curentElementList = getElements(ElementType.day_temp,elements);
				for (Element el:curentElementList){
					drawStringElement(el, str_temp, cnvTemp);
				}
			}
			
			// Night fields depend only on the night card, so they can appear beside a day card.
			// The label uses the day_1 string when curentDay is -1 and the night string otherwise.
			if ((dayData.night != null) && (dayData.night.getTemperche() != WeatherCard.VALUE_NONE)){
				String str_temp = String.valueOf(dayData.night.getTemperche());
				
				if (dayData.night.getTemperche() > 0)
					str_temp = "+" + str_temp;
				
				str_temp += "°";
				
				curentElementList = getElements(ElementType.night_name,elements);
				for(Element el:curentElementList){
					drawStringElement(el, ResourceManager.convertFirstCharToUpper(ResourceManager.getText((curentDay == -1) ? R.string.day_1:R.string.night)), cnvTemp);				
				}
				
				curentElementList = getElements(ElementType.night_temp,elements);
				for(Element el:curentElementList){
					drawStringElement(el, str_temp, cnvTemp);
				}
			}
		}
		
		Bitmap bmpIcon = null;
		
		// Without weather data, or with an empty city name, DayCard.getIcon gets null; the result
		// is drawn for every day_icon element.
		if ((dayData != null) && (!"".equals(cityName)))
        {
            if (dayData.day != null)
            	bmpIcon = DayCard.getIcon(dayData.day);
            else
            	bmpIcon = DayCard.getIcon(dayData.night);
        }
        else
        	bmpIcon = DayCard.getIcon(null);
		
		curentElementList = getElements(ElementType.day_icon,elements);
		for(Element el:curentElementList){
			drawImageElement(el, bmpIcon, cnvTemp);
		}
		
		// Night icons are drawn only when a night card exists.
		if ((dayData != null) && (dayData.night != null) && (!"".equals(cityName))){
			bmpIcon = DayCard.getIcon((dayData != null) && (!"".equals(cityName)) ? dayData.night : null);
			curentElementList = getElements(ElementType.night_icon,elements);
    		for(Element el:curentElementList){
    			drawImageElement(el, bmpIcon, cnvTemp);
    		}
		}
		
		// Date.getHours gives 0 to 23 in the default time zone.
		int hour = curentTime.getHours();
		// In 12-hour mode, hours above 11 show the pm marker, and the hour folds to 1 to 12: 0
		// becomes 12, 13 becomes 1 and 12 stays 12.
		if (!SettingsManager.getIs24()){		
			if (hour > 11){
				curentElementList = getElements(ElementType.pm_icon,elements);
	    		for(Element el:curentElementList){
	    			Bitmap pm_bmp = getBitmap(el);
	    			drawImageElement(el, pm_bmp, cnvTemp);
	    		}
			}
			else{
				curentElementList = getElements(ElementType.am_icon,elements);
	    		for(Element el:curentElementList){
	    			Bitmap am_bmp = getBitmap(el);
	    			drawImageElement(el, am_bmp, cnvTemp);
	    		}
			}
			hour = hour % 12;
			if (hour == 0)
				hour = 12;
		}
			
		// the digits bitmap holds the glyphs 0-9 side by side
		Bitmap digit = null;
		// In 24-hour mode the tens digit is always drawn, e.g. 07 for 7:00. In 12-hour mode it is
		// skipped when zero, so 7 shows a single digit.
		int digit_num = hour / 10;
		if ((digit_num != 0) || (SettingsManager.getIs24())){
			curentElementList = getElements(ElementType.digit_1,elements);
			for(Element el:curentElementList){
				digit = getBitmap(el);
				// Each glyph is a tenth of the strip's width: a 300 px strip gives 30 px glyphs,
				// and digit 7 is cut from x 210 to 240.
				int new_width = digit.getWidth() / 10;
				int new_height = digit.getHeight();
				Bitmap tmp = Bitmap.createBitmap(digit, digit_num * new_width, 0, new_width, new_height);
				drawImageElement(el, tmp, cnvTemp);
			}
		}
		
		digit_num = hour % 10;		
		curentElementList = getElements(ElementType.digit_2,elements);
		for(Element el:curentElementList){
			digit = getBitmap(el);
			int new_width = digit.getWidth() / 10;
			int new_height = digit.getHeight();
			Bitmap tmp = Bitmap.createBitmap(digit, digit_num * new_width, 0, new_width, new_height);
			drawImageElement(el, tmp, cnvTemp);
		}
		
		digit_num = curentTime.getMinutes() / 10;
		curentElementList = getElements(ElementType.digit_3,elements);
		for(Element el:curentElementList){
			digit = getBitmap(el);
			int new_width = digit.getWidth() / 10;
			int new_height = digit.getHeight();
			Bitmap tmp = Bitmap.createBitmap(digit, digit_num * new_width, 0, new_width, new_height);
			drawImageElement(el, tmp, cnvTemp);
		}
		
		digit_num = curentTime.getMinutes() % 10;
		curentElementList = getElements(ElementType.digit_4,elements);
		for(Element el:curentElementList){
			digit = getBitmap(el);
			int new_width = digit.getWidth() / 10;
			int new_height = digit.getHeight();
			Bitmap tmp = Bitmap.createBitmap(digit, digit_num * new_width, 0, new_width, new_height);
			drawImageElement(el, tmp, cnvTemp);
		}
		
		// The free badge is drawn only while the license state is 0.
		if (LicenseManager.getCurentState() == 0){
            curentElementList = getElements(ElementType.free_icon,elements);
    		for(Element el:curentElementList){
    			drawImageElement(el, getBitmap(el), cnvTemp);
    		}
		}
		
		// Graphics elements draw last, over everything else, and only those matching subId, since
		// graphics has no fallback. Elements without a file resolve to no bitmap and are skipped.
		curentElementList = getElements(ElementType.graphics,elements);
		for(Element el:curentElementList){
			drawImageElement(el, getBitmap(el), cnvTemp);
		}
		
		
		return bmpTemp;
	}
	
	/**
	 * Draws the built-in layout on the app's widget_clock bitmap. Each item sits at a fixed
	 * percentage of the widget height, with horizontal offsets scaled by density. After any larger
	 * or smaller text, the size goes back to 14 times density, and gray or light gray text goes
	 * back to white, so the next item starts from the same paint state.
	 */
	private static Bitmap createStandartWidget(Context ctx, WeatherDay dayData, String cityName, String lastUpdTime, int curentDay, Date curentTime, Boolean is_demo){
		
		Bitmap bmpBack = ResourceManager.getBitmap(R.drawable.widget_clock);
		Bitmap bmpTemp = Bitmap.createBitmap(bmpBack.getWidth(), bmpBack.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cnvTemp = new Canvas(bmpTemp);
		
		if (is_demo)
			cnvTemp.drawBitmap(ResourceManager.getBitmap(R.drawable.back_for_widget), 0, 0, null);
		
		cnvTemp.drawBitmap(bmpBack, 0, 0, null);
		
		paintMain.setTextSize(14 * ResourceManager.getDensity());
		paintMain.setColor(Color.WHITE);
		
		paintMain.setTextAlign(Align.RIGHT);				
		String dat = Helper.getDateString(ctx, curentTime);
		// The date is right-aligned 12 density units from the right edge, with its baseline at 64
		// percent of the height, e.g. 128 px on a 200 px tall widget.
		cnvTemp.drawText(dat, bmpTemp.getWidth() - (12 *ResourceManager.getDensity()), (64 * bmpTemp.getHeight()) / 100, paintMain);
			
		if (!"".equals(cityName)){
			paintMain.setColor(Color.WHITE);
			paintMain.setTextAlign(Align.LEFT);
			paintMain.setTextSize(20 * ResourceManager.getDensity());
			// The city text is passed through getCroupString with half the width less 40 density
			// units and drawn 12 density units from the left.
			cnvTemp.drawText(ResourceManager.getCroupString(cityName, paintMain, (bmpTemp.getWidth() / 2) - (40 *ResourceManager.getDensity())), 12 * ResourceManager.getDensity(), (66 * bmpTemp.getHeight()) / 100, paintMain);
			paintMain.setTextSize(14 * ResourceManager.getDensity());
		}
		
		if ((lastUpdTime != null) && (lastUpdTime != "")){
			paintMain.setColor(Color.GRAY);
			paintMain.setTextAlign(Align.LEFT);
			paintMain.setTextSize(10 * ResourceManager.getDensity());
			cnvTemp.drawText(lastUpdTime, 12 * ResourceManager.getDensity(), (72 * bmpTemp.getHeight()) / 100, paintMain);
			paintMain.setColor(Color.WHITE);
			paintMain.setTextSize(14 * ResourceManager.getDensity());
		}
		
		WeatherCard dayCard = null;
		if ((dayData != null) && (!"".equals(cityName))){
			if (dayData.day != null)
				dayCard = dayData.day;
			else
				dayCard = dayData.night;
			
			if (dayCard != null){
				paintMain.setTextAlign(Align.LEFT);
				
				
				String curentDayString = "";
				switch(curentDay){
				case -1:
					curentDayString = ResourceManager.getText(R.string.now);
					break;
				case 0:
					curentDayString = ResourceManager.getText(R.string.day_0);
					break;	    		
				case 1:
					curentDayString = ResourceManager.getText(R.string.day_1);
					break;
				case 2:
					curentDayString = ResourceManager.getText(R.string.day_2);
					break;
				case 3:
					curentDayString = ResourceManager.getText(R.string.day_3);
					break;
				}
				
				String description = dayCard.description;
				// The description gets the full width less 12 density units on each side, with its
				// baseline at 94 percent of the height.
				cnvTemp.drawText(ResourceManager.getCroupString(curentDayString + ": " + ResourceManager.convertFirstCharToUpper(description), paintMain, bmpTemp.getWidth() - 24 * ResourceManager.getDensity()), 12 * ResourceManager.getDensity(), (94 * bmpTemp.getHeight()) / 100, paintMain);
			}
			
			if ((dayCard != null) && (dayCard.getTemperche() != WeatherCard.VALUE_NONE)){
				String str_temp = String.valueOf(dayCard.getTemperche());
				
				if (dayCard.getTemperche() > 0)
					str_temp = "+" + str_temp;
				
				str_temp += "°";
				paintMain.setTextSize(32 * ResourceManager.getDensity());
				// The day temperature uses 32 density-scaled text, with its baseline at 85 percent
				// of the height and 60 density units from the left.
				cnvTemp.drawText(str_temp, 60 * ResourceManager.getDensity(), (85 * bmpTemp.getHeight()) / 100, paintMain);
				paintMain.setTextSize(14 * ResourceManager.getDensity());
			}
			
			if ((dayData.night != null) && (dayData.night.getTemperche() != WeatherCard.VALUE_NONE)){
				String str_temp = String.valueOf(dayData.night.getTemperche());
				
				if (dayData.night.getTemperche() > 0)
					str_temp = "+" + str_temp;
				
				str_temp += "°";
				
				paintMain.setTextSize(12 * ResourceManager.getDensity());
				paintMain.setTextAlign(Align.RIGHT);
				paintMain.setColor(Color.LTGRAY);				
				// The night label and temperature are right-aligned to a point 72 density units
				// from the right edge, at 71 and 85 percent of the height.
				cnvTemp.drawText(ResourceManager.convertFirstCharToUpper(ResourceManager.getText((curentDay == -1) ? R.string.day_1:R.string.night)), bmpTemp.getWidth() - 60 * ResourceManager.getDensity() - 12 * ResourceManager.getDensity(), (71 * bmpTemp.getHeight()) / 100, paintMain);
				paintMain.setTextSize(24 * ResourceManager.getDensity());
				paintMain.setColor(Color.WHITE);			
				cnvTemp.drawText(str_temp, bmpTemp.getWidth() - 60 * ResourceManager.getDensity() - 12 * ResourceManager.getDensity(), (85 * bmpTemp.getHeight()) / 100, paintMain);
				paintMain.setTextSize(14 * ResourceManager.getDensity());
			}
		}
		
		
		
		Bitmap bmpIcon = null;
		
		if ((dayData != null) && (!"".equals(cityName)))
        {
            if (dayData.day != null)
            	bmpIcon = DayCard.getIcon(dayData.day);
            else
            	bmpIcon = DayCard.getIcon(dayData.night);
        }
        else
        	bmpIcon = DayCard.getIcon(null);
		// The main icon is centered horizontally with its top just below the middle.
		cnvTemp.drawBitmap(bmpIcon, (bmpTemp.getWidth() - bmpIcon.getWidth())/2, (bmpTemp.getHeight() / 2) + 1, null);
		
		if ((dayData != null) && (dayData.night != null) && (!"".equals(cityName))){
			bmpIcon = DayCard.getIcon((dayData != null) && (!"".equals(cityName)) ? dayData.night : null);
			// The night icon height is 4/15 of the widget height, truncated by integer division,
			// and its width keeps the aspect ratio. A 200 px widget gives height 53 and a 64x64
			// icon becomes 53x53, right-aligned 12 density units from the edge with its top at 64
			// percent.
			float new_height = (bmpTemp.getHeight() * 4) / 15;
			float new_width = (bmpIcon.getWidth() * new_height) / bmpIcon.getHeight(); 
			float x_p = cnvTemp.getWidth() - (12 * ResourceManager.getDensity()) - new_width; 
			float y_p = (64 * bmpTemp.getHeight()) / 100;
			cnvTemp.drawBitmap(bmpIcon, null, new RectF(x_p, y_p, x_p + new_width, y_p + new_height), null);
		}
		
		if (LicenseManager.getCurentState() == 0){
			Bitmap free_icon = null;
    		if (LicenseManager.isBeta())
    			free_icon = ResourceManager.getBitmap(R.drawable.beta_icon);
    		else
    			free_icon = ResourceManager.getBitmap(R.drawable.free_icon);
    		
    		// The badge sits in the bottom-right corner, inset 12 density units from the right and
    		// 8 from the bottom.
    		cnvTemp.drawBitmap(free_icon, bmpTemp.getWidth() - free_icon.getWidth() - 12 * ResourceManager.getDensity(), bmpTemp.getHeight() - free_icon.getHeight() - 8 * ResourceManager.getDensity(), null);
		}
		
		drawStandartTime(curentTime, cnvTemp);
		
		return bmpTemp;
	}
	
	/**
	 * Draws the time from the digits strip, with hours left of center and minutes mirrored from
	 * the right. With a 320 px canvas, 30 px glyphs and density 1, x_start_position is 50 and
	 * delta 10. The hour digits then sit at 60 and 90 and the minute digits at 200 and 230, each
	 * pair 40 px from the middle at 160.
	 */
	private static void drawStandartTime(Date curentTime, Canvas cnvTemp){
		Bitmap digit = null;
		digit = ResourceManager.getBitmap(R.drawable.digits);
		int new_width = digit.getWidth() / 10;
		int new_height = digit.getHeight();		
	
		int digit_num;
		int x_start_position = cnvTemp.getWidth()/4 - new_width;
		int delta = (int)(10 * ResourceManager.getDensity());		
		float x_point = x_start_position + delta;
		// The digit row's top is a quarter of the height, less half a glyph, plus 10 density
		// units; densities below 0.9 use a fixed 10 px instead.
		float y_point = cnvTemp.getHeight()/4 - new_height/2 + 10 * ResourceManager.getDensity();
		
		if (ResourceManager.getDensity() < 0.9)
			y_point = 10;
		
		int hour = curentTime.getHours();
		if (!SettingsManager.getIs24()){
			// The marker goes 30 density units from the left, positioned up from the bottom of the
			// digit row.
			Bitmap am_bmp = ResourceManager.getBitmap(R.drawable.am);
			Bitmap pm_bmp = ResourceManager.getBitmap(R.drawable.pm);
			if (hour > 11){				
				cnvTemp.drawBitmap(pm_bmp, 30 * ResourceManager.getDensity(), y_point + new_height - pm_bmp.getHeight(), null);
			}
			else{
				cnvTemp.drawBitmap(am_bmp, 30 * ResourceManager.getDensity(), y_point + new_height - pm_bmp.getHeight(), null);
			}
			hour = hour % 12;
			if (hour == 0)
				hour = 12;
		}
			
		digit_num = hour / 10;
		if ((digit_num != 0) || (SettingsManager.getIs24())){
			// The source rect picks glyph digit_num from the strip, and the destination keeps the
			// glyph's size, so digits are not scaled.
			cnvTemp.drawBitmap(digit, new Rect(digit_num * new_width, 0, (digit_num + 1) * new_width, new_height), new RectF(x_point, y_point , x_point + new_width, y_point + new_height), null);
		}
		
		digit_num = hour % 10;
		x_point = x_start_position + new_width + delta;
		cnvTemp.drawBitmap(digit, new Rect(digit_num * new_width, 0, (digit_num + 1) * new_width, new_height), new RectF(x_point, y_point , x_point + new_width, y_point + new_height), null);
		
		digit_num = curentTime.getMinutes() / 10;
		x_point = cnvTemp.getWidth() - x_start_position - delta - new_width*2;
		cnvTemp.drawBitmap(digit, new Rect(digit_num * new_width, 0, (digit_num + 1) * new_width, new_height), new RectF(x_point, y_point , x_point + new_width, y_point + new_height), null);
		digit_num = curentTime.getMinutes() % 10;
		x_point = cnvTemp.getWidth() - x_start_position - delta - new_width;
		cnvTemp.drawBitmap(digit, new Rect(digit_num * new_width, 0, (digit_num + 1) * new_width, new_height), new RectF(x_point, y_point, x_point + new_width, y_point + new_height), null);
	}
}
