// Stand-in for the billing SDK's order thread: answers unpaid (401), or paid only when a test set Purchase.testPaid.
package mm.purchasesdk.c;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

class e extends Thread {
    final d click;

    e(d click) {
        this.click = click;
    }

    @Override
    public void run() {
        a dialog = click.a_3;
        HashMap map = null;
        if (Purchase.testPaid) {
            map = new HashMap();
            map.put("Paycode", dialog.paycode);
        }
        dialog.a_11.a(map == null ? 401 : 102);
        dialog.a_11.a(map);
        m.y = 0;
        dialog.dismiss();
        dialog.b_7.obtainMessage(5, dialog.a_11).sendToTarget();
    }
}
