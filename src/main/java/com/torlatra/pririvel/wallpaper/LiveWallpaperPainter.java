package com.torlatra.pririvel.wallpaper;

import android.view.MotionEvent;

/**
 * What the wallpaper engine asks of its painter; GLLiveWallpaperPainting and
 * StdLiveWallpaperPainting are twins that both offer it.
 */
public interface LiveWallpaperPainter {
	void update();
	void pausePainting();
	void resumePainting();
	void stopPainting();
	void setSurfaceSize(int width, int height);
	void doOffsetsChanged(float position);
	void doTouchEvent(MotionEvent event);
}
