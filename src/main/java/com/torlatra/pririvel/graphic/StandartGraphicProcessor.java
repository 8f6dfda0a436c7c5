/*
 * Builds a weather screen from sprites drawn on a canvas surface view and routes touch and D-pad
 * input to them. The day navigator is the hub: its dayChange callback moves background, darkness,
 * sun and clouds, and its weatherChange callback refreshes the thermometer, info, rain, clouds,
 * lightning and the action buttons for the chosen day. Touches are claimed on down by the first
 * sprite that accepts them, and later move and up events go only to that sprite. Full mode moves
 * the info and navigator sprites to position 2, and a second call puts them back.
 */
package com.torlatra.pririvel.graphic;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.Mover;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.WebMng;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.graphic.standart.CanvasSurfaceView;
import com.torlatra.pririvel.graphic.standart.Renderable;
import com.torlatra.pririvel.graphic.standart.SimpleCanvasRenderer;
import com.torlatra.pririvel.graphic.standart.sprite.BackgroundSprite;
import com.torlatra.pririvel.graphic.standart.sprite.BtnSprite;
import com.torlatra.pririvel.graphic.standart.sprite.ButtonSprite;
import com.torlatra.pririvel.graphic.standart.sprite.CloudSprite;
import com.torlatra.pririvel.graphic.standart.sprite.DarkSprite;
import com.torlatra.pririvel.graphic.standart.sprite.DayNavigatorSprite;
import com.torlatra.pririvel.graphic.standart.sprite.DayNavigatorSprite.OnWeatherChangeListner;
import com.torlatra.pririvel.graphic.standart.sprite.InfoSprite;
import com.torlatra.pririvel.graphic.standart.sprite.LaitningSprite;
import com.torlatra.pririvel.graphic.standart.sprite.ProviderInfoSprite;
import com.torlatra.pririvel.graphic.standart.sprite.RainSprite;
import com.torlatra.pririvel.graphic.standart.sprite.SunSprite;
import com.torlatra.pririvel.graphic.standart.sprite.TermometrSprite;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;

import java.util.ArrayList;

/**
 * Which optional sprites exist and which buttons appear depend on the LicenseManager flags checked
 * here.
 */
public class StandartGraphicProcessor implements IGraphicProcessor
{	

	private DayNavigatorSprite navigator;
	private BackgroundSprite background;
	private DarkSprite dark;
	private LaitningSprite lait;
	private SunSprite sun;
	private CloudSprite cloud;
	private RainSprite rain;
	private TermometrSprite termometr;
	private ProviderInfoSprite providerInfoSprite;
	/**
	 * Created only in beta builds and null otherwise, so every use below is guarded by
	 * LicenseManager.isBeta().
	 */
	private BtnSprite feedbackBtn;
	
	private ButtonSprite mainButton;
	private ButtonSprite buyButton;
	private InfoSprite info;
	
	private CanvasSurfaceView mCanvasSurfaceView;
	/**
	 * The sprite that accepted the current gesture's down event, or null between gestures and when
	 * nothing accepted it.
	 */
	private Renderable selectSprite = null;
	
	/**
	 * Positions saved by fullMode so that leaving full mode restores the previous layout.
	 */
	private int info_pos = 0;
	private int nav_pos = 0;
	
	public StandartGraphicProcessor(Activity act, final IFeedbackAction actions)
	{
		mCanvasSurfaceView = new CanvasSurfaceView(act);
		SimpleCanvasRenderer spriteRenderer = new SimpleCanvasRenderer();
		
		navigator = new DayNavigatorSprite();
		background = new BackgroundSprite();
		dark = new DarkSprite();
		lait = new LaitningSprite(dark);
		sun = new SunSprite(dark);
		cloud = new CloudSprite();
		rain = new RainSprite();
		termometr = new TermometrSprite();
		providerInfoSprite = new ProviderInfoSprite(act);
		
		if (LicenseManager.isBeta())
		{
			feedbackBtn = new BtnSprite();
			feedbackBtn.setBtnImage(R.drawable.btn_feedback, R.drawable.btn_feedback_push);
			feedbackBtn.setPosition(0, 52);
			feedbackBtn.setVisible(true);
			feedbackBtn.setListner(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					actions.sendFeedback();
				}});
		}
		
		mainButton = new ButtonSprite();
		buyButton = new ButtonSprite();
		buyButton.setTopOffset(1);
		buyButton.setText(ResourceManager.getText(R.string.onOther));
		buyButton.setListner(new OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				actions.buyOnWeb();
			}
		});
		// The listener is set before info is created, so navigator.update must not run until info
		// exists, as the calls further down ensure.
		navigator.SetOnWeatherChangeListner( new OnWeatherChangeListner () {

			@Override
			public void dayChange( final float time ) {
				background.update( time );
				dark.update( time );
				sun.setDayTime( time );
				// Reads the background's dislocation after background.update, so the clouds follow
				// the position just computed for this time.
				cloud.setCurentDislocation( background.getDislocation() );
			}

			@Override
			public void goToWeb() {
				actions.goToWebPage();
			}

			@Override
			public void weatherChange( WeatherCard newWeather, final int day ) 
			{
				// In free builds the provider panel shows only for day index 3 when stored
				// provider info exists, and it resets info to position 0.
				if (providerInfoSprite != null && LicenseManager.isFree())
				{
					WeatherData weather = LocalDataMng.getWeather();
					WeatherProviderInfo provInf = weather != null ? weather.getProviderInfo() : null;
					if (day == 3 && provInf != null )
					{
						info.setPos(0);
						providerInfoSprite.setVisible(true);
						providerInfoSprite.setInfo(provInf.getLogoId(), provInf.getSite(), provInf.getLink());
					}
					else
					{
						providerInfoSprite.setVisible(false);
					}
				}
				
				// Both action buttons are hidden first, so each weather change starts with no
				// buttons and only the branch below re-shows them.
				buyButton.setVisible(false);
				mainButton.setVisible(false);
				termometr.update( newWeather );
				info.update( newWeather );
				sun.setDay(day);
				
				if ( newWeather != null ) {
					
					rain.UpdateData(newWeather.precipitationType);
					cloud.UpdateData(newWeather.cloudType);
					dark.setDark( false );
					sun.setVisible(true);
					lait.setLaitning(newWeather.isLighting);
					if (LicenseManager.isBeta())
						feedbackBtn.setVisible(true);
				}
				else
				{
					rain.UpdateData( PrecipitationType.none );
					cloud.UpdateData( CloudType.no_cloud );
					dark.setDark( true );
					sun.setVisible( false );
					lait.setLaitning( false );
					
					// Free build on day 3 shows the Pro upsell with a market button, and the web
					// buy button is hidden on Amazon builds.
					if (LicenseManager.isFree() && day == 3)
					{
						mainButton.setText(ResourceManager.getText(R.string.onMarket), ResourceManager.getText(R.string.onlyInPro), ResourceManager.getText(R.string.proEnch));
						mainButton.setListner(new OnClickListener(){
							@Override
							public void onClick(View arg0)
							{
								actions.buyOnMarket();
								
							}});
						mainButton.setVisible(true);
						
						buyButton.setVisible(!LicenseManager.isAmazon() );
						if (LicenseManager.isBeta())
							feedbackBtn.setVisible(false);
					}
					else
					{
						if (LicenseManager.isBeta())
							feedbackBtn.setVisible(true);
						
						// Day 0 with Yr as provider shows a message-only button with no click
						// listener instead of the update button.
						if (day == 0 && LocalDataMng.getWeather() != null 
								&& LocalDataMng.getWeather().getProviderInfo() != null
								&& LocalDataMng.getWeather().getProviderInfo().getType() == WeatherProviderType.Yr)
						{
							mainButton.setText("", "", ResourceManager.getText(R.string.missedProviderData));
							mainButton.setListner(null);
							mainButton.setVisible(true);
						}
						else
						{
							mainButton.setText(ResourceManager.getText(R.string.btnUpdate), "");
							mainButton.setListner(new OnClickListener(){
								@Override
								public void onClick(View arg0)
								{
									actions.updateWeather();
								}});
							// The update button stays hidden while the last web status reports a
							// weather update in progress.
							mainButton.setVisible(WebMng.getLastWeatherStatus() != WebStatus.UPDATING_WEATHER);
						}
					}
				}
			} 
		});
		
		
		info = new InfoSprite(act);
		info.setClickListners(new Runnable()
		{
			@Override
			public void run()
			{
				actions.goToSearch();
			}
		});

		// Demo mode shows demo weather, while normal mode requests an update if nothing is stored
		// and then shows the stored weather, which may still be null and so takes the dark branch
		// above.
		if(SettingsMng.instance().getBool(BoolValue.IsDemo) ) {
			navigator.update(LocalDataMng.getDemoWeather());
			navigator.startDemo();
		} else {
			if (LocalDataMng.getWeather() == null) {
				actions.updateWeather();
			}
			navigator.update(LocalDataMng.getWeather());
		}
		
		
		// A plain click on the background toggles full mode, horizontal drags scrub days, and
		// vertical swipes step whole weeks.
		background.listner = new BackgroundSprite.OnSwipListner() {
			@Override
			public void OnDxSwip( float dx ) {navigator.onSwip( dx );}
			@Override
			public void OnStopSwip() {navigator.onStopSwip();}
			@Override
			public void OnUpSwip() {navigator.nextWeekPos();}
			@Override
			public void OnDownSwip() {navigator.prevWeekPos();}
			@Override
			public void OnClick(){
				fullMode();
			}
		};

		// The same list goes to the renderer and the Mover, and its order puts dark and lightning
		// after sun, clouds and rain, with navigator and info last.
		ArrayList<Renderable> renderableArray = new ArrayList<Renderable>();

		renderableArray.add(background);
		renderableArray.add(sun);
		renderableArray.add(cloud);
		renderableArray.add(rain);
		renderableArray.add(dark);
		renderableArray.add(lait);
		renderableArray.add(termometr);
		renderableArray.add(mainButton);
		renderableArray.add(buyButton);
		if (LicenseManager.isBeta())
			renderableArray.add(feedbackBtn);
		
		if (LicenseManager.isFree())
			renderableArray.add(providerInfoSprite);
		
		renderableArray.add(navigator);
		renderableArray.add(info);
		
		// Both sprites start at position 0, which also becomes the layout fullMode restores before
		// any toggle.
		info_pos = 0;
		nav_pos = 0;
		
		info.setPos(info_pos);
		navigator.setPos(nav_pos);
		
		Runtime.getRuntime().gc();

		spriteRenderer.setRenderable(renderableArray);
		mCanvasSurfaceView.setRenderer(spriteRenderer);
		mCanvasSurfaceView.setOnTouchListener(new TouchListener());

		// The Mover receives the full display size in pixels from the default display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
	
		final Mover simulationRuntime = new Mover();
		simulationRuntime.setRenderables(renderableArray);
		simulationRuntime.setViewSize(dm.widthPixels, dm.heightPixels);

		mCanvasSurfaceView.setEvent(simulationRuntime);
	}
	
	@Override
	public View getView()
	{
		return mCanvasSurfaceView;
	}
	
	/**
	 * Toggles between full mode (both at 2) and the saved layout. From nav 0 and info 1, both are
	 * saved and then set to 2; the next call finds both at 2, skips the saving branch and restores
	 * 0 and 1. Only positions up to 2 are saved.
	 */
	public void fullMode() 
	{
		if(navigator.getPos() < 2 || info.getPos() < 2){
			if(navigator.getPos() <= 2){
				nav_pos = navigator.getPos();
			}
			if(info.getPos() <= 2) {
				info_pos =	info.getPos();
			}
		}
		
		if(navigator.getPos() == 2 && info.getPos() == 2){
			info.setPos(info_pos);
			navigator.setPos(nav_pos);
		} else {
			info.setPos(2);	
			navigator.setPos(2);
		}
	}
	
	/**
	 * Any touch ends demo mode. The claim order is navigator, info, main button, buy button,
	 * provider panel (free builds), feedback button (beta builds), background, so the background
	 * gets only touches no other sprite accepts.
	 */
	private void onDown(float x, float y)
	{
		navigator.stopDemo();
		
		if (navigator.onDown(x, y)) {
			selectSprite = navigator;
		} 
		else if (info.onDown(x, y)) {
			selectSprite = info;
		} 
		else if (mainButton.onDown(x, y)) {
			selectSprite = mainButton;
		}
		else if (buyButton.onDown(x, y)) {
			selectSprite = buyButton;
		}
		else if (LicenseManager.isFree() && providerInfoSprite.onDown(x, y)) {
			selectSprite = providerInfoSprite;
		}
		else if (LicenseManager.isBeta() && feedbackBtn.onDown(x, y)) {
			selectSprite = feedbackBtn;
		}
		else if (background.onDown(x, y)) {
			selectSprite = background;
		}
		
	}

	private void onMove(float x, float y)
	{
		// Moves with no claiming sprite are dropped.
		if (selectSprite != null) {
			selectSprite.onMove(x, y);
		}
	}

	private void onUp(float x, float y)
	{
		if (selectSprite != null) {
			selectSprite.onUp(x, y);
		}
		// Cleared after every up, so the next gesture must claim a sprite again on down.
		selectSprite = null;
	}
	
	class TouchListener implements View.OnTouchListener
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean handle = true;
			float x = event.getX();
			float y = event.getY();

			// getAction is compared without masking, so only single-pointer down, move and up are
			// handled, and any other action returns false without changing selectSprite.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				onDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				onMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				onUp(x, y);
				break;

			default:
				handle = false;
				break;
			}

			return handle;
		}
	}
	
	@Override
	public void onDestroy() 
	{
		// Detaches the Mover from the view and then stops drawing.
		mCanvasSurfaceView.clearEvent();
		mCanvasSurfaceView.stopDrawing();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// D-pad down and up step weeks like vertical swipes, right and left step days, and center
		// toggles full mode.
		navigator.stopDemo();
		// Any key stops the demo, but only the five D-pad keys return true, and all other keys are
		// reported as unhandled.
		boolean handle = true;
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			navigator.prevWeekPos();
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			navigator.nextWeekPos();
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			navigator.nextDayPos();
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			navigator.prevDayPos();
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			fullMode();
		}
		else handle = false; 
		 
		return handle;
	}

	@Override
	public void onResume() 
	{
		// Refreshes the thermometer and info with their no-argument update, without a new weather
		// card.
		termometr.update();
		info.update();
	}

	@Override
	public void updateWeather(WeatherData weather)
	{
		// Only the navigator receives the data here, and any other sprite changes go through the
		// listener callbacks set in the constructor.
		navigator.update(weather);
	}

	@Override
	public void startDemo()
	{
		// Both demo calls only forward to the navigator, which is also stopped on every touch down
		// and key press.
		navigator.startDemo();
	}
	
	@Override
	public void stopDemo()
	{
		navigator.stopDemo();
	}
};
