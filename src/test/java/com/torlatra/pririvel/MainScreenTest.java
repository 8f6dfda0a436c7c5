/*
 * Drives the main weather screen through the MainScreen helper: a test stores a Yr city with
 * made-up weather, opens PririVel, runs frames on GL10StandIn, then checks day selection, the full
 * view, taps that start activities, texture counts and sprite placement. The thermometer test
 * instead renders one sprite through its own renderer. The tests share state only through the
 * LocalDataMng and SettingsMng statics, which freshStatics resets first. Every test that opens a
 * screen ends it by pausing, stopping and destroying its controller.
 */
package com.torlatra.pririvel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.LocalResources;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.VerticalPositions;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.graphic.gl.GLFrames;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLBtnSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLLabel;
import com.torlatra.pririvel.graphic.gl.sprite.GLTermometrSprite;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.StringValue;
import com.torlatra.pririvel.standin.GL10StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

	@Before
	public void freshStatics() throws Exception {
		// Statics outlive a test's application: settings and screen metrics come from this one.
		SettingsMng.instance().dispose();
		// The field is private, so it is cleared through reflection; a rename makes
		// getDeclaredField throw and every test fail in setup.
		Field f = LocalResources.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A Yr city with four days of weather, stored as a finished update stores it. */
	private static void storeCity(String name) {
		// Only the fields the screen reads are set; the CityID has Yr's place-path form.
		CityInfo inf = new CityInfo();
		inf.CityName = name;
		inf.CityID = "/place/Norway/Hordaland/Bergen/Bergen/";
		inf.providerInf = new WeatherProviderInfo(WeatherProviderType.Yr);
		WeatherData w = new WeatherData(inf);
		// Fills days 0 to 4, and each day part gets 10 * day + part degrees Celsius: day 0's day
		// part gets 1 and day 2's evening gets 22.
		for (int i = 0; i < 5; i++) {
			WeatherDay d = w.getDay(i);
			WeatherCard[] parts = { d.morning, d.day, d.evening, d.night };
			for (int p = 0; p < 4; p++) {
				parts[p].setTempercheC(10 * i + p);
				parts[p].cloudType = CloudType.light;
			}
		}
		// The current condition is day 0's day part, so the screen opens showing 1 degree.
		w.setCurrentCondition(w.getDay(0).day);
		LocalDataMng.setWeather(w);
	}

	/**
	 * Reads a field by name and casts it, so a field of another type fails with
	 * ClassCastException.
	 */
	private static GLSprite glSprite(Object o, String field) {
		return (GLSprite) MainScreen.get(o, field);
	}

	@Test
	public void opensStoredCityAndFollowsSwipeKeysAndTaps() {
		storeCity("Bergen");
		MainScreen s = new MainScreen(PririVel.class);
		s.frames(30);
		// The city label has a marker character after the name and the provider label has it
		// before.
		assertEquals("Bergen\u25bc", s.city());
		assertEquals("\u25bcYr.no", s.provider());
		assertEquals(0, s.selectedDay());

		// A swipe up by a quarter of the height moves to the next day, 0 to 1; D-pad up then also
		// moves forward, to 2, and D-pad down moves back.
		s.drag(s.width / 2, s.height / 2, s.width / 2, s.height / 4);
		assertEquals(1, s.selectedDay());
		s.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, s.selectedDay());
		s.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, s.selectedDay());

		// The first tap in the middle opens the full view and the second closes it; the 60 frames
		// let each change finish animating before the check.
		s.tap(s.width / 2, s.height / 2);
		s.frames(60);
		assertTrue(s.fullView());
		s.tap(s.width / 2, s.height / 2);
		s.frames(60);
		assertFalse(s.fullView());

		float dp = ResourceManager.getDensity();
		// 10 dp from the top-left corner, converted to pixels with the screen density, lands on
		// the city label.
		s.tap(10 * dp, 10 * dp);
		Intent next = shadowOf(s.activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SearchForm.class.getName(), next.getComponent().getClassName());

		// a new surface (the activity came back): every texture is made again on the new GL
		GL10StandIn gl2 = new GL10StandIn();
		// Handing the view a fresh GL as a new surface checks that textures are made again on it:
		// more than 20 live textures after five frames.
		GLFrames.surface(s.view, gl2, s.width, s.height);
		for (int i = 0; i < 5; i++)
			GLFrames.frame(s.view, gl2);
		assertTrue(gl2.liveTextures() > 20);
		// Neither GL may have drawn a quad without an image bound.
		assertEquals(0, s.gl.drawsWithoutImage() + gl2.drawsWithoutImage());
		assertEquals(GL10StandIn.GL_NO_ERROR, s.gl.glGetError());
		s.controller.pause().stop().destroy();
	}

	@Test
	public void dayWithoutDataHidesTheSunAndOffersUpdate() throws Exception {
		storeCity("Bergen");
		MainScreen s = new MainScreen(PririVel.class);
		// day 0 without a forecast from Yr: the notice, in the size asked for
		WeatherData w = LocalDataMng.getWeather();
		WeatherDay today = w.getDay(0);
		// Nulling all four day parts leaves day 0 without a forecast, while day 2 below loses its
		// whole WeatherDay object; the two cases reach the screen by different paths.
		today.morning = today.day = today.evening = today.night = null;
		// day 2 with no data at all
		w.setDay(2, null);
		// The changed data is pushed to the screen's processor directly, as an update would.
		s.processor().updateWeather(w);
		s.frames(60);
		GLLabel notify = (GLLabel) s.sprite("_lblNotify");
		assertTrue(s.visibleControls().toString(), (Boolean) MainScreen.get(notify, "_visible"));
		// The notice's text size must be 10 dp in pixels, within 0.01.
		assertEquals(10 * ResourceManager.getDensity(), ((Paint) MainScreen.get(notify, "_txtPaint")).getTextSize(), 0.01f);

		s.key(KeyEvent.KEYCODE_DPAD_UP);
		s.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, s.selectedDay());
		s.frames(60);
		int sun = glSprite(s.sprite("_sun"), "_sun").getTextureName();
		// No quad in the last frame may use the sun's texture with alpha above zero; if the sun
		// never got a texture (name 0), the check passes.
		for (GL10StandIn.Quad q : s.gl.frameQuads())
			assertFalse("sun drawn on a day without data: " + q, sun != 0 && q.texture == sun && q.alpha > 0);

		GLBtnSprite update = (GLBtnSprite) s.sprite("_mainButton");
		assertTrue((Boolean) MainScreen.get(update, "isVisible"));
		float dp = ResourceManager.getDensity();
		// The tap sits at the horizontal middle, 38% down the height plus 10 dp, where the update
		// button is drawn.
		s.tap(s.width / 2, s.height * 0.38f + 10 * dp);
		assertEquals(WebStatus.UPDATING_WEATHER, WebMng.getLastWeatherStatus());
		// Waits up to 600 rounds of 50 ms, 30 s, for the update to leave UPDATING_WEATHER before
		// the screen is closed.
		for (int i = 0; i < 600 && WebMng.getLastWeatherStatus() == WebStatus.UPDATING_WEATHER; i++)
			Thread.sleep(50);
		s.controller.pause().stop().destroy();
	}

	@Test
	public void changingTheDayPartMakesNoNewTextures() {
		storeCity("Bergen");
		MainScreen s = new MainScreen(PririVel.class);
		s.frames(60);
		// One right-left round first makes the textures of both day parts; five more rounds must
		// then leave the live texture count unchanged.
		s.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		s.key(KeyEvent.KEYCODE_DPAD_LEFT);
		int live = s.gl.liveTextures();
		for (int i = 0; i < 5; i++) {
			s.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			s.key(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		assertEquals(live, s.gl.liveTextures());
		s.controller.pause().stop().destroy();
	}

	@Test
	public void thermometerTextStaysOnItsPlate() {
		// the wallpaper puts the thermometer at the top or the bottom
		storeCity("Bergen");
		WeatherCard card = LocalDataMng.getWeather().getDay(0).day;
		for (VerticalPositions p : new VerticalPositions[] { VerticalPositions.Top, VerticalPositions.Down }) {
			GLTermometrSprite t = new GLTermometrSprite();
			t.updatePositions(p);
			t.update(card);
			GL10StandIn gl = new GL10StandIn();
			// A renderer is built by hand with only the thermometer, so the frame holds just its
			// plate and text quads.
			com.torlatra.pririvel.graphic.gl.SimpleGLRenderer r = new com.torlatra.pririvel.graphic.gl.SimpleGLRenderer(null);
			r.setSprites(java.util.Collections.<com.torlatra.pririvel.graphic.gl.GLDrawElement>singletonList(t));
			r.surfaceCreated(gl);
			r.sizeChanged(gl, ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea());
			r.calcFrame(1000);
			r.drawFrame(gl);
			GLSprite plate = glSprite(t, "mBitmapBack");
			GLSprite text = glSprite(MainScreen.get(t, "_str"), "_current");
			// The last quad drawn with each texture is kept; if one is missing, its variable stays
			// null and the test fails below.
			GL10StandIn.Quad plateQuad = null, textQuad = null;
			for (GL10StandIn.Quad q : gl.frameQuads()) {
				if (q.texture == plate.getTextureName()) plateQuad = q;
				if (q.texture == text.getTextureName()) textQuad = q;
			}
			// the image part of each quad: its bottom and its current height
			float plateBottom = plateQuad.bottom, plateTop = plateBottom + plate.getHeight();
			float textMiddle = textQuad.bottom + text.getHeight() / 2;
			// Passes only when the middle of the text is strictly between the plate's bottom and
			// top, for both the Top and the Down position.
			assertTrue(p + ": text at " + textMiddle + ", plate " + plateBottom + ".." + plateTop,
					textMiddle > plateBottom && textMiddle < plateTop);
		}
	}

	private static void touch(MainScreen s, int action, float x, float y) {
		// One event at down time and event time 0, sent straight to the view and recycled after
		// use.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		s.view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void infoCardFiresOnlyForItsOwnPress() {
		storeCity("Bergen");
		MainScreen s = new MainScreen(PririVel.class);
		s.frames(30);
		s.tap(s.width / 2, s.height / 2);
		s.frames(60);
		assertTrue(s.fullView());
		// the provider card of the open info panel opens the provider's site
		Object card = MainScreen.get(s.info(), "dat_provider");
		// The card's top is relative to the panel, so the panel's offset pos is added to get the
		// screen position of its centre.
		float pos = (Float) MainScreen.get(s.info(), "pos");
		float x = (Float) MainScreen.get(card, "left") + (Float) MainScreen.get(card, "width") / 2;
		float y = (Float) MainScreen.get(card, "top") + pos + (Float) MainScreen.get(card, "height") / 2;
		s.tap(x, y);
		// The provider card starts an ACTION_VIEW intent, and reading it here takes it out of the
		// queue before the next check.
		assertEquals(Intent.ACTION_VIEW, shadowOf(s.activity).getNextStartedActivity().getAction());

		// a press on the card that the system cancels, then a tap on the panel's label strip
		touch(s, MotionEvent.ACTION_DOWN, x, y);
		touch(s, MotionEvent.ACTION_CANCEL, x, y);
		s.tap(s.width / 2, pos + 5 * ResourceManager.getDensity());
		assertNull(shadowOf(s.activity).getNextStartedActivity());
		s.controller.pause().stop().destroy();
	}

	@Test
	public void newerServerVersionOpensUpdateDialogUntilDontShowAgain() {
		storeCity("Bergen");
		// Server version 2 named "2.0" is stored before launch, so PririVel starts UpdateDialog
		// when it opens.
		SettingsMng.instance().setInt(IntValue.ServerVer, 2);
		SettingsMng.instance().setString(StringValue.ServerVerName, "2.0");
		MainScreen s = new MainScreen(PririVel.class);
		Intent next = shadowOf(s.activity).getNextStartedActivity();
		assertEquals(UpdateDialog.class.getName(), next.getComponent().getClassName());
		// The dialog is built from the intent that was started, so it gets the same extras.
		UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, next).setup().get();
		assertEquals("2.0", ((TextView) dialog.findViewById(R.id.TextNewVer)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.CheckBoxShowDialog)).performClick();
		s.controller.pause().stop().destroy();

		// After the don't-show box was checked, a second launch starts nothing.
		s = new MainScreen(PririVel.class);
		assertNull(shadowOf(s.activity).getNextStartedActivity());
		s.controller.pause().stop().destroy();
	}
}
