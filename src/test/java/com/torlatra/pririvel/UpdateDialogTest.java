/*
 * Checks that UpdateDialog shows the server version name stored in SettingsMng and keeps its
 * don't-show box: checking it stores IsShowUpdateDialog as false, and a new dialog opens with the
 * box checked. tearDown disposes the settings singleton so nothing carries over to other tests.
 */
package com.torlatra.pririvel;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.TextView;

import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.StringValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

	@After
	public void tearDown() {
		SettingsMng.instance().dispose();
	}

	@Test
	public void showsServerVersionAndKeepsDontShowAgain() {
		SettingsMng.instance().setString(StringValue.ServerVerName, "2.5 Spring");
		UpdateDialog dialog = Robolectric.setupActivity(UpdateDialog.class);
		assertEquals("2.5 Spring", ((TextView) dialog.findViewById(R.id.TextNewVer)).getText().toString());
		CheckBox dontShow = (CheckBox) dialog.findViewById(R.id.CheckBoxShowDialog);
		assertFalse(dontShow.isChecked());

		dontShow.performClick();
		// Disposing forces the next instance() to read from storage, so the check proves the value
		// was saved.
		SettingsMng.instance().dispose(); // read back from storage, as after a restart
		assertFalse(SettingsMng.instance().getBool(BoolValue.IsShowUpdateDialog));
		dialog = Robolectric.setupActivity(UpdateDialog.class);
		assertTrue(((CheckBox) dialog.findViewById(R.id.CheckBoxShowDialog)).isChecked());
	}
}
