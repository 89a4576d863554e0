package app.pay.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mellero.android.ppay.Manager;

import java.util.Map;

/**
 * Turns the result map from AlipayPayTask into a server query, a cancel message or a failure
 * message for productId.
 */
public final class PayResultHandler extends Handler {

    public final String productId;

    public PayResultHandler(String productId) {
        this.productId = productId;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // What 1 is the code AlipayPayTask puts on its result message; any other message is
        // ignored.
        if (msg.what == 1) {
            Map<String, String> result = (Map<String, String>) msg.obj;
            // Stays null when the map or its resultStatus key is absent, which ends in the failure
            // branch with "null" appended.
            String resultStatus = null;
            if (result != null) {
                // 判断resultStatus 为9000则代表支付成功
                for (String key : result.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    }
                }
            }
            // 9000 only starts a server query for productId; payment counts as done only when that
            // query succeeds.
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的查询结果。
                Manager.getInstance().doQuery(productId);
            }
            else if (TextUtils.equals(resultStatus, "6001")) {
                Manager.getInstance().onAliError("您取消了支付");
            }
            else {
                // 其他值就可以判断为支付失败
                Manager.getInstance().onAliError("支付失败，请尝试其他方式支付 " + resultStatus);
            }
        }
    }
}
