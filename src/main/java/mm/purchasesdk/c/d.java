/*
 * Dispatches clicks by view id to the a instance passed in. Id 3 acts only when d_5() returns
 * true, id 4 only when e() returns true, and id 5 always posts message 5 to b_7.
 */
package mm.purchasesdk.c;

import android.os.Message;
import android.view.View;

class d implements View.OnClickListener {
    final a a_3;

    d(a a_3) {
        this.a_3 = a_3;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 3:
                if (a_3.d_5()) {
                    a_3.f_5();
                    new e(this).start();
                    // Order: f_5, then starting e, then access$800 with the clicked view.
                    a.access$800(a_3, view);
                }
                break;
            case 4:
                if (a_3.e()) {
                    a_3.h_3();
                }
                break;
            case 5:
                {
                    // 取消：关闭对话框并以 222 结果通知
                    m.y = 0;
                    a_3.dismiss();
                    // a(222) is called before a(null), and a_11 is posted afterwards, so the
                    // receiver of message 5 sees a_11 after both calls.
                    a_3.a_11.a(222);
                    a_3.a_11.a(null);
                    Message message = a_3.b_7.obtainMessage();
                    message.what = 5;
                    message.obj = a_3.a_11;
                    message.sendToTarget();
                    break;
                }
            default:
                break;
        }
    }
}
