/*
 * Shows the billing initialization result to the user. PurchaseListener posts message 10000 with
 * the result text, and this handler shows it in a toast and hides the helper's progress dialog.
 */
package com.brivarix.plane.b;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 存放后台返回结果的Handler
 * 
 */
public class PurchaseHandler extends Handler {
	private PurchaseHelper helper;

	public PurchaseHandler(PurchaseHelper helper) {
		this.helper = helper;
	}

	private void showToast(String msg) {
		Toast.makeText(PurchaseHelper.context, "初始化：" + msg, Toast.LENGTH_LONG)
				.show();
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only what 10000 is handled. Any other code reaching this handler is ignored, so the
		// toast and the dialog dismissal happen only for the initialization result.
		switch (msg.what) {
		case 10000: // 初始化结果
			showToast((String) msg.obj);
			helper.hideProgress();
			break;
		}
	}

}
