/*
 * Tests the clock engine through the host calls that WallpaperStart plays, with frames captured by
 * the shadow surface. Settings are written into the same preferences file that the engine listens
 * to, and the tests then read either the engine's fields right away or the next posted frame after
 * some looper time. Frame pixels are checked at positions worked out from the screen size and the
 * clock's size scale, for a 1080 by 1920 portrait surface.
 */
package kuba.livewall.mondroid;

import static kuba.livewall.mondroid.WallpaperStart.HEIGHT;
import static kuba.livewall.mondroid.WallpaperStart.WIDTH;
import static kuba.livewall.mondroid.WallpaperStart.end;
import static kuba.livewall.mondroid.WallpaperStart.idle;
import static kuba.livewall.mondroid.WallpaperStart.show;
import static kuba.livewall.mondroid.WallpaperStart.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonDroidTest {

	/**
	 * The grey expected on the pixels of the clock frame's edge.
	 */
	static final int FRAME_GREY = 0xFFBBBBBB;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MonDroid.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes at once, and the tests read engine fields right after calling this, relying on
	 * the engine's listener having seen the change by then.
	 */
	static void set(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/** The last frame posted after the next frame is due. */
	static Bitmap nextFrame(MonDroid.ClockEngine engine) {
		// 200 ms of looper time lets the engine's Handler draw whatever frame comes due, and
		// posted then holds the newest copy.
		idle(200);
		return surface(engine).posted;
	}

	@Test
	public void listedAsLiveWallpaper() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		WallpaperInfo info = WallpaperStart.wallpaperInfo();
		assertEquals(MonDroid.class.getName(), info.getServiceName());
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.getServiceInfo().permission);
		assertEquals("MonDroid clock", info.loadLabel(pm).toString());
		assertEquals("MonDroid clock", info.loadDescription(pm).toString());
		assertNotNull(info.loadThumbnail(pm));
		assertEquals(MonDroidSettings.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void engineStartLoadsSettingsAndLogoLine() {
		set("timeart_backg", "3");
		MonDroid.ClockEngine engine = show();
		assertEquals(3, engine.pBackgID);
		assertEquals("artware software", engine.artwsw);
		assertEquals(" 1.0", engine.vern);
	}

	@Test
	public void drawFrameDrawsTheClock() {
		set("timeart_size", "-3");
		Bitmap frame = surface(show()).posted;
		// background, the frame's right edge, and the hour and month lines crossing a row
		assertEquals(Color.WHITE, frame.getPixel(5, 5));
		// With size -3 the scale is 0.6, so the edge lies at 540 + 540 * 0.84 * 0.6 + 30 = 842.16,
		// and 850 falls 8 px further out on the frame's line.
		assertEquals(FRAME_GREY, frame.getPixel(850, HEIGHT / 2));
		// dark counts near-black pixels on one row below the centre; coloured counts pixels on
		// every fourth row whose channels differ by more than 0x60; logo counts pixels in the
		// bottom 24 rows that have low blue and red under 0xE0.
		int dark = 0, coloured = 0, logo = 0;
		for (int x = 0; x < WIDTH; x++) {
			int p = frame.getPixel(x, HEIGHT / 2 + 300);
			if (Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))) < 0x50)
				dark++;
			for (int y = 0; y < HEIGHT; y += 4) {
				p = frame.getPixel(x, y);
				int hi = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
				int lo = Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p)));
				if (hi - lo > 0x60)
					coloured++;
			}
			// the logo line's olive text along the bottom edge
			for (int y = HEIGHT - 24; y < HEIGHT; y++)
				if (Color.blue(frame.getPixel(x, y)) < 0x80 && Color.red(frame.getPixel(x, y)) < 0xE0)
					logo++;
		}
		assertTrue(dark >= 28);
		assertTrue(coloured > 0);
		assertTrue(logo > 100);
	}

	@Test
	public void frameLoopRunsWhileVisible() {
		MonDroid.ClockEngine engine = show();
		// show has already drawn, so the count is taken first, and one second of looper time must
		// then add at least four frames.
		int frames = surface(engine).frames;
		idle(1000);
		assertTrue(surface(engine).frames >= frames + 4);
		frames = surface(engine).frames;
		// An offset change draws one frame at once, without waiting for the loop.
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		assertEquals(frames + 1, surface(engine).frames);

		engine.onVisibilityChanged(false);
		frames = surface(engine).frames;
		idle(1000);
		assertEquals(frames, surface(engine).frames);

		engine.onVisibilityChanged(true);
		// Visible again but without a surface, the loop must post nothing.
		engine.onSurfaceDestroyed(surface(engine));
		frames = surface(engine).frames;
		idle(1000);
		assertEquals(frames, surface(engine).frames);

		engine.onVisibilityChanged(true);
		engine.onDestroy();
		frames = surface(engine).frames;
		idle(1000);
		assertEquals(frames, surface(engine).frames);
	}

	@Test
	public void settingChangeReachesNextFrame() {
		MonDroid.ClockEngine engine = show();
		set("timeart_size", "-3");
		set("timeart_backg", "8");
		assertEquals(Color.BLACK, nextFrame(engine).getPixel(5, 5));
		// an unknown background falls back to white
		set("timeart_backg", "42");
		assertEquals(Color.WHITE, nextFrame(engine).getPixel(5, 5));
		// end unregisters the engine, so the write below leaves pBackgID at 42.
		end(engine);
		// an ended engine no longer follows the settings
		set("timeart_backg", "8");
		assertEquals(42, engine.pBackgID);
	}

	@Test
	public void sizeSetsClockArea() {
		MonDroid.ClockEngine engine = show();
		// portrait: the frame's right edge lies 30 px outside 0.84 of half the width, times the size
		float[] scale = { 0.6f, 0.75f, 0.92f };
		for (int size = -3; size <= -1; size++) {
			set("timeart_size", String.valueOf(size));
			// For size -2, for example: 540 + 540 * 0.84 * 0.75 + 38 = 918 after truncation.
			int x = (int) (WIDTH / 2 + WIDTH / 2 * 0.84f * scale[size + 3] + 30 + 8);
			assertEquals(FRAME_GREY, nextFrame(engine).getPixel(x, HEIGHT / 2));
		}
		// any other size puts the marks at 0.98 of the screen and the frame's top edge just in view
		set("timeart_size", "1");
		assertEquals(FRAME_GREY, nextFrame(engine).getPixel(WIDTH / 2, 3));
	}

	@Test
	public void labelsOffAndOn() {
		MonDroid.ClockEngine engine = show();
		set("timeart_text", "0");
		assertFalse(engine.pText);
		set("timeart_text", "12");
		assertTrue(engine.pText);
	}

	@Test
	public void timeAdjustByHoursAndHalfHours() {
		MonDroid.ClockEngine engine = show();
		set("timeart_adjust", "3");
		// 3 passes through as three hours, while the out-of-range -99 and 99 come out as half an
		// hour back and forward.
		assertEquals(3f, engine.pTimeAdjHrs, 0);
		set("timeart_adjust", "-99");
		assertEquals(-0.5f, engine.pTimeAdjHrs, 0);
		set("timeart_adjust", "99");
		assertEquals(0.5f, engine.pTimeAdjHrs, 0);
	}

	@Test
	public void resetWritesDefaults() {
		MonDroid.ClockEngine engine = show();
		set("timeart_backg", "8");
		set("timeart_line", "8");
		// Setting the flag alone triggers the reset; line width returns to 30 and density to 240
		// here.
		prefs().edit().putBoolean("timeart_reset", true).commit();
		assertEquals("1", prefs().getString("timeart_backg", null));
		assertEquals("30", prefs().getString("timeart_line", null));
		assertEquals("240", prefs().getString("timeart_ldens", null));
		assertFalse(prefs().getBoolean("timeart_reset", true));
		assertEquals(1, engine.pBackgID);
		assertEquals(30, engine.pLineWidth);
	}

	static boolean touchable(MonDroid.ClockEngine engine) {
		// The engine's window flags are read by reflection; the engine is touchable when
		// FLAG_NOT_TOUCHABLE is clear.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		return (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
	}

	@Test
	public void touchWhenSetAtCreation() {
		MonDroid.ClockEngine untouched = show();
		// The touch setting is read only when an engine is created, so the engine that already
		// exists stays untouchable.
		prefs().edit().putBoolean("timeart_touch", true).commit();
		assertFalse(touchable(untouched));

		MonDroid.ClockEngine engine = show();
		assertTrue(touchable(engine));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 340, 0));
		assertEquals(120f, engine.mTouchX, 0);
		assertEquals(340f, engine.mTouchY, 0);
		// Lifting the finger sets the stored touch point back to -1.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 340, 0));
		assertEquals(-1f, engine.mTouchX, 0);
	}

	@Test
	public void currentTimeMillisIsNow() {
		MonDroid service = org.robolectric.Robolectric.setupService(MonDroid.class);
		long before = System.currentTimeMillis();
		// The service's clock must fall between two readings of the system clock taken around the
		// call.
		long now = service.currentTimeMillis();
		assertTrue(now >= before && now <= System.currentTimeMillis());
	}
}
