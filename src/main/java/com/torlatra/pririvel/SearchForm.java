/*
 * Lets the user pick the city that weather is shown for. On opening it starts a GPS lookup behind
 * a progress dialog. The location and web listeners turn status changes into AssincActions
 * messages posted to _handlerView, which updates the dialog, fills the city field and, once
 * results arrive, builds a list with one section per provider. A tapped row or the autolocation
 * button sends a CityInfo through checkPlace, which may go through the demo dialogs, and then
 * selectPlace stores the city and closes the form. Each search registers its listener first, and
 * the handler unregisters it when the search ends.
 */
package com.torlatra.pririvel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.apsalar.sdk.Apsalar;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.ProviderCityList;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.LocationStatus;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.interfaces.IOnLocationStatusChange;
import com.torlatra.pririvel.interfaces.IOnWebStatusChange;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchForm extends Activity 
{
	/**
	 * Holds the dialog from the latest showWaitDialog call. Every branch that ends a search
	 * dismisses it, and the null checks cover messages that arrive before any dialog exists.
	 */
	ProgressDialog _progressDialog = null;
	/**
	 * Set on the first key press so the UserInputText event is sent once per search;
	 * startSeatchCity clears it again.
	 */
	Boolean _isUserInputText = false;
	/**
	 * Progress text written by _webListner and read by the SearchingUpdate branch. The message
	 * carries only the action, so the text has to travel through this field.
	 */
	String _searchStatus = ""; 
	String _errors = "";
	/**
	 * One entry per weather provider with its matching cities. _webListner sets it when results
	 * arrive, error and empty results clear it, and updateList and the row click handler read it.
	 */
	List<ProviderCityList> _cityList;
	
	/**
	 * Bound to the looper of the thread that creates the activity, which is the main thread, so
	 * every branch may touch views and dialogs even when a listener posts from another thread.
	 */
	Handler _handlerView = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// A null message maps to None, and the default branch ignores it.
			AssincActions act = AssincActions.None;
			if(msg != null){
				act = AssincActions.getAssincAction(msg.what);
			}
			
			switch(act){
				case AutolocationCancel:{
					// Only unregisters the listener. Unlike the CityNameNotFound branch, it does
					// not call stopSearch.
					LocationMng.instance().delListner(_locationListner);
					Apsalar.event("SearchForm.AutolocationCancel");
					if(_progressDialog != null){ _progressDialog.dismiss(); }
					Helper.Notify(SearchForm.this,ResourceManager.getText(R.string.cancel_by_user));
					break;
				}
				case CoordinateFound:{
					Apsalar.event("SearchForm.CoordinateFound");
					if(_progressDialog != null){ 
						_progressDialog.setMessage(ResourceManager.getText(R.string.latitude) + ":" + LocationMng.instance().getLatitude() + "\n" + ResourceManager.getText(R.string.longitude) + ":" + LocationMng.instance().getLongitude()); 
					}
					break;
				}
				case CityNameNotFound:{
					LocationMng.instance().delListner(_locationListner);
					Apsalar.event("SearchForm.CityNameNotFound");
					// Shows the location manager's last exception message when there is one,
					// otherwise the generic position_not_found text.
					Exception e = LocationMng.instance().getLastException(); 
					LocationMng.instance().stopSearch();
					if(_progressDialog != null){ _progressDialog.dismiss(); }
					if(e != null){ Helper.Notify(SearchForm.this,e.getMessage()); }
					else{ Helper.Notify(SearchForm.this,ResourceManager.getText(R.string.position_not_found)); }
					break;
				}
				case CityNameFound:{
					LocationMng.instance().delListner(_locationListner);
					Apsalar.event("SearchForm.CityNameFound");
					if(_progressDialog != null){ _progressDialog.dismiss(); }
					updateLocation(LocationMng.instance().getCityName());
					// When no weather provider is chosen yet, the found name is searched at once;
					// otherwise it only fills the field.
					if(LocalDataMng.getWeather().getProviderInfo().getType() == WeatherProviderType.None){
						startSeatchCity();	
					}
					break;
				}
				case SearchingUpdate:{
					if(_progressDialog != null){ _progressDialog.setMessage(ResourceManager.getText(R.string.wait) + ":" + _searchStatus); }
					break;
				}
				case CitySeachCancel:{
					Apsalar.event("SearchForm.CancelSearch");
					WebMng.removeListners(_webListner);
					WebMng.stopLoadCityData();
					if(_progressDialog != null){ _progressDialog.dismiss(); }
					Helper.Notify(SearchForm.this,ResourceManager.getText(R.string.cancel_by_user));
					break;
				}
				case CitySeachError:
				case CitySeachEmptyList:{
					// Both outcomes clear the stored list and _cityList, so a later row click sees
					// null and returns without acting.
					LocalDataMng.setCityList(null);
					_cityList = null;
					WebMng.removeListners(_webListner);
					if(_progressDialog != null){ _progressDialog.dismiss(); }
					if(act == AssincActions.CitySeachError){
						Apsalar.event("SearchForm.ServerError");
						Helper.Notify(SearchForm.this,ResourceManager.getText(R.string.error_connecting));
					}else{
						Apsalar.event("SearchForm.CityNotFound");
						Helper.Notify(SearchForm.this,ResourceManager.getText(R.string.location_not_found));	
					}
					break;
				}
				case UpdateCityList:{
					WebMng.removeListners(_webListner);
					if(_progressDialog != null){ _progressDialog.dismiss(); }
					// _cityList was set by _webListner before this message was posted, so
					// updateList only renders it.
					updateList();
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Puts the action's index() into Message.what, and the handler maps it back with
	 * getAssincAction.
	 */
	private void sendMsgToMainThread(AssincActions act){
		Message m = new Message();
		m.what = act.index();
		_handlerView.sendMessage(m);
	}
	
	/**
	 * Maps location statuses to handler messages and ignores all others. It only posts messages
	 * and never touches views.
	 */
	IOnLocationStatusChange _locationListner = new IOnLocationStatusChange(){
		@Override
		public void statusChanged(LocationStatus newValue) {
			switch(newValue){
				case CityNameDefine:{
					sendMsgToMainThread(AssincActions.CityNameFound);
					break;
				}
				case CityNameDefineError:
				case PositionError:{
					sendMsgToMainThread(AssincActions.CityNameNotFound);
					break;
				}
				case PositionFound:{
					sendMsgToMainThread(AssincActions.CoordinateFound);
					break;
				}
				default:
					break;
			}
		}
	};		

	IOnWebStatusChange _webListner = new IOnWebStatusChange(){
		@Override
		public void UpdateStatusIsChanged(WebStatus newValue,
				Boolean isAutomatic) { 
			
			// Ignores newValue and tests WebMng.getLastCityStatus instead; each matching status
			// posts one action. For UPDATED_CITY the list reference is taken before posting, so
			// the handler finds it ready.
			if(WebMng.getLastCityStatus() == WebStatus.UPDATED_CITY){
				_cityList = LocalDataMng.getCityList().getCityList();
				sendMsgToMainThread(AssincActions.UpdateCityList);
			}
			
			if(WebMng.getLastCityStatus() == WebStatus.UPDATING_CITY_PROGRESS_CHANGE){
				_searchStatus = WebMng.getSearchStatus();
				sendMsgToMainThread(AssincActions.SearchingUpdate);
			}
			
			if(WebMng.getLastCityStatus() == WebStatus.UPDATED_CITY_ERROR){
				sendMsgToMainThread(AssincActions.CitySeachError);
			}
			
			if(WebMng.getLastCityStatus() == WebStatus.UPDATED_CITY_NOT_FOUND){
				sendMsgToMainThread(AssincActions.CitySeachEmptyList);
			}	
		}					
	};		

	/**
	 * Selecting the text means the next typed character replaces the suggested name.
	 */
	private void updateLocation(String cityName){
		((EditText)findViewById(R.id.TxtCity)).setText(cityName);
		((EditText)findViewById(R.id.TxtCity)).selectAll();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Apsalar.event("SearchForm.Open");
        // Restores the last searched name. The GPS lookup started at the end of onCreate may
        // overwrite it with the found city.
        updateLocation(SettingsMng.instance().getString(StringValue.LastCityName));
        
        ((EditText)findViewById(R.id.TxtCity)).setOnKeyListener( new View.OnKeyListener() {
        	@Override
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		if(!_isUserInputText){
        			_isUserInputText = true;
        			Apsalar.event("SearchForm.UserInputText");
        		}
        		// Returning false leaves the key to the EditText, so typing still works.
        		return false;
        	}
        });
        
        if(LocalDataMng.getWeather().getProviderInfo().getType() != WeatherProviderType.None){
        	((LinearLayout)findViewById(R.id.LinearLayoutInfo)).setOnClickListener( new View.OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://" + LocalDataMng.getWeather().getProviderInfo().getLink()));
        			startActivity(webIntent);    					
        		} 
        	});
        
        	((LinearLayout)findViewById(R.id.LinearLayoutInfo)).setVisibility(View.VISIBLE);
        	((ImageView)findViewById(R.id.ImageViewLogo)).setImageResource(LocalDataMng.getWeather().getProviderInfo().getIconId());
        	((TextView)findViewById(R.id.TextViewProvider)).setText(LocalDataMng.getWeather().getProviderInfo().getName());
        	((TextView)findViewById(R.id.TextViewCity)).setText(LocalDataMng.getWeather().getCityInfo().CityName);
        }else{
        	((LinearLayout)findViewById(R.id.LinearLayoutInfo)).setVisibility(View.GONE);
        }
        
        ((ImageView)findViewById(R.id.ImageViewLocation)).setOnClickListener( new View.OnClickListener() { 
            public void onClick(View v) {
            	startAsincSearchOfGpsLocation();
            }
        });
        
        ((Button)findViewById(R.id.BtnSearch)).setOnClickListener( new View.OnClickListener(){ 
        	public void onClick(View v) { 
        		startSeatchCity();
        	} 
        });            
        
        ((Button)findViewById(R.id.buttonAutolocation)).setOnClickListener( new View.OnClickListener(){ 
        	public void onClick(View v) { 
        		Apsalar.event("SearchForm.SetAutolocation");
        		// Does nothing if the current city already uses autolocation. Otherwise it builds
        		// a CityInfo flagged for autolocation with the wUnderground provider, so in the
        		// free license it goes through the demo dialogs too.
        		if(!LocalDataMng.getWeather().getCityInfo().isAutolocation){
        			CityInfo inf = new CityInfo();
        			inf.isAutolocation = true;  
        			inf.providerInf = new WeatherProviderInfo(WeatherProviderType.wUnderground);
        			checkPlace(inf); 
        		} 
        	}
        });   
        
        ((ListView)findViewById(R.id.TxtList)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// -1 is the value for no position, so nothing is chosen.
				if(_cityList == null || position == -1){
					return;
				}
				
				// each provider section starts with a header row
				int row = position ;
				// Each pass takes one off row for the section header, checks whether row falls
				// inside that section, and if not subtracts the section size. Example with
				// sections of 3 and 2 cities: position 5 gives row 4, which is not under 3, so row
				// becomes 1; the next pass gives 0, the first city of the second provider.
				for(ProviderCityList lst : _cityList){
					row--;
					if(row < lst.getSize() ){
						CityInfo info = lst.getCityInfoList().get(row);
						// checkPlace reads providerInf, so it has to be attached before the call.
						info.providerInf = lst.getProviderInfo();  
						checkPlace(info);
						return;
					}
					row = row - lst.getSize(); 
				}  
			}
        });  
           
        // Every time the form is created, an automatic location lookup runs.
        startAsincSearchOfGpsLocation();
    }
	
	private void checkPlace(CityInfo info){
		// Only a free license combined with wUnderground goes to demoNotice; every other case is
		// selected directly.
		if(LicenseManager.isFree() && info.providerInf.getType() == WeatherProviderType.wUnderground){
			demoNotice(info);
		}else{
			selectPlace(info);
		}
	}
	
	private void selectPlace(CityInfo info){
		// Clears IsDemo, stores the city, hides the keyboard and finishes, which returns to the
		// calling activity.
		SettingsMng.instance().setBool(BoolValue.IsDemo, false);
		LocalDataMng.setCity(info);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(findViewById(R.id.TxtCity).getWindowToken(), 0);
		finish();
	}

	private void demoNotice(final CityInfo info){
		
		long demoTime = SettingsMng.instance().getLong(LongValue.TimeOfDemoStart); 
		// A stored value of 0 means the trial has not started. This dialog asks first, and only
		// the button labelled yes records the current time in milliseconds and selects the city;
		// the other button or Back selects nothing.
		if(demoTime == 0){
		
	 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setMessage(ResourceManager.getText(R.string.demo_question));
	 		builder.setPositiveButton(ResourceManager.getText(R.string.no),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

	 		builder.setNegativeButton(ResourceManager.getText(R.string.yes),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					SettingsMng.instance().setLong(LongValue.TimeOfDemoStart, new Date().getTime());
					selectPlace(info);
				}
			});
     
	 		builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						dialog.cancel();
					}
					// Returning true consumes every key, so Back only cancels the dialog and other
					// keys do nothing.
					return true;
				}
			});	   
			builder.show(); 
		}else{ 
			// Inside the trial period the city is selected directly. Example: with start T and
			// period P milliseconds, a choice at T+P-1 passes, and one at T+P shows the purchase
			// dialog.
			if(new Date().getTime() < demoTime + LocalDataMng.getDemoPeriod()){
				selectPlace(info);						
			}else{
				
		 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 		builder.setMessage(ResourceManager.getText(R.string.demo_used)+"\r\n"+ResourceManager.getText(R.string.proAds));
		 		builder.setPositiveButton(ResourceManager.getText(R.string.no),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		 		builder.setNegativeButton(ResourceManager.getText(R.string.buy),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
				    	// Any exception from starting the store page is caught, and the dialog
				    	// simply stays closed.
				    	try{
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(LicenseManager.isAmazon()? "http://www.amazon.com/gp/mas/dl/android?p=com.torlatra.pririvel" : "market://details?id=com.torlatra.pririvel"));
							startActivity(myIntent); 
						}catch(Exception e){}
					}
				});
	     
		 		builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							dialog.cancel();
						}
						return true;
					}
				});	   
				builder.show(); 
			}
		}
	}
	
	private void startAsincSearchOfGpsLocation(){
		// The dialog is shown first so that cancelling maps to AutolocationCancel. The listener is
		// added before startSearch so early statuses reach it.
		showLocationDialog();
		LocationMng.instance().addListner(_locationListner);
		LocationMng.instance().startSearch();
	}
	
	private void showSearchDialog(){
		showWaitDialog(AssincActions.CitySeachCancel,R.string.searching);
	}
	
	private void showLocationDialog(){
		showWaitDialog(AssincActions.AutolocationCancel,R.string.find_location);
	}
		
	/**
	 * Replaces _progressDialog with a new dialog. The cancel listener, the cancel button and the
	 * Back key each post cancelAct, so every branch that ends a search dismisses whichever dialog
	 * is current.
	 */
	private void showWaitDialog(final AssincActions cancelAct, int messageId){
		
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setTitle(R.string.wait); 
		_progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				sendMsgToMainThread(cancelAct);
			} 
		});
		_progressDialog.setMessage(ResourceManager.getText(messageId));
		_progressDialog.setButton(ResourceManager.getText(R.string.cancel),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendMsgToMainThread(cancelAct);
			}
		});
		_progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					 sendMsgToMainThread(cancelAct);
				}
				// Consumes all keys while the dialog is open.
				return true;
			}
		});
		_progressDialog.show();
	}
	
	private void updateList(){
		
		ListView lstView = (ListView)findViewById(R.id.TxtList);
		// Clearing the adapter first means a null or empty list leaves the view blank instead of
		// showing old results.
		lstView.setAdapter(null); 
		if(_cityList != null && _cityList.size()>0){
			 Apsalar.event("SearchForm.ListUpdated");
			 SeparatedListAdapter adapter = new SeparatedListAdapter(this);
			
			 // Each provider becomes a section headed by its name, and that header is the row the
			 // click handler skips. The "city" and "advanced" keys fill the title and caption of
			 // list_complex.
			 for(ProviderCityList lst : _cityList){ 
				List<Map<String,?>> items = new ArrayList<Map<String,?>>();
				
				List<CityInfo> citys = lst.getCityInfoList();
				for(CityInfo city:citys){
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("city",city.getCityName());
					map.put("advanced",city.getDescription());
					items.add(map);
				}
				adapter.addSection(lst.getProviderInfo().getName(), new SimpleAdapter(this, items, R.layout.list_complex, new String[] { "city", "advanced" }, new int[] { R.id.list_complex_title, R.id.list_complex_caption }	));
			 }
			 lstView.setAdapter(adapter);
		}
	}
	
	private void startSeatchCity(){
		// loadCityList takes no arguments, so the query is stored beforehand in
		// LocalDataMng._inputCityName. It is also saved as LastCityName, which onCreate restores
		// next time.
		String city = ((EditText)findViewById(R.id.TxtCity)).getText().toString();
		if(city == null){
			city = "";
		}
		_errors = "";
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.TxtCity).getWindowToken(), 0);
		LocalDataMng._inputCityName = city;
		SettingsMng.instance().setString(StringValue.LastCityName, city);
		_isUserInputText = false;
		// The dialog and listener are set up before loadCityList so status callbacks are handled.
		// The handler removes the listener on cancel, error, empty result and success, but not on
		// progress updates.
		showSearchDialog();
		WebMng.addListner(_webListner);
		WebMng.loadCityList(); 
	}
}
