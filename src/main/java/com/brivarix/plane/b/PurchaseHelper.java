/*
 * Connects the app's buttons to the Purchase SDK singleton. initialize must run first: it stores
 * the activity as the static context, creates one PurchaseHandler and PurchaseListener pair, sets
 * the app info and starts the SDK's init while a progress dialog shows. Clicks then order, query
 * or clear the cache through the same static purchase and listener. The listener's callbacks hide
 * the dialog again. The static fields are shared by every instance, so a second initialize
 * replaces the context and dialog for all of them.
 */
package com.brivarix.plane.b;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.brivarix.plane.MainActivity;
import com.brivarix.plane.R;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PurchaseHelper implements View.OnClickListener {
	public static Purchase purchase;
	public static Context context;

	private PurchaseListener purchaseListener;
	private static ProgressDialog progressDialog;

	private static String productCode = "YOUR_PAYCODE";

	/**
	 * Starts equal to productCode. orderProductById overwrites it, so later billing and query
	 * clicks use the last id ordered.
	 */
	private static String currentProductCode = productCode;

	/**
	 * Callable without an instance, but it needs purchase to have been set by initialize first.
	 * Any exception from order is printed and swallowed.
	 */
	public static void orderProduct(Context appContext,
			OnPurchaseListener listener) {
		try {
			purchase.order(appContext, currentProductCode, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is created here only when initialize has not made one. show is skipped while it
	 * is already visible, so repeated clicks reuse a single dialog.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);

			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("请稍候.....");
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void initialize(MainActivity act) {
		progressDialog = new ProgressDialog(act);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("请稍候...");
		context = (Context) act;

		// 初始化Handler
		PurchaseHandler handler = new PurchaseHandler(this);

		// 初始化Listener
		purchaseListener = new PurchaseListener(this, handler);

		// setAppInfo is called before init. Each call has its own catch, so init is still
		// attempted when setAppInfo throws.
		purchase = Purchase.getInstance();

		// 设置AppID和Key
		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 接下来进行初始化操作
		try {
			purchase.init(context, purchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dialog stays up until onInitFinish posts message 10000 and PurchaseHandler calls
		// hideProgress.
		showProgress();
	}
	/**
	 * 按商品代码订购
	 * @param id
	 */
	public void orderProductById(String id) {
		// This call is not wrapped in try, unlike the button paths, so exceptions from order reach
		// the caller.
		currentProductCode = id;
		purchase.order(context, currentProductCode, 1, true, purchaseListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.billing: // 订购
			// Uses the three-argument order with currentProductCode. billingNext instead passes a
			// quantity of 1 and true.
			orderProduct(context, purchaseListener);
			break;
		case R.id.query: // 查询
			try {
				purchase.query(context, currentProductCode, purchaseListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Shown after query so that onQueryFinish can hide it when the result arrives.
			showProgress();
			break;
		case R.id.clean: // 清除缓存
			try {
				purchase.clearCache(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.billingNext:
			try {
				purchase.order(context, currentProductCode, 1, true,
						purchaseListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}
}
