/*
 * Tests the app-pay branches. Manager.pay opens the chooser, next picks the WeChat or Alipay
 * button, the order request goes to MockWebServer, and the reply decides what follows. For WeChat,
 * a {} reply ends in a toast with the loader closed, and a reply with data reaches the WeChat SDK.
 * For Alipay, the PayTask status set before the order decides between the cancel toast and a
 * payment query that ends in onBought.
 */
package com.mellero.android.ppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.pay.matrix.WxPayHelper;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WeChat app pay and Alipay app pay, from Next on the chooser. */
public class AppPayTest extends ServerCase {

    /** Pays the product with the given method and answers the order request with the reply. */
    JSONObject order(String productId, int methodId, String reply) throws Exception {
        Manager.getInstance().pay(productId);
        next(methodId);
        // The loader overlay is attached while the order is outstanding. Later checks wait for it
        // to be detached.
        assertNotNull(Manager.getInstance().loader.overlay.getParent());
        reply(reply);
        return request();
    }

    void awaitToastAndLoaderClosed(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast())
                && Manager.getInstance().loader.overlay.getParent() == null);
    }

    @Test
    public void wechatOrderReachesTheSdk() throws Exception {
        init(CONFIG);
        JSONObject order = order("gold", R.id.scanpay_method3, "{}");
        assertEquals("30", order.getString("a0"));
        assertEquals("app1", order.getString("p1"));
        assertEquals("u1", order.getString("p2"));
        assertEquals("gold", order.getString("p3"));
        awaitToastAndLoaderClosed("无法支付");

        order("gold", R.id.scanpay_method3, "{\"code\":0,\"data\":\"prepay-1\"}");
        // Without the WeChat app the SDK's sendReq logs its refusal and returns false.
        await(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(item -> item.msg.startsWith("sendReq")));
        assertNotNull(WxPayHelper.api);
        // Only the first order's toast was shown. The second order reached the SDK without another
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void alipayOrderRunsPayTaskAndChecksThePayment() throws Exception {
        // Replacing the methods list [2,1,3] with [3,4,1,2] makes the Alipay button,
        // scanpay_method4, usable. PayFlowTest shows that button GONE under the default list.
        init(CONFIG.replace("[2,1,3]", "[3,4,1,2]"));
        PayTask.resultStatus = "6001";
        JSONObject order = order("gold", R.id.scanpay_method4, "{\"code\":0,\"data\":\"order-1\"}");
        assertEquals("31", order.getString("a0"));
        assertEquals("gold", order.getString("p3"));
        awaitToastAndLoaderClosed("您取消了支付");

        PayTask.resultStatus = "9000";
        // PayTask.resultStatus is static. The finally sets it back to 6001 so later tests still
        // get the cancelled answer.
        try {
            order("coin", R.id.scanpay_method4, "{\"code\":0,\"data\":\"order-2\"}");
            // Queued for the payment query that follows a 9000 status. Its code of 1 leads to
            // onBought.
            reply("{\"code\":1,\"id\":\"v2\"}");
            JSONObject query = request();
            assertEquals("3", query.getString("a0"));
            assertEquals("coin", query.getString("a2"));
            assertEquals("4", query.getString("a4"));
            await(() -> bought.size() == 1 && Manager.getInstance().loader.overlay.getParent() == null);
            assertEquals("coin", bought.get(0));
        } finally {
            PayTask.resultStatus = "6001";
        }

        // With the server shut down, the order request fails, which gives the network-error toast
        // and closes the loader.
        server.shutdown();
        Manager.getInstance().pay("gold");
        next(R.id.scanpay_method4);
        awaitToastAndLoaderClosed("网络错误，稍后再试");
    }
}
