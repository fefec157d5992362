/*
 * The start: plays the host for MonDroid under Robolectric. It creates the service, takes its
 * engine and brings it up as Android does, lets the engine's own Handler draw for a few seconds,
 * writes the last posted frame to target/mondroid.png and ends the engine as Android does.
 * Run it with: mvn -q test -Dtest=WallpaperStart
 */
package kuba.livewall.mondroid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
	}
}
