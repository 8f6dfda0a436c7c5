/*
 * Builds the OpenGL weather scene and routes user input into it. The constructor creates the
 * sprites and registers the day navigator's callbacks. When the chosen day or the time of day
 * changes, those callbacks update the sun, clouds, rain, darkness, lightning, thermometer, info
 * panel and the main button and labels. It then hands the sprites, in a fixed order, to
 * SimpleGLRenderer. Touches pass through TouchListener to onDown, which keeps the first sprite
 * that claims the point in _selectSprite for the move and up events that follow. D-pad keys step
 * the navigator, and the center key or a background click calls fullMode; LicenseManager's beta
 * and free checks decide which extra sprites exist.
 */
package com.torlatra.pririvel.graphic;

import android.app.Activity;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torlatra.pririvel.LicenseManager;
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
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.gl.GLSurfaceView;
import com.torlatra.pririvel.graphic.gl.SimpleGLRenderer;
import com.torlatra.pririvel.graphic.gl.sprite.GLBackgroundSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLBtnSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLCloudSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLDarkSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLDayNavigatorSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLInfoSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLLabel;
import com.torlatra.pririvel.graphic.gl.sprite.GLLaitningSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLLensFlare;
import com.torlatra.pririvel.graphic.gl.sprite.GLProviderInfoSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLRainSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLSunSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLTermometrSprite;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;

import java.util.ArrayList;
import java.util.List;

public class GLGraphicProcessor implements IGraphicProcessor{
	private GLSurfaceView _GLSurfaceView;
	/**
	 * Sprite that claimed the current touch-down; it gets the move and up events until onUp resets
	 * it to null.
	 */
	private GLDrawElement _selectSprite = null;
	/**
	 * Panel positions that fullMode stores and restores; the constructor loads both from settings.
	 */
	private int _infoPos = 0;
	private int _navPos = 0;
	private GLBackgroundSprite _background;
	private GLInfoSprite _info;
	private GLLensFlare _lens;
	private GLDayNavigatorSprite _navigator;
	private GLDarkSprite _dark;
	private GLLaitningSprite _lait;
	private GLSunSprite _sun;
	private GLCloudSprite _cloud;
	private GLRainSprite _rain;
	private GLTermometrSprite _termometr;
	private GLProviderInfoSprite _providerInfoSprite;
	/**
	 * Created only when LicenseManager.isBeta() is true, and each use below is behind the same
	 * check, so it stays null otherwise.
	 */
	private GLBtnSprite _feedbackBtn;
	private GLBtnSprite _mainButton;
	private GLLabel _lblDesc;
	private GLLabel _lblNotify;
	
	/**
	 * Besides building the scene, this asks actions.updateWeather() for a fetch when demo mode is
	 * off and no weather is stored.
	 */
	public GLGraphicProcessor(Activity act, final IFeedbackAction actions) {
		
		Log.v("AW_GLGraphicProcessor", "Step 1");
		
		GLSpriteFactory.setHardwareBuffersMode(false);
		
		SimpleGLRenderer spriteRenderer = new SimpleGLRenderer(act);
		
		Log.v("AW_GLGraphicProcessor", "Step 2");
		
		_background = new GLBackgroundSprite();
		_info = new GLInfoSprite(act);
		_info.setClickListners(new Runnable() {
			@Override
			public void run() {
				actions.goToSearch();
			}
		});
				
		
		_lens = new GLLensFlare();
		
		Log.v("AW_GLGraphicProcessor", "Step 3");
		
		_GLSurfaceView = new GLSurfaceView(act);
		
		_navigator = new GLDayNavigatorSprite();
		_dark = new GLDarkSprite();
		// The lightning and sun sprites take _dark, and the sun also takes _lens, so both of those
		// must already exist here.
		_lait = new GLLaitningSprite(_dark);
		_sun = new GLSunSprite(_dark, _lens);
		_cloud = new GLCloudSprite();
		_rain = new GLRainSprite();
		_termometr = new GLTermometrSprite();
		
		_providerInfoSprite = new GLProviderInfoSprite(act);
		
		Log.v("AW_GLGraphicProcessor", "Step 4");
		
		
		// The feedback button is created only for beta licenses; it sits left-aligned at (0, 56)
		// and calls actions.sendFeedback.
		if (LicenseManager.isBeta()){
			Log.v("AW_GLGraphicProcessor", "Step 5");
			_feedbackBtn = new GLBtnSprite();
			Log.v("AW_GLGraphicProcessor", "Step 6");
			_feedbackBtn.setBtnImage(R.drawable.btn_feedback, R.drawable.btn_feedback_push);
			Log.v("AW_GLGraphicProcessor", "Step 7");
			_feedbackBtn.setPosition(0, 56, Paint.Align.LEFT);
			Log.v("AW_GLGraphicProcessor", "Step 8");
			_feedbackBtn.setVisible(true);
			Log.v("AW_GLGraphicProcessor", "Step 9");
			
			_feedbackBtn.setListner(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actions.sendFeedback();
				}
			});
			Log.v("AW_GLGraphicProcessor", "Step 10");
		}
		
		Log.v("AW_GLGraphicProcessor", "Step 11");
		_mainButton = new GLBtnSprite();
		Log.v("AW_GLGraphicProcessor", "Step 12");
		_mainButton.setPosition(50, 38, Paint.Align.CENTER);
		Log.v("AW_GLGraphicProcessor", "Step 13");
		
		
		Log.v("AW_GLGraphicProcessor", "Step 14");
		
		Log.v("AW_GLGraphicProcessor", "Step 15");
		
		Log.v("AW_GLGraphicProcessor", "Step 16");
		_lblDesc = new GLLabel();
		Log.v("AW_GLGraphicProcessor", "Step 17");
		_lblDesc.setPos(50, 34, Paint.Align.CENTER);
		Log.v("AW_GLGraphicProcessor", "Step 18");
		

		_lblNotify = new GLLabel();
		Log.v("AW_GLGraphicProcessor", "Step 19");
		_lblNotify.setPos(50, 52, Paint.Align.CENTER);
		Log.v("AW_GLGraphicProcessor", "Step 20");
		
		Log.v("AW_GLGraphicProcessor", "Step 21");

		
		Log.v("AW_GLGraphicProcessor", "Step 5");
		
		// weatherChange gets the selected day's card, which may be null; the null branch clears
		// the effects and shows a button prompt instead.
		_navigator.SetOnWeatherChangeListner(new GLDayNavigatorSprite.GLOnWeatherChangeListner() {
			@Override
			public void weatherChange(WeatherCard newWeather, int day) {
				// On a free license, day 3 with provider info in the stored weather moves the info
				// panel to position 0 and shows the provider attribution; any other day hides it.
				if (_providerInfoSprite != null && LicenseManager.isFree()){
					WeatherData weather = LocalDataMng.getWeather();
					WeatherProviderInfo provInf = weather != null ? weather.getProviderInfo() : null;
					if (day == 3 && provInf != null){
						_info.setPos(0);
						
						_providerInfoSprite.setVisible(true);
						_providerInfoSprite.setInfo(provInf.getLogoId(), provInf.getSite(), provInf.getLink());
					}
					else {
						_providerInfoSprite.setVisible(false);
					}
				}
				
				// The button and labels are hidden first and shown again only in the null-card
				// branches below, so a day that has a card never shows them.
				_mainButton.setVisible(false);
				_lblDesc.setVisible(false);
				_lblNotify.setVisible(false);
				_termometr.update(newWeather);
				_info.update(newWeather);
				_sun.setDay(day);

				
				// A card is present, so the effects come from its precipitation type, cloud type
				// and lightning flag, and the scene is lit.
				if (newWeather != null){
					_rain.UpdateData(newWeather.precipitationType);
					_cloud.UpdateData(newWeather.cloudType);
					_dark.setDark(false);
					_sun.setVisible(true);
					_lait.setLaitning(newWeather.isLighting);

					if (LicenseManager.isBeta()){
						_feedbackBtn.setVisible(true);
					}

				}
				else{
					// No card: no rain, clouds or lightning, a darkened scene, and no sun.
					_rain.UpdateData(PrecipitationType.none);
					_cloud.UpdateData(CloudType.no_cloud);
					_dark.setDark(true);
					_sun.setVisible(false);
					_lait.setLaitning(false);
					
					// Free license on day 3 with no card: show the upgrade prompt, whose button
					// calls actions.buyOnMarket, and hide the feedback button while it is up.
					if (LicenseManager.isFree() && day == 3){

						_mainButton.setText(ResourceManager.getText(R.string.onMarket));
						
						_lblDesc.setText(ResourceManager.getText(R.string.onlyInPro), 16);

						_lblNotify.setText(ResourceManager.getText(R.string.proEnch), 8);
						
						_mainButton.setListner(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								actions.buyOnMarket();
							}
						});
						
						_mainButton.setVisible(true);
						_lblDesc.setVisible(true);
						_lblNotify.setVisible(true);
						
						if (LicenseManager.isBeta()){
							_feedbackBtn.setVisible(false);
						}
					}
					else {
						if (LicenseManager.isBeta()){
							_feedbackBtn.setVisible(true);
						}
						// Day 0 with stored weather from the Yr provider: show the missing-data
						// notice and an empty button with no listener.
						if (day == 0 && LocalDataMng.getWeather() != null && LocalDataMng.getWeather().getProviderInfo().getType() == WeatherProviderType.Yr){
							
							_mainButton.setText("");
							_mainButton.setListner(null);
							_mainButton.setVisible(true);
							
							_lblDesc.setVisible(true);
							_lblNotify.setVisible(true);
							
							_lblDesc.setText("", 20);
							_lblNotify.setText(ResourceManager.getText(R.string.missedProviderData), 10);
						}
						else {

							
							// Any other case offers the update button; it and the labels stay
							// hidden while WebMng reports UPDATING_WEATHER, so a fetch in progress
							// keeps the prompt off.
							_mainButton.setText(ResourceManager.getText(R.string.btnUpdate));
							
							_lblDesc.setText("", 20);
												
							_lblNotify.setText("", 20);
							
							_mainButton.setListner(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actions.updateWeather();
								}
							});

							_mainButton.setVisible(WebMng.getLastWeatherStatus() != WebStatus.UPDATING_WEATHER);
							_lblDesc.setVisible(WebMng.getLastWeatherStatus() != WebStatus.UPDATING_WEATHER);
							_lblNotify.setVisible(WebMng.getLastWeatherStatus() != WebStatus.UPDATING_WEATHER);

						}
					}
				}
				
				
			}
			
			@Override
			public void goToWeb() {
				actions.goToWebPage();
			}

			
			// _background.update must run before getDislocation so the clouds follow the
			// background's new offset for this time.
			@Override
			public void dayChange(float time) {
				_background.update(time);
				_dark.update(time);
				_sun.setDayTime(time);
				_cloud.setCurentDislocation(_background.getDislocation());
			}
		});
		
		// Outside demo mode, the navigator gets whatever weather is stored now, which can be null
		// while the requested fetch is still pending.
		if (!SettingsMng.instance().getBool(BoolValue.IsDemo)){
			if (LocalDataMng.getWeather() == null){
				actions.updateWeather();
			}
			
			_navigator.update(LocalDataMng.getWeather());
		}
		
		// Background gestures drive the navigator: up and down swipes change the week, dx drags
		// scroll it, release settles it, and a click toggles fullMode.
		_background.setSwipListner(new GLBackgroundSprite.GLOnSwipListner() {
			@Override
			public void OnUpSwip(){
				_navigator.nextWeekPos();
			}
			@Override
			public void OnStopSwip(){
				_navigator.onStopSwip();
			}
			
			@Override
			public void OnDownSwip(){
				_navigator.prevWeekPos();
			}

			@Override
			public void OnDxSwip(float dx) {
				_navigator.onSwip(dx);
			}

			@Override
			public void OnClick() {
				fullMode();
				
			}


		});
		
		Log.v("AW_GLGraphicProcessor", "Step 6");
		
        // Sprites go to the renderer in this order, with the navigator and info panel added last;
        // the feedback button is added only for beta and the provider sprite only for free.
        List<GLDrawElement> renderableArray = new ArrayList<GLDrawElement>();

        renderableArray.add(_background);       
        renderableArray.add(_sun);
        renderableArray.add(_cloud);
        renderableArray.add(_rain);
        renderableArray.add(_dark);
        renderableArray.add(_lait);
        renderableArray.add(_termometr);
        renderableArray.add(_mainButton);
        renderableArray.add(_lblDesc);
        renderableArray.add(_lblNotify);
        if (LicenseManager.isBeta()){
        	renderableArray.add(_feedbackBtn);
        }
        if (LicenseManager.isFree()){
        	renderableArray.add(_providerInfoSprite);
        }
        renderableArray.add(_navigator);
        renderableArray.add(_info);
        
		// The saved positions are applied at once and also become fullMode's return positions.
		_infoPos = SettingsMng.instance().getInt(IntValue.InfoPos);
		_navPos = SettingsMng.instance().getInt(IntValue.NavPos);
		
        _info.setPos(_infoPos);
        _navigator.setPos(_navPos);

        
        Runtime.getRuntime().gc();
        
		
		
        Log.v("AW_GLGraphicProcessor", "Step 7");
        // The renderer gets its sprites before it is attached to the surface view; the touch
        // listener is set last.
        spriteRenderer.setSprites(renderableArray);
        Log.v("AW_GLGraphicProcessor", "Step 8");
        _GLSurfaceView.setRenderer(spriteRenderer);
        Log.v("AW_GLGraphicProcessor", "Step 9");
        _GLSurfaceView.setOnTouchListener(new TouchListener());   
        
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);		

	}


	
	@Override
	public View getView() {
		return _GLSurfaceView;
	}
	
	// Toggles between the full view (both panels at position 2) and the remembered panel positions.
	public void fullMode(){
		
		// If both panels are at 2 or above, the stored positions reset to 0; otherwise each panel
		// at 2 or below has its position stored.
		if (_navigator.getPos() >= 2 && _info.getPos() >= 2){
			_navPos = 0;
			_infoPos = 0;
		}
		else{
			if (_navigator.getPos() <= 2){
				_navPos = _navigator.getPos();
			}
			
			if (_info.getPos() <= 2){
				_infoPos = _info.getPos();
			}
		}
		
		// Example: navigator at 1 and info at 0 stores 1 and 0 and moves both to 2. The next call
		// finds both at 2, stores 0 and 0, and moves both to 0. Any mix other than exactly 2 and 2
		// moves both to 2.
		if (_navigator.getPos() == 2 && _info.getPos() == 2){

			_info.setPos(_infoPos);
			_navigator.setPos(_navPos);
		}
		else{
			_info.setPos(2);
			_navigator.setPos(2);
		}
	}
	
    /**
     * Hit tests run in priority order: navigator, info, main button, provider sprite (free only),
     * feedback button (beta only), then background. The first that returns true becomes the
     * target, and any touch stops the navigator demo.
     */
    private void onDown(float x, float y){
    	try{
	    	_navigator.stopDemo();

	    	if (_navigator.onDown(x, y)){
	    		_selectSprite = _navigator;
	    	}
	    	else
	    	if (_info.onDown(x, y)){
	    		 _selectSprite = _info;
	    	}
	    	else
	    	if (_mainButton.onDown(x, y)){
	    		 _selectSprite = _mainButton;
	    	}    
	    	else
	    	if (LicenseManager.isFree() && _providerInfoSprite.onDown(x, y)){
	    		 _selectSprite = _providerInfoSprite;
	    	}

	    	else
	    	if (LicenseManager.isBeta() && _feedbackBtn.onDown(x, y)){
	    		 _selectSprite = _feedbackBtn;
	    	}
	    	else
	    	if (_background.onDown(x, y)){
	    		 _selectSprite = _background;
	    	}
    	} catch (Exception e) {
    		// Exceptions are printed, not passed on to the touch listener.
    		e.printStackTrace();
    	}
    }
    
    private void onMove(float x, float y){
    	try{
	    	if (_selectSprite != null){
	    		// Each move is handed to the surface view together with the claimed sprite.
	    		_GLSurfaceView.onMove(_selectSprite, x, y);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }
    
    /**
     * The surface view's move target is cleared with null before the sprite gets its up event; an
     * up with no claimed sprite only resets the field.
     */
    private void onUp(float x, float y){
    	if (_selectSprite != null){
    		_GLSurfaceView.onMove(null, x, y);
    		_selectSprite.onUp(x, y);
    	}
    	_selectSprite = null;
    }
    
	
	/**
	 * Returns true for down, up and move so the view keeps getting the gesture; other actions,
	 * such as cancel or extra pointers, return false.
	 */
	class TouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;
		      
			float screenX = event.getX();
		    float screenY = event.getY();
			
		    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	GLGraphicProcessor.this.onDown(screenX, screenY);
	            break;
	        case MotionEvent.ACTION_UP:
	        	GLGraphicProcessor.this.onUp(screenX, screenY);
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	GLGraphicProcessor.this.onMove(screenX, screenY);
	            break;
	        default:
	        	result = false;
		    }
		    
		    return result;
		}

	}



	@Override
	public void onDestroy() {

		
	}



	/**
	 * Any key first stops the demo. Down and up step weeks, right and left step days, and center
	 * toggles fullMode; other keys return false so the caller can handle them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		

		_navigator.stopDemo();
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			_navigator.prevWeekPos();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
			_navigator.nextWeekPos();
	    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
	    	_navigator.nextDayPos();
	    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
	    	_navigator.prevDayPos();
	    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
	    	fullMode();
	    }
	    else
	    	result = false;
		
		return result;
	}



	/**
	 * Refreshes the thermometer and info panel with their no-argument update.
	 */
	@Override
	public void onResume() {
		_termometr.update();
		_info.update();
	}



	@Override
	public void updateWeather(WeatherData weather) {
		// Only the navigator receives the new data here.
		_navigator.update(weather);
	}



	@Override
	public void startDemo() {
		// The thermometer is hidden during the demo, and stopDemo shows it again.
		_navigator.startDemo();
		_termometr.setVisible(false);
	}



	@Override
	public void stopDemo() {
		_navigator.stopDemo();
		_termometr.setVisible(true);
		
	}
}
