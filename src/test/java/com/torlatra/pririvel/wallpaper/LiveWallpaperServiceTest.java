/*
 * Runs the live wallpaper engine on a SurfaceHolder backed by a bitmap and checks the frames its
 * canvas painter posts. It then switches the device to OpenGL ES and runs the GL painter's
 * renderer on GL10StandIn. The first test sets settings and a week of heavy rain. After fixed
 * sleeps it reads the posted frames for rain drops, the thermometer at the bottom, touch stars,
 * and a darker frame at the last offset. The second test holds the painter inside lockCanvas to
 * check that stopping it while paused, mid-frame, ends its loop.
 */
package com.torlatra.pririvel.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.graphic.gl.GLRenderer;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.standin.GL10StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

	/**
	 * Set at the start of each test, before any BitmapSurface is made, because its bitmap size is
	 * read when it is constructed.
	 */
	int W, H;

	/** The host's part: a surface whose canvas is a bitmap; each posted frame is kept. */
	class BitmapSurface implements SurfaceHolder {
		final Bitmap surface = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Bitmap posted;

		public Canvas lockCanvas() { return new Canvas(surface); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		/**
		 * Synchronized with frameAfter so the painter thread's copy is complete before the test
		 * reads it. Because it is a copy, later drawing into surface leaves a posted frame
		 * unchanged.
		 */
		public synchronized void unlockCanvasAndPost(Canvas canvas) { posted = surface.copy(Bitmap.Config.ARGB_8888, false); }
		public Rect getSurfaceFrame() { return new Rect(0, 0, W, H); }
		public Surface getSurface() { return null; }
		public boolean isCreating() { return false; }
		public void addCallback(Callback callback) { }
		public void removeCallback(Callback callback) { }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }

		/**
		 * Sleeps, then returns the latest posted frame, or null if none has been posted yet.
		 */
		Bitmap frameAfter(long ms) throws InterruptedException {
			Thread.sleep(ms);
			synchronized (this) { return posted; }
		}
	}

	@Test
	public void engineDrawsStoredRainyDayAsSettingsSay() throws Exception {
		// The surface is the screen the app measured (static state may come from an earlier test).
		W = ResourceManager.getWidth();
		H = ResourceManager.getHeight();
		SettingsMng.instance().dispose();
		// With position 2 the thermometer must appear at the bottom and not at the top, as checked
		// below.
		SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, 2);
		SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, true);
		SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, true);
		LocalDataMng.setWeather(rainyWeek());

		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		BitmapSurface holder = new BitmapSurface();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
		engine.onVisibilityChanged(true);
		// Offset 1/3 with step 0.25 gives the day frame, and offset 1 further down gives the night
		// frame.
		engine.onOffsetsChanged(1 / 3f, 0, 0.25f, 0, 0, 0);

		Bitmap day = holder.frameAfter(2500);
		save(day, "wallpaper-day.png");
		assertTrue("rain drops", count(day, 0, 0, W, H, Color.rgb(150, 190, 255), 40) > 50);
		// Pixels are counted in x 0 to 48. The band from H-125 to H-105 needs over 400
		// thermometer-coloured pixels, and the band from y 110 to 130 must have none.
		assertTrue("thermometer at the bottom", count(day, 0, H - 125, 48, H - 105, Color.rgb(197, 71, 209), 10) > 400);
		assertFalse("no thermometer at the top", count(day, 0, 110, 48, 130, Color.rgb(197, 71, 209), 10) > 0);

		// With ShowClickEffectOnWallpaper on, a touch at the centre must draw green stars within
		// 100 px of it.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, W / 2, H / 2, 0));
		Bitmap touched = holder.frameAfter(300);
		assertTrue("stars", count(touched, W / 2 - 100, H / 2 - 100, W / 2 + 100, H / 2 + 100, Color.rgb(71, 165, 62), 4) > 50);

		engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		Bitmap night = holder.frameAfter(500);
		save(night, "wallpaper-night.png");
		assertTrue("night is darker", brightness(night) < brightness(day) / 2);

		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();

		// A device with OpenGL ES gets the GL painter. There is no EGL here: its renderer's frames
		// run on the GL stand-in, as its GL thread would run them.
		ConfigurationInfo gles = new ConfigurationInfo();
		// 0x10000 is GLES 1.0: major version in the high 16 bits, minor version in the low 16.
		gles.reqGlEsVersion = 0x10000;
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
		engine = service.onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
		engine.onOffsetsChanged(1 / 3f, 0, 0.25f, 0, 0, 0);
		// The renderer is read by reflection from the GL painter's static _instance.
		GLRenderer renderer = (GLRenderer) field(field(null, GLLiveWallpaperPainting.class, "_instance"), GLLiveWallpaperPainting.class, "animation_renderer");
		GL10StandIn gl = new GL10StandIn();
		renderer.surfaceCreated(gl);
		renderer.sizeChanged(gl, W, H);
		for (int i = 0; i < 5; i++) {
			// Five rounds of calcFrame(500) and drawFrame. GL10StandIn must count five frames and
			// over 20 quads, and find no draw without an image.
			renderer.calcFrame(500);
			renderer.drawFrame(gl);
		}
		assertEquals(5, gl.frames());
		assertTrue(gl.frameQuads().size() > 20);
		assertEquals(0, gl.drawsWithoutImage());
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}

	@Test
	public void canvasPainterStoppedWhilePausedDuringAFrameEnds() throws Exception {
		W = ResourceManager.getWidth();
		H = ResourceManager.getHeight();
		// locking signals that the painter is inside lockCanvas. frame holds it there until
		// stopPainting has been called.
		final CountDownLatch locking = new CountDownLatch(1), frame = new CountDownLatch(1);
		BitmapSurface holder = new BitmapSurface() {
			public Canvas lockCanvas() {
				locking.countDown();
				try { frame.await(); } catch (InterruptedException e) { }
				return super.lockCanvas();
			}
		};
		StdLiveWallpaperPainting painting = new StdLiveWallpaperPainting(holder, RuntimeEnvironment.getApplication());
		Thread loop = new Thread(painting::run);
		// Paused before the loop starts, so the stop below arrives while it is paused and
		// mid-frame.
		painting.pausePainting();
		loop.start();
		locking.await();
		// Hidden, then stopped while its frame is being drawn.
		painting.stopPainting();
		frame.countDown();
		loop.join(3000);
		// Read before the second stop, so that call cannot be what ends the loop.
		boolean ended = !loop.isAlive();
		// Stops the painter again so a loop still running does not outlive the test.
		painting.stopPainting();
		assertTrue("draw loop ended", ended);
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static WeatherData rainyWeek() {
		CityInfo city = new CityInfo();
		city.CityName = "Bergen";
		WeatherData week = new WeatherData(city);
		for (int i = 0; i < 5; i++) {
			WeatherDay d = week.getDay(i);
			for (WeatherCard c : new WeatherCard[] { d.morning, d.day, d.evening, d.night }) {
				c.setTempercheC(12);
				c.cloudType = CloudType.strong;
				c.precipitationType = PrecipitationType.rain_high;
			}
		}
		return week;
	}

	private static int count(Bitmap b, int left, int top, int right, int bottom, int color, int tolerance) {
		// Counts pixels in the half-open box whose red, green and blue are each within tolerance
		// of color. Alpha is ignored.
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				int p = b.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) <= tolerance
						&& Math.abs(Color.green(p) - Color.green(color)) <= tolerance
						&& Math.abs(Color.blue(p) - Color.blue(color)) <= tolerance) {
					n++;
				}
			}
		}
		return n;
	}

	private long brightness(Bitmap b) {
		// Sums R+G+B over every fourth pixel in both directions. It is only compared between
		// frames of the same W x H.
		long sum = 0;
		for (int y = 0; y < H; y += 4) {
			for (int x = 0; x < W; x += 4) {
				int p = b.getPixel(x, y);
				sum += Color.red(p) + Color.green(p) + Color.blue(p);
			}
		}
		return sum;
	}

	private static void save(Bitmap b, String name) throws Exception {
		// Written under target/, which must already exist for this to succeed.
		FileOutputStream out = new FileOutputStream("target/" + name);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
