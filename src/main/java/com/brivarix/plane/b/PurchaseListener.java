/*
 * Receives the billing SDK's callbacks and turns them into app actions. When init completes, the
 * listener sends message 10000 to PurchaseHandler and message 104 to MainActivity.handler, and
 * resets PlaneView's state. When billing completes, it reports a payResult event and may grant
 * game rewards. Query and unsubscribe results are only printed. Billing and query completion both
 * hide PurchaseHelper's progress dialog. The download and apply hooks do nothing.
 */
package com.brivarix.plane.b;

import android.os.Message;
import android.util.Log;

import com.brivarix.plane.MainActivity;
import com.brivarix.plane.PlaneView;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 购买接口监听，当执行购买查询退订操作的时候，会跳转到这个监听类的方法中
 * 
 */
public class PurchaseListener implements OnPurchaseListener {

	private final String logTag = "IAPListener";

	private PurchaseHandler handler;
	private PurchaseHelper helper;

	public PurchaseListener(PurchaseHelper helper, PurchaseHandler handler) {
		this.helper = helper;
		this.handler = handler;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(logTag, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		Message msg = handler.obtainMessage(10001);

		// 102、104 之外的返回码均按订购失败处理
		if (code != 102 && code != 104) {
			result = "订购结果" + Purchase.getReason(code);
			// The failure path reports the value 1. Success reports 0, and only later, at the
			// Paycode check.
			PlaneView.reportEvent(PlaneView.payResult, 1);
		} else if (arg1 != null) {

			// Each map field is appended only when it is non-null and non-blank. For example, a
			// LeftDay of "  " trims to length 0 and is skipped.
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				result += ",剩余时间 ： " + leftday;
			}

			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += ",OrderID ： " + orderID;
			}
			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += ",Paycode:" + paycode;

				// A success code with no non-blank Paycode reports no event and grants no rewards.
				PlaneView.reportEvent(PlaneView.payResult, 0);

				// The null check on MainActivity.activity keeps getRewards from being reached when
				// no activity has been stored.
				if (PlaneView.payResult == PlaneView.codeC
						&& MainActivity.activity != null) {
					MainActivity.activity.gameView.getRewards();
				}

				System.out.println("支付成功");
				System.out.println("-------------Paycode--------------" + paycode);
			}

			String tradeID = (String) arg1.get("TradeID");
			if (tradeID != null && tradeID.trim().length() != 0) {
				result += ",tradeID:" + tradeID;
				System.out.println("-------------tradeID--------------"
						+ tradeID);
			}

		}

		// Runs on every path, failure included, so the dialog shown by initialize or a query is
		// always dismissed.
		helper.hideProgress();
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(logTag, "Init finish, status code = " + code);
		System.out.println("onInitFinish code=" + code);
		// 10000 is the only code PurchaseHandler acts on. This message therefore produces the
		// initialization toast and hides the dialog.
		Message msg = handler.obtainMessage(10000);
		msg.obj = "初始化结果：" + Purchase.getReason(code);
		msg.sendToTarget();

		// A fresh Message for a different handler. It is sent whatever the init code was, success
		// or failure.
		Message m = new Message();
		m.what = 104;
		MainActivity.handler.sendMessage(m);
		PlaneView.currentState = PlaneView.initialState;
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(logTag, "license finish, status code = " + code);
		Message msg = handler.obtainMessage(10002);

		String result = "查询成功,该商品已购买";
		// Only 101 counts as purchased. This branch reads arg1 without a null check, so it relies
		// on the SDK passing a map with 101.
		if (code != 101) {
			result = "查询结果" + Purchase.getReason(code);
		} else {

			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				result += ",剩余时间 ： " + leftday;
			}

			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += ",OrderID \ufffd?" + orderID;
			}
			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += ",Paycode:" + paycode;
			}
		}

		// The query result is only printed. It is not sent to PurchaseHandler or shown to the
		// user.
		System.out.println(result);
		helper.hideProgress();
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		// Prints the SDK's reason for the code after a fixed prefix. The progress dialog is left
		// as it is.
		String result = "\u95ab\ufffd\ue179\u7f01\u64b4\u7049\u951b\ufffd" + Purchase.getReason(code);
		System.out.println(result);
	}

}
