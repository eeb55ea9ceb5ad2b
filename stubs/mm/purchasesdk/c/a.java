// Stand-in for the billing SDK's confirm dialog: pay (id 3) and cancel (id 5) go through the SDK's d.
package mm.purchasesdk.c;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

public class a extends Dialog {
    /** The answer d and e fill in and post to b_7 as message 5. */
    static class Answer {
        int code;
        HashMap map;

        void a(int code) {
            this.code = code;
        }

        void a(HashMap map) {
            this.map = map;
        }
    }

    final Answer a_11 = new Answer();
    final Handler b_7;
    final String paycode;
    final TextView text;
    boolean busy;

    public a(Context context, String paycode, final OnPurchaseListener listener) {
        super(context);
        this.paycode = paycode;
        setTitle("确认购买");
        setCancelable(false);
        b_7 = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 5) {
                    listener.onBillingFinish(((Answer) msg.obj).code, ((Answer) msg.obj).map);
                }
            }
        };
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(context);
        text.setText("商品：" + paycode);
        layout.addView(text);
        int[] ids = { 3, 5 };
        String[] labels = { "确认支付", "取消" };
        for (int i = 0; i < 2; i++) {
            Button button = new Button(context);
            button.setId(ids[i]);
            button.setText(labels[i]);
            button.setOnClickListener(new d(this));
            layout.addView(button);
        }
        setContentView(layout);
    }

    boolean d_5() {
        return !busy;
    }

    void f_5() {
        busy = true;
        text.setText("请稍候");
    }

    static void access$800(a dialog, View view) {
        view.setEnabled(false);
    }

    boolean e() {
        return false;
    }

    void h_3() {
    }
}
