package app.pay.core;

import android.os.Message;

import app.pay.matrix.WxPayHelper;

import com.alipay.sdk.app.PayTask;
import com.mellero.android.ppay.Manager;

import java.util.Map;

/**
 *  后端创建了订单，这里在后台线程调起支付宝支付，结果交给Handler处理
 */
public final class AlipayPayTask implements Runnable {

    public final String orderInfo;

    public AlipayPayTask(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        // payV2 blocks until the payment flow returns, so this must run off the main thread; the
        // result goes back through WxPayHelper.handler with what = 1.
        PayTask alipay = new PayTask(Manager.getInstance().getActivity());
        Map<String, String> result = alipay.payV2(orderInfo, true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        WxPayHelper.handler.sendMessage(msg);
    }
}
