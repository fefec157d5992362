/*
 * Drives the settings screen as a user would, under Robolectric with the shadowed wallpaper
 * surface. The screen is opened through the wallpaper's info by openSettings, and rows are tapped
 * through its list view. The assertions then read the shared preferences file and the running
 * engine's fields or posted frame, so each test covers the path from a tap on the screen, through
 * the stored preference, to the engine.
 */
package kuba.livewall.mondroid;

import static kuba.livewall.mondroid.MonDroidTest.nextFrame;
import static kuba.livewall.mondroid.MonDroidTest.prefs;
import static kuba.livewall.mondroid.MonDroidTest.set;
import static kuba.livewall.mondroid.WallpaperStart.idle;
import static kuba.livewall.mondroid.WallpaperStart.openSettings;
import static kuba.livewall.mondroid.WallpaperStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonDroidSettingsTest {

	/** Taps the preference's row on the screen, as a user does. */
	static void tap(PreferenceActivity screen, String key) {
		// The row is found by comparing each adapter item with the preference itself, and is
		// clicked with the same number as both position and id. If no row holds the preference,
		// nothing is clicked and the test goes on silently.
		Preference pref = screen.findPreference(key);
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == pref)
				screen.getListView().performItemClick(null, i, i);
	}

	@Test
	public void screenOpensWithEverySetting() throws Exception {
		// The screen is reached by the class name that the wallpaper's manifest info gives, so
		// this also checks that the picker can find it.
		PreferenceActivity screen = (PreferenceActivity) openSettings();
		for (String key : new String[] { "timeart_size", "timeart_line", "timeart_ldens", "timeart_text",
				"timeart_steps", "timeart_backg", "timeart_adjust" }) {
			ListPreference list = (ListPreference) screen.findPreference(key);
			// Each list must pair every shown label with a stored value, or choosing a label could
			// store nothing.
			assertEquals(list.getEntries().length, list.getEntryValues().length);
		}
		for (String key : new String[] { "timeart_touch", "timeart_reset", "timeart_frame" })
			assertTrue(screen.findPreference(key) instanceof CheckBoxPreference);
		// each list starts at the engine's own default
		assertEquals("Full screen", ((ListPreference) screen.findPreference("timeart_size")).getEntry());
		// Opening the screen already wrote this default to the file, because the settings class
		// points its manager at the file before it adds the screen.
		assertEquals("250", prefs().getString("timeart_ldens", null));
	}

	@Test
	public void choiceReachesRunningEngine() throws Exception {
		set("timeart_size", "-3");
		MonDroid.ClockEngine engine = show();
		PreferenceActivity screen = (PreferenceActivity) openSettings();
		tap(screen, "timeart_backg");
		idle(100); // the list's dialog opens
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Position 7 is counted from zero; the assertion below shows that this label stores the
		// value "8", not "7".
		dialog.getListView().performItemClick(null, 7, 7); // Black
		idle(100); // and closes, storing the choice
		assertEquals("8", prefs().getString("timeart_backg", null));
		assertEquals(Color.BLACK, nextFrame(engine).getPixel(5, 5));
	}

	@Test
	public void resetChosenThereWritesDefaults() throws Exception {
		MonDroid.ClockEngine engine = show();
		set("timeart_backg", "8");
		// Tapping the checkbox stores true, and the engine's listener answers by writing the
		// defaults and clearing the flag again, which is why the flag reads false afterwards.
		tap((PreferenceActivity) openSettings(), "timeart_reset");
		assertEquals("1", prefs().getString("timeart_backg", null));
		assertFalse(prefs().getBoolean("timeart_reset", true));
		assertEquals(1, engine.pBackgID);
	}
}
