/*
 * Checks, under Robolectric, that the live wallpaper settings screen stores choices in the
 * SettingsMng singleton. It resets the singleton and opens the activity. It then picks the third
 * entry of the position list through its dialog and checks both the stored int and the shown
 * entry. Last, it clicks two checkboxes and expects both stored flags to be true.
 */
package com.torlatra.pririvel.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {

	@Test
	public void choicesAreStoredForThePainters() {
		// Disposing the singleton before the activity starts keeps values stored by an earlier
		// test from deciding the assertions below.
		SettingsMng.instance().dispose();
		LiveWallpaperSettings activity = Robolectric.setupActivity(LiveWallpaperSettings.class);
		PreferenceScreen screen = (PreferenceScreen) activity.findPreference("wallpaperSettings");

		ListPreference position = (ListPreference) activity.findPreference("t_position");
		assertEquals("Center", position.getEntry());
		position.performClick(screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is the third entry, which the assertions below expect to be stored as 2 and shown
		// as "Bottom".
		shadowOf(dialog).clickOnItem(2);
		// The list posts its dismiss to a window Robolectric never attaches: dismiss as the host would.
		dialog.dismiss();
		// Idling the main looper runs the messages the click and dismiss posted, before
		// SettingsMng is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, (int) SettingsMng.instance().getInt(IntValue.WallpaperTemperaturePos));
		assertEquals("Bottom", position.getEntry());

		((CheckBoxPreference) screen.getPreference(1)).performClick(screen);
		((CheckBoxPreference) screen.getPreference(2)).performClick(screen);
		// The clicks above pick checkboxes by their index 1 and 2 on the screen, so reordering the
		// preferences changes which settings they toggle.
		assertTrue(SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide));
		assertTrue(SettingsMng.instance().getBool(BoolValue.ShowClickEffectOnWallpaper));
	}
}
