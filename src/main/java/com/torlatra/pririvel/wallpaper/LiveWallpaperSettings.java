/*
 * Settings screen for the wallpaper. It loads its layout from XML, sets the temperature-position
 * list from the stored value, and adds two checkboxes in code for moving the day on swipe and for
 * the click effect. Each control writes its new value straight into SettingsMng, where the
 * painters read it on their next call.
 */
package com.torlatra.pririvel.wallpaper;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;

public class LiveWallpaperSettings extends PreferenceActivity {

        /** Called when the activity is first created. */
        @Override
        protected void onCreate(Bundle icicle) {
                super.onCreate(icicle);
                addPreferencesFromResource(R.xml.wallpaper_settings);

                ListPreference pos = (ListPreference) findPreference("t_position");
                // The stored int is used as a list index, so the list entries must follow the 0
                // top, 1 center, 2 down order that the painters expect.
                pos.setValueIndex(SettingsMng.instance().getInt(IntValue.WallpaperTemperaturePos));
                pos.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                                // The new value arrives as the entry's string and is parsed to an
                                // int; returning true lets the preference accept the change.
                                SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, Integer.parseInt((String) newValue));
                                return true;
                        }
                });

                PreferenceScreen wallpaperSettings = (PreferenceScreen) findPreference("wallpaperSettings");

                // These checkboxes are not in the XML. Their starting state comes from
                // SettingsMng, and each change is written back to it.
                CheckBoxPreference move = new CheckBoxPreference(this);
                move.setTitle(R.string.move_day_position);
                move.setChecked(SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide));
                move.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                                SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, (Boolean) newValue);
                                return true;
                        }
                });
                wallpaperSettings.addPreference(move);

                CheckBoxPreference effect = new CheckBoxPreference(this);
                effect.setTitle(R.string.show_click_effect);
                effect.setChecked(SettingsMng.instance().getBool(BoolValue.ShowClickEffectOnWallpaper));
                effect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                                SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, (Boolean) newValue);
                                return true;
                        }
                });
                wallpaperSettings.addPreference(effect);
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
        }

}
