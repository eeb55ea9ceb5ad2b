/*
 * Hosts the game screen and keeps its state in static fields that other classes read. onCreate
 * stores itself in the static activity, measures the screen, sets up a fullscreen window with no
 * title, and installs a PlaneView as the content, then resets the shared flags. The lifecycle
 * callbacks toggle paused, resumed and restartPending and pause or resume the static
 * PlaneView.soundPlayer. The network helpers check connectivity before sending Statistics events
 * or retrying GameState. requestPay sends purchases in release mode through a PurchaseHelper that
 * is created on first use.
 */
package com.brivarix.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.brivarix.plane.net.GameState;
import com.brivarix.plane.net.Statistics;
import com.brivarix.plane.b.PurchaseHelper;

public class MainActivity extends Activity {
	public static MainActivity activity;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean paused;
	public static boolean restartPending = false;
	public static boolean resumed = false;
	public static boolean started = false;
	public static PurchaseHelper payHelper = null;
	public static Handler handler = new GameHandler();
	public PlaneView gameView;

	/**
	 * Reads the static activity, so it throws NullPointerException before onCreate has set it;
	 * returns false when there is no active network at all.
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo networkInfo = ((ConnectivityManager) activity
				.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null ? networkInfo.isConnected() : false;
	}

	/**
	 * The "second" event is sent only when connected, because reportEvent drops it otherwise; the
	 * static instance is finished, not necessarily this one.
	 */
	public void exitGame() {
		reportEvent("second");
		restartPending = false;
		resumed = false;
		activity.finish();
	}

	/**
	 * The statistic and the pay and menu flags are set before any mode check, so in test mode they
	 * stay set while no order is placed.
	 */
	public void requestPay(String itemid) {
		Statistics.record("1", 1);
		PlaneView.payInProgress = true;
		PlaneView.inMenu = true;
		if (PlaneView.testMode) {
			return;
		}
		if (PlaneView.releaseMode) {
			// The first request while running only creates and initializes the helper and parks
			// the product id, switching state to 13; GameHandler (104) places the parked order once
			// init finishes. Later calls order directly.
			if (payHelper == null) {
				PlaneView.initialState = PlaneView.currentState;
				PlaneView.currentState = 13;
				payHelper = new PurchaseHelper();
				payHelper.initialize(this);
				PlaneView.payResult = itemid;
				return;
			}
			PlaneView.payResult = itemid;
			payHelper.orderProductById(itemid);
			return;
		}
		if (PlaneView.altModeB || PlaneView.altModeA) {
			return;
		}
		return;
	}

	/**
	 * Tags are compared in order and the first match picks the Statistics category; three tags
	 * share category 6, an unmatched tag records nothing, and a null tag throws.
	 */
	public void dispatchLog(String tag, String msg) {
		if (tag.equals(PlaneView.codeA)) {
			Statistics.record(msg, 5);
		} else if (tag.equals(PlaneView.codeB)) {
			Statistics.record(msg, 3);
		} else if (tag.equals(PlaneView.codeC)) {
			Statistics.record(msg, 4);
		} else if (tag.equals(PlaneView.codeD)) {
			Statistics.record(msg, 7);
		} else if (tag.equals(PlaneView.codeE)) {
			Statistics.record(msg, 6);
		} else if (tag.equals(PlaneView.codeF)) {
			Statistics.record(msg, 6);
		} else if (tag.equals(PlaneView.codeG)) {
			Statistics.record(msg, 6);
		}
	}

	/**
	 * When offline the event is printed to stdout and discarded, not queued.
	 */
	public void reportEvent(String event) {
		if (!isNetworkConnected()) {
			System.out.println("bad network!!");
			return;
		}
		new Statistics().send(event);
	}

	public void showNetworkErrorDialog() {
		// The dialog cannot be cancelled, so only the ExitDialogListener on its single button
		// dismisses it.
		new AlertDialog.Builder(activity)
				.setTitle("网络有问题")
				.setMessage("请检查你的网络设置")
				.setCancelable(false)
				.setPositiveButton("确定",
						new ExitDialogListener(this)).show();
	}

	public void retryOnNetwork() {
		if (!isNetworkConnected()) {
			showNetworkErrorDialog();
		} else {
			GameState.retry();
		}
	}

	/*
	 * 监听横竖屏切换
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-measures on every rotation so the static screenWidth and screenHeight follow the
		// current orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because Statistics.init receives it and isNetworkConnected reads it.
		activity = this;
		started = false;
		Statistics.init(activity);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// Window flags and the no-title feature must be set before setContentView; Android rejects
		// requestWindowFeature once content has been added.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		gameView = new PlaneView(this);
		setContentView(gameView);

		paused = false;
		PlaneView.inMenu = false;
		GameState.retryPending = false;
		// Clearing the helper means the next release-mode requestPay goes through initialization
		// again.
		payHelper = null;
		PlaneView.menuFlag = 0;
	}

	protected void onDestroy() {
		super.onDestroy();
		restartPending = false;
		resumed = false;
		restartPending = false;
		if (gameView != null) {
			gameView.dispose();
		}

		System.out.println("------------onDestroy-----------------------");

	}

	protected void onPause() {
		super.onPause();
		resumed = false;
		paused = true;
		GameState.active = false;
		// GameState is marked inactive and its current value is dropped on every pause.
		GameState.current = null;
		// Only flags a user pause when both menuState and overlayMode are 0.
		if ((PlaneView.menuState == 0) && (PlaneView.overlayMode == 0)) {
			PlaneView.pauseMenuOpen = true;
			PlaneView.pauseMenuSel = 0;
		}
		if (PlaneView.soundPlayer != null) {
			PlaneView.soundPlayer.pause();
		}
		System.out.println("------------onPause-----------------------");

	}

	protected void onRestart() {
		super.onRestart();
		paused = false;
		if (PlaneView.soundPlayer != null) {
			PlaneView.soundPlayer.resume();
		}
		System.out.println("------------onRestart-----------------------");
	}

	protected void onResume() {
		super.onResume();
		resumed = true;
		// A pending retry runs before paused is cleared, and it may show the network error dialog
		// instead.
		if (GameState.retryPending) {
			retryOnNetwork();
		}
		paused = false;
		System.out.println("------------onResume-----------------------");
		// With restartPending set, only the sound resumes; otherwise each resume reports "first"
		// and records "|" with category 0.
		if (restartPending) {
			if (PlaneView.soundPlayer != null) {
				PlaneView.soundPlayer.resume();
			}
		} else {
			reportEvent("first");
			Statistics.record("|", 0);
		}

	}
}
