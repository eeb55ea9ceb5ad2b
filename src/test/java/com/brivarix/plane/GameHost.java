/*
 * Test harness that starts MainActivity through its Robolectric lifecycle and swaps the view's
 * surface holder for one that draws into the screen bitmap. The game draws on its own thread in
 * real time, so run sleeps in 20 ms steps while draining the main looper. waitFor and runUntil
 * build on run, and tap, drag and key build on touch. menu, level, stage and untilPlay chain these
 * into the routes tests share, and close ends the run and resets view statics.
 */
package com.brivarix.plane;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's part for MainActivity under Robolectric: a 480x800 screen, a surface whose
 * canvas draws into a Bitmap, the surface callbacks, the main looper, taps and time; and the ways
 * to the menu and into a stage that several tests take.
 */
public class GameHost {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	/**
	 * Counted on the game's drawing thread and read by the test thread, hence volatile; frame()
	 * waits on it.
	 */
	public volatile int frames;

	/** The device's surface: every frame the view locks is drawn into screen. */
	public class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			// A new Canvas over the same bitmap at each lock, so each frame draws onto the last
			// one's pixels and save reads the latest picture.
			return new Canvas(screen);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}

		@Override
		public Rect getSurfaceFrame() {
			// Reported so that the view works with the same 480x800 size as the bitmap.
			return new Rect(0, 0, 480, 800);
		}
	}

	public GameHost() throws Exception {
		// As a device plays the music files: every data source is a playable second of media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = controller.get();
		BitmapHolder holder = new BitmapHolder();
		// The shadow's private holder field is replaced by reflection, so the view's holder calls
		// land in BitmapHolder.
		Field field = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
		field.setAccessible(true);
		field.set(Shadow.extract(activity.gameView), holder);
		// Created, then changed to the size, in the order a device calls them.
		activity.gameView.surfaceCreated(holder);
		activity.gameView.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
	}

	/** Lets the game's thread run for ms while the main looper's messages and dialogs run. */
	public void run(long ms) throws InterruptedException {
		// Time passes only through real sleeps; run(120), for example, is six 20 ms steps, each
		// after a looper idle, then one last idle.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs until done holds, or fails after ms. */
	public void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		// t counts 20 ms steps, so with 3000 the failure comes at the first check past it, at t =
		// 3020; the message names the state reached.
		for (long t = 0; !done.getAsBoolean(); t += 20) {
			if (t > ms)
				throw new AssertionError("not reached in " + ms + " ms, state " + PlaneView.currentState);
			run(20);
		}
	}

	/** Runs until the view reaches the state, or fails after ms. */
	public void runUntil(int state, long ms) throws InterruptedException {
		waitFor(() -> PlaneView.currentState == state, ms);
	}

	/** Waits until a frame is posted, so the screen can be read before the next one is drawn. */
	public void frame() throws InterruptedException {
		// Polls each millisecond until the counter moves from its value at the call.
		for (int f = frames; frames == f;)
			Thread.sleep(1);
	}

	/** Reaches the main menu and waits for its intro to end, when touch is accepted. */
	public GameHost menu() throws InterruptedException {
		// Touches are taken at x - viewOffsetX, which a stage leaves set; a new process starts at 0.
		PlaneView.viewOffsetX = 0;
		// State 2 is the menu; introStep -1 marks its intro as over.
		runUntil(2, 5000);
		waitFor(() -> PlaneView.introStep == -1, 6000);
		return this;
	}

	/** Menu, Play, and a tap on the carousel's level 1, or on level 2 when next is 1. */
	public GameHost level(int next) throws InterruptedException {
		menu();
		// Play on the menu, which leads to state 5, the level carousel.
		tap(240, 364);
		runUntil(5, 3000);
		if (next > 0) {
			// Right of the centre card; the wait lets the carousel stop moving, with railMode 0
			// and railLevel at next, before the centre tap.
			tap(445, 370);
			waitFor(() -> PlaneView.railLevel == next && PlaneView.railMode == 0, 3000);
		}
		tap(240, 370);
		return this;
	}

	/** From a level's story dialogue: skipped, the stage loaded, until the plane is in play. */
	public GameHost stage() throws InterruptedException {
		runUntil(10, 3000);
		// The dialogue's skip button; loading the stage is given up to 8 s to reach state 3.
		tap(400, 775);
		runUntil(3, 8000);
		untilPlay();
		return this;
	}

	/** Until the plane has flown in and its invincibility is over. */
	public void untilPlay() throws InterruptedException {
		waitFor(() -> PlaneView.phase == 1 && !PlaneView.player.invincible && !PlaneView.player.entering, 8000);
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.gameView.dispatchTouchEvent(e);
		e.recycle();
		// Idles so that handlers posted by the touch run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up at one point of the 480x800 screen, with the game running between. */
	public void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A tap lasts 240 ms of game time, which GameRunner adds to its clock.
		run(120);
		touch(MotionEvent.ACTION_UP, x, y);
		run(120);
	}

	/** A finger down at one point, moved in steps to another, and lifted. */
	public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			run(60);
			// Four integer steps: from (100,100) to (300,500) the finger passes (150,200),
			// (200,300) and (250,400) and ends at (300,500).
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(120);
	}

	/** A key pressed and released, such as KeyEvent.KEYCODE_BACK. */
	public void key(int code) throws InterruptedException {
		activity.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(120);
	}

	public void save(File file) throws Exception {
		int[] pixels = new int[480 * 800];
		screen.getPixels(pixels, 0, 480, 0, 0, 480, 800);
		BufferedImage image = new BufferedImage(480, 800, BufferedImage.TYPE_INT_ARGB);
		// getPixels gives ARGB ints in the layout TYPE_INT_ARGB takes, so the pixels copy over
		// unchanged.
		image.setRGB(0, 0, 480, 800, pixels, 0, 480);
		// Creates target/screens, or any other parent, before writing.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	/** Stops the game's thread and the activity, as the device does when the app closes. */
	public void close() throws InterruptedException {
		// The surface is destroyed first, with no holder, then the activity is taken down;
		// run(200) lets pending looper messages finish.
		activity.gameView.surfaceDestroyed(null);
		controller.pause().stop().destroy();
		run(200);
		// The process ends with the app, so the next start begins from a fresh process's state.
		PlaneView.currentState = 0;
		PlaneView.payInProgress = false;
	}
}
