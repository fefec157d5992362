/*
 * The wallpaper's settings screen, opened by the wallpaper picker through the settingsActivity
 * named in xml/wtimeart. Every choice is stored in SHARED_PREFS_NAME, which each running
 * ClockEngine listens to, so a change reaches the wallpaper's next frame.
 */
package kuba.livewall.mondroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MonDroidSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The manager's file must be set before the screen is added, so defaults go there too.
		getPreferenceManager().setSharedPreferencesName(MonDroid.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.timeart_settings);
	}
}
