/*
 * Renders a home-screen clock and weather widget into a single bitmap. getWidget is the entry
 * point: it calls init, which resets the shared static state and, for a skin package, parses that
 * package's skin XML into a list of Element records. When no list results, createStandartWidget
 * draws a fixed layout from the app's own resources. Otherwise createWidget draws each element
 * type at positions the skin gives as percentages of its background. The paint, context, package
 * name, highest id, selected sub-widget id and element list are all static and shared, so every
 * drawing helper depends on getWidget having set them first.
 */
package com.torlatra.pririvel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Xml;

import com.torlatra.pririvel.Helper;
import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.graphic.standart.sprite.DayCard;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.skin.Element;
import com.torlatra.pririvel.skin.ElementDescription;
import com.torlatra.pririvel.skin.ElementType;
import com.torlatra.pririvel.skin.Orientation;

import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WidgetSkinManager {
	
	/**
	 * One Paint is shared by every draw in both layouts. Size, colour, alignment, shadow and alpha
	 * carry over between draws, so each draw sets what it needs first. It is built once and kept
	 * across init calls.
	 */
	static Paint paintMain = null;
	static Context context = null;
	static String packageName = null;
	/**
	 * Highest element id found in the parsed skin, reported by getSubIdCount. init resets it to 0,
	 * so it stays 0 when there is no skin list or every id is 0 or negative.
	 */
	static int idCount = 0;
	/**
	 * Sub-widget id chosen by getWidget. getElements prefers elements whose id equals it.
	 */
	static int subId = 0;
	/**
	 * Parsed skin elements, or null when no skin was read. A null value makes getWidget fall back
	 * to the standard layout.
	 */
	static List<Element> elementList = null;
	
	/**
	 * Runs on every getWidget call. It clears idCount and elementList first so a skin from an
	 * earlier call cannot leak into this one. The paint is built only the first time: text is 11 ×
	 * density pixels and the shadow is offset by one density unit, for example 22 px text and a 2
	 * px offset at density 2.
	 */
	public static void init(Context ctx, String pName){
		idCount = 0;
		elementList = null;
		if (paintMain == null)
		{
			paintMain = new Paint();
            paintMain.setColor(Color.WHITE);
            paintMain.setTextSize(11 * ResourceManager.getDensity());
            paintMain.setAntiAlias(true);
            paintMain.setTypeface(Typeface.DEFAULT); 
            paintMain.setShadowLayer(1, 1 * ResourceManager.getDensity(), 1 * ResourceManager.getDensity(), Color.BLACK);
		}
		context = ctx;
		packageName = pName;
		// Skin parsing is skipped only when packageName is the "Default" literal. getXml itself
		// returns null for a null or empty name, which leaves the standard layout in use.
		if (packageName != "Default"){
			elementList = getXml();
			if (elementList != null){
				// Keeps the largest id. For example, elements with ids 0, 3 and 1 leave idCount at
				// 3.
				for (Element element : elementList) {
					if (element.id > idCount)
						idCount = element.id;
				}
			}	
		}		
	}
	
	/**
	 * Returns the highest element id from the most recent init, which is 0 when no skin list was
	 * read.
	 */
	public static int getSubIdCount(){
		return idCount;
	}
	
	/**
	 * Returns null when the name is empty, the test file cannot be opened, the skin package cannot
	 * be loaded, or it has no xml resource called skin. Each skin_element start tag begins a new
	 * Element and appends the previous one. Every other known tag reads the text event that
	 * follows it into the current element's field.
	 */
	private static List<Element> getXml(){
		if (packageName != null && !"".equals(packageName)){
			XmlPullParser parser = null;
			FileReader fs = null;
			List<Element> lst = null;
			try {				
				// The test skin is read from the SD card instead of a skin package
				if (packageName.compareToIgnoreCase("test_aw_skin") == 0){
					parser = Xml.newPullParser(); 
					try{
						  fs = new FileReader("/sdcard/new_aw_skin/skin.xml"); 
						  parser.setInput(fs);
					}catch(Exception e){
						return null;
					}
				}
				else{
					// CONTEXT_IGNORE_SECURITY lets the skin package's resources be read from this
					// app. getIdentifier returns 0 when no resource has that name and type.
					Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int resId = skinCtx.getResources().getIdentifier(
							"skin", "xml", packageName);
					if (resId == 0)
						return null;
					parser = skinCtx.getResources().getXml(resId);
				}
			} catch (Exception e) {
				return null;
			}
			// Once a parser exists, the method returns a list rather than null, though the list
			// may be empty or only partly filled.
			lst = new ArrayList<Element>();
			Element curentElement = null;
			try {
				// The first next() moves past the document start, so the loop begins at the first
				// real event.
				parser.next();
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
		            if(eventType == XmlPullParser.START_TAG) {
		            	String teg = parser.getName();				
		            	try {
		            		// A tag name that is not an ElementDescription constant makes valueOf
		            		// throw. So does a field tag before any skin_element (current element
		            		// still null), or a number or enum that fails to parse. The empty
		            		// catch below swallows all of these, so that tag is skipped and the
		            		// field keeps its default.
		            		ElementDescription descr = ElementDescription.valueOf(teg);
		            	switch (descr){
		            	case skin_element:
		            		if (curentElement != null)
		            			lst.add(curentElement);
		            		curentElement = new Element();
		            		break;
		            	case id:
		            		// The next event after a field's start tag is its text. getText
		            		// returns that text, which is parsed into the field.
		            		parser.next();		 
		            		curentElement.id = Integer.parseInt(parser.getText()); 
		            		break;
		            	case alpha:
		            		parser.next();		 
		            		curentElement.alpha = Integer.parseInt(parser.getText());
		            		break;
		            	case type:
		            		parser.next();		 
		            		curentElement.type = ElementType.valueOf(parser.getText());
		            		break;
		            	case top:
		            		parser.next();		 
		            		curentElement.top = Float.parseFloat(parser.getText());
		            		break;
		            	case left:
		            		parser.next();		 
		            		curentElement.left = Float.parseFloat(parser.getText());
		            		break;
		            	case width:
		            		parser.next();		 
		            		curentElement.width = Float.parseFloat(parser.getText());
		            		break;
		            	case height:
		            		parser.next();		 
		            		curentElement.height = Float.parseFloat(parser.getText());
		            		break;
		            	case vertical_orientation:
		            		parser.next();		 
		            		curentElement.vertical_orientation = Orientation.valueOf(parser.getText());
		            		break;
		            	case gorizontal_orientation:
		            		parser.next();		 
		            		curentElement.gorizontal_orientation = Orientation.valueOf(parser.getText());
		            		break;
		            	case color_r:
		            		parser.next();		 
		            		curentElement.color_r = Integer.parseInt(parser.getText());
		            		break;
		            	case color_g:
		            		parser.next();		 
		            		curentElement.color_g = Integer.parseInt(parser.getText());
		            		break;
		            	case color_b:
		            		parser.next();		 
		            		curentElement.color_b = Integer.parseInt(parser.getText());
		            		break;
		            	case shadow_width:
		            		parser.next();		 
		            		curentElement.shadow_width = Float.parseFloat(parser.getText());
		            		break;
		            	case file:
		            		parser.next();		 
		            		curentElement.file = parser.getText();
		            		break;
		            	case format:
		            		parser.next();		 
		            		curentElement.format = parser.getText();
		            		break;
		            	}
		            	}catch (Exception e){
		            		
		            	}	           	
		            }
				    // After a field has been read, the parser sits on its text event, so this
				    // next() moves on to the field's end tag.
				    eventType  = parser.next();
			        }
			    // The last element is never followed by another skin_element tag, so it is
			    // appended here.
			    if (curentElement != null)
			    	lst.add(curentElement);			    
			    if (fs != null)
					fs.close();
			    return lst;
			} catch (Exception e1) {
				e1.printStackTrace();
				return lst;
			}
		}
		else
			return null;
		
	}
	
	/**
	 * Loads a PNG by name, either from the test skin folder or from the skin package's drawables.
	 * Returns null when the file or resource is missing or any step throws, and prints the error.
	 * Unlike the built-in types in getBitmap(Element), the result is not resized for density.
	 */
	private static Bitmap getBitmap(String BmpName){
		Bitmap bmp = null;
		if (packageName.compareToIgnoreCase("test_aw_skin") == 0){			
			try{
		  	  bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/"+BmpName+".png");
		  	}catch(Exception e){
		  		e.printStackTrace();
		  	}
		}
		else{
			try {
			Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			int resId = skinCtx.getResources().getIdentifier(
					BmpName, "drawable", packageName);
			if (resId != 0){
				InputStream resourceStream = 
		                  skinCtx.getResources().openRawResource(resId);
				bmp = BitmapFactory.decodeStream(resourceStream, null, null);
				resourceStream.close();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	/**
	 * An element that names a file gets that file through getBitmap(String). Otherwise its type is
	 * mapped to a built-in drawable: all four digit types share the one digit strip, and types
	 * without a mapping return null. The skin's drawable with the same name is tried first, and
	 * the app's own drawable is used when the skin lacks it.
	 */
	private static Bitmap getBitmap(Element el){
		Bitmap bmp = null;
		int resId = 0;		
		if (el.file != null && !"".equals(el.file)){
			return getBitmap(el.file);
		}
		switch (el.type){
		case background:
			resId = R.drawable.widget_clock;
			break;
		case free_icon:
			// Beta builds show the beta icon in place of the free icon.
			if (LicenseManager.isBeta())
				resId = R.drawable.beta_icon;
			else
				resId = R.drawable.free_icon;
			break;
		case am_icon:
			resId = R.drawable.am;
			break;
		case pm_icon:
			resId = R.drawable.pm;
			break;
		case digit_1:
		case digit_2:
		case digit_3:
		case digit_4:
			resId = R.drawable.digits;
			break;
		default:
			return bmp;
		}		
		if (context != null 
				&& packageName != null 
				&& !"".equals(packageName)){
			if (packageName.compareToIgnoreCase("test_aw_skin") == 0){			
				// Each branch reads the test-folder PNG named after the matching built-in
				// drawable.
				switch(resId){
				case R.drawable.widget_clock:
					try{
				  	  bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/widget_clock.png");
				  	}catch(Exception e){
				  		e.printStackTrace();
				  	}
					break;
					
				case R.drawable.beta_icon:
					try{
				  	  bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/beta_icon.png");
				  	}catch(Exception e){
				  		e.printStackTrace();
				  	}
					break;
					
				case R.drawable.free_icon:
					try{
				  	  bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/free_icon.png");
				  	}catch(Exception e){
				  		e.printStackTrace();
				  	}
					break;
					
				case R.drawable.digits:
					try{
				  	  bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/digits.png");
				  	}catch(Exception e){
				  		e.printStackTrace();
				  	}
					break;
					
				case R.drawable.am:
					try{
				  	  bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/am.png");
				  	}catch(Exception e){
				  		e.printStackTrace();
				  	}
					break;
					
				case R.drawable.pm:
					try{
				  	  bmp = BitmapFactory.decodeFile("/sdcard/new_aw_skin/pm.png");
				  	}catch(Exception e){
				  		e.printStackTrace();
				  	}
					break;
				}
			}else{
				// Each branch looks up the skin package drawable with the same name as the
				// built-in one. A name the package lacks leaves bmp null, so the fallback below
				// applies.
				switch(resId){
				case R.drawable.widget_clock:
					try {
					Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int new_resId = skinCtx.getResources().getIdentifier(
							"widget_clock", "drawable", packageName);
					if (new_resId != 0){
						InputStream resourceStream = 
				                  skinCtx.getResources().openRawResource(new_resId);
						bmp = BitmapFactory.decodeStream(resourceStream, null, null);
						resourceStream.close();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case R.drawable.beta_icon:
					try {
					Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int new_resId = skinCtx.getResources().getIdentifier(
							"beta_icon", "drawable", packageName);
					if (new_resId != 0){
						InputStream resourceStream = 
				                  skinCtx.getResources().openRawResource(new_resId);
						bmp = BitmapFactory.decodeStream(resourceStream, null, null);
						resourceStream.close();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case R.drawable.free_icon:
					try {
					Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int new_resId = skinCtx.getResources().getIdentifier(
							"free_icon", "drawable", packageName);
					if (new_resId != 0){
						InputStream resourceStream = 
				                  skinCtx.getResources().openRawResource(new_resId);
						bmp = BitmapFactory.decodeStream(resourceStream, null, null);
						resourceStream.close();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case R.drawable.digits:
					try {
					Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int new_resId = skinCtx.getResources().getIdentifier(
							"digits", "drawable", packageName);
					if (new_resId != 0){
						InputStream resourceStream = 
				                  skinCtx.getResources().openRawResource(new_resId);
						bmp = BitmapFactory.decodeStream(resourceStream, null, null);
						resourceStream.close();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case R.drawable.am:
					try {
					Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int new_resId = skinCtx.getResources().getIdentifier(
							"am", "drawable", packageName);
					if (new_resId != 0){
						InputStream resourceStream = 
				                  skinCtx.getResources().openRawResource(new_resId);
						bmp = BitmapFactory.decodeStream(resourceStream, null, null);
						resourceStream.close();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case R.drawable.pm:
					try {
					Context skinCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int new_resId = skinCtx.getResources().getIdentifier(
							"pm", "drawable", packageName);
					if (new_resId != 0){
						InputStream resourceStream = 
				                  skinCtx.getResources().openRawResource(new_resId);
						bmp = BitmapFactory.decodeStream(resourceStream, null, null);
						resourceStream.close();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			// Bitmaps are scaled by density / 1.5 only above density 1.5. For example, density 3
			// gives a factor of 2, and density 1.5 or less keeps native size. The app-resource
			// fallback follows the same rule. Without a context or package name, the app drawable
			// is returned unscaled.
			if (bmp != null){				 
				if (ResourceManager.getDensity() > 1.5f)
					bmp = ResourceManager.getResizedBitmap(bmp, ResourceManager.getDensity() / 1.5f);
			}
			else{
				if (ResourceManager.getDensity() > 1.5f)
					bmp = ResourceManager.getResizedBitmap(ResourceManager.getBitmap(resId), ResourceManager.getDensity() / 1.5f);
				else
					bmp = ResourceManager.getBitmap(resId);
			}
		}
		else
			bmp = ResourceManager.getBitmap(resId);
		return bmp;
	}
	
	/**
	 * Reads the skin again on each call, because init resets the list and createWidget converts
	 * coordinates in place. ctx must not be null, since its package name is logged before anything
	 * else.
	 */
	public static Bitmap getWidget(
			Context ctx, 
			String packageName, 
			int subId, 
			WeatherDay dayData, 
			String cityName, 
			String lastUpdTime, 
			int dayNumber, 
			Boolean isPreview){
		Log.v("ctx:", ctx.getPackageName());		
		Log.v("packageName:", packageName);
		Log.v("subId:", String.valueOf(subId));
		WidgetSkinManager.init(ctx, packageName);
		// One Date is taken and passed on, so the digits, am/pm choice and date text all describe
		// the same moment.
		Date curentTime = new Date();
		WidgetSkinManager.subId = subId;
		// A null element list, meaning the default skin, no skin XML, or a failed load, selects
		// the fixed standard layout.
		return (WidgetSkinManager.elementList == null)? 
				WidgetSkinManager.createStandartWidget(ctx, dayData, cityName, lastUpdTime, dayNumber, curentTime, isPreview)
				: WidgetSkinManager.createWidget(ctx, dayData, cityName, lastUpdTime, dayNumber, curentTime, elementList, isPreview);
	}
	
	/**
	 * Returns the elements of this type whose id equals subId. If none match, and the type is
	 * neither date nor graphics, every element of the type is returned whatever its id. This lets
	 * a skin define shared elements once and override them per sub-widget. For example, with subId
	 * 2 and day_temp elements at ids 0 and 1, neither matches, so both are returned and both
	 * drawn.
	 */
	private static List<Element> getElements(ElementType type, List<Element> elements){
		List<Element> lst = new ArrayList<Element>();
		for (Element element : elements) {
			if (element.type == type && element.id == subId)
				lst.add(element);
		}
		if ((lst.size() == 0) 
				&& (type != ElementType.date) 
				&& (type != ElementType.graphics)){
			for (Element element : elements) {
				if (element.type == type)
					lst.add(element);
			}
		}
		return lst;
	}
	
	private static void drawImageElement(Element element, Bitmap bmp, Canvas cnv){
		// An element naming a file the skin lacks has no bitmap and is not drawn.
		if (bmp == null)
			return;
		// left and top are an anchor point already in pixels. The orientations decide which edge
		// or the centre of the image sits on it.
		float x_point = element.left;
		float y_point = element.top;
		int new_height = bmp.getHeight();
		int new_width = bmp.getWidth();
		// Set New Size
		if ((element.width > 0)&&(element.height == 0)){
			new_width = Math.round(element.width);
			new_height = Math.round(element.width * bmp.getHeight() / bmp.getWidth());
		}
		if ((element.width == 0)&&(element.height > 0)){
			new_height = Math.round(element.height);
			new_width = Math.round(element.height * bmp.getWidth() / bmp.getHeight());
		}
		if ((element.width > 0)&&(element.height > 0)){
			new_width = Math.round(element.width);
			new_height = Math.round(element.height);
		}
		// Set top/bottom
		switch(element.vertical_orientation){
		case top:
			break;
		// bottom puts the image's lower edge on the anchor. center puts its middle there, and
		// new_height/2 is integer division, so a height of 21 shifts up by 10.
		case bottom:
			y_point -= new_height;
			break;		
		case center:
			y_point -= new_height/2;
			break;				
		}
		// Set left/right
		switch(element.gorizontal_orientation){
		case left:
			break;
		// right puts the image's right edge on the anchor, and center its middle, again with
		// integer halving.
		case right:
			x_point -= new_width;
			break;		
		case center:
			x_point -= new_width/2;
			break;				
		}
		// An element's alpha is a transparency: 0 draws fully opaque and 255 invisible. Elements
		// without a size are drawn at native size at the anchor. Sized ones are scaled into the
		// computed rectangle.
		paintMain.setAlpha(255 - element.alpha);		
		// Draw bmp
		if (element.width == 0 && element.height == 0)
			cnv.drawBitmap(bmp, x_point, y_point, paintMain);		
		else
			cnv.drawBitmap(bmp, null, new RectF(
					x_point, 
					y_point, 
					new_width + x_point, 
					new_height + y_point), 
					paintMain);		
	}
	
	/**
	 * The element's pixel height becomes the text size. The shadow is offset by shadow_width on
	 * both axes with blur equal to its absolute value, so a negative width casts the shadow up and
	 * to the left. top is the text baseline. The string, paint and element width go through
	 * ResourceManager.getCroupString, and its result is drawn.
	 */
	private static void drawStringElement(Element element, String str, Canvas cnv){
		paintMain.setTextSize(Math.round(element.height));
		paintMain.setShadowLayer(Math.abs(element.shadow_width), element.shadow_width, element.shadow_width, Color.BLACK);
		// Like images, alpha is subtracted from 255, so 0 draws fully opaque.
		paintMain.setColor(Color.argb(255 - element.alpha, element.color_r, element.color_g, element.color_b));
		// Horizontal orientation picks which point of the text sits at left: its start, end or
		// middle.
		switch(element.gorizontal_orientation){
		case left:
			paintMain.setTextAlign(Paint.Align.LEFT);
			break;
		case right:
			paintMain.setTextAlign(Paint.Align.RIGHT);
			break;		
		case center:
			paintMain.setTextAlign(Paint.Align.CENTER);
			break;				
		default:
			paintMain.setTextAlign(Paint.Align.LEFT);
		}
		cnv.drawText(ResourceManager.getCroupString(str, paintMain, element.width), element.left, element.top, paintMain);	
	}
	
	/**
	 * Draws the skin layout in order, so each later layer covers earlier ones. The order is:
	 * preview backdrop, background, date, city, update time, weather text, day and night icons,
	 * am/pm, the four time digits, free icon, and finally graphics.
	 */
	private static Bitmap createWidget(
			Context ctx, 
			WeatherDay dayData, 
			String cityName, 
			String lastUpdTime, 
			int dayNumber, 
			Date curentTime, 
			List<Element> elements, 
			Boolean isPreview){
		
		List<Element> draw_elements = getElements(ElementType.background, elements);
		// The first background element's bitmap sets the widget size, so a skin needs at least one
		// background element.
		Bitmap widgetBack = getBitmap(draw_elements.get(0));
		Bitmap widgetView = Bitmap.createBitmap(
				widgetBack.getWidth(), 
				widgetBack.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Canvas widgetCanvas = new Canvas(widgetView);		
        // In preview, the app backdrop is painted first at the origin, unscaled, behind the skin.
        if (isPreview){
        	widgetCanvas.drawBitmap(ResourceManager.getBitmap(R.drawable.back_for_widget), 0, 0, null);
		}
        int width = widgetBack.getWidth();
        int height = widgetBack.getHeight();
		// Convert percent values to pixels
		for (Element element : elements) {
			element.left = (element.left  * width / 100);
			element.top = (element.top  * height / 100);
			element.width = (element.width  * width / 100);
			element.height = (element.height  * height / 100);
		}
		
		// Every background element draws the same bitmap, taken from the first one, at its own
		// position.
		for (Element element : getElements(ElementType.background, elements)) {
			drawImageElement(element, widgetBack, widgetCanvas);
		}
		
		for (Element element : getElements(ElementType.date, elements)) {
			// Starts from the app's date string. A non-empty format on the element replaces it
			// with a SimpleDateFormat rendering of the same time.
			String dat = Helper.getDateString(ctx, curentTime);
			if (element.format != null && !"".equals(element.format)){ 
				SimpleDateFormat df = new SimpleDateFormat(element.format);
				dat = df.format(curentTime);				
			}				
			drawStringElement(element, dat, widgetCanvas);
		}
		
		for (Element element : getElements(ElementType.city_name, elements)) {
			drawStringElement(element, cityName, widgetCanvas);
		}
		
		for (Element element : getElements(ElementType.upd_time, elements)) {
			drawStringElement(element, lastUpdTime, widgetCanvas);
		}
		
		// The weather text and temperatures are skipped without day data or when the city name is
		// the empty string.
		if (dayData != null && !"".equals(cityName)){
			WeatherCard dayCard = null;
			// The day card is preferred, and the night card stands in when there is no day card.
			if (dayData.day != null)
				dayCard = dayData.day;
			else
				dayCard = dayData.night;
			if (dayCard != null){		
				paintMain.setTextAlign(Paint.Align.LEFT);
				String dayName = "";
				// -1 labels the card as now and 0 to 3 use the day labels. Any other value leaves
				// the label empty, so the text starts with ": ".
				switch (dayNumber){
					case -1:
						dayName = ResourceManager.getText(R.string.now);
						break;
					case 0:
						dayName = ResourceManager.getText(R.string.day_0);
						break;
					case 1:
						dayName = ResourceManager.getText(R.string.day_1);
						break;
					case 2:
						dayName = ResourceManager.getText(R.string.day_2);
						break;
					case 3:
						dayName = ResourceManager.getText(R.string.day_3);
						break;
				}
				
				String description = dayName + ": " + ResourceManager.convertFirstCharToUpper(dayCard.description);
				
				for (Element element : getElements(ElementType.description, elements)) {
					drawStringElement(element, description, widgetCanvas);
				}				
			}
			
		
			// Positive temperatures get a plus sign and all get a degree sign. For example, 5
			// becomes "+5°", -3 stays "-3°°"-free as "-3°", and 0 becomes "0°".
			if (dayCard != null && dayCard.getTemperche() != WeatherCard.VALUE_NONE){
				String str_temp = String.valueOf(dayCard.getTemperche());						
				if (dayCard.getTemperche() > 0) str_temp = "+" + str_temp;
				str_temp = str_temp + "°";
				
				for (Element element : getElements(ElementType.day_temp, elements)) {
					drawStringElement(element, str_temp, widgetCanvas);
				}		
			}
			
			if (dayData.night != null && dayData.night.getTemperche() != WeatherCard.VALUE_NONE){
				String str_temp = String.valueOf(dayData.night.getTemperche());						
				if (dayData.night.getTemperche() > 0) str_temp = "+" + str_temp;
				str_temp = str_temp + "°";
				
				// The label reads day_1 when dayNumber is -1 and night otherwise. It is drawn only
				// when the night temperature is present.
				for (Element element : getElements(ElementType.night_name, elements)) {
					drawStringElement(element, 
							ResourceManager.convertFirstCharToUpper(
									ResourceManager.getText(
											(dayNumber == -1)? R.string.day_1 : R.string.night)), widgetCanvas);
				}
				
				for (Element element : getElements(ElementType.night_temp, elements)) {
					drawStringElement(element, str_temp, widgetCanvas);
				}
		
			}
		}
	
		Bitmap icon = null;
		
			// The icon card is chosen the same way as the text card. Without weather,
			// DayCard.getIcon is called with null.
			if (dayData != null && !"".equals(cityName)){
				if (dayData.day != null)
					icon = DayCard.getIcon(dayData.day);
				else
					icon = DayCard.getIcon(dayData.night);
			}
			else
				icon = DayCard.getIcon(null);
			
		for (Element element : getElements(ElementType.day_icon, elements)) {
			drawImageElement(element, icon, widgetCanvas);
		}
		
		// The night icon is drawn only when a night card exists.
		if (dayData != null && dayData.night != null && !"".equals(cityName)){
			if(dayData != null && !"".equals(cityName))
				icon = DayCard.getIcon(dayData.night);
			else
				icon = DayCard.getIcon(null);
			
			for (Element element : getElements(ElementType.night_icon, elements)) {
				drawImageElement(element, icon, widgetCanvas);
			}
		}
		

		
		int hours = curentTime.getHours();
		
		int val = 0;
		
		// In 12-hour mode, the pm image is drawn for hours 12 to 23 and am otherwise. The hour is
		// then mapped to 1 to 12: 0 becomes 12, 13 becomes 1, and 12 stays 12.
		if (!SettingsMng.instance().getBool(BoolValue.Is24HourFormat)){
			if (hours > 11) {
				for (Element element : getElements(ElementType.pm_icon, elements)) {
					Bitmap pm = getBitmap(element);
					drawImageElement(element, pm, widgetCanvas);
				}
			}
			else
				for (Element element : getElements(ElementType.am_icon, elements)) {
					Bitmap am = getBitmap(element);
					drawImageElement(element, am, widgetCanvas);
				}
			hours = hours % 12;
			if (hours == 0) hours = 12;	
		}
		
		// The tens digit is hidden when it is 0 in 12-hour mode, so 7 o'clock shows " 7". In
		// 24-hour mode it is always drawn, giving "07".
		val = hours / 10;	
		
		if (val != 0 || SettingsMng.instance().getBool(BoolValue.Is24HourFormat)){
			for (Element element : getElements(ElementType.digit_1, elements)){
				Bitmap digits = getBitmap(element);
				// The strip holds ten equal glyphs, 0 to 9, side by side, and glyph n is cut from
				// x = n × width / 10. For example, a 200 px strip gives 20 px glyphs, so digit 3
				// starts at x 60.
				int new_width = digits.getWidth() / 10;
				int new_height = digits.getHeight();
				drawImageElement(element, Bitmap.createBitmap(digits, val * new_width, 0, new_width, new_height), widgetCanvas);
			}
		}
		
		val = hours % 10;	
		
	
		for (Element element : getElements(ElementType.digit_2, elements)){
			Bitmap digits = getBitmap(element);
			int new_width = digits.getWidth() / 10;
			int new_height = digits.getHeight();
			drawImageElement(element, Bitmap.createBitmap(digits, val * new_width, 0, new_width, new_height), widgetCanvas);
		}
		
		val = curentTime.getMinutes() / 10;
	
		for (Element element : getElements(ElementType.digit_3, elements)){
			Bitmap digits = getBitmap(element);
			int new_width = digits.getWidth() / 10;
			int new_height = digits.getHeight();
			drawImageElement(element, Bitmap.createBitmap(digits, val * new_width, 0, new_width, new_height), widgetCanvas);
		}
		
		val = curentTime.getMinutes() % 10;
		
		for (Element element : getElements(ElementType.digit_4, elements)){
			Bitmap digits = getBitmap(element);
			int new_width = digits.getWidth() / 10;
			int new_height = digits.getHeight();
			drawImageElement(element, Bitmap.createBitmap(digits, val * new_width, 0, new_width, new_height), widgetCanvas);
		}
		
		// The free or beta mark appears only under a free license.
		if (LicenseManager.isFree()){
			for (Element element : getElements(ElementType.free_icon, elements)){
				Bitmap bmp = getBitmap(element);
				drawImageElement(element, bmp, widgetCanvas);
			}
		}
		
		// Graphics are skin-only images drawn last and on top. Their type has no built-in
		// drawable, so each needs a file, or getBitmap returns null and nothing is drawn.
		for (Element element : getElements(ElementType.graphics, elements)){
			Bitmap bmp = getBitmap(element);
			drawImageElement(element, bmp, widgetCanvas);
		}
		return widgetView;
	}
	
	/**
	 * Draws the fixed layout from app resources. Positions are fractions of the background's size
	 * plus offsets scaled by density. The background is resized by density / 1.5 above density
	 * 1.5, the same rule skin bitmaps follow. After each size change, text size is set back to 14
	 * × density so the next draw starts from it.
	 */
	private static Bitmap createStandartWidget(
			Context ctx, 
			WeatherDay dayData, 
			String cityName, 
			String lastUpdTime, 
			int dayNumber, 
			Date curentTime, 
			Boolean isPreview){
		Bitmap widgetBack = ResourceManager.getBitmap(R.drawable.widget_clock);
		if (ResourceManager.getDensity() > 1.5f){
			widgetBack = ResourceManager.getResizedBitmap(widgetBack, ResourceManager.getDensity() / 1.5f);
		}
		Bitmap widgetView = Bitmap.createBitmap(
				widgetBack.getWidth(), 
				widgetBack.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Canvas widgetCanvas = new Canvas(widgetView);
		
        if (isPreview){
        	widgetCanvas.drawBitmap(ResourceManager.getBitmap(R.drawable.back_for_widget), 0, 0, null);
		}
        widgetCanvas.drawBitmap(widgetBack, 0, 0, null);
        paintMain.setTextSize(14 * ResourceManager.getDensity());
        paintMain.setColor(Color.WHITE);
        paintMain.setTextAlign(Paint.Align.RIGHT);
        String dat = Helper.getDateString(ctx, curentTime);
        
        // The date is right-aligned 12 × density from the right edge, with its baseline at 64% of
        // the height.
        widgetCanvas.drawText(dat, widgetView.getWidth() - 12 * ResourceManager.getDensity(), widgetView.getHeight() * 64 / 100, paintMain);
        if (!"".equals(cityName)){
        	paintMain.setColor(Color.WHITE);
        	paintMain.setTextAlign(Paint.Align.LEFT);
        	paintMain.setTextSize(20 * ResourceManager.getDensity());
        	// The city is shortened to half the width minus 40 × density and drawn left-aligned
        	// with its baseline at 66% of the height.
        	widgetCanvas.drawText(ResourceManager.getCroupString(cityName, paintMain, widgetView.getWidth() / 2 - 40 * ResourceManager.getDensity()), 12 * ResourceManager.getDensity(), widgetView.getHeight() * 66 / 100, paintMain);
    		paintMain.setTextSize(14 * ResourceManager.getDensity());
        }
        // The update time is drawn smaller and in gray at 72% of the height, then colour and size
        // are restored.
        if (lastUpdTime != null && lastUpdTime!= ""){
        	paintMain.setColor(Color.GRAY);
        	paintMain.setTextAlign(Paint.Align.LEFT);
        	paintMain.setTextSize(10 * ResourceManager.getDensity());
        	widgetCanvas.drawText(lastUpdTime, 12 * ResourceManager.getDensity(), widgetView.getHeight() * 72 / 100, paintMain);
        	paintMain.setColor(Color.WHITE);
        	paintMain.setTextSize(14 * ResourceManager.getDensity());
        }
        if (dayData != null && !"".equals(cityName)){
			WeatherCard dayCard = null;
			if (dayData.day != null)
				dayCard = dayData.day;
			else
				dayCard = dayData.night;
			if (dayCard != null){		
				paintMain.setTextAlign(Paint.Align.LEFT);
				String dayName = "";
				switch (dayNumber){
					case -1:
						dayName = ResourceManager.getText(R.string.now);
						break;
					case 0:
						dayName = ResourceManager.getText(R.string.day_0);
						break;
					case 1:
						dayName = ResourceManager.getText(R.string.day_1);
						break;
					case 2:
						dayName = ResourceManager.getText(R.string.day_2);
						break;
					case 3:
						dayName = ResourceManager.getText(R.string.day_3);
						break;
				}
				
				String description = dayCard.description;
				// The description baseline is at 94% of the height and its width is limited to the
				// widget minus 24 × density.
				widgetCanvas.drawText(ResourceManager.getCroupString(dayName + ": " + ResourceManager.convertFirstCharToUpper(description), paintMain, widgetView.getWidth() - 24 * ResourceManager.getDensity()), 
						12 * ResourceManager.getDensity(), widgetView.getHeight() * 94 / 100, paintMain);
			}
			
		
			if (dayCard != null && dayCard.getTemperche() != WeatherCard.VALUE_NONE){
				String str_temp = String.valueOf(dayCard.getTemperche());						
				if (dayCard.getTemperche() > 0) str_temp = "+" + str_temp;
				str_temp = str_temp + "°";
				paintMain.setTextSize(32 * ResourceManager.getDensity());
				// The large day temperature starts 60 × density from the left, with its baseline
				// at 85% of the height.
				widgetCanvas.drawText(str_temp, 60 * ResourceManager.getDensity(), widgetView.getHeight() * 85 / 100, paintMain);
	    		paintMain.setTextSize(14 * ResourceManager.getDensity());
			}
			
			if (dayData.night != null && dayData.night.getTemperche() != WeatherCard.VALUE_NONE){
				String str_temp = String.valueOf(dayData.night.getTemperche());						
				if (dayData.night.getTemperche() > 0) str_temp = "+" + str_temp;
				str_temp = str_temp + "°";
				paintMain.setTextSize(12 * ResourceManager.getDensity());
				paintMain.setTextAlign(Paint.Align.RIGHT);
				paintMain.setColor(Color.LTGRAY);
				// The night label and temperature are right-aligned at 72 × density from the right
				// edge. The label sits at 71% of the height and the temperature at 85%.
				widgetCanvas.drawText(
						ResourceManager.convertFirstCharToUpper(
								ResourceManager.getText((dayNumber == -1)? R.string.day_1 : R.string.night)), 
						widgetView.getWidth() - 60 * ResourceManager.getDensity() - 12 * ResourceManager.getDensity(), 
						widgetView.getHeight() * 71 / 100, 
						paintMain);
					paintMain.setTextSize(24 * ResourceManager.getDensity());
					paintMain.setColor(Color.WHITE);
					widgetCanvas.drawText(
							str_temp, 
							widgetView.getWidth() - 60 * ResourceManager.getDensity() - 12 * ResourceManager.getDensity(), 
							widgetView.getHeight() * 85 / 100, 
							paintMain);
	    		paintMain.setTextSize(14 * ResourceManager.getDensity());
			}
		}
	
		Bitmap icon = null;
		
		if (dayData != null && !"".equals(cityName)){
			if (dayData.day != null)
				icon = DayCard.getIcon(dayData.day);
			else
				icon = DayCard.getIcon(dayData.night);
		}
		else
			icon = DayCard.getIcon(null);
		
        if (ResourceManager.getDensity() > 1.5f){
        	// The icon is centred horizontally, with its top one pixel below the vertical middle.
        	icon = ResourceManager.getResizedBitmap(icon, ResourceManager.getDensity() / 1.5f);
		}
		widgetCanvas.drawBitmap(icon, (widgetView.getWidth() - icon.getWidth()) / 2, (widgetView.getHeight() / 2) + 1, null); 
		
		if (dayData != null && dayData.night != null && !"".equals(cityName)){
			if(dayData != null && !"".equals(cityName))
				icon = DayCard.getIcon(dayData.night);
			else
				icon = DayCard.getIcon(null);
			
			// The night icon is fitted to 4/15 of the height with integer maths, keeping its
			// aspect ratio. For example, height 150 gives 40, so an 80x60 icon becomes about
			// 53x40. It is right-aligned 12 × density from the edge, with its top at 64% of the
			// height.
			float new_height = widgetView.getHeight() * 4 / 15; 
			float new_width = icon.getWidth() * new_height / icon.getHeight();
			
			float x_p = widgetCanvas.getWidth() - (12 * ResourceManager.getDensity()) - new_width;
			float y_p = widgetView.getHeight() * 64 / 100;
			
			widgetCanvas.drawBitmap(icon, null, new RectF(
					x_p, 
					y_p, 
					new_width + x_p, 
					new_height + y_p), null);
			}	
		
		if (LicenseManager.isFree()){
			icon = ResourceManager.getBitmap((LicenseManager.isBeta())? R.drawable.beta_icon: R.drawable.free_icon);
	        if (ResourceManager.getDensity() > 1.5f){
	        	icon = ResourceManager.getResizedBitmap(icon, ResourceManager.getDensity() / 1.5f);
			}
			// The free or beta mark sits in the bottom-right corner, 12 × density from the right
			// and 8 × density from the bottom.
			widgetCanvas.drawBitmap(icon, (widgetView.getWidth() - icon.getWidth() - (12 * ResourceManager.getDensity())), (widgetView.getHeight() - icon.getHeight() - (8 * ResourceManager.getDensity())), null);
		}
		
		drawStandartTime(curentTime, widgetCanvas);
		return widgetView;
	}

	/**
	 * Hour digits are placed from the left quarter, and minute digits are mirrored from the right
	 * edge by the same offset dif. For example, a 320 px canvas with 30 px glyphs at density 1
	 * gives dif = 80 - 30 + 10 = 60. The digits then sit at x 60, 90, 200 and 230.
	 */
	private static void drawStandartTime(Date curentTime, Canvas widgetCanvas) {
		Bitmap digits = ResourceManager.getBitmap(R.drawable.digits);
		if (ResourceManager.getDensity() > 1.5f){
			digits = ResourceManager.getResizedBitmap(digits, ResourceManager.getDensity() / 1.5f);
		}
		int new_width = digits.getWidth() / 10;
		int new_height = digits.getHeight();
		
		int dif = (widgetCanvas.getWidth() / 4) - new_width + (int)(10 * ResourceManager.getDensity());
		float x_p = dif;
		// Digits are centred vertically on a quarter of the height, lowered by 10 × density. Below
		// density 0.9 they are pinned at y 10.
		float y_p = (widgetCanvas.getHeight() / 4) - (new_height / 2) + (10 * ResourceManager.getDensity());
		if (ResourceManager.getDensity() < 0.9)
			y_p = 10;

		int hours = curentTime.getHours();
		
		if (!SettingsMng.instance().getBool(BoolValue.Is24HourFormat)){
			Bitmap am = ResourceManager.getBitmap(R.drawable.am);
			if (ResourceManager.getDensity() > 1.5f){
				am = ResourceManager.getResizedBitmap(am, ResourceManager.getDensity() / 1.5f);
			}
			
			Bitmap pm = ResourceManager.getBitmap(R.drawable.pm);
			if (ResourceManager.getDensity() > 1.5f){
				pm = ResourceManager.getResizedBitmap(pm, ResourceManager.getDensity() / 1.5f);
			}
			
			if (hours > 11) {	
				// The am/pm image sits 30 × density from the left. Its y uses the pm bitmap's
				// height so the image bottom meets the digits' bottom.
				widgetCanvas.drawBitmap(pm, 
						30 * ResourceManager.getDensity(), 
						y_p + new_height - pm.getHeight(), null);
			}
			else
				widgetCanvas.drawBitmap(am, 
						30 * ResourceManager.getDensity(), 
						y_p + new_height - pm.getHeight(), null);
			hours = hours % 12;
			if (hours == 0) hours = 12;	
		}
		

		// As in the skin layout, a zero tens digit is drawn only in 24-hour mode.
		int val = hours / 10;			
		if (val != 0 || SettingsMng.instance().getBool(BoolValue.Is24HourFormat)){
			// The source Rect selects glyph val from the strip, and the destination keeps the
			// glyph's native size.
			widgetCanvas.drawBitmap(
					digits,
					new Rect(val * new_width, 
							0, 
							(val + 1) * new_width,
							new_height), 
							new RectF(x_p, y_p, new_width + x_p, new_height + y_p),
							null);
		}

		val = hours % 10;	
		x_p = dif + new_width;
		widgetCanvas.drawBitmap(
				digits,
				new Rect(val * new_width, 
						0, 
						(val + 1) * new_width,
						new_height), 
						new RectF(x_p, y_p, new_width + x_p, new_height + y_p),
						null);

		val = curentTime.getMinutes() / 10;
		// The minute tens digit sits two glyph widths in from the mirrored offset, and the ones
		// digit one glyph width in.
		x_p = widgetCanvas.getWidth() - dif -  new_width * 2;
		widgetCanvas.drawBitmap(
				digits,
				new Rect(val * new_width, 
						0, 
						(val + 1) * new_width,
						new_height), 
						new RectF(x_p, y_p, new_width + x_p, new_height + y_p),
						null);
		
		val = curentTime.getMinutes() % 10;		
		x_p = widgetCanvas.getWidth() - dif -  new_width;
		widgetCanvas.drawBitmap(
				digits,
				new Rect(val * new_width, 
						0, 
						(val + 1) * new_width,
						new_height), 
						new RectF(x_p, y_p, new_width + x_p, new_height + y_p),
						null);
	}		
}
