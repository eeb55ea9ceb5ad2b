/*
 * Runs the game against a local `StatServer` on port 8099 and reads back what it sent. One test
 * checks the "first" report at startup and the "second" report on exit, which groups purchase
 * records by kind. The other covers a failed send kept in `GameState.retryPending`, its resend on
 * the next resume, dropped events while offline, and the offline resume dialog that exits.
 * `StatServer.reports`, `StatServer`'s running state and `GameState.retryPending` are static, so
 * each test clears the report list and `close` stops the server it started.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.brivarix.plane.net.GameState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import statserver.StatServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StatisticsTest {
	private GameHost host;
	/**
	 * Remembers whether `StatServer` was started here, so `serve(false)` calls `StatServer.stop`
	 * only when a server is running; `stop` dereferences the static server, which is null after a
	 * previous stop.
	 */
	private boolean serving;

	@After
	public void close() throws Exception {
		host.close();
		// Runs after `host.close()`, so the game is shut down before its server goes away.
		serve(false);
	}

	private void serve(boolean on) throws Exception {
		if (on != serving) {
			if (on)
				StatServer.start(8099);
			else
				StatServer.stop();
			serving = on;
		}
	}

	/** Waits for the statistics server to receive the next report and returns it. */
	private String next(int count) throws Exception {
		// `count` is how many reports are already in the list: `next(0)` waits for the first one
		// and returns index 0. If the wait ends without a new report, `get` throws
		// `IndexOutOfBoundsException`.
		host.waitFor(() -> StatServer.reports.size() > count, 3000);
		return StatServer.reports.get(count);
	}

	private void online(boolean on) {
		// Installs a Wi-Fi network info whose detailed state and connected flag both follow `on`,
		// so the game's connectivity check sees the device as online or offline.
		ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	@Test
	public void firstAndSecondReportsCarryTheRecordsByKind() throws Exception {
		// The list is static and outlives earlier tests, so it is emptied here for `next(0)` to
		// mean this run's first report.
		StatServer.reports.clear();
		// The server must be listening before `GameHost` is built, because the "first" report is
		// sent during startup.
		serve(true);
		host = new GameHost();
		assertTrue(next(0).startsWith("event=first\n"));
		host.runUntil(2, 5000);
		// One record per product: its kind, the three coin packs sharing 6; an unknown tag records nothing.
		String[] codes = { PlaneView.codeA, PlaneView.codeB, PlaneView.codeC, PlaneView.codeD, PlaneView.codeE,
				PlaneView.codeF, PlaneView.codeG, "other" };
		for (int i = 0; i < codes.length; i++)
			host.activity.dispatchLog(codes[i], "abcdefgz".substring(i, i + 1));
		// The exit dialog's OK exits with a "second" report.
		host.key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each code was logged with one letter: codeA "a", codeB "b", and so on up to "other" with
		// "z". The lines therefore read as kind 5 for codeA, 3 for codeB, 4 for codeC and 7 for
		// codeD, with codeE to codeG all under 6. "z" is absent, so "other" produced no record.
		assertEquals("event=second\n0=|\n3=b\n4=c\n5=a\n6=e,f,g\n7=d\n", next(1));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void failedSendIsRetriedOnResumeOfflineDropsAndExits() throws Exception {
		StatServer.reports.clear();
		// With no server, the startup "first" send fails, which is what sets `retryPending` for
		// the wait below.
		serve(false);
		host = new GameHost();
		host.waitFor(() -> GameState.retryPending, 3000);
		// The server is back: the next resume sends the failed "first" again.
		serve(true);
		host.controller.pause().resume();
		// `contains` rather than `startsWith` keeps the check loose on whatever precedes the event
		// line in a resent report.
		assertTrue(next(0).contains("event=first\n"));
		assertFalse(GameState.retryPending);
		// Offline events are dropped, not queued.
		online(false);
		host.activity.reportEvent("second");
		host.run(500);
		// Still only the resent "first": the offline "second" was neither delivered nor held,
		// which `retryPending` staying false confirms.
		assertEquals(1, StatServer.reports.size());
		assertFalse(GameState.retryPending);
		// A send to a server that is down waits for the next resume; offline, that resume's dialog exits.
		online(true);
		serve(false);
		host.activity.reportEvent("second");
		// Online but with no server, the send fails and is held for the next resume, unlike the
		// offline case above.
		host.waitFor(() -> GameState.retryPending, 3000);
		online(false);
		// Resuming offline with a retry pending shows the network-error dialog instead of
		// resending.
		host.controller.pause().resume();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("网络有问题", shadowOf(error).getTitle().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's effect run before `isFinishing` is checked.
		host.run(100);
		assertTrue(host.activity.isFinishing());
	}
}
