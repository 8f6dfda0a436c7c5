/*
 * The system asks for one WeatherEngine per wallpaper instance. On each new surface the engine
 * stops any old painter and builds a fresh one: the shared GL instance, or a canvas painter run on
 * a thread of its own. It then forwards size, offset, touch and visibility to the painter. The
 * painter is dropped when the surface is destroyed or the engine ends. The last horizontal offset
 * is kept so it can be applied again when the wallpaper becomes visible.
 */
package com.torlatra.pririvel.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The weather live wallpaper. Each engine paints through GLLiveWallpaperPainting where the device
 * offers OpenGL ES, through StdLiveWallpaperPainting otherwise.
 */
public class LiveWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WeatherEngine();
	}

	private boolean isGLSupported() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// The major version sits in the upper 16 bits, so 0x10000 means ES 1.0 or later; a null
		// info counts as unsupported.
		return info != null && info.reqGlEsVersion >= 0x10000;
	}

	class WeatherEngine extends Engine {

		private LiveWallpaperPainter painting = null;
		private Thread drawThread = null;
		private float xOffset = 0;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this call, onTouchEvent would not be called.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			stopPainting();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// Stops any painter still present, so a surface created twice does not leave two
			// painters or two canvas threads running.
			stopPainting();
			if (isGLSupported()) {
				painting = GLLiveWallpaperPainting.getInstance(holder, getApplicationContext());
			} else {
				final StdLiveWallpaperPainting stdPainting = new StdLiveWallpaperPainting(holder, getApplicationContext());
				painting = stdPainting;
				drawThread = new Thread(new Runnable() {
					@Override
					public void run() {
						stdPainting.run();
					}
				}, "PririVelLiveWallpaperThread");
				drawThread.start();
			}
			// Reset until the next onOffsetsChanged reports the real position.
			xOffset = 0;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (painting != null) {
				painting.setSurfaceSize(width, height);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			stopPainting();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Visibility changes that come before a surface exists, or after painting has stopped,
			// are ignored.
			if (painting == null) {
				return;
			}
			if (visible) {
				// The settings screen may have changed the thermometer position or the sliding.
				painting.update();
				painting.doOffsetsChanged(xOffset);
				painting.resumePainting();
			} else {
				painting.pausePainting();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// Stored even when no painter exists, so onVisibilityChanged can apply it later.
			this.xOffset = xOffset;
			if (painting != null) {
				painting.doOffsetsChanged(xOffset);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			if (painting != null) {
				painting.doTouchEvent(event);
			}
		}

		private void stopPainting() {
			if (painting == null) {
				return;
			}
			if (drawThread == null) {
				// The GL painter has no thread held here, so one stop call is enough.
				painting.stopPainting();
			} else {
				// The canvas loop sets its run flag when it starts, so the stop is repeated until
				// the thread has ended.
				while (drawThread.isAlive()) {
					painting.stopPainting();
					try {
						drawThread.join(100);
					} catch (InterruptedException e) {
					}
				}
				drawThread = null;
			}
			// From here until the next surface, every forwarding callback sees null and does
			// nothing.
			painting = null;
		}
	}
}
