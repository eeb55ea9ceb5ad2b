/*
 * Wires the four buttons of the main layout to MainActivity.payHelper and checks each through the
 * purchase SDK. The two order buttons show the SDK's confirm dialog and, when Purchase.testPaid is
 * set, grant 6 bombs. Query shows a progress dialog until it answers, and clear opens no dialog.
 * The first purchase request creates payHelper, so the test makes one and cancels it before
 * wiring.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.c.m;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class PurchaseHelperTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		// testPaid is static, so it is reset here; otherwise a failing test would leave later
		// tests paying.
		Purchase.testPaid = false;
		host.close();
	}

	@Test
	public void layoutButtonsOrderQueryAndClearThroughTheSdk() throws Exception {
		host = new GameHost();
		host.runUntil(2, 5000);
		// The program's helper, made by the first purchase request; its parked order is cancelled.
		host.activity.requestPay(PlaneView.codeD);
		host.run(200);
		// View id 5 of the SDK's confirm dialog is its cancel button, so the parked order grants
		// nothing.
		ShadowDialog.getLatestDialog().findViewById(5).performClick();
		host.run(100);
		// The layout is inflated only to get its buttons and is never shown.
		View main = LayoutInflater.from(host.activity).inflate(R.layout.main, null);
		int[] ids = { R.id.billing, R.id.billingNext, R.id.query, R.id.clean };
		for (int id : ids)
			main.findViewById(id).setOnClickListener(MainActivity.payHelper);
		// Order and order by id: the SDK's confirm dialog; paid, the current product is granted.
		int bombs = PlayerPlane.bombs;
		// ids[0] and ids[1] are the two order buttons, and each paid order adds 6 bombs to the
		// running total.
		for (int i = 0; i < 2; i++) {
			Dialog before = ShadowDialog.getLatestDialog();
			main.findViewById(ids[i]).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertNotSame(before, confirm);
			assertTrue(confirm instanceof mm.purchasesdk.c.a && confirm.isShowing());
			assertEquals(1, m.y);
			Purchase.testPaid = true;
			confirm.findViewById(3).performClick();
			int had = bombs;
			// had is a fixed copy that the lambda can capture. The grant arrives after the click
			// returns, so the test waits for bombs to change.
			host.waitFor(() -> PlayerPlane.bombs != had, 3000);
			Purchase.testPaid = false;
			assertEquals(bombs += 6, PlayerPlane.bombs);
			assertEquals(0, m.y);
		}
		// Query: the progress dialog until the SDK answers.
		main.findViewById(R.id.query).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		host.run(100);
		assertFalse(progress.isShowing());
		// Clear cache opens nothing.
		main.findViewById(R.id.clean).performClick();
		host.run(100);
		// The latest dialog is still the progress dialog, which shows that clear created none.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}
}
