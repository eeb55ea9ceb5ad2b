/*
 * A Handler bound to the main looper, so messages sent from the game thread run on the UI thread.
 * Case 104 orders PlaneView.payResult through MainActivity.payHelper, and case 101 requests the
 * purchase for PlaneView.codeC. Both values are read when the message is handled.
 */
package com.brivarix.plane;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MainActivity's handler, on the UI thread: 104 (SDK init finished) places the order the first
 * requestPay parked, 101 (dead with no lives) asks for the revive purchase.
 */
class GameHandler extends Handler {
	GameHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 104:
			MainActivity.payHelper.orderProductById(PlaneView.payResult);
			break;
		case 101:
			MainActivity.activity.requestPay(PlaneView.codeC);
			break;
		}
	}
}
