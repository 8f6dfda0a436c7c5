package com.torlatra.pririvel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torlatra.pririvel.graphic.GLGraphicProcessor;
import com.torlatra.pririvel.graphic.gl.GLFrames;
import com.torlatra.pririvel.graphic.gl.sprite.GLBtnSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLDayNavigatorSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLInfoSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLLabel;
import com.torlatra.pririvel.standin.GL10StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen under Robolectric: PririVel started for real, its scene's frames run through the
 * GL10 stand-in (one frame = 33 ms of the looper's clock), touches sent to the scene view, and
 * what the scene shows read back from its elements.
 */
public class MainScreen {

	public final ActivityController<? extends PririVel> controller;
	public final PririVel activity;
	public final View view;
	public final GL10StandIn gl = new GL10StandIn();
	public final int width;
	public final int height;

	public MainScreen(Class<? extends PririVel> activityClass) {
		controller = Robolectric.buildActivity(activityClass).setup();
		activity = controller.get();
		// Only the first child of the content frame is used; if the layout puts another view
		// first, touches go there instead.
		view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		width = ResourceManager.getWidth();
		height = ResourceManager.getHeightOfAnimationArea();
		// The size comes from ResourceManager rather than the view's measured size.
		GLFrames.surface(view, gl, width, height);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// The looper's clock moves forward before each frame, so tasks due by then run and
			// SystemClock advances; 30 frames are 990 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			GLFrames.frame(view, gl);
		}
	}

	// ---- input ----

	private long downTime;

	private void touch(int action, float x, float y) {
		// The down time is kept and reused by the later move and up events, which marks them as
		// one gesture.
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		// Dispatch is synchronous, so the event can go back to the pool right after it.
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Two frames between down and up let the scene draw the pressed state before the release
		// arrives.
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Down, ten moves (a frame after each), up; then frames for the scene to settle. */
	public void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		frames(1);
		for (int i = 1; i <= 10; i++) {
			// Even steps that end exactly on the target: dragging x from 100 to 300 moves to 120,
			// 140, ..., 300.
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		// 60 frames are about 2 s of the clock, enough for release animations to finish before the
		// test reads the scene.
		frames(60);
	}

	public void key(int keyCode) {
		// Down and up are sent with no frame between them; the frames run afterwards.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(60);
	}

	// ---- what the scene shows ----

	static Object get(Object o, String name) {
		// Walks up from the runtime class; the first declaring class wins, so a field of the same
		// name in a superclass is never reached.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		// Thrown when no class in the chain declares the name, typically after a field is renamed.
		throw new RuntimeException("no field " + name + " in " + o.getClass());
	}

	public GLGraphicProcessor processor() {
		return (GLGraphicProcessor) get(activity, "_processor");
	}

	public Object sprite(String name) {
		return get(processor(), name);
	}

	private static String text(Object stringChanger) {
		Object s = get(stringChanger, "_text");
		// A changer that never got a text has a null _text, which reads as empty.
		return s == null ? "" : (String) s;
	}

	public GLInfoSprite info() {
		return (GLInfoSprite) sprite("_info");
	}

	public GLDayNavigatorSprite navigator() {
		return (GLDayNavigatorSprite) sprite("_navigator");
	}

	public String city() {
		return text(get(info(), "_city"));
	}

	public String provider() {
		return text(get(info(), "_provider"));
	}

	public String description() {
		return text(get(info(), "_description"));
	}

	public String temperature() {
		// The thermometer's text is read as stored, not through a changer.
		return (String) get(sprite("_termometr"), "str_data");
	}

	public String dayShown() {
		return text(get(navigator(), "_str1"));
	}

	public int selectedDay() {
		return (Integer) get(navigator(), "selected_day");
	}

	public boolean fullView() {
		// Both panels must be at position 2; any other combination counts as not full.
		return navigator().getPos() == 2 && info().getPos() == 2;
	}

	public List<String> weekStrip() {
		List<String> days = new ArrayList<String>();
		for (String card : new String[] { "day_1", "day_2", "day_3", "day_4" }) {
			Object c = get(navigator(), card);
			// Each card reads as its two texts joined by a space; a missing second text leaves a
			// trailing space.
			days.add(text(get(c, "_str1")) + " " + text(get(c, "_str2")));
		}
		return days;
	}

	/** Visible buttons and labels with their texts. */
	public List<String> visibleControls() {
		List<String> res = new ArrayList<String>();
		for (String name : new String[] { "_mainButton", "_feedbackBtn" }) {
			GLBtnSprite b = (GLBtnSprite) sprite(name);
			// A missing button is skipped; a present one is listed only when visible, with its
			// caption.
			if (b != null && (Boolean) get(b, "isVisible"))
				res.add("button " + name.substring(1) + " \"" + ((com.torlatra.pririvel.graphic.gl.GLSprite) get(b, "_btnText")).getString() + "\"");
		}
		for (String name : new String[] { "_lblDesc", "_lblNotify" }) {
			GLLabel l = (GLLabel) sprite(name);
			if ((Boolean) get(l, "_visible"))
				res.add("label " + name.substring(1) + " \"" + ((com.torlatra.pririvel.graphic.gl.GLSprite) get(l, "_text")).getString() + "\"");
		}
		// The logo is listed by its visibility alone, without any text.
		if ((Boolean) get(sprite("_providerInfoSprite"), "isVisible"))
			res.add("provider logo");
		return res;
	}

	public String describe() {
		StringBuilder s = new StringBuilder();
		s.append("  city:        ").append(city()).append('\n');
		s.append("  provider:    ").append(provider()).append('\n');
		s.append("  temperature: ").append(temperature()).append('\n');
		s.append("  description: ").append(description()).append('\n');
		s.append("  day shown:   ").append(dayShown()).append(" (card ").append(selectedDay()).append(")\n");
		s.append("  week strip:  ").append(weekStrip()).append('\n');
		s.append("  panels:      navigator at ").append(navigator().getPos()).append(", info at ").append(info().getPos())
				.append(fullView() ? " (full view)" : "").append('\n');
		s.append("  controls:    ").append(visibleControls()).append('\n');
		s.append("  weather:     ").append(WebMng.getLastWeatherStatus()).append('\n');
		s.append("  GL:          frame ").append(gl.frames()).append(", ").append(gl.frameQuads().size())
				.append(" draws, ").append(gl.liveTextures()).append(" live textures, ")
				.append(gl.drawsWithoutImage()).append(" textured draws without an image so far\n");
		return s.toString();
	}
}
