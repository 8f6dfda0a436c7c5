/*
 * Places the app's widgets through Robolectric's ShadowAppWidgetManager, with stored weather set
 * in LocalDataMng, and configures them through their config activities. Checks compare pixels of
 * the drawn widget images with the centre of the icon DayCard draws for the same card. The main
 * looper is idled after each step so that posted updates, broadcasts and clicks run before
 * anything is read. Tests cover the 2x1 widget, the older widget and its redraw on new weather,
 * and the 4x2 widget: its config closed early, skins from the SD card, launcher apps, clock digits
 * and the minute redraw.
 */
package com.torlatra.pririvel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.graphic.standart.sprite.DayCard;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** The three home-screen widgets as a user places, configures and taps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// app classes keep static state between tests: start from this test's stored settings
		SettingsMng.instance().dispose();
		// The shadow creates widgets and returns the view each one was last updated with.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Stored city "Oslo": now overcast, today heavy rain, tomorrow heavy snow (day-independent icons). */
	private static WeatherData weather(PrecipitationType today) {
		CityInfo city = new CityInfo();
		city.CityName = "Oslo";
		city.CityID = "oslo";
		city.providerInf = new WeatherProviderInfo(WeatherProviderType.Yr);
		WeatherData data = new WeatherData(city);
		// makeRandomWeather fills every card first. The fields set after it fix the cards the
		// tests compare.
		data.makeRandomWeather();
		WeatherCard now = new WeatherCard();
		now.setTempercheF(50);
		now.cloudType = CloudType.strong;
		now.precipitationType = PrecipitationType.none;
		data.setCurrentCondition(now);
		// Lightning is turned off on both day cards, so only the precipitation type differs
		// between today and tomorrow.
		data.getDay(0).day.isLighting = false;
		data.getDay(0).day.precipitationType = today;
		data.getDay(1).day.isLighting = false;
		data.getDay(1).day.precipitationType = PrecipitationType.snow_high;
		return data;
	}

	private static int iconColor(WeatherCard card) {
		Bitmap icon = DayCard.getIcon(card);
		// The centre pixel of the icon DayCard draws for the card. Widgets are checked against
		// this value rather than a fixed colour.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	private static Bitmap image(View widget, int id) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
	}

	private static int center(Bitmap bmp) {
		// Compared with iconColor, so the widget's icon must sit 10 pixels below the middle of its
		// bitmap.
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2 + 10);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent configIntent(Class<?> cls, int widgetId) {
		return new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	private Intent tap(View widget, int id) {
		// Clearing first makes the returned intent the one this click started, or null if it
		// started none.
		shadowOf(app).clearNextStartedActivities();
		widget.findViewById(id).performClick();
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void widget2x1_nowAndTomorrow_showTheirDayAndOpenMainScreen() {
		LocalDataMng.setWeather(weather(PrecipitationType.rain_high));
		// Two widgets. The loop gives ids[0] spinner position 0 and ids[1] position 2, because pos
		// / 2 yields 0 and 1.
		int[] ids = widgets.createWidgets(WidgetProvider_2_1.class, R.layout.widget_preview_2_1, 2);
		idle();

		for (int pos : new int[] {0, 2}) { // "Current weather", "Tomorrow"
			ActivityController<WidgetConfig> cfg = Robolectric.buildActivity(WidgetConfig.class,
					configIntent(WidgetConfig.class, ids[pos / 2])).setup();
			((Spinner) cfg.get().findViewById(R.id.SpinnerDays)).setSelection(pos);
			idle();
			cfg.get().findViewById(R.id.ButtonDone).performClick();
			idle();
			// The config must finish with RESULT_OK and return the widget id it was given.
			assertEquals(Activity.RESULT_OK, shadowOf(cfg.get()).getResultCode());
			assertEquals(ids[pos / 2], shadowOf(cfg.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}

		WeatherData w = LocalDataMng.getWeather();
		assertEquals(iconColor(w.getCurrentCondition()), center(image(widgets.getViewFor(ids[0]), R.id.ImageViewWidget_2_1)));
		assertEquals(iconColor(w.getDay(1).day), center(image(widgets.getViewFor(ids[1]), R.id.ImageViewWidget_2_1)));
		// Guards the check above: tomorrow's snow icon differs from today's rain icon, so a match
		// with tomorrow cannot be today's icon.
		assertNotEquals(iconColor(w.getDay(0).day), iconColor(w.getDay(1).day));

		Intent opened = tap(widgets.getViewFor(ids[1]), R.id.ImageViewWidget_2_1);
		assertEquals(PririVel.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void oldWidget_rendersItsDay_andRedrawsOnNewWeather() {
		LocalDataMng.setWeather(weather(PrecipitationType.rain_high));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.initial_widget);
		idle();
		assertEquals(iconColor(LocalDataMng.getWeather().getDay(0).day), center(image(widgets.getViewFor(id), R.id.ImageViewWidget)));

		// a new weather load sends "UPDATE_ACTION"
		LocalDataMng.setWeather(weather(PrecipitationType.snow_and_rain));
		// Idle lets the update reach the widget provider before its view is read again.
		idle();
		assertEquals(iconColor(LocalDataMng.getWeather().getDay(0).day), center(image(widgets.getViewFor(id), R.id.ImageViewWidget)));

		Intent opened = tap(widgets.getViewFor(id), R.id.ImageViewWidget);
		assertEquals(PririVel.class.getName(), opened.getComponent().getClassName());
	}

	private static String tapToChange(Activity a) {
		return ((TextView) a.findViewById(R.id.TextViewTapToChange)).getText().toString();
	}

	private static int previewPixel(Activity a) {
		return image(a.findViewById(R.id.ImageWidgetPreview), R.id.ImageWidgetPreview).getPixel(160, 20);
	}

	private static int digitColor(Bitmap strip, int digit) {
		// The strip is taken as ten equal cells, and a pixel is read 2 px into cell digit and 2 px
		// down. For a 200 px strip, digit 7 is read at x = 142.
		return strip.getPixel(digit * strip.getWidth() / 10 + 2, 2);
	}

	/** Digit colours of the test skin strip for hour%10 and minute%10 at the given time. */
	private static int[] clockDigits(Bitmap strip, Date t) {
		// getHours uses the default time zone. In 12-hour format 0 becomes 12 and 13 becomes 1.
		// Only the last digit of hour and minute is used, so 13:47 gives digits 1 and 7.
		int h = t.getHours();
		if (!SettingsMng.instance().getBool(BoolValue.Is24HourFormat)) {
			h = h % 12;
			if (h == 0) h = 12;
		}
		return new int[] {digitColor(strip, h % 10), digitColor(strip, t.getMinutes() % 10)};
	}

	@Test
	public void widget4x2_configClosedWhileListsLoad_leavesNoWindowAndBuildsNothing() throws Exception {
		// Only create runs, so the lists are still loading when the activity is destroyed.
		ActivityController<WidgetConfig4> cfg = Robolectric.buildActivity(WidgetConfig4.class, configIntent(WidgetConfig4.class, 1)).create();
		Dialog wait = ShadowDialog.getLatestDialog();
		cfg.destroy(); // back or rotation before the skin and program lists arrive
		// The wait dialog shown during loading must be dismissed by the destroy.
		assertFalse(wait.isShowing());
		// Joining every ProgramSearchThread makes a late search finish before the spinner is
		// checked.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof WidgetConfig4.ProgramSearchThread) t.join();
		idle();
		// No adapter means the finished search built nothing into the destroyed activity.
		assertNull(((Spinner) cfg.get().findViewById(R.id.SpinnerPrograms)).getAdapter());
	}

	@Test
	public void widget4x2_skinsInPreview_clockAndWeather_topOpensChosenApp_redrawsOnTime() throws Exception {
		File skinDir = new File("/sdcard/new_aw_skin");
		// The parent directory is removed at the end only if this test created it.
		boolean madeSdcard = !skinDir.getParentFile().exists();
		skinDir.mkdirs();
		String[] skinFiles = {"skin.xml", "widget_clock.png", "back_1.png", "digits.png"};
		for (String name : skinFiles) {
			try (InputStream in = getClass().getResourceAsStream("/new_aw_skin/" + name)) {
				Files.copy(in, new File(skinDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		try {
			// An installed package named like a widget skin. It is counted as the third skin.
			PackageInfo skinPkg = new PackageInfo();
			skinPkg.packageName = "com.torlatra.pririvel.widget_skins.blue";
			skinPkg.applicationInfo = new ApplicationInfo();
			skinPkg.applicationInfo.packageName = skinPkg.packageName;
			shadowOf(app.getPackageManager()).installPackage(skinPkg);
			for (String activity : new String[] {"com.example.notes.Notes", "com.example.clock.AlarmClock"}) {
				ResolveInfo ri = new ResolveInfo();
				ri.activityInfo = new ActivityInfo();
				ri.activityInfo.name = activity;
				// Each package name is the class name up to its last dot, which is what the top
				// tap is checked against.
				ri.activityInfo.packageName = activity.substring(0, activity.lastIndexOf('.'));
				ri.activityInfo.applicationInfo = new ApplicationInfo();
				ri.activityInfo.applicationInfo.packageName = ri.activityInfo.packageName;
				ri.activityInfo.applicationInfo.nonLocalizedLabel = activity;
				shadowOf(app.getPackageManager()).addResolveInfoForIntent(
						new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
			}
			LocalDataMng.setWeather(weather(PrecipitationType.rain_high));
			int id = widgets.createWidget(WidgetProvider_4_2.class, R.layout.widget_preview_4_2);

			WidgetConfig4 cfg = Robolectric.buildActivity(WidgetConfig4.class, configIntent(WidgetConfig4.class, id)).setup().get();
			// Polls up to 100 times, 50 ms apart (about 5 s), until the text shows a counter such
			// as (1/3), meaning the lists have arrived.
			for (int i = 0; i < 100 && !tapToChange(cfg).contains("/"); i++) { // skin and program lists load on a thread
				Thread.sleep(50);
				idle();
			}
			int defaultClock = ResourceManager.getBitmap(R.drawable.widget_clock).getPixel(160, 20);
			// Colours at (160, 20) in the preview for the test skin and for its sub-skin 1.
			int testSkin = 0xff147878, testSkinSub1 = 0xffe68c14;
			// Default, test skin, its sub-skin 1, the installed package (drawn as default here), Default again
			String[] texts = {"(1/3)", "(2/3)", "(2/3)", "(3/3)", "(1/3)", "(2/3)"};
			int[] colors = {defaultClock, testSkin, testSkinSub1, defaultClock, defaultClock, testSkin};
			for (int step = 0; step < texts.length; step++) {
				// Each click on the preview moves to the next skin or sub-skin. After (3/3) it
				// wraps back to (1/3).
				if (step > 0) cfg.findViewById(R.id.ImageWidgetPreview).performClick();
				assertTrue(tapToChange(cfg), tapToChange(cfg).endsWith(texts[step]));
				assertEquals("step " + step, colors[step], previewPixel(cfg));
			}
			idle(); // the program spinner preselects the clock app

			// The time is taken on both sides of Done, so a minute change during the click still
			// matches one of the two readings.
			Date before = new Date();
			cfg.findViewById(R.id.ButtonDone).performClick();
			idle();
			Date after = new Date();
			assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());

			View widget = widgets.getViewFor(id);
			Bitmap drawn = image(widget, R.id.ImageViewMain);
			Bitmap strip = android.graphics.BitmapFactory.decodeFile(new File(skinDir, "digits.png").getPath());
			assertEquals(testSkin, drawn.getPixel(160, 20));
			// The two sampled cells start at x 80 and 280, y 20 of the drawn widget, read 2 px
			// inside.
			int[] seen = {drawn.getPixel(80 + 2, 20 + 2), drawn.getPixel(280 + 2, 20 + 2)}; // digit_2, digit_4
			assertTrue(java.util.Arrays.equals(clockDigits(strip, before), seen) || java.util.Arrays.equals(clockDigits(strip, after), seen));
			// weather: "Current weather" (the spinner default), its icon centred at 50%/55%
			assertEquals(iconColor(LocalDataMng.getWeather().getCurrentCondition()), drawn.getPixel(200, 110));

			// The top part opens the program the spinner preselected, here the clock app. The
			// bottom part opens the main screen.
			Intent up = tap(widget, R.id.ImageViewWidget_4_2_up);
			assertEquals("com.example.clock", up.getComponent().getPackageName());
			assertEquals("com.example.clock.AlarmClock", up.getComponent().getClassName());
			assertEquals(PririVel.class.getName(), tap(widget, R.id.ImageViewWidget_4_2_down).getComponent().getClassName());

			// the clock service's minute tick redraws into the other of the two files
			File f0 = app.getFileStreamPath("widget_4_2_" + id + "_0.png");
			boolean wasFirst = f0.exists();
			WidgetManager.updateByTime();
			idle();
			// Redraws alternate between two files, so one tick flips whether f0 exists.
			assertEquals(!wasFirst, f0.exists());
		} finally {
			// Removes the copied skin so the SD card folder does not carry over into other tests.
			for (String name : skinFiles) new File(skinDir, name).delete();
			skinDir.delete();
			if (madeSdcard) skinDir.getParentFile().delete();
		}
	}
}
