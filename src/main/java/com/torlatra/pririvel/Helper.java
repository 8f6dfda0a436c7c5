/*
 * Static utilities shared across the app: XML parsing from a string, lists of launchable apps,
 * package lookups for the pro add-on and for skin packages, a toast shortcut, localized day names
 * and date text, and extraction of a rounded number from free text. The launcher lists live in
 * static fields that are filled on the first request and kept for the life of the process. The
 * skin list is rebuilt on every call.
 */
package com.torlatra.pririvel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.torlatra.pririvel.data.WeatherCard;

import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Helper 
{
	public static Document getXmlDocument(String data) throws IOException
	{
		// Carriage returns, newlines and tabs are stripped from the whole text, so whitespace-only
		// text nodes between elements vanish, but the same characters inside element text are lost
		// too.
		String newData = data.replace("\r", "");
		
		newData = newData.replace("\n", "");
		
		newData = newData.replace("\t", "");
		
		InputSource inputSource = new InputSource( new StringReader( newData ) );

        Document doc = null;
        
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations where the parser supports it
            try
            {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e)
            {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(inputSource);
        }
        catch (Exception e)
        {
            // Any parse or setup failure is printed and the method returns null, so callers must
            // check the result.
            e.printStackTrace();
        }
        
        return doc;
	}

	/**
	 * _programList and _programActivityList are parallel: entry i of one is the label, and entry i
	 * of the other is the activity class name, of the same launcher entry.
	 */
	static List<String> _programList = null;
	static List<String> _programActivityList = null;
	static List<String> _skinList = null;
	
	public static List<String> getProgramList(Context context) 
	{
		// Filled only once; apps installed or removed later are not reflected until the process
		// restarts.
		if(_programList == null)
		{
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			final List<ResolveInfo> programListInfo = context.getPackageManager().queryIntentActivities(
	                mainIntent, 0);
			
			_programList = new ArrayList<String>();
			_programActivityList = new ArrayList<String>();
			
			for (ResolveInfo programInfo : programListInfo) 
			{
				// Disabled activities are skipped in both lists together, keeping the indexes
				// aligned.
				if(programInfo.activityInfo.enabled)
				{
					String label = programInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
					
					String activity = programInfo.activityInfo.name;
	
					_programList.add(label);
					_programActivityList.add(activity);
				}
			}
		}
		return _programList;
	}
	
	public static String md5(String s) 
	{
	    try 
	    {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++)
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	        return hexString.toString();
	
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	        e.printStackTrace();
	    }
	    // Reached only when MD5 is unavailable, giving an empty string.
	    return "";
	}
	
	private static Boolean _proIsSetup = false;
	
	public static Boolean proIsSetup()
	{
		// A positive result is cached; a negative one is looked up again on every call.
		if(!_proIsSetup)
		{
			try 
			{
				PackageInfo info = WeatherApplication.getAppContext().getPackageManager().getPackageInfo("com.torlatra.pririvel", 0);
				
				if(info != null)
				{
					_proIsSetup = true;
				}
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				_proIsSetup = false;
			}
		}
		
		return _proIsSetup;
	}
	
	public static List<String> getSkinList(Context context) 
	{
		// Rebuilt from scratch on each call, holding the package names of installed applications
		// whose name starts with the skins prefix.
		_skinList = new ArrayList<String>();
		
		final List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		
		for (ApplicationInfo appInfo : applications) 
		{
			if(appInfo.packageName.startsWith("com.torlatra.pririvel.widget_skins"))
			{
				_skinList.add(appInfo.packageName);
			}
		}
		
		return _skinList;
	}

	public static List<String> getProgramActivityList(Context context) 
	{
		// Building the label list fills the activity list as a side effect.
		if(_programList == null)
		{
			getProgramList(context);	
		}
		
		return _programActivityList;
	}

	public static void Notify(
			Context context, 
			String message
			) 
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public static String getDayShortName(Date date)
	{
		if (date != null)
		{
			// Date.getDay numbers days from 0 for Sunday to 6 for Saturday, matching the cases
			// below; a null date gives an empty string.
			int day = date.getDay();
	
			switch (day)
			{
				case 0:
					return ResourceManager.getText(R.string.sunday);
				case 1:
					return ResourceManager.getText(R.string.monday);
				case 2:
					return ResourceManager.getText(R.string.tuesday);
				case 3:
					return ResourceManager.getText(R.string.wednesday);
				case 4:
					return ResourceManager.getText(R.string.thursday);
				case 5:
					return ResourceManager.getText(R.string.friday);
				case 6:
					return ResourceManager.getText(R.string.saturday);
			}
		}
		
		return "";
	}

	
	public static String getDateString(Context context, Date date)
	{
		return getDayShortName(date) + ", " + DateFormat.getDateFormat(context).format(date);
	}
	
	private static ArrayList<String> numbers = null;
	
	/**
	 * Returns the first number in the text, rounded. Characters are skipped until a digit or '-'
	 * appears; a '-' counts only as the first character. One '.' or ',' (read as the decimal
	 * point) is accepted after that, and collecting stops at the next character that doesn't fit.
	 * For example, "Wind 12.6 m/s" gives "12.6", which rounds to 13. Text with no digit there
	 * returns VALUE_NONE.
	 */
	public static Integer getNumber(String value)
	{
		if(numbers == null)
		{
			numbers = new ArrayList<String>();
			
			numbers.add("-");
			numbers.add("0");
			numbers.add("1");
			numbers.add("2");
			numbers.add("3");
			numbers.add("4");
			numbers.add("5");
			numbers.add("6");
			numbers.add("7");
			numbers.add("8");
			numbers.add("9");
		}
		
		String newVal = "";
		
		Boolean dotIsSet = false;
		
		for(int x=0;x<value.length();++x)
		{
			// A '-' after collection has started ends the number: "5-3" gives 5, and "--5"
			// collects only "-" and then stops, returning VALUE_NONE.
			if((numbers.contains(String.valueOf(value.charAt(x))) && (value.charAt(x) != '-' || newVal.length() == 0))
			 ||
			 ((value.charAt(x) == '.' 
			 || value.charAt(x) == ',')&&
			 !dotIsSet&&(newVal != "")))
			{
				if(value.charAt(x) == '.' 
					 || value.charAt(x) == ',') 
				{
					dotIsSet = true;
				}
				
				newVal += String.valueOf(value.charAt(x));
			}
			else
			{
				if(newVal != "")
				{
					break;
				}
			}
		}
		
		// The digit check rejects a lone "-" or an empty result. A trailing separator, as in
		// "12.", still parses. A comma is turned into a point first, so "2,5" rounds to 3.
		if(newVal.matches(".*[0-9].*"))
		{
			return (Math.round(Float.parseFloat(newVal.replace(',', '.'))));
		}
		else
		{
			return WeatherCard.VALUE_NONE;
		}
	}
}
