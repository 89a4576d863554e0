/*
 * Follows a purchase through the UI. Manager.pay rejects unknown or bought ids with a toast;
 * otherwise it opens the chooser. Next on a QR method sends the order, and the reply then draws a
 * QR code of pay_url, closes with a refusal toast, or shows the QR error when the request fails.
 * The refresh button starts the payment query: code 1 ends in onBought and saves the reply's id,
 * and repeated code 0 gives up with a toast. Each flow begins with init(CONFIG), so the config
 * reply is the first one on the server queue.
 */
package com.mellero.android.ppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.pay.core.OrderQuery;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The chooser, QR pay and the payment check, from Manager.pay on. */
public class PayFlowTest extends ServerCase {

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pays gold by WeChat QR and answers the order with the given reply. */
    JSONObject qrOrder(String reply) throws Exception {
        // Method 1 is the QR button. The order request is returned so callers can check its
        // fields.
        init(CONFIG);
        Manager.getInstance().pay("gold");
        next(R.id.scanpay_method1);
        reply(reply);
        return request();
    }

    @Test
    public void unknownAndBoughtProductsGetAToastAndNoChooser() throws Exception {
        init(CONFIG);
        Manager.getInstance().pay("nothing");
        // The toast is already shown when pay returns, so no await is needed.
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        Manager.getInstance().pay("gem");
        // gem is in CONFIG's ids list, so it counts as bought.
        assertEquals("已经购买过了", ShadowToast.getTextOfLatestToast());
        assertNull(view(R.id.scan_pay_method));
    }

    @Test
    public void chooserShowsTheProductAndTheListedMethods() throws Exception {
        init(CONFIG);
        Manager.getInstance().pay("gold");
        assertEquals("Gold", text(R.id.sp_pre_product_title));
        assertEquals("￥19.99", text(R.id.sp_pre_product_price));
        // total is 1999 - 500 = 1499 cents, shown as ￥14.99, and the discount view is struck
        // through.
        assertEquals("￥14.99", text(R.id.sp_pre_product_total));
        assertEquals("5.00", text(R.id.sp_pre_product_discount));
        assertTrue((((TextView) view(R.id.sp_pre_product_discount)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, view(R.id.sp_discount_info).getVisibility());
        // Under the methods list [2,1,3], method 3 is visible and method 4 GONE, and method 2, the
        // list's first entry, starts checked.
        assertEquals(View.VISIBLE, view(R.id.scanpay_method3).getVisibility());
        assertEquals(View.GONE, view(R.id.scanpay_method4).getVisibility());
        assertTrue(((RadioButton) view(R.id.scanpay_method2)).isChecked());

        view(R.id.sp_pre_close).performClick();
        assertNull(view(R.id.scan_pay_method));
        Manager.getInstance().pay("coin");
        // coin has no discount, so the discount info is hidden but keeps its space: INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, view(R.id.sp_discount_info).getVisibility());
    }

    @Test
    public void chooserChecksMethodOneWhenTheFirstMethodHasNoButton() throws Exception {
        // With an empty methods list, the chooser checks method 1.
        init(CONFIG.replace("[2,1,3]", "[]"));
        Manager.getInstance().pay("gold");
        assertTrue(((RadioButton) view(R.id.scanpay_method1)).isChecked());

        view(R.id.sp_pre_close).performClick();
        // A list that starts with 5, for which the chooser has no button, also falls back to
        // method 1.
        Manager.getInstance().setPayMethod(new int[]{5, 2});
        Manager.getInstance().pay("gold");
        assertTrue(((RadioButton) view(R.id.scanpay_method1)).isChecked());
    }

    @Test
    public void qrPayDrawsTheCodeOfThePayUrl() throws Exception {
        JSONObject order = qrOrder("{\"code\":0,\"pay_url\":\"weixin://pay/o1\",\"fee\":\"￥9.99\"}");
        assertEquals("12", order.getString("a0"));
        assertEquals("app1", order.getString("p1"));
        assertEquals("u1", order.getString("p2"));
        assertEquals("gold", order.getString("p3"));
        assertEquals("1", order.getString("p4"));
        // Sending the order has already closed the chooser, before the QR view appears.
        assertNull(view(R.id.scan_pay_method));

        ImageView qr = (ImageView) view(R.id.qr);
        // The QR view becomes VISIBLE only after the reply is processed, so the test waits for it.
        await(() -> qr.getVisibility() == View.VISIBLE);
        // price_txt shows the reply's fee string as given; sprice_txt shows the product's listed
        // price.
        assertEquals("￥9.99", text(R.id.price_txt));
        assertEquals("￥19.99", text(R.id.sprice_txt));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap is decoded with ZXing to prove it encodes exactly the pay_url.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("weixin://pay/o1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        view(R.id.btnClose).performClick();
        assertNull(view(R.id.qr));
    }

    @Test
    public void refusedOrdersCloseWithTheirToast() throws Exception {
        // Codes 10001 and 11000 each end with their own toast and with the QR view gone.
        qrOrder("{\"code\":10001}");
        awaitToast("当前无法购买");
        await(() -> view(R.id.qr) == null);

        Manager.getInstance().pay("gold");
        // The chooser is reopened by pay, and this time the order goes through method 2.
        next(R.id.scanpay_method2);
        reply("{\"code\":11000}");
        awaitToast("已经购买过了，不用重复购买");
        await(() -> view(R.id.qr) == null);
    }

    @Test
    public void failedOrderShowsTheQrError() throws Exception {
        init(CONFIG);
        Manager.getInstance().pay("gold");
        // The server stops after the chooser is open, so the order request sent by next fails.
        server.shutdown();
        next(R.id.scanpay_method1);
        // qr_err starts GONE and becomes visible only after the failure is handled.
        assertEquals(View.GONE, view(R.id.qr_err).getVisibility());
        await(() -> view(R.id.qr_err).getVisibility() == View.VISIBLE);
    }

    @Test
    public void paidOrderEndsInOnBought() throws Exception {
        qrOrder("{\"code\":0,\"pay_url\":\"weixin://pay/o1\"}");
        // The query reply is queued before refresh is clicked so the query finds it. Code 1 with
        // id v9 marks the payment done.
        reply("{\"code\":1,\"id\":\"v9\"}");
        view(R.id.btn_refresh).performClick();
        JSONObject query = request();
        assertEquals("3", query.getString("a0"));
        assertEquals("app1", query.getString("a1"));
        assertEquals("gold", query.getString("a2"));
        assertEquals("u1", query.getString("a3"));
        await(() -> bought.size() == 1 && view(R.id.qr) == null);
        assertEquals("gold", bought.get(0));
        // The query reply's id becomes the stored identifier.
        assertEquals("v9", Manager.getInstance().storage.identifier);
        awaitToast("支付成功");
    }

    @Test
    public void unpaidOrderGivesUpAfterTheRetries() throws Exception {
        qrOrder("{\"code\":0,\"pay_url\":\"weixin://pay/o1\"}");
        view(R.id.btn_refresh).performClick();
        // Clicking refresh hides the button area while the queries run.
        assertEquals(View.GONE, view(R.id.query_btn_wrap).getVisibility());
        for (OrderQuery query : Manager.getInstance().pendingQueries.values()) {
            // Zeroing each pending query's retryDelays lets the retries run without waiting.
            Arrays.fill(query.retryDelays, 0);
        }
        for (int i = 0; i < 4; i++) {
            // Four code-0 replies answer the first query and its retries, all unpaid.
            reply("{\"code\":0}");
        }
        awaitToast("未查询到支付结果!请稍后再试，或联系客服");
        assertEquals(View.VISIBLE, view(R.id.query_btn_wrap).getVisibility());
        assertEquals(View.GONE, view(R.id.query_loading).getVisibility());
        // Six requests in all: the config, the order and four queries.
        assertEquals(6, server.getRequestCount());
    }
}
