/*
 * Draws and drives a slide-out weather panel on an OpenGL surface: a translucent backdrop, a label
 * bar with city, provider and description text, and a row of data cards. calculate advances the
 * text animators and cards, measures frame rate, and animates the panel offset pos toward a snap
 * stop when it is not being dragged; draw renders everything at that offset and counts frames.
 * Touch handling expects onDown, onMove, onUp in order: onDown records what was hit, onMove
 * cancels label presses or drags the panel, onUp fires listeners and resets. update fills the
 * cards from a WeatherCard and relays them out through updatePositions.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.KeyEvent;

import com.apsalar.sdk.Apsalar;
import com.torlatra.pririvel.Alignment;
import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.AdvInfoType;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLPainter;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.gl.GLStringChanger;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class GLInfoSprite extends GLDrawElement {
	
	/**
	 * Frame-rate totals are static, so they accumulate across every instance and are never reset;
	 * countOfTest therefore reaches 10 and 20 only once per process.
	 */
	private static float totalTime = 0;
	private static float totalFrames = 0;
	private static int countOfTest = 0;
	/**
	 * Frames per second of the most recent measurement window, shown by draw when IsShowFps is on.
	 */
	private float fps;
	
	Runnable cityClickListner = null;
	private boolean cityIsPushed = false;
	int cityWidth = 0;
	
	/**
	 * Incremented once per draw and cleared at the end of each measurement window in calculate.
	 */
	private int fps_count = 0;
	private float time;
	
	private  Context _ctx = null;
	private WeatherCard data = null;
	private String description = "";
	/**
	 * True while a drag that began inside the drag zone is in progress; while set, calculate stops
	 * animating yAlignment so the finger controls pos.
	 */
	private Boolean down = false;
	/**
	 * Stays true until the finger has moved 30 dp vertically from start_y, which keeps small
	 * jitter from moving the panel; onUp sets it back to true.
	 */
	private Boolean lock = true;
	private float _width;
	private float _height;
	private GLSprite _glLabel = GLSpriteFactory.createResourceSprite(R.drawable.label);
	private GLStringChanger _city = null;
	private GLStringChanger _provider = null;
	private GLStringChanger _description = null;
	private GLStringChanger _fps = null;
	/**
	 * Height of the label bar image, used both to place the city/provider texts and as the
	 * vertical hit range for label taps.
	 */
	private float panelHeight = 0;
	private Alignment yAlignment;
	/**
	 * Current vertical offset of the panel in pixels; 0 means collapsed and _height means fully
	 * open.
	 */
	private float pos = 0;

	private GLDataCard dat_humidity;
	private GLDataCard dat_wind;
	private GLDataCard dat_barometer;
	private GLDataCard dat_sunriseset;
	private GLDataCard dat_uv;
	private GLDataCard dat_provider;
	private GLDataCard dat_buy;
	
	private Paint paint_text;
	private Paint paint_desc;
	
	Runnable providerClickListner = null;
	private boolean providerIsPushed = false;
	int providerWidth = 0;
	
	/**
	 * Touch point of the last label press, used by onMove to cancel the press once the finger
	 * travels too far.
	 */
	private float _x;
	private float _y;
	private int start_y = 0;
	/**
	 * Card that accepted the current onDown; it receives onMove and onUp until onUp clears it.
	 */
	private GLDataCard selected_dat;
	
	public GLInfoSprite (Context ctx) {	
		super();
		
		_ctx = ctx;
		_width = ResourceManager.getWidth();
		// Panel height is 110 dp; with density 2 this is 220 pixels.
		_height = ResourceManager.getDensity()*90 + ResourceManager.getDensity()*20;
		panelHeight = _glLabel.getHeight();
		
		// Three snap stops: closed (0), a 20 dp peek, and fully open (_height); with density 2
		// these are 0, 40 and 220 pixels.
		yAlignment = new Alignment(1000);
		yAlignment.addAligment(0);
		yAlignment.addAligment(ResourceManager.getDensity()*20);
		yAlignment.addAligment(_height);	
		
		paint_text = new Paint();
		paint_text.setColor(Color.WHITE);
        paint_text.setTextSize(ResourceManager.getDensity()*16);
        paint_text.setAntiAlias(true);
        paint_text.setTypeface(Typeface.DEFAULT);
        
        paint_desc = new Paint();
        paint_desc.setColor(Color.rgb(200, 200, 200));
        paint_desc.setTextSize(ResourceManager.getDensity()*16);
        paint_desc.setAntiAlias(true);
        paint_desc.setTypeface(Typeface.DEFAULT);
	
        
        // Initial even layout across seven columns, each _width/7 wide, placed at -_height below
        // the bar; updatePositions later recomputes positions and widths from the provider's
        // visible fields.
        int count = 7;
        int i = 0;
		dat_humidity = new GLDataCard(0, -_height,  _width/count, _height, R.drawable.icon_humidity,ResourceManager.getText(R.string.lblHumidity));
		dat_wind = new GLDataCard(_width*(++i)/count,-_height,  _width/count, _height, R.drawable.icon_windrose,ResourceManager.getText(R.string.lblWind));
		dat_barometer = new GLDataCard(_width*(++i)/count, -_height,  _width/count, _height, R.drawable.icon_barometer,ResourceManager.getText(R.string.lblPressure));
		dat_sunriseset = new GLDataCard(_width*(++i)/count, -_height,  _width/count, _height, R.drawable.icon_sunriseset,ResourceManager.getText(R.string.lblSunrise));
		dat_uv = new GLDataCard(_width*(++i)/count, -_height,  _width/count, _height, R.drawable.icon_uv,ResourceManager.getText(R.string.lblUV));
		// The provider card starts with a placeholder icon and empty title; update replaces its
		// icon, text and tap action from the current provider.
		dat_provider = new GLDataCard(_width*(++i)/count, -_height,  _width/count, _height, R.drawable.icon_na, "", false, true, true);
		dat_buy = new GLDataCard(_width*(++i)/count, -_height,  _width/count, _height, R.drawable.about_icon_pro,ResourceManager.getText(R.string.more)+" "+ ResourceManager.getText(R.string.data), true, true, false);
		
		_city = new GLStringChanger(500, paint_text, Paint.Align.LEFT, 0, 0);
		_provider = new GLStringChanger(500, paint_text, Paint.Align.RIGHT, 0, 0);
        _description = new GLStringChanger(500, paint_desc, Paint.Align.CENTER, 0, 0);
        _fps = new GLStringChanger(500, paint_desc, Paint.Align.CENTER, 0, 0);
	}
	
	@Override
	public void calculate(float timeDeltaMilliSeconds) {
		_city.calculate(timeDeltaMilliSeconds);
		_provider.calculate(timeDeltaMilliSeconds);
		_description.calculate(timeDeltaMilliSeconds);
		_fps.calculate(timeDeltaMilliSeconds);
		dat_barometer.calculate(timeDeltaMilliSeconds);
		dat_humidity.calculate(timeDeltaMilliSeconds);
		dat_provider.calculate(timeDeltaMilliSeconds);
		dat_buy.calculate(timeDeltaMilliSeconds);
		dat_sunriseset.calculate(timeDeltaMilliSeconds);
		dat_uv.calculate(timeDeltaMilliSeconds);
		dat_wind.calculate(timeDeltaMilliSeconds);
		
		float timeDeltaSeconds = timeDeltaMilliSeconds / 1000.0f;
		time += timeDeltaSeconds;
		// Every 3 seconds the frame rate is measured; the 10th and 20th measurements are reported
		if (time > 3) {
			// Each window adds its time and frames to the static totals, so the 20th window
			// reports the average of all 20 windows rather than the last one.
			countOfTest++;
			totalTime += time;
			totalFrames += fps_count;
			if (countOfTest == 10) {
				String str = "FPS "; 
				fps = fps_count / time;
				if (fps > 30) {
					str = str + ">30";
				} else if (fps > 25) {
					str = str + ">25";
				} else if (fps > 20) {
					str = str + ">20";
				} else if (fps > 15) {
					str = str + ">15";
				} else if (fps > 10) {
					str = str + ">10";
				} else if (fps >5) {
					str = str + ">5";
				} else {
					str = str + "very low";
				}
				Apsalar.event(str);
			}
			if (countOfTest == 20) {
				String str = "FPS AVG "; 
				fps = totalFrames/totalTime;
				if (fps > 30) {
					str = str + ">30";
				} else if (fps > 25) {
					str = str + ">25";
				} else if (fps > 20) {
					str = str + ">20";
				} else if (fps > 15) {
					str = str + ">15";
				} else if (fps > 10) {
					str = str + ">10";
				} else if (fps >5) {
					str = str + ">5";
				} else {
					str = str + "very low";
				}
				Apsalar.event(str);
			}
			// Recomputed after any report so the on-screen value always reflects the window just
			// closed, then the window restarts from zero.
			fps = fps_count / time;
			time = 0;
			fps_count = 0;
		}
	
		// While the user drags, the alignment is left alone; after release it animates pos toward
		// a stop.
		if (!down) {
			if (yAlignment.Calculate(timeDeltaSeconds)) {
				pos = yAlignment.getPos();
			} else {
				// Once the animation stops, the reached stop index is persisted to InfoPos,
				// written only when it differs from the stored value to avoid repeated writes
				// every frame.
				if (yAlignment.getPosIndex() != SettingsMng.instance().getInt(IntValue.InfoPos)) {
					SettingsMng.instance().setInt(IntValue.InfoPos, yAlignment.getPosIndex());
				}
			}
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		// Translucent black (alpha 0.5) backdrop spanning from the top of the animation area down
		// by pos, so its height tracks the panel offset.
		GLPainter.drawRect(gl, 0, ResourceManager.getHeightOfAnimationArea(), ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea() - pos, 0, 0, 0, 0.5f);		
		
		// The label bar sits directly above the backdrop, so it moves with pos and stays visible
		// even when pos is 0.
		_glLabel.move(0, ResourceManager.getHeightOfAnimationArea() - pos - panelHeight, 0);
		_glLabel.draw(gl);
		
		String str = getCityName();
		_city.update(str);
		_city.move(4 * ResourceManager.getDensity(), ResourceManager.getHeightOfAnimationArea() - pos - panelHeight + ResourceManager.getDensity() * 7);
		_city.draw(gl);
		
		WeatherProviderInfo info = LocalDataMng.getWeather().getProviderInfo();
		// The (char)9660 marker is prefixed only when a provider listener is set, matching the
		// string onDown measures for the provider hit area.
		str = (providerClickListner != null ? (char)9660 : "")+info.getName();
		_provider.update(str);
		_provider.move(ResourceManager.getWidth() - 4 * ResourceManager.getDensity(), ResourceManager.getHeightOfAnimationArea() - pos - panelHeight + ResourceManager.getDensity() * 7);
		_provider.draw(gl);

		// The description is capitalised and cut to the screen width minus 12 dp before drawing,
		// centred just below the label bar.
		str = (ResourceManager.getCroupString(ResourceManager.convertFirstCharToUpper(description), paint_text, ResourceManager.getWidth() - 12 * ResourceManager.getDensity()));
		_description.update(str);
		_description.move(ResourceManager.getWidth() / 2, ResourceManager.getHeightOfAnimationArea() - pos  + ResourceManager.getDensity() * 7);
		_description.draw(gl);			
			
		// The fps counter is hidden in demo mode even when IsShowFps is on.
		if (SettingsMng.instance().getBool(BoolValue.IsShowFps) &&
				!SettingsMng.instance().getBool(BoolValue.IsDemo)) {
			str = String.valueOf((int)fps);
			str += " fps";
			_fps.update(str);
			_fps.move(ResourceManager.getWidth() / 2, ResourceManager.getHeightOfAnimationArea() - panelHeight - pos  + ResourceManager.getDensity() * 7);
			_fps.draw(gl);
		} 
		dat_wind.draw(gl, pos);
		dat_humidity.draw(gl, pos);
		dat_sunriseset.draw(gl, pos);
		dat_uv.draw(gl, pos);
		dat_barometer.draw(gl, pos);
		dat_provider.draw(gl, pos);
		dat_buy.draw(gl, pos);		
	
		// Counted here rather than in calculate so the measurement reflects frames actually drawn.
		fps_count++;
	}

	/**
	 * Resolves the city label: demo mode shows the stop-presentation text; autolocation wraps the
	 * name in brackets, or shows the bracketed current-location text when the name is empty, so an
	 * autolocated city never falls through to the choose-city prompt; a plain empty name shows the
	 * choose-city prompt; otherwise the (char)9660 marker is appended when a city listener exists.
	 */
	private String getCityName() {
		String str = LocalDataMng.getWeather().getCityInfo().CityName;
		if (LocalDataMng.getWeather().getCityInfo().isDemo) {
			str = ResourceManager.getText(R.string.stopPrsintation);
		} else {
			if (LocalDataMng.getWeather().getCityInfo().isAutolocation) {
				if ("".equals(str)) {
					str = "[" + ResourceManager.getText(R.string.curent_location) +"]";
				} else {
					str = "[" + str +"]";
				}		
			}
					
			if ("".equals(str)) {
				str = ResourceManager.getText(R.string.chooseCity);
			} else {
				if (cityClickListner!=null) str = str + (char)9660;
			}
		}
		return str;
	}
	
	/**
	 * Returns the index of the stop the alignment is at or heading to, the same value calculate
	 * saves to InfoPos.
	 */
	public int getPos() {
		return yAlignment.getPosIndex();
	}
	
	@Override
	public Boolean onDown(float x, float y) {
		
		// The city hit area is the rendered label width plus 4 dp padding from the left edge,
		// recomputed on every press because the text can change.
		if (cityClickListner != null) {
			cityWidth = 0;
			cityIsPushed = false;
			String str = getCityName();
			cityWidth = ResourceManager.getStringWidth(str, paint_text) + Math.round(ResourceManager.getDensity()*4);
			
			if (y >= pos && y <= pos + panelHeight && x>=0 && x <= cityWidth ) {
				_x = x;
				_y = y;
				
				cityIsPushed = true;
			}
		}
		
		if (providerClickListner != null) {
			providerWidth = 0;
			providerIsPushed = false;
			WeatherProviderInfo info = LocalDataMng.getWeather().getProviderInfo();				
			String str = (char)9660+ info.getName();
			
			providerWidth = ResourceManager.getStringWidth(str, paint_text) + Math.round(ResourceManager.getDensity()*4);
			// The provider hit area mirrors the city one, measured leftward from the right edge of
			// the panel.
			if (y >= pos && y <= pos + panelHeight && x>=_width -providerWidth && x <= _width ) {			
				_x = x;
				_y = y;
				
				providerIsPushed = true;
			}
		}
		
		// Only the first card that accepts the press is selected, checked in this fixed order.
		if (dat_barometer.onDown(x,y,pos)) selected_dat=dat_barometer; else
		if (dat_humidity.onDown(x,y,pos)) selected_dat=dat_humidity; else
		if (dat_buy.onDown(x,y,pos)) selected_dat=dat_buy; else
		if (dat_provider.onDown(x,y,pos)) selected_dat=dat_provider; else
		if (dat_sunriseset.onDown(x,y,pos)) selected_dat=dat_sunriseset; else
		if (dat_uv.onDown(x,y,pos)) selected_dat=dat_uv; else
		if (dat_wind.onDown(x, y,pos)) selected_dat=dat_wind;
		
		down = false;
		// Presses within 40 dp of the top of the panel offset start a drag and report the event as
		// consumed; elsewhere the event is passed on, though label and card presses set above
		// still stand.
		if (y < pos+ ResourceManager.getDensity()*40) {
			down = true;				
			start_y = (int)y;
			return true;
		}
		return false;
	}
	
	@Override
	public void onMove(float x, float y) {
		if(providerIsPushed || cityIsPushed){
			   // A finger that travels more than 50 dp from the press point turns the press into a
			   // non-tap, so onUp will not fire the label listener.
			   double dist = Math.sqrt(Math.pow((x-_x), 2) + Math.pow((y-_y), 2));
               if(dist > 50* ResourceManager.getDensity()){
            	   providerIsPushed = false;
            	   cityIsPushed = false;            	   
               }       			
		}
		if (selected_dat!=null) {
		    selected_dat.onMove(x,y);
		  }
			if (down) {
				// Using &= latches the unlock: once a move exceeds 30 dp the panel follows the
				// finger for the rest of the gesture even if it comes back.
				lock &= Math.abs(y-start_y)<30*ResourceManager.getDensity();
				if (!lock) {
					// Each move shifts pos by the vertical delta since the previous move and
					// resets the reference point, then hands the new pos to yAlignment so it
					// resumes from there after release.
					pos += (int)y-start_y;
					start_y = (int)y;
					yAlignment.setPos(pos);
			}
		}		
	}	

	@Override
	public void onUp(float x, float y) {
		// Listeners run only if the press survived onMove; the flags and drag state are then
		// cleared so the next gesture starts fresh.
		if (cityIsPushed && cityClickListner != null) cityClickListner.run();
		if (providerIsPushed && providerClickListner != null) providerClickListner.run();
		cityIsPushed = false;
		providerIsPushed = false;
		
		if (selected_dat!=null) {
		selected_dat.onUp(x, y);
	    }
		selected_dat = null;
		lock = true;
		down = false;
	}

	/**
	 * Uses one runnable for both the city and provider labels.
	 */
	public void setClickListners (Runnable city_listner) { 
		setClickListners(city_listner, city_listner);
	}
	
	public void setClickListners (Runnable city_listner, Runnable provider_listner) { 
		cityClickListner = city_listner;
		providerClickListner = provider_listner;
	}
	
	/**
	 * Jumps the alignment to a stop index, such as one restored from InfoPos.
	 */
	public void setPos(int pos) {
		yAlignment.alignToIndex(pos);		
	}


	/**
	 * Re-applies the last WeatherCard, for example after the provider or license state changed,
	 * since layout and provider card depend on them.
	 */
	public void update() {
		update(data);		
	}

	public void update(WeatherCard new_data) {
		data = new_data;
		updatePositions();
		// With no data the five weather cards and description are blanked; the provider and buy
		// cards keep their previous content.
		if (data == null) {
			dat_wind.update("", "", "");
			dat_humidity.update("", "", "");
			dat_sunriseset.update("", "", "");
			dat_uv.update("", "", "");
			dat_barometer.update("", "", "");
			
			description = "";
		} else {
			description = data.description;			
			String str = data.getWind();
			
			if (str != null) {
				dat_wind.update(data.windDirection, str, data.getWindUnit());
			} else {
				dat_wind.update("","","");
			}
			
			// VALUE_NONE marks a missing reading; otherwise the value is shown with a percent
			// sign, e.g. 65 becomes "65%".
			if (data.humidity != WeatherCard.VALUE_NONE) {
				dat_humidity.update(String.valueOf(data.humidity) + "%");
			} else {
				dat_humidity.update("","","");
			}
			
			str = data.getPressure();
			if (str!=null) {
				dat_barometer.update(str,data.getPressureUnit());  
			} else {
				dat_barometer.update("","","");
			}
			
			// Sunrise absence is signalled by an empty string, not null, so the card is blanked
			// only for "".
			if (!"".equals(data.getSunrise())) {
				dat_sunriseset.update(data.getSunrise(), data.getSunset());
			} else {
				dat_sunriseset.update("","","");
			}
			
			if (data.uvIndex != WeatherCard.VALUE_NONE) {
				dat_uv.update(String.valueOf(data.uvIndex), "UV", "class");
			} else {
				dat_uv.update("","","");
			}			
					
			WeatherProviderInfo info = LocalDataMng.getWeather().getProviderInfo();
			
			dat_provider.updateIcon(info.getIconId());			
			
			dat_provider.update(info.getShortName(), ResourceManager.getText(R.string.click_for), ResourceManager.getText(R.string.more_info));
			
			dat_provider.updateName(info.getSite());
			
			dat_provider.setListner(new Runnable() {			
				@Override
				public void run() {
					 // The provider link is read when tapped, not when the listener is set, so it
					 // follows the provider current at tap time.
					 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+LocalDataMng.getWeather().getProviderInfo().getLink()));
					 _ctx.startActivity(i);					
				}
			});
			dat_buy.update(ResourceManager.getText(R.string.more), ResourceManager.getText(R.string.data));
			
			dat_buy.setListner(new Runnable() {
				@Override
				public void run() {		
					showProNoticeDialog();
				}
			});
		}
	}
	

	/**
	 * Lays the visible cards out in equal columns: count starts at 1 for the provider card, adds
	 * one per field the provider marks true and one more if the buy card shows. Example with width
	 * 700, three true fields and the buy card: count is 5, each card is 140 wide, buy sits at 0,
	 * the fields at 140, 280 and 420, and the provider at 560. Nothing is changed when the
	 * provider info is null.
	 */
	private void updatePositions() {
		WeatherProviderInfo info = LocalDataMng.getWeather().getProviderInfo();
		        int count=1;
		if (info != null) {
			HashMap<AdvInfoType, Boolean> hash = info.getProviderAdvInfo();
			for (AdvInfoType type : hash.keySet()) {
			    Boolean stat = hash.get(type);
			    if (stat) {
			    	count++;
			    }
			    switch (type) {
			    	case wind:
			    		dat_wind.setVisible(stat);
			    		break;
			    	case humidity: 
			    		dat_humidity.setVisible(stat);
			    		break;
			    	case barometer: 
			    		dat_barometer.setVisible(stat);
			    		break;
			    	case sunriseset:
			    		dat_sunriseset.setVisible(stat);
			    		break;
			    	case uv:
			    		dat_uv.setVisible(stat);
			    		break;
			    	}
			}
			dat_provider.setVisible(true);				
			// The buy card shows only for free licenses and never for the wUnderground provider
			// type.
			dat_buy.setVisible(LicenseManager.isFree() && !(info.getType() == WeatherProviderType.wUnderground));
			int i=0;
			if (dat_buy.isVisible()) {
				count++;
				dat_buy.setPosition(_width*(i++)/count, -_height,  _width/count, _height);
			}
			
			// Iterates the same keySet again; since the map is not modified in between, the order
			// matches the first pass, and only true fields take a column.
			for (AdvInfoType type : hash.keySet()) {
				Boolean stat = hash.get(type);
				if (stat) {
					switch (type) {
						case wind:
						    dat_wind.setPosition(_width*(i++)/count,-_height,  _width/count, _height);
						    break;
						case humidity: 
						    dat_humidity.setPosition(_width*(i++)/count, -_height,  _width/count, _height);
						    break;
						case barometer: 
						    dat_barometer.setPosition(_width*(i++)/count, -_height,  _width/count, _height);
						    break;
						case sunriseset:
							dat_sunriseset.setPosition(_width*(i++)/count, -_height,  _width/count, _height);
						    break;
						case uv:
							dat_uv.setPosition(_width*(i++)/count, -_height,  _width/count, _height);
						    break;
					}
				}				
			}
			// The provider card always takes the last column.
			dat_provider.setPosition(_width*(i++)/count, -_height,  _width/count, _height);
		}
			
	}
	
	/**
	 * Shows a notice with a "no" button that just closes and a "buy" button that opens a store
	 * page; the store URI depends on LicenseManager.isAmazon().
	 */
	private void showProNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
		
        String text = ResourceManager.getText(R.string.proAds);
		builder.setMessage(text);
		
		builder.setPositiveButton(ResourceManager.getText(R.string.no), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
               }
           });
		
		builder.setNegativeButton(ResourceManager.getText(R.string.buy),  new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    
                    // Any failure to start the store activity is swallowed so the dialog closes
                    // without error.
                    try{
                        Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(LicenseManager.isAmazon() ? "http://www.amazon.com/gp/mas/dl/android?p=com.torlatra.pririvel" : "market://details?id=com.torlatra.pririvel"));
                        _ctx.startActivity(myIntent);
                    }
                    catch(Exception e){
                    }
               }
           });
		
		
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                	dialog.cancel();
                }
               
                // Returning true consumes every key while the dialog is open; only back closes it.
                return true;
            }
		});
		builder.show(); 
	}

}
