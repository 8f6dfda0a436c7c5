/*
 * Draws the slide-down weather panel: a translucent backdrop, a label strip with the city and
 * provider names, the weather description, an optional frame rate and six data cards, all placed
 * relative to the vertical offset pos. calculate animates pos toward one of three stops through
 * yAlignment unless a drag is active, while onMove moves pos directly during a drag. update feeds
 * a WeatherCard into the cards and lays them out again from the provider's list of extra values.
 * onDown must come before onMove and onUp, since it records the press point, the selected card and
 * whether a drag began.
 */
package com.torlatra.pririvel.sprite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.Uri;

import com.torlatra.pririvel.Alignment;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.SettingsManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.AdvInfoType;

import java.util.HashMap;

public class InfoSprite  extends Renderable{
	/**
	 * Run on release when the press began on the city label; when null, the label gets no arrow
	 * and is never hit-tested.
	 */
	Runnable cityClickListner = null;
	private boolean cityIsPushed = false;
	int cityWidth = 0;

	/**
	 * Frames drawn since the last frame-rate sample; draw increments it and calculate resets it.
	 */
	private int count = 0;
	private Context ctx = null;
	private DataCard dat_barometer;
	private DataCard dat_humidity;
	private DataCard dat_provider;
	private DataCard dat_sunriseset;
	private DataCard dat_uv;
	private DataCard dat_wind; 
	private WeatherCard data = null;
	private String description = "";
	private float fps;
	/**
	 * True while a drag started by onDown is in progress; it stops yAlignment from overwriting
	 * pos.
	 */
	private Boolean down = false;
	/**
	 * Stays true until the finger moves 30dp from the press point, so small jitters do not move
	 * the panel.
	 */
	private Boolean lock = true;
	private int panelHeight = 0;
	private Paint paint_black;
	private Paint paint_text; 
	/**
	 * Current vertical offset of the panel in pixels: the backdrop ends here, the label is drawn
	 * just below it and the cards are drawn relative to it.
	 */
	private float pos = 0;
	Runnable providerClickListner = null;
	private boolean providerIsPushed = false;
	int providerWidth = 0;
	/**
	 * The card that accepted the last onDown; it gets the following onMove and onUp, then is
	 * cleared.
	 */
	private DataCard selected_dat;
	private int start_y = 0;
	private float time;
	private Bitmap mBitmapLabel;
	/**
	 * Holds three stop positions: 0, 20dp and the full panel height.
	 */
	private Alignment yAlignment;

	
	/**
	 * Needs ResourceManager to be initialised already, because width, density and bitmaps are read
	 * here.
	 */
	public InfoSprite(Context ctx) 
	{
		this.ctx = ctx;
		width = ResourceManager.getWidth();
		// Panel height is 110dp; for example, with density 2 it is 220 pixels.
		height = 90f * ResourceManager.getDensity() + ResourceManager.getDensity() * 20f;
		
		mBitmapLabel = ResourceManager.getBitmap(R.drawable.label);

		panelHeight = mBitmapLabel.getHeight();
		
		yAlignment = new Alignment(1000);
		yAlignment.addAligment(0);
		yAlignment.addAligment(ResourceManager.getDensity() * 20f);
		yAlignment.addAligment(height);
	
		paint_black = new Paint();
		paint_black.setColor(Color.BLACK);
		paint_black.setAlpha(128);
		paint_text = new Paint();
		paint_text.setColor(Color.WHITE);
		paint_text.setTextAlign(Align.CENTER);
		paint_text.setTextSize(16f * ResourceManager.getDensity());
		paint_text.setAntiAlias(true);
		paint_text.setTypeface(Typeface.DEFAULT);
		
		// This local shadows the frame counter field. Each card starts one sixth of the width
		// wide, side by side and one panel height above pos; for example, width 1080 gives cards
		// 180 pixels wide at x 0, 180 and so on up to 900.
		int count = 6; 
		int i=0;
		
		dat_humidity = new DataCard(i++ * width/count, -height, width/count, height,
				ResourceManager.getBitmap(R.drawable.icon_humidity ),
				ResourceManager.getText(R.string.lblHumidity) );

		dat_wind = new DataCard(i++ * width/count, -height, width/count, height, 
				ResourceManager.getBitmap(R.drawable.icon_windrose ),
				ResourceManager.getText(R.string.lblWind) );
		
		dat_barometer = new DataCard(i++ * width/count, -height, width/count, height,
				ResourceManager.getBitmap(R.drawable.icon_barometer ),
				ResourceManager.getText(R.string.lblPressure) );

		dat_sunriseset = new DataCard(i++ * width/count, -height, width/count, height,
				ResourceManager.getBitmap( R.drawable.icon_sunriseset ),
				ResourceManager.getText(R.string.lblSunrise) );
		
		dat_uv = new DataCard(i++ * width/count, -height, width/count, height, 
				ResourceManager.getBitmap(R.drawable.icon_uv ),
				ResourceManager.getText(R.string.lblUV) );

		dat_provider = new DataCard(i++ * width/count, -height, width/count, height,
				ResourceManager.getBitmap(R.drawable.icon_na ),
				"" );
		// The provider card has no label, and this link-line setting applies only to this card.
		dat_provider.setLinkLines(false,true, true);
		
	}

	/**
	 * Keeps the frame-rate sample, the panel animation and the shared DataCard animation going for
	 * one frame.
	 */
	@Override
	public void calculate(float time_delta)
	{
		time+=time_delta;
		// Frame rate is averaged over windows of more than 3 seconds; for example, 93 frames in
		// 3.1 seconds gives 30 fps.
		if(time > 3f)
		{
			fps = (float)count / time;
			time = 0;
			count = 0;
		}
		// pos is copied only when Calculate returns true.
		if(!down)
			if(yAlignment.Calculate(time_delta))
				pos = yAlignment.getPos();
		
		DataCard.calculate(time_delta);
	}
	
	@Override
	public void draw(Canvas cv)
	{
		// Alpha 128 of 255 makes the backdrop about half transparent over everything above pos.
		cv.drawRect(0,0, width ,pos, paint_black);

		cv.drawBitmap(mBitmapLabel, 0, pos , null);			

		//Draw Upper Text
		String CityName = SettingsManager.getCityName();
		// The city text is built the same way as in onDown; both must stay in step or the tap area
		// will not match what is drawn.
		if("".equals(CityName))
			CityName = ResourceManager.getText(R.string.chooseCity);
		else if(cityClickListner != null)
			CityName += '\u25BC';
		if(SettingsManager.getIsDemo())
			CityName = ResourceManager.getText(R.string.stopPrsintation);

		paint_text.setTextAlign(Align.LEFT);
		cv.drawText(CityName, ResourceManager.getDensity() * 4f, pos+paint_text.getTextSize(), paint_text);

		paint_text.setTextAlign(Align.RIGHT);
		WeatherProviderInfo wpi = new WeatherProviderInfo(SettingsManager.getProviderId() );
		// The down arrow leads the provider name only when a provider listener is set.
		String AddInfo = (providerClickListner != null)?"\u25BC":"";
		AddInfo += wpi.getName();

		cv.drawText(AddInfo, width - ResourceManager.getDensity() * 4f, pos+paint_text.getTextSize(), paint_text);

		paint_text.setColor(Color.rgb(200, 200, 200));

		paint_text.setTextAlign(Align.CENTER);
		// The description sits just above the label strip, in grey, cut to fit the screen width
		// less 12dp.
		cv.drawText(ResourceManager.getCroupString(ResourceManager.convertFirstCharToUpper(description),
				paint_text, ResourceManager.getWidth() - 12f * ResourceManager.getDensity() ), width/2, 
				pos - paint_text.getTextSize()*0.4f, paint_text);
		
		if(SettingsManager.getIsShowFps())
		{
			paint_text.setTextAlign(Align.CENTER);
			cv.drawText(String.valueOf( (int)fps )+ " fps", width/2, pos+paint_text.getTextSize(), paint_text);
		}
		// Restores white, because the grey set above would otherwise carry into the next frame's
		// labels.
		paint_text.setColor(Color.WHITE);
		dat_wind.draw(cv, pos);
		dat_humidity.draw(cv, pos);
		dat_sunriseset.draw(cv, pos);
		dat_uv.draw(cv, pos);
		dat_barometer.draw(cv, pos);
		dat_provider.draw(cv, pos);
		
		// Counts this frame for the rate computed in calculate.
		count++;

	}

	/**
	 * Returns the index of the alignment stop, not pixels, matching the argument of setPos.
	 */
	public int getPos()
	{
		return yAlignment.getPosIndex();
	}

	/**
	 * Hit-tests the city label, the provider label and the cards, then starts a drag and returns
	 * true only if the press is less than 40dp below pos.
	 */
	@Override
	public Boolean onDown(float x, float y)
	{
		//City Select
		if(cityClickListner != null)
		{
			cityWidth = 0;
			cityIsPushed = false;
			String CityName = SettingsManager.getCityName();
			if("".equals(CityName))
				CityName = ResourceManager.getText(R.string.chooseCity);
			else if(cityClickListner != null)
				CityName += '\u25BC';
			if(SettingsManager.getIsDemo())
				CityName = ResourceManager.getText(R.string.stopPrsintation);
			
			// Hit width is the text width plus the 4dp left margin used when drawing.
			cityWidth += ResourceManager.getStringWidth(CityName, paint_text) + Math.round(ResourceManager.getDensity() * 4f);
			// The tap area is the label strip's height under pos, from the left edge to the end of
			// the text.
			if(y >= pos && y <= pos+panelHeight && x >= 0 && x <= cityWidth)
			{
				this.x = x;
				this.y = y;
				cityIsPushed = true;
			}
		}
		//Provider Click Listner
		if(providerClickListner != null)
		{
			providerWidth = 0;
			providerIsPushed = false;

			WeatherProviderInfo wpi = new WeatherProviderInfo(SettingsManager.getProviderId() );
			// Unlike draw, the arrow is always added here, which matches because this block runs
			// only when a provider listener is set.
			String AddInfo = '\u25BC' + wpi.getName();

			providerWidth += ResourceManager.getStringWidth(AddInfo, paint_text) +
				Math.round(ResourceManager.getDensity() * 4f);
			if(y >= pos && y <= pos+panelHeight &&
					x >= width - providerWidth && x <= width )
			{
				this.x = x;
				this.y = y;
				providerIsPushed = true;
			}
		}

		// Cards are asked in a fixed order and the first one that accepts the press becomes
		// selected; the rest are not asked.
		if(dat_barometer.onDown(x, y, pos))
			selected_dat = dat_barometer;
		else if(dat_humidity.onDown(x, y, pos))
			selected_dat = dat_humidity;
		else if(dat_provider.onDown(x, y, pos))
			selected_dat = dat_provider;
		else if(dat_sunriseset.onDown(x, y, pos))
			selected_dat = dat_sunriseset;
		else if(dat_uv.onDown(x, y, pos))
			selected_dat = dat_uv;
		else if(dat_wind.onDown(x, y, pos))
			selected_dat = dat_wind;
		
		down = false;
		// Pressing on the backdrop or the top 40dp of the strip begins a drag from start_y.
		if(y < pos + 40 *ResourceManager.getDensity() )
		{
			down = true;
			start_y = (int) y;
			return true;
		}
		return false;
	}

	/**
	 * Cancels label taps once the finger is more than 50dp from the press point, forwards the move
	 * to the selected card, and drags the panel.
	 */
	@Override
	public void onMove(float x, float y) 
	{
		if(providerIsPushed || cityIsPushed)
		{
			double dist = Math.sqrt( (Math.pow(x-this.x, 2 ) + Math.pow(y-this.y, 2 ) ) );
			if(dist > 50 *ResourceManager.getDensity())
			{
				providerIsPushed = false;
				cityIsPushed = false;
			}
		}
		if(selected_dat != null)
			selected_dat.onMove(x, y);

		if(down)
		{
			// Because of &=, once the threshold is passed the lock stays off until onUp sets it
			// back.
			lock &= Math.abs(y - start_y) < 30 *ResourceManager.getDensity();
			if(!lock)
			{
				// Moves by the change since the last event, not since the press; for example,
				// start_y 100 and y 140 move pos down 40 and make 140 the new reference.
				pos += (int)y - start_y;
				start_y = (int)y;
				// Telling yAlignment the new position lets the animation continue from where the
				// finger left the panel.
				yAlignment.setPos(pos);
			}
		}
	}

	/**
	 * Fires a label listener only if its press survived the 50dp slop, then clears every touch
	 * state so the next gesture starts fresh.
	 */
	@Override
	public void onUp(float x, float y) 
	{
		if(cityIsPushed  && cityClickListner != null) 
			cityClickListner.run();
		if(providerIsPushed  && providerClickListner != null)
			providerClickListner.run();
		
		cityIsPushed = false;
		providerIsPushed = false;
		if(selected_dat != null)
			selected_dat.onUp(x, y);
		selected_dat = null;

		lock = true;
		down = false;
	}
	
	public void setClickListners(Runnable cityClick, Runnable providerClick)
	{
	cityClickListner = cityClick;
		providerClickListner = providerClick;
	}
	/**
	 * Takes a stop index; yAlignment then animates pos toward that stop in calculate.
	 */
	public void setPos(int target_pos)
	{
		yAlignment.alignToIndex(target_pos);		
	}
	/**
	 * Re-applies the last WeatherCard, for example after the provider setting changes.
	 */
	public void update()
	{
		update(data);
	}
	/**
	 * Lays the cards out first, then fills them; null clears every card and the description.
	 */
	public void update(WeatherCard new_data)
	{
			
		data = new_data;
		
		updatePositions();
				
		if(data == null)
		{
			dat_wind.update("", "", "");
			dat_humidity.update("", "", "");
			dat_sunriseset.update("", "", "");
			dat_uv.update("", "", "");
			dat_barometer.update("", "", "");
			dat_provider.update("", "", "");
			description = "";
			
		}
		else
		{
			description = data.description;
			if(data.windStrong != WeatherCard.VALUE_NONE)
			{
				dat_wind.update(data.windDirection, 
						data.getWind(), data.getWindEd() );
			}
			else 
				dat_wind.update("", "", "");
			
			if(data.humidity != WeatherCard.VALUE_NONE)
				dat_humidity.update(String.valueOf(data.humidity) + "%");
			else
				dat_humidity.update("", "", "");

			if(data.pressure != WeatherCard.VALUE_NONE)
				dat_barometer.update(String.valueOf(data.pressure), "hPa");
			else
				dat_barometer.update("", "", "");

			if(!"".equals(data.getSunrise()))
				dat_sunriseset.update(data.getSunrise(), data.getSunset() );
			else 		
				dat_sunriseset.update("", "", "");

			if(data.uvIndex != WeatherCard.VALUE_NONE)
				dat_uv.update(String.valueOf(data.uvIndex),"UV", "class" );
			else
				dat_uv.update("", "", "");


			// The provider is looked up again each time, so the icon, name and site follow the
			// current setting.
			WeatherProviderInfo wpi = new WeatherProviderInfo(SettingsManager.getProviderId() );
			dat_provider.updateIcon(ResourceManager.getBitmap(wpi.getIconId()));
	
			dat_provider.update(wpi.getShortName(), ResourceManager.getText(R.string.click_for),
					ResourceManager.getText(R.string.more_info));
			dat_provider.updateName( wpi.getSite() );
			dat_provider.setListner(new Runnable() {
				
				@Override
				public void run() {
				    // The link is read again when tapped, so it opens the site of the provider
				    // current at that moment.
				    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" +
				    		(new WeatherProviderInfo(SettingsManager.getProviderId()) ).getLink()) );
				    ctx.startActivity(webIntent);
				}
			});
		}
	}

	/**
	 * Gives each enabled card, plus the provider card, an equal slot across the width, in the
	 * map's key order; nothing changes when the provider info is null.
	 */
	private void updatePositions()
	{
		// n starts at 1 to leave a slot for the provider card.
		int n = 1;
		int p = 0;
		WeatherProviderInfo p_info = SettingsManager.getWeatherProviderInfo();
		if(p_info != null)
		{
			HashMap<AdvInfoType, Boolean> lst = p_info.getProviderAdvInfo();
			for(AdvInfoType key : lst.keySet())
			{
				Boolean b = lst.get(key);
				// For example, three enabled values make n 4, so on a 600-pixel screen each slot
				// is 150 wide.
				if(b) n++; 
				switch(key)
				{
				case barometer:
					dat_barometer.setVisible(b);
					break;
				case humidity:
					dat_humidity.setVisible(b);
					break;
				case sunriseset:
					dat_sunriseset.setVisible(b);
					break;
				case uv:
					dat_uv.setVisible(b);
					break;
				case wind:
					dat_wind.setVisible(b);
					break;
				}
				dat_provider.setVisible(true);
			}
	
			for(AdvInfoType key : lst.keySet())
			{
				Boolean b = lst.get(key);
				if(b)
				{
					switch(key)
					{
					case barometer:
						dat_barometer.setPosition(p * width/n, -height, width/n, height);
						break;
					case humidity:
						dat_humidity.setPosition(p * width/n, -height, width/n, height);
						break;
					case sunriseset:
						dat_sunriseset.setPosition(p * width/n, -height, width/n, height);
						break;
					case uv:
						dat_uv.setPosition(p * width/n, -height, width/n, height);
						break;
					case wind:
						dat_wind.setPosition(p * width/n, -height, width/n, height);
						break;
					}
					p++;
				}
				// This is called on each key, and the last call wins, so with three enabled values
				// the provider card ends at slot 3, x 450 in the example above.
				dat_provider.setPosition(p * width/n, -height, width/n, height);
	
			}
		}
	}
	

}
