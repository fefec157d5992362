/*
 * The start: plays the host for MonDroid under Robolectric. It creates the service, takes its
 * engine and brings it up as Android does, lets the engine's own Handler draw for a few seconds,
 * writes the last posted frame to target/mondroid.png and ends the engine as Android does. Then it
 * opens the settings screen as the wallpaper picker does and writes it to
 * target/mondroid_settings.png. Run it with: mvn -q test -Dtest=WallpaperStart
 */
package kuba.livewall.mondroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import kuba.livewall.mondroid.ShadowWallpaperEngine.HostSurface;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	/** A phone-sized portrait surface. */
	static final int WIDTH = 1080, HEIGHT = 1920;

	/** Creates the engine and calls it as the host does when the wallpaper is shown. */
	static MonDroid.ClockEngine show() {
		MonDroid service = Robolectric.setupService(MonDroid.class);
		MonDroid.ClockEngine engine = (MonDroid.ClockEngine) service.onCreateEngine();
		HostSurface surface = surface(engine);
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		surface.setFixedSize(WIDTH, HEIGHT);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static HostSurface surface(MonDroid.ClockEngine engine) {
		return (HostSurface) engine.getSurfaceHolder();
	}

	/** Runs the main looper, and so the engine's frame loop, for the given time. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Calls the engine as the host does when the wallpaper goes away. */
	static void end(MonDroid.ClockEngine engine) {
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(surface(engine));
		engine.onDestroy();
	}

	/** Finds the wallpaper as the picker does: the service for WallpaperService's action. */
	static WallpaperInfo wallpaperInfo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return new WallpaperInfo(app, app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
	}

	/** Opens the settings activity that the wallpaper's info names, as the picker does. */
	static Activity openSettings() throws Exception {
		Class<? extends Activity> settings = Class.forName(wallpaperInfo().getSettingsActivity())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(settings).setup().get();
	}

	static File write(Bitmap picture, String name) throws Exception {
		File png = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + png.getAbsolutePath());
		return png;
	}

	@Test
	public void run() throws Exception {
		MonDroid.ClockEngine engine = show();
		idle(3000);
		write(surface(engine).posted, "mondroid.png");
		end(engine);

		View screen = openSettings().getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, WIDTH, HEIGHT);
		Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		write(picture, "mondroid_settings.png");
	}
}
