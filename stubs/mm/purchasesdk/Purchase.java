// Stand-in for the billing SDK's entry point: init answers, order shows the confirm dialog, nothing is ever paid.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mm.purchasesdk.c.a;
import mm.purchasesdk.c.m;

public class Purchase {
    /** Test hook, set only by a test's own code: orders then answer paid (102 with a "Paycode"). */
    public static boolean testPaid = false;
    private static Purchase instance;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, final OnPurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInitFinish(100);
            }
        });
    }

    public void order(Context context, String paycode, OnPurchaseListener listener) {
        order(context, paycode, 1, false, listener);
    }

    public void order(Context context, String paycode, int count, boolean next, OnPurchaseListener listener) {
        m.y = 1;
        new a(context, paycode, listener).show();
    }

    /** Answers "not bought" (401, not 101). */
    public void query(Context context, String paycode, final OnPurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onQueryFinish(401, null);
            }
        });
    }

    public void clearCache(Context context) {
    }

    public static String getReason(int code) {
        return code == 100 ? "ready" : code == 102 ? "paid" : code == 222 ? "cancelled" : "not paid";
    }
}
