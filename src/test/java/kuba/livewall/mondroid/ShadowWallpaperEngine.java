/*
 * Stands in for the host's surface: Robolectric gives a wallpaper engine that no window manager
 * attached no surface, so lockCanvas would return null. This shadow hands every engine a
 * SurfaceHolder whose canvas draws into a Bitmap of the size set by setFixedSize, and whose
 * unlockCanvasAndPost keeps a copy of the posted frame.
 */
package kuba.livewall.mondroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	private final HostSurface holder = new HostSurface();

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	/** The surface: no canvas before setFixedSize, as before the window is laid out. */
	public static class HostSurface implements SurfaceHolder {
		private Bitmap bitmap;
		/** The last frame posted, and how many were posted. */
		public Bitmap posted;
		public int frames;

		public void setFixedSize(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		public Canvas lockCanvas() {
			return bitmap == null ? null : new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			posted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			frames++;
		}

		public Rect getSurfaceFrame() {
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Surface getSurface() {
			return null;
		}
	}
}
