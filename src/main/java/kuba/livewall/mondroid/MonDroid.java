/*
 * Runs an Android live wallpaper that draws a clock as a grid of thick black lines and coloured
 * rectangles inside a framed area, with the month, day, hour, minute and second each mapped to a
 * line position. Each ClockEngine reads its settings from SharedPreferences in its constructor and
 * again on every change, then sets up its Paints. Surface, visibility and offset callbacks call
 * drawFrame, which draws once and, while visible, reposts itself through a Handler every pDelayMS
 * milliseconds. Each frame runs drawClocks, then drawMonDroid, then drawMonHands in that order.
 * drawClocks sets the time fields, drawMonDroid sets the frame marks, and drawMonHands reads both.
 */
package kuba.livewall.mondroid;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class MonDroid extends WallpaperService {

	/**
	 * Name of the preferences file that every engine reads and listens to; all the timeart_ keys
	 * parsed below live in it.
	 */
	public static final String SHARED_PREFS_NAME = "timeartsettings";

	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call builds a new engine with its own Paints, handler loop and random layout state.
		return new ClockEngine();
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Holds all drawing state for one wallpaper surface and reloads its settings whenever any
	 * preference changes.
	 */
	class ClockEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * dday is the day of the month (1 to 31), yyear ends up as years since 2010, dayweek is
		 * the Calendar day of week (1 to 7) and mmon is the zero-based month; all are set by
		 * drawClocks.
		 */
		private long dday;
		private long yyear;
		private int dayweek;
		private long mmon;
		private float mCenterX;
		private float mCenterY;
		/**
		 * Clock positions, quantised by the step counts: sec and min run from 0 to under 60, and
		 * hrs from 0 to under 12.
		 */
		private float sec;
		private float hrs;
		private float min;
		/**
		 * Whole current minute; its parity chooses whether the seconds line is drawn horizontally
		 * or vertically.
		 */
		private float minint;
		/**
		 * mHeight and mWidth are the surface size from onSurfaceChanged; minSize and maxSize are
		 * its smaller and larger side.
		 */
		private float mOffset, mHeight, mWidth, minSize, maxSize;
		private boolean mVisible;
		/**
		 * Width and height of the area between the marks; every time value is scaled onto these.
		 */
		private float xScale, yScale;
		/**
		 * Bounds of the clock area relative to the surface centre, because drawClocks translates
		 * the canvas to the centre before drawing.
		 */
		private float leftMark, rightMark, topMark, botMark;
		private String s, m, h, d, mo, y, dw;
		int posLogo;

		private final Handler mHandler = new Handler();

		private final Paint bluePaint = new Paint();
		private final Paint greenPaint = new Paint();
		private final Paint redPaint = new Paint();
		private final Paint grayPaint = new Paint();
		private final Paint yellPaint = new Paint();
		private final Paint greenLine = new Paint();
		private final Paint yellLine = new Paint();
		private final Paint blueLine = new Paint();
		private final Paint redLine = new Paint();
		private final Paint whiteLine = new Paint();
		private final Paint grayLine = new Paint();
		private final Paint recPaint = new Paint();
		private final Paint gridLine = new Paint();
		private final Paint purplePaint = new Paint();
		private final Paint purpleLine = new Paint();
		private final Paint blackPaint = new Paint();
		private final Paint swissLogo = new Paint();
		private final Paint greenTime = new Paint();
		private final Paint yellTime = new Paint();
		private final Paint whiteTime = new Paint();
		private final Paint blueTime = new Paint();
		private final Paint redTime = new Paint();
		private final Paint framePaint = new Paint();
		private final Paint frameShadow = new Paint();
		private final Paint frameShadowDark = new Paint();

		/**
		 * minold starts at 60, so the first frame's comparison is negative; the first colour pick
		 * comes from switchMin starting true.
		 */
		private int radius, minold = 60, secold = 60, maxrad, min60, sec60;
		float pi = (float) Math.PI, pihalf = pi / 2, pi2 = 2 * pi;
		private int pTimeAdjust = 0;
		/**
		 * Both strings are built once when the engine is created and reused in the logo line on
		 * every frame.
		 */
		final String artwsw = getResources().getString(R.string.artware_software);
		String vern = " " + getVersion();
		int selClockOld = 1;

		/**
		 * Paints used for the seconds rectangle (col) and the two per-minute rectangles (col1,
		 * col2); pickColor reassigns all three on each minute change.
		 */
		private Paint col = bluePaint, col1 = redLine, col2 = yellLine;
		private Random rand = new Random();
		private Rect colorRect = new Rect(-1, -1, 1, 1);
		private Rect colorRect2 = new Rect(-1, -1, 1, 1);
		/**
		 * When true, the next drawMonHands picks new colours, rectangles and extra lines, then
		 * clears the flag.
		 */
		private boolean switchMin = true, filled = false;
		private int accu = 0;
		private int accudir = 1;

		// preferences
		int pDirection = 1;
		int pStepsHour = 60;
		int pStepsMin = 1;
		int pStepsSec = 1;
		int pDelayMS = 200;
		int pLineWidth = 28;
		int pLineDens = 250;
		int pTextSize = 30;
		int pBackgID = 2;
		boolean pTouch = false;
		boolean pReset = false;
		boolean pFrame = true;
		boolean pText = true;
		float pClockSize = 1.01f;
		float pTimeAdjHrs = 0;
		float xx = 0, yy = 0;
		int xsel = 0;

		/**
		 * Opened from the enclosing service while the engine's fields are initialised, so it is
		 * ready before the constructor registers the listener.
		 */
		private SharedPreferences mPrefs = getSharedPreferences(
				SHARED_PREFS_NAME, MODE_PRIVATE);

		/**
		 * Also sets the frame stroke width, so the frame border is always as thick as the text is
		 * tall.
		 */
		void setTextSz(int sz) {
			blueTime.setTextSize(sz);
			redTime.setTextSize(sz);
			greenTime.setTextSize(sz);
			yellTime.setTextSize(sz);
			whiteTime.setTextSize(sz);
			framePaint.setStrokeWidth(sz);
		}

		/**
		 * Affects only the thick stroke paints and blackPaint, so the black grid lines take this
		 * width; the thin colour paints keep width 3.
		 */
		void setLineWidth(int width) {
			bluePaint.setStrokeWidth(width);
			redPaint.setStrokeWidth(width);
			greenPaint.setStrokeWidth(width);
			yellPaint.setStrokeWidth(width);
			grayPaint.setStrokeWidth(width);
			purplePaint.setStrokeWidth(width);
			blackPaint.setStrokeWidth(width);
		}

		void setLineDens(int al) {
			bluePaint.setAlpha(al);
			redPaint.setAlpha(al);
			greenPaint.setAlpha(al);
			yellPaint.setAlpha(al);
			grayPaint.setAlpha(al);
			purplePaint.setAlpha(al);
			blackPaint.setAlpha(al);
		}

		/**
		 * Ignores key and re-reads every setting on each change. Values are stored as strings and
		 * parsed with Integer.parseInt, so a non-numeric stored value throws
		 * NumberFormatException.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			prefs.getString("timeart_shape", "0");
			String size = prefs.getString("timeart_size", "1");
			String line = prefs.getString("timeart_line", "28");
			String ldens = prefs.getString("timeart_ldens", "250");
			String text = prefs.getString("timeart_text", "30");
			prefs.getString("timeart_steps", "0");
			String backg = prefs.getString("timeart_backg", "1");
			String adjust = prefs.getString("timeart_adjust", "0");
			pTouch = prefs.getBoolean("timeart_touch", false);
			boolean reset = prefs.getBoolean("timeart_reset", false);
			pFrame = prefs.getBoolean("timeart_frame", true);

			// For example, "-2" gives 0.75. Any value other than -3, -2 or -1 gives 1.01, and
			// drawMonDroid treats anything above 1 as full-screen marks.
			switch (Integer.parseInt(size)) {
			case -3:
				pClockSize = 0.6f;
				break;
			case -2:
				pClockSize = 0.75f;
				break;
			case -1:
				pClockSize = 0.92f;
				break;
			default:
				pClockSize = 1.01f;
				break;
			}

			// Step counts and delay are fixed here whatever is stored. With 20 hour steps the hour
			// line moves in 3-minute jumps, and frames are drawn every 200 ms.
			pStepsHour = 20;
			pStepsMin = 1;
			pStepsSec = 1;
			pDelayMS = 200;

			pLineWidth = Integer.parseInt(line);
			setLineWidth(pLineWidth);
			pLineDens = Integer.parseInt(ldens);
			setLineDens(pLineDens);
			// Any non-zero value only turns labels on; the label size stays pTextSize.
			if (Integer.parseInt(text) == 0)
				pText = false;
			else
				pText = true;

			// -99 and 99 select half an hour and any other number whole hours; "3" gives 3.0,
			// which drawClocks turns into 10,800,000 ms added to the time.
			int adj = Integer.parseInt(adjust);
			switch (adj) {
			case -99:
				pTimeAdjHrs = -0.5f;
				break;
			case 99:
				pTimeAdjHrs = 0.5f;
				break;
			default:
				pTimeAdjHrs = adj;
				break;
			}
			pBackgID = Integer.parseInt(backg);
			pTouch = prefs.getBoolean("timeart_touch", false);
			pFrame = prefs.getBoolean("timeart_frame", true);

			// The density applied to the paints from here on is 250 whatever value was parsed
			// above. Setting switchMin makes the next frame re-pick colours with the new settings.
			setLineWidth(pLineWidth);
			pLineDens = 250;
			setLineDens(pLineDens);
			switchMin = true;

			// Writes default values back to storage. commit notifies registered listeners of the
			// changed keys, so this method runs again with timeart_reset now false, which does not
			// reach this branch.
			if (reset == true) {
				setLineWidth(pLineWidth);
				setLineDens(pLineDens);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("timeart_size", "1");
				editor.putString("timeart_line", "30");
				editor.putString("timeart_ldens", "240");
				editor.putString("timeart_text", "30");
				editor.putString("timeart_steps", "0");
				editor.putString("timeart_backg", "1");
				editor.putString("timeart_adjust", "0");
				editor.putBoolean("timeart_touch", false);
				editor.putBoolean("timeart_reset", false);
				editor.putBoolean("timeart_frame", true);
				editor.commit();
			}

		}

		/**
		 * Posted to the handler by drawFrame; each run draws one frame and schedules the next.
		 */
		private final Runnable mDrawClock = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Registers first and then loads the current settings with a null key, so pLineWidth and
		 * pLineDens hold stored values before the Paints below use them.
		 */
		ClockEngine() {

			// change preferences
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);

			// Outer frame border; its width is set again to pTextSize on every frame by setTextSz.
			final Paint fpaint = framePaint;
			fpaint.setColor(0xffBBBBBB);
			fpaint.setAntiAlias(true);
			fpaint.setStrokeWidth(pTextSize);
			fpaint.setStrokeCap(Paint.Cap.SQUARE);

			// Thin lines drawn just inside the border: this lighter one on the bottom and right
			// edges, the darker one below on the top and left edges.
			final Paint fshad = frameShadow;
			fshad.setColor(0xffCCCCCC);
			fshad.setAntiAlias(false);
			fshad.setStrokeWidth(6);
			fshad.setStrokeCap(Paint.Cap.SQUARE);

			final Paint fshadD = frameShadowDark;
			fshadD.setColor(0xffAAAAAA);
			fshadD.setAntiAlias(false);
			fshadD.setStrokeWidth(6);
			fshadD.setStrokeCap(Paint.Cap.BUTT);

			// Paint for every black grid line; its width follows pLineWidth through setLineWidth.
			final Paint blpaint = blackPaint;
			blpaint.setColor(0xff202020);
			blpaint.setAlpha(pLineDens);
			blpaint.setAntiAlias(false);
			blpaint.setStrokeWidth(pLineWidth);
			blpaint.setStyle(Paint.Style.FILL);
			blpaint.setStrokeCap(Paint.Cap.SQUARE);

			final Paint recpaint = recPaint;
			recpaint.setColor(0x40AAAAAA);
			recpaint.setStyle(Paint.Style.FILL);

			final Paint swlogo = swissLogo;
			swlogo.setColor(0xDD707000);
			swlogo.setAntiAlias(true);
			swlogo.setTextSize(30);

			// The thin Line paints use FILL style because pickColor hands them to drawRect as
			// rectangle fills; their alpha is changed on every pick.
			final Paint exline = purpleLine;
			exline.setColor(0xEEFF00FF);
			exline.setAntiAlias(true);
			exline.setStrokeWidth(3);
			exline.setStrokeCap(Paint.Cap.ROUND);
			exline.setStyle(Paint.Style.FILL);
			exline.setTextSize(pTextSize);

			final Paint gline = greenLine;
			gline.setColor(0xDD44FF44);
			gline.setAntiAlias(true);
			gline.setStrokeWidth(3);
			gline.setStrokeCap(Paint.Cap.ROUND);
			gline.setStyle(Paint.Style.FILL);
			gline.setTextSize(pTextSize);

			final Paint rpaint = redLine;
			rpaint.setColor(0xDDFF0000);
			rpaint.setAntiAlias(true);
			rpaint.setStrokeWidth(3);
			rpaint.setStrokeCap(Paint.Cap.ROUND);
			rpaint.setStyle(Paint.Style.FILL);
			rpaint.setTextSize(pTextSize);

			final Paint bline = blueLine;
			bline.setColor(0xDD0000FF);
			bline.setAntiAlias(true);
			bline.setStrokeWidth(3);
			bline.setStrokeCap(Paint.Cap.ROUND);
			bline.setStyle(Paint.Style.FILL);
			bline.setTextSize(pTextSize);

			final Paint yline = yellLine;
			yline.setColor(0xDDFFFF00);
			yline.setAntiAlias(true);
			yline.setStrokeWidth(3);
			yline.setStrokeCap(Paint.Cap.ROUND);
			yline.setStyle(Paint.Style.FILL);
			yline.setTextSize(pTextSize);

			final Paint wline = whiteLine;
			wline.setColor(0xFFA0A0A0);
			wline.setAntiAlias(true);
			wline.setStrokeWidth(3);
			wline.setStrokeCap(Paint.Cap.ROUND);
			wline.setStyle(Paint.Style.FILL);
			wline.setTextSize(pTextSize);

			// Text paints for the labels; their size is reset from pTextSize each frame.
			final Paint gtime = greenTime;
			gtime.setColor(0xDD44FF44);
			gtime.setAntiAlias(true);
			gtime.setStrokeWidth(3);
			gtime.setStrokeCap(Paint.Cap.ROUND);
			gtime.setStyle(Paint.Style.FILL);
			gtime.setTextSize(pTextSize);

			final Paint rtime = redTime;
			rtime.setColor(0xDDFF0000);
			rtime.setAntiAlias(true);
			rtime.setStrokeWidth(3);
			rtime.setStrokeCap(Paint.Cap.ROUND);
			rtime.setStyle(Paint.Style.FILL);
			rtime.setTextSize(pTextSize);

			final Paint btime = blueTime;
			btime.setColor(0xDDFFFFFF);
			btime.setAntiAlias(true);
			btime.setStrokeWidth(3);
			btime.setStrokeCap(Paint.Cap.ROUND);
			btime.setStyle(Paint.Style.FILL);
			btime.setTextSize(pTextSize);

			final Paint ytime = yellTime;
			ytime.setColor(0xDDFFFF00);
			ytime.setAntiAlias(true);
			ytime.setStrokeWidth(3);
			ytime.setStrokeCap(Paint.Cap.ROUND);
			ytime.setStyle(Paint.Style.FILL);
			ytime.setTextSize(pTextSize);

			final Paint wtime = whiteTime;
			wtime.setColor(0xDDFFFFFF);
			wtime.setAntiAlias(true);
			wtime.setStrokeWidth(3);
			wtime.setStrokeCap(Paint.Cap.ROUND);
			wtime.setStyle(Paint.Style.FILL);
			wtime.setTextSize(pTextSize);

			// setAlpha comes after setColor in each block because setColor replaces the alpha that
			// the colour carries.
			final Paint expaint = purplePaint;
			expaint.setColor(0xFFFF00FF);
			expaint.setAlpha(pLineDens);
			expaint.setAntiAlias(true);
			expaint.setStrokeWidth(pLineWidth);
			expaint.setStrokeCap(Paint.Cap.ROUND);
			expaint.setStyle(Paint.Style.STROKE);

			final Paint paint = greenPaint;
			paint.setColor(0xff44FF44);
			paint.setAlpha(pLineDens);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(pLineWidth);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);

			final Paint hpaint = redPaint;
			hpaint.setColor(0xFFFF0000);
			hpaint.setAlpha(pLineDens);
			hpaint.setAntiAlias(true);
			hpaint.setStrokeWidth(pLineWidth);
			hpaint.setStrokeCap(Paint.Cap.ROUND);
			hpaint.setStyle(Paint.Style.STROKE);

			final Paint spaint = bluePaint;
			spaint.setColor(0xFF0000FF);
			spaint.setAlpha(pLineDens);
			spaint.setAntiAlias(true);
			spaint.setStrokeWidth(pLineWidth);
			spaint.setStrokeCap(Paint.Cap.ROUND);
			spaint.setStyle(Paint.Style.STROKE);

			final Paint ypaint = yellPaint;
			ypaint.setColor(0xFFFFFF00);
			ypaint.setAlpha(pLineDens);
			ypaint.setAntiAlias(true);
			ypaint.setStrokeWidth(pLineWidth);
			ypaint.setStrokeCap(Paint.Cap.ROUND);
			ypaint.setStyle(Paint.Style.STROKE);

			final Paint gpaint = grayPaint;
			gpaint.setColor(0xff808080);
			gpaint.setAlpha(pLineDens);
			gpaint.setAntiAlias(true);
			gpaint.setStrokeWidth(pLineWidth);
			gpaint.setStrokeCap(Paint.Cap.ROUND);
			gpaint.setStyle(Paint.Style.STROKE);

			// grayLine keeps STROKE style, so when pickColor returns it a rectangle is drawn only
			// as an outline.
			final Paint grline = grayLine;
			grline.setColor(0x55808080);
			grline.setAntiAlias(true);
			grline.setStrokeWidth(2);
			grline.setStyle(Paint.Style.STROKE);

			final Paint gridline = gridLine;
			gridline.setColor(0xdd404040);
			gridline.setStrokeWidth(1);
			gridline.setStyle(Paint.Style.STROKE);

		}

		/**
		 * pTouch is read only here, so changing the touch setting later does not affect an engine
		 * that is already created.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			if (pTouch)
				setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removes any queued frame so the handler does not draw on a destroyed engine.
			mHandler.removeCallbacks(mDrawClock);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawClock);
			}
		}

		/**
		 * Stores the centre and size that all later coordinates depend on; frames drawn before
		 * this call see zero sizes.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			mHeight = height;
			mWidth = width;
			maxSize = Math.max(mHeight, mWidth);
			minSize = Math.min(mHeight, mWidth);

			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops drawFrame from posting another frame.
			mVisible = false;
			mHandler.removeCallbacks(mDrawClock);
		}

		/**
		 * Only the horizontal offset is kept; drawClocks multiplies it by zero, so scrolling does
		 * not move the drawing.
		 */
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			mOffset = xOffset;

			drawFrame();
		}

		/*
		 * Store the position of the touch event
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			// Keeps coordinates only during a drag; any other action stores -1 for both.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {

				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		/**
		 * Horizontal translation used by the logo text; it always equals mCenterX.
		 */
		float x_trans;
		float mTouchX = -1;
		float mTouchY = -1;
		float lastTouchX = 0, lastTouchY = 0;

		/**
		 * Unlocks in finally so a locked canvas is always posted even if drawing throws. Pending
		 * callbacks are removed before reposting, so at most one frame is queued.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawClocks(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			mHandler.removeCallbacks(mDrawClock);
			if (mVisible) {
				mHandler.postDelayed(mDrawClock, pDelayMS);
			}
		}

		/**
		 * Derives clock positions from epoch milliseconds, builds zero-padded labels, reads the
		 * calendar date, clears the background, and draws centred on the surface.
		 */
		void drawClocks(Canvas c) {
			c.save();
			long mil0 = System.currentTimeMillis();
			TimeZone local_tz = TimeZone.getDefault();
			int timeZoneOffset = local_tz.getOffset(mil0);
			// 1000 / pStepsSec is integer division; with 1 step, ssec counts whole seconds and sec
			// = (ssec % 60) / 1 gives 0 to 59. Seconds use unshifted time, because the offsets
			// added below are whole minutes or more.
			long ssec = mil0 / (1000 / pStepsSec);
			long sec60 = (mil0 / 1000) % 60;
			sec = (float) (ssec % (pStepsSec * 60)) / pStepsSec;
			this.s = String.valueOf(sec60);
			if (sec60 < 10) {
				this.s = String.valueOf(0).concat(String.valueOf(sec60));
			}

			// Local time with the adjustment: a +1 h zone offset and a 0.5 adjustment add
			// 3,600,000 + 1,800,000 = 5,400,000 ms.
			long mil = mil0 + (long) (pTimeAdjHrs * 3600000) + timeZoneOffset;
			long mmin = mil / (60000 / pStepsMin);
			long min60 = (mil / 60000) % 60;
			min = (float) (mmin % (pStepsMin * 60)) / pStepsMin;
			this.m = String.valueOf(min60);
			if (min60 < 10) {
				this.m = String.valueOf(0).concat(String.valueOf(min60));
			}
			minint = min60;
			// Only an increase sets the flag, so a change from 59 to 0 gives -59 and leaves
			// switchMin as it was.
			if ((minint - minold) > 0)
				switchMin = true;
			minold = (int) min60;

			// With 20 hour steps the unit is 180,000 ms and a day is 480 units. At 14:37 that
			// gives 877 / 3 = 292 units, 292 / 20 = 14.6, which becomes 2.6 after subtracting 12.
			long hhrs = mil / (3600000 / pStepsHour);
			long hrs24 = (mil / 3600000) % 24;
			this.h = String.valueOf(hrs24);
			if (hrs24 < 10) {
				this.h = String.valueOf(0).concat(String.valueOf(hrs24));
			}
			hrs = (float) (hhrs % (pStepsHour * 24)) / pStepsHour;
			if (hrs >= 12)
				hrs = hrs - 12;
			if (hrs < 0)
				hrs = hrs + 12;
			hrs = hrs % 12;

			String[] Month = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL",
					"AUG", "SEP", "OCT", "NOV", "DEC" };

			String[] Day = { "Sunday", "Monday", "Tuesday", "Wednesday",
					"Thursday", "Friday", "Saturday" };

			// Only the first ID's name is used; the zone's offset comes from timeZoneOffset, so
			// the calendar gives the device's current local date without pTimeAdjHrs.
			String[] ids = TimeZone.getAvailableIDs(-5 * 60 * 60 * 1000);

			SimpleTimeZone pdt = new SimpleTimeZone(timeZoneOffset, ids[0]);

			Calendar calendar = new GregorianCalendar(pdt);
			Date trialTime = new Date();
			calendar.setTime(trialTime);
			this.dday = calendar.get(Calendar.DATE);
			int day = calendar.get(Calendar.DATE);
			this.d = String.valueOf(day);
			if (day < 10) {
				this.d = String.valueOf(0).concat(String.valueOf(day));
			}
			this.dw = "";
			this.dayweek = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 to 7, so subtracting 1 indexes Day from 0 to 6.
			if (dayweek >= 0 && dayweek <= 7) {
				this.dw = Day[dayweek - 1];
			}
			// MONTH is zero-based, so it indexes Month directly and also sets the month line's
			// column.
			mmon = calendar.get(Calendar.MONTH);
			this.mo = Month[(int) mmon];
			this.yyear = calendar.get(Calendar.YEAR);
			this.y = String.valueOf(yyear);
			yyear = yyear - 2010;

			// The canvas is filled once and then overwritten by the colour chosen for pBackgID;
			// unknown IDs fall to default.
			c.drawColor(0xffEEEEEE); // background

			switch (pBackgID) {
			case 1:
				c.drawColor(0xffffffff);
				break;
			case 2:
				c.drawColor(0xffCCCCCC);
				break;
			case 3:
				c.drawColor(0xff663300);
				break;
			case 4:
				c.drawColor(0xff003300);
				break;
			case 5:
				c.drawColor(0xff000066);
				break;
			case 6:
				c.drawColor(0xffff66ff);
				break;
			case 7:
				c.drawColor(0xff404040);
				break;
			case 8:
				c.drawColor(0xff000000);
				break;
			case 9:
				c.drawColor(0xffff0000);
				break;
			case 10:
				c.drawColor(0xff0000ff);
				break;
			case 11:
				c.drawColor(0xffffff00);
				break;
			case 12:
				c.drawColor(0xffcc00cc);
				break;
			default:
				c.drawColor(0xffffffff);
				break;
			}

			x_trans = mCenterX - (0) * ((0.5f - mOffset) * 120);

			// From here on (0,0) is the surface centre, which is why the marks are symmetric
			// around zero.
			c.translate(mCenterX, mCenterY);
			setTextSz(pTextSize);

			drawMonDroid(c);

			c.restore();
		}

		/**
		 * Sets the clock area. For a 1080x1920 portrait surface at size 0.92, topMark = -960 * 0.7
		 * * 0.92 = -618.24 and leftMark = -540 * 0.84 * 0.92 = -417.312; at 1.01 the marks are
		 * 0.98 of half the size, -940.8 and -529.2.
		 */
		void drawMonDroid(Canvas c) {
			float resize = pClockSize;
			if (pClockSize > 1) {
				topMark = -(mHeight / 2) * 0.98f;
				botMark = (mHeight / 2) * 0.98f;
				leftMark = -(mWidth / 2) * 0.98f;
				rightMark = (mWidth / 2) * 0.98f;
			} else {
				if (mHeight > mWidth) {
					topMark = -(mHeight / 2) * 0.7f * resize;
					botMark = (mHeight / 2) * 0.7f * resize;
					leftMark = -(mWidth / 2) * 0.84f * resize;
					rightMark = (mWidth / 2) * 0.84f * resize;
				} else {
					topMark = -(mHeight / 2) * 0.84f * resize;
					botMark = (mHeight / 2) * 0.84f * resize;
					leftMark = -(mWidth / 2) * 0.7f * resize;
					rightMark = (mWidth / 2) * 0.7f * resize;
				}
			}

			xScale = (rightMark - leftMark);
			yScale = (botMark - topMark);

			drawMonHands(c);

			// The border lies pTextSize outside the marks, and the shadow lines sit a third of
			// pTextSize inside it.
			if (pFrame) {

				float tx = (float) pTextSize / 3;
				float mw = rightMark + pTextSize;
				float mh = botMark + pTextSize;

				c.drawLine(mw, mh, -mw, mh, framePaint);
				c.drawLine(mw, mh, mw, -mh, framePaint);
				c.drawLine(mw, -mh, -mw, -mh, framePaint);
				c.drawLine(-mw, mh, -mw, -mh, framePaint);

				c.drawLine(mw - tx, mh - tx, -mw + tx, mh - tx, frameShadow);
				c.drawLine(mw - tx, mh - tx, mw - tx, -mh + tx, frameShadow);

				c.drawLine(mw - tx, -mh + tx, -mw + tx, -mh + tx,
						frameShadowDark);
				c.drawLine(-mw + tx, mh - tx, -mw + tx, -mh + tx,
						frameShadowDark);

			}

			drawFullLogoText(c, " MonDriaNoid");

		}

		/**
		 * Maps time linearly onto the area: month and hour on x in twelfths, day on y in 31sts,
		 * minute on y in 60ths, seconds on both axes. With xScale 834.624, leftMark -417.312 and
		 * hrs 2.6, xh = 5 - 417.312 + 2.6 * 69.552 ≈ -231.48.
		 */
		void drawMonHands(Canvas c) {
			float mod = xScale / 12;
			float xmo = (int) (leftMark + (mmon) * mod);

			float dd = yScale / 31;
			float yd = (int) (topMark + (dday) * dd);

			float hd = xScale / 12;
			float xh = 5 + leftMark + (hrs) * hd;

			float md = (yScale / 60);
			float ym = topMark + (min) * md;

			float sd = xScale / 60;
			float xs = leftMark + (sec) * sd;

			sd = (yScale / 60);
			float ys = topMark + (sec) * sd;

			// pickColor changes alpha on shared Paints, so the previous picks are made opaque
			// first. One Paint can be returned for more than one of col, col1 and col2, and then
			// the last alpha set applies to each of them.
			if (switchMin == true) {
				switchMin = false;
				col.setAlpha(0xff);
				col1.setAlpha(0xff);
				col2.setAlpha(0xff);
				col = pickColor();
				col1 = pickColor();
				col2 = pickColor();

				xsel = rand.nextInt(4);
				// nextInt needs a positive bound, so xScale and yScale must exceed 40; xx and yy
				// land at least 20 px inside the left and top marks.
				xx = (int) (20 + leftMark + rand.nextInt((int) xScale - 40));
				yy = (int) (20 + topMark + rand.nextInt((int) yScale - 40));

				int quarant = rand.nextInt(7);
				// nextInt(7) gives 0 to 6, which all have cases here. The second switch has no
				// case 6, so one minute in seven on average has an empty second rectangle.
				switch (quarant) {
				case 0:
					colorRect = new Rect((int) (leftMark), (int) (topMark),
							(int) xh, (int) (ym));
					break;
				case 1:
					colorRect = new Rect((int) (leftMark), (int) (botMark),
							(int) xh, (int) (ym));
					break;
				case 2:
					colorRect = new Rect((int) (xh), (int) (ym),
							(int) (rightMark), (int) (topMark));
					break;
				case 3:
					colorRect = new Rect((int) (xh), (int) (ym),
							(int) (rightMark), (int) (botMark));
					break;
				case 4:
					colorRect = new Rect((int) (xh), (int) (yy), (int) (xx),
							(int) (ym));
					break;
				case 5:
					colorRect = new Rect((int) (xmo), (int) (yd), (int) (xh),
							(int) (ym));
					break;
				case 6:
					colorRect = new Rect((int) (xmo), (int) (topMark),
							(int) (xh), (int) (botMark));
					break;
				default:
					colorRect = new Rect(0, 0, 0, 0);
					break;
				}

				int sel = rand.nextInt(7);
				switch (sel) {
				case 0:
					colorRect2 = new Rect((int) (leftMark), (int) (topMark),
							(int) xh, (int) (ym));
					break;
				case 1:
					colorRect2 = new Rect((int) (leftMark), (int) (botMark),
							(int) xh, (int) (ym));
					break;
				case 2:
					colorRect2 = new Rect((int) (xh), (int) (ym),
							(int) (rightMark), (int) (topMark));
					break;
				case 3:
					colorRect2 = new Rect((int) (xh), (int) (ym),
							(int) (rightMark), (int) (botMark));
					break;
				case 4:
					colorRect2 = new Rect((int) (xmo), (int) (yd), (int) (xh),
							(int) (ym));
					break;
				case 5:
					colorRect2 = new Rect((int) (leftMark), (int) (yd),
							(int) (rightMark), (int) (ym));
					break;
				default:
					colorRect2 = new Rect(0, 0, 0, 0);
					break;
				}
			}

			// The two minute rectangles stay fixed until the next switch, while the seconds
			// rectangle below is rebuilt every frame, stretching from the hour and minute crossing
			// to (xs, ys).
			c.drawRect(colorRect, col1);
			c.drawRect(colorRect2, col2);

			Rect rect = new Rect((int) xh, (int) ym, (int) xs, (int) ys);
			c.drawRect(rect, col);

			// xsel ranges from 0 to 3; a value of 3 adds no extra lines.
			if (xsel == 0)
				c.drawLine(xx, topMark, xx, ym, blackPaint);

			if (xsel == 1) {
				c.drawLine(xx, topMark, xx, ym, blackPaint);
				c.drawLine(leftMark, yy, xh, yy, blackPaint);
			}

			if (xsel == 2) {
				c.drawLine(xx, botMark, xx, ys, blackPaint);
				c.drawLine(leftMark, ys, rightMark, ys, blackPaint);
			}
			c.drawLine(xmo, topMark, xmo, botMark, blackPaint);
			// xmo is a pixel position relative to the centre, so the day line runs toward
			// whichever side of the month line is farther from the centre.
			if (xmo > 6) {
				c.drawLine(leftMark, yd, xmo, yd, blackPaint);
			} else {
				c.drawLine(xmo, yd, rightMark, yd, blackPaint);
			}

			c.drawLine(xh, topMark, xh, botMark, blackPaint);
			c.drawLine(leftMark, ym, rightMark, ym, blackPaint);

			// Even minutes draw the seconds line horizontally at ys and odd minutes vertically at
			// xs; hrs > 6 or min > 30 decides which half it covers.
			if ((minint % 2) == 0) {
				if (hrs > 6)
					c.drawLine(leftMark, ys, xh, ys, blackPaint);
				else
					c.drawLine(xh, ys, rightMark, ys, blackPaint);
			} else {
				if (min > 30)
					c.drawLine(xs, topMark, xs, ym, blackPaint);
				else
					c.drawLine(xs, ym, xs, botMark, blackPaint);
			}
			
			
			if (pText) {
				// Day numbers below 15 place the month label just under the day row, and higher
				// numbers place it above, keeping it inside the area.
				if (dday < 15) {
					drawVert(c, mo, xmo - pTextSize * 0.3f, yd + pTextSize
							* 0.38f, whiteTime);
				} else {
					drawVert(c, mo, xmo - pTextSize * 0.3f, yd - pTextSize
							* 1.7f, whiteTime);
				}
				if (xmo > 6)
					c.drawText(d, xmo - (pTextSize * 2), yd + pTextSize * 0.38f,
							whiteTime);
				else
					c.drawText(d, xmo + (pTextSize * 2), yd + pTextSize * 0.38f,
							whiteTime);
				drawVert(c, h, xh - pTextSize * 0.3f, 0.5f * (topMark + botMark)
						- pTextSize * 4, greenTime);
				drawVert(c, "HOUR", xh - pTextSize * 0.3f, 0.5f
						* (topMark + botMark), greenTime);
				c.drawText(m, rightMark - pTextSize * 3.3f, ym + pTextSize
						* 0.38f, greenTime);
				c.drawText("MIN", rightMark - pTextSize * 2, ym + pTextSize
						* 0.38f, greenTime);

				// The seconds label follows the same even/odd and half choices as the seconds line
				// above, so it sits next to that line.
				if ((minint % 2) == 0) {
					if (hrs > 6) {
						c.drawText(s, leftMark + pTextSize * 1.5f, ys + pTextSize
								* 0.38f, yellTime);
						c.drawText("SEC", leftMark + pTextSize * 3, ys + pTextSize
								* 0.38f, yellTime);
					}else
					{
						c.drawText(s, rightMark - pTextSize * 11.3f, ys + pTextSize
								* 0.38f, yellTime);
						c.drawText("SEC", rightMark - pTextSize * 10, ys + pTextSize
								* 0.38f, yellTime);
					}
				} else {
					if (min > 30) {
						drawVert(c, s, xs - pTextSize * 0.27f, topMark
								+ pTextSize * 3, yellTime);
						drawVert(c, "SEC", xs - pTextSize * 0.27f, topMark
								+ pTextSize * 6.3f, yellTime);
					} else {
						drawVert(c, s, xs - pTextSize * 0.27f, botMark
								- pTextSize * 4.5f, yellTime);
						drawVert(c, "SEC", xs - pTextSize * 0.27f, botMark
								- pTextSize * 2.2f, yellTime);
					}
				}
			}

		}

		/**
		 * Cases 0 to 5 give blue, red and yellow at 2/7 each. The remaining 1/7 picks from six
		 * options in which white appears twice. Alpha is then set between 100 and 254.
		 */
		Paint pickColor() {

			Paint col = yellLine;
			int colorsel = rand.nextInt(7);
			switch (colorsel) {
			case 0:
				col = blueLine;
				break;
			case 1:
				col = redLine;
				break;
			case 2:
				col = yellLine;
				break;
			case 3:
				col = blueLine;
				break;
			case 4:
				col = redLine;
				break;
			case 5:
				col = yellLine;
				break;
			default:
				int sel = rand.nextInt(6);
				if (sel == 0)
					col = greenLine;
				if (sel == 1)
					col = whiteLine;
				if (sel == 2)
					col = grayLine;
				if (sel == 3)
					col = yellLine;
				if (sel == 4)
					col = blueLine;
				if (sel == 5)
					col = whiteLine;
			}
			int al = rand.nextInt(155) + 100;
			col.setAlpha(al);

			return col;
		}

		/**
		 * Only assigns the preference fields; the Paints keep their old width and density until
		 * setLineWidth and setLineDens are called.
		 */
		void setDefaults() {

			pDirection = 1;
			pStepsHour = 60;
			pStepsMin = 30;
			pStepsSec = 10;
			pLineWidth = 8;
			pLineDens = 240;
			pTextSize = 30;
			pBackgID = 2;
			pTouch = false;
			pReset = false;
			pFrame = true;
			pClockSize = 0.75f;
			pTimeAdjust = 0;

		}

		/**
		 * Outlines the rectangle with four lines, so the corners can be given in any order.
		 */
		void drawRect(Canvas c, float x, float y, float xx, float yy, Paint color) {
			c.drawLine(x, y, xx, y, color);
			c.drawLine(xx, y, xx, yy, color);
			c.drawLine(xx, yy, x, yy, color);
			c.drawLine(x, yy, x, y, color);
		}

		/**
		 * Draws num + 1 evenly spaced vertical lines across scal, each extended half a spacing
		 * past both ends; scal 120 and num 12 give a spacing of 10 and an overhang of 5.
		 */
		void drawVertiLines(Canvas c, float x, float y, float scal,
				float width, int num, Paint color) {
			float dist = scal / num;
			float xx;
			float extend = dist * 0.5f;
			c.drawLine(x, y - extend, x, y + width + extend, color);

			for (int i = 1; i <= num; i++) {
				xx = x + i * dist;
				c.drawLine(xx, y - extend, xx, y + width + extend, color);
			}
		}

		/**
		 * Horizontal version of the lines above with an overhang of 0.4 spacing; scal 120 and num
		 * 12 give a spacing of 10 and an overhang of 4.
		 */
		void drawHorizLines(Canvas c, float x, float y, float scal,
				float width, int num, Paint color) {
			float dist = scal / num;
			float yy;
			float extend = dist * 0.4f;
			c.drawLine(x - extend, y, x + width + extend, y, color);

			for (int i = 1; i <= num; i++) {
				yy = y + i * dist;
				c.drawLine(x - extend, yy, x + width + extend, yy, color);
			}
		}

		/**
		 * Stacks one character per row, each pTextSize below the last and 3 px left of xPos, so
		 * "HOUR" at size 30 has baselines from yPos to yPos + 90.
		 */
		void drawVert(Canvas c, String m, float xPos, float yPos, Paint color) {

			String vertC;
			int ll = m.length();
			float xx = xPos - 3, yy = yPos;
			for (int i = 0; i < ll; i++) {
				vertC = m.substring(i, i + 1);
				c.drawText(vertC, xx, yy, color);
				yy += pTextSize;
			}
		}

		/**
		 * In centred coordinates, -x_trans is the left screen edge and mHeight / 2 is the bottom
		 * edge, where the text baseline is placed.
		 */
		void drawFullLogoText(Canvas c, String name) {

			if (pTextSize != 0) {
				int xPos = (int) -x_trans;
				int yPos = (int) (mHeight / 2);

				String left = vern + name + "  (swiss+made)  " + artwsw;
				c.drawText(left, xPos, yPos, swissLogo);
			}

		}

		/**
		 * Returns the package versionName, or "." when the package lookup throws
		 * NameNotFoundException.
		 */
		String getVersion() {
			String vn = ".";
			try {
				vn = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			return vn;
		}

	}

}
