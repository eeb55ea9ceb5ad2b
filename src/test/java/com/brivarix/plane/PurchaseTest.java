/*
 * Covers in-game purchases end to end. Shop coin packs, the unlock-all offer, stage items and the
 * revive are all bought through the SDK's confirm dialog, and Purchase.testPaid decides whether
 * pressing Pay succeeds. Each grant is checked in PlayerPlane and SaveData. answer() is the shared
 * step: it presses a dialog button and waits for payInProgress to clear. A last test calls
 * PurchaseListener directly to pin which result codes pay and what a query prints.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brivarix.plane.b.PurchaseHandler;
import com.brivarix.plane.b.PurchaseHelper;
import com.brivarix.plane.b.PurchaseListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class PurchaseTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		Purchase.testPaid = false;
		host.close();
	}

	/** Finger down and up at (x,y) without idling the main looper after the lift. */
	private void tapHeld(int x, int y) throws Exception {
		// Used for the first request, so state 13 and payInProgress can be checked before the
		// looper runs what follows them.
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.run(120);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
		host.activity.gameView.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses a button (3 pay, 5 cancel) of the SDK's confirm dialog and waits for the result. */
	private void answer(int button, boolean paid) throws Exception {
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof mm.purchasesdk.c.a && confirm.isShowing());
		// testPaid is set only for this click and reset afterwards, so no later order pays by
		// accident.
		Purchase.testPaid = paid;
		confirm.findViewById(button).performClick();
		// payInProgress clears once the result is handled, whichever button was pressed.
		host.waitFor(() -> !PlaneView.payInProgress, 3000);
		Purchase.testPaid = false;
		assertFalse(PlaneView.inMenu);
		assertFalse(confirm.isShowing());
	}

	private int slotX(int slot) {
		// Returns the centre of coin-pack slot n, where each slot is shopSlotWidth wide with a
		// shopSlotX margin on both sides. For example, with shopSlotX 10 and width 100, slot 1
		// gives 10 + 120 * 1 + 50 = 180.
		return PlaneView.shopSlotX + (PlaneView.shopSlotWidth + PlaneView.shopSlotX * 2) * slot + PlaneView.shopSlotWidth / 2;
	}

	@Test
	public void shopCoinPacksWaitThenGrantOnlyWhenPaid() throws Exception {
		host = new GameHost().menu();
		// The Upgrade row opens the shop, state 6, and run(300) lets it settle before coins are
		// read.
		host.tap(240, 444);
		host.runUntil(6, 3000);
		host.run(300);
		int coins = PlayerPlane.coins;
		host.tap(slotX(0), 740);
		// 740 is the slot row's y. menuState 5 is the coin-pack offer.
		assertEquals(5, PlaneView.menuState);
		// First request: waiting screen while the SDK initialises, then the parked order's dialog.
		tapHeld(240, 530);
		assertEquals(13, PlaneView.currentState);
		assertTrue(PlaneView.payInProgress);
		host.run(200);
		// After initialising, the game is back in the shop and the parked order shows its dialog.
		assertEquals(6, PlaneView.currentState);
		// The toast is matched only on its prefix.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化"));
		// Cancelling with button 5 grants nothing.
		answer(5, false);
		assertEquals(coins, PlayerPlane.coins);
		// Later requests order directly; the stand-in's own answer is unpaid.
		host.tap(slotX(0), 740);
		tapHeld(240, 530);
		assertEquals(6, PlaneView.currentState);
		host.run(100);
		answer(3, false);
		assertEquals(coins, PlayerPlane.coins);
		// Entry 21 stays 0 through unpaid orders and becomes 1 after the paid ones below.
		assertEquals(0, SaveData.values[21]);
		// Slots 0 to 2 grant 250, 1100 and 3200 coins, and each grant is saved at once in entry 7.
		int[] gain = { 250, 1100, 3200 };
		for (int slot = 0; slot < 3; slot++) {
			host.tap(slotX(slot), 740);
			// A plain tap is enough now that the SDK has initialised, since no waiting state comes
			// first.
			host.tap(240, 530);
			answer(3, true);
			coins += gain[slot];
			assertEquals(coins, PlayerPlane.coins);
			assertEquals(coins, SaveData.values[7]);
		}
		assertEquals(1, SaveData.values[21]);
	}

	/** Taps the popup's confirm button and answers the SDK's dialog with Pay. */
	private void buy(boolean paid) throws Exception {
		host.tap(240, 530);
		host.run(100);
		answer(paid ? 3 : 5, paid);
	}

	@Test
	public void unlockThenStageItemsAndReviveAreGrantedWhenPaid() throws Exception {
		// level(1) picks the locked level 2, so the unlock offer, menuState 4, opens.
		host = new GameHost().level(1);
		assertEquals(4, PlaneView.menuState);
		int coins = PlayerPlane.coins;
		host.tap(240, 530);
		host.run(200);
		answer(3, true);
		// Unlock all: saved flags, 1000 coins, and the chosen locked stage starts.
		assertEquals(coins + 1000, PlayerPlane.coins);
		// After the unlock, the chosen stage goes on to its story dialogue, state 10.
		host.runUntil(10, 2000);
		assertEquals(1, SaveData.values[20]);
		assertEquals(1, SaveData.values[21]);
		assertEquals(1, PlaneView.selectedStage);
		host.stage();
		PlayerPlane player = PlaneView.player;
		// Bomb button with no bombs offers bombs: 6 bombs (saved) and 300 coins.
		PlayerPlane.bombs = 0;
		PlayerPlane.bonusBombs = 0;
		coins = PlayerPlane.coins;
		host.tap(430, 745);
		assertEquals(1, PlaneView.menuState);
		buy(true);
		assertEquals(6, PlayerPlane.bombs);
		assertEquals(6, SaveData.values[6]);
		assertEquals(coins += 300, PlayerPlane.coins);
		// Transform button without charge offers the charge: full charge and 300 coins.
		player.charge = 0;
		host.tap(80, 740);
		assertEquals(3, PlaneView.menuState);
		buy(true);
		assertEquals(500, player.charge);
		assertEquals(coins += 300, PlayerPlane.coins);
		// Dying with the last life past stage 1 offers the revive: 3 lives, saved, and 300 coins.
		for (boolean paid : new boolean[] { true, false }) {
			host.untilPlay();
			// Setting lives to 1 and dying to true makes this death the last one, so the revive
			// offer, menuState 2, opens.
			player.lives = 1;
			player.dying = true;
			host.waitFor(() -> PlaneView.menuState == 2, 3000);
			buy(paid);
			if (paid) {
				assertEquals(3, player.lives);
				assertEquals(3, SaveData.values[22]);
				// The local coins total is not raised, because the refused second pass adds
				// nothing.
				assertEquals(coins + 300, PlayerPlane.coins);
				assertEquals(0, PlaneView.overlayMode);
			}
		}
		// Refused revive: game over.
		assertEquals(2, PlaneView.overlayMode);
	}

	@Test
	public void listenerPaysOnlyOn102And104WithPaycodeAndQuery101IsBought() throws Exception {
		host = new GameHost();
		host.runUntil(2, 5000);
		PurchaseHelper helper = new PurchaseHelper();
		// A fresh helper and listener, separate from the game's own, so onBillingFinish can be
		// called with chosen codes.
		PurchaseListener listener = new PurchaseListener(helper, new PurchaseHandler(helper));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Paycode", "x");
		// payResult is the product that gets granted. With codeD each grant adds 6 bombs, as the
		// expected counts show.
		PlaneView.payResult = PlaneView.codeD;
		int bombs = PlayerPlane.bombs;
		// Only 102 and 104 grant; every code clears payInProgress. For example, after 102 and 104
		// the bomb count has grown by 12, and it stays there for the rest.
		for (int code : new int[] { 102, 104, 222, 401, 101, 100 }) {
			PlaneView.payInProgress = true;
			listener.onBillingFinish(code, map);
			assertFalse(PlaneView.payInProgress);
			bombs += code == 102 || code == 104 ? 6 : 0;
			assertEquals(bombs, PlayerPlane.bombs);
		}
		// Paid without a Paycode reports nothing: the payment stays pending.
		PlaneView.payInProgress = true;
		// A raw HashMap with no Paycode key.
		listener.onBillingFinish(102, new HashMap());
		assertTrue(PlaneView.payInProgress);
		assertEquals(bombs, PlayerPlane.bombs);
		PlaneView.payInProgress = false;
		// Query: 101 means bought and reads the order's details; anything else is not bought.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			listener.onQueryFinish(101, map);
			listener.onQueryFinish(401, null);
		} finally {
			System.setOut(out);
		}
		String said = buf.toString("UTF-8");
		// The expected text is the line printed for 101 followed by the start of the detail line.
		// Passing said as the message shows the whole capture on failure.
		assertTrue(said, said.contains("查询成功,该商品已购买,Paycode:x\n查询结果"));
	}
}
