/*
 * Handles the "next" click in the payment-method view. It maps the checked radio button to a
 * channel number and stores it on the Manager singleton. Channels below 3 open a QR order view
 * (ProgressController) and post a signed order request whose answer OrderCallback handles.
 * Channels 3 and 4 show the loading overlay, install a PayResultHandler and post a different
 * signed request. In every branch the method view is removed at the end.
 */
package app.pay.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.pay.matrix.WxPayHelper;

import com.mellero.android.ppay.Manager;
import com.mellero.android.ppay.Product;
import com.mellero.android.ppay.R;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NextClickListener implements android.view.View.OnClickListener {

    public final PayDialogHolder holder;

    public NextClickListener(PayDialogHolder holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int checked = holder.methodGroup.getCheckedRadioButtonId();
        // Stays 0 when none of the four buttons is checked, and 0 takes the QR branch below, as
        // channels 1 and 2 do.
        int selectedPayChannel = 0;
        if( checked == R.id.scanpay_method1 ){
            selectedPayChannel = 1;
        } else if( checked == R.id.scanpay_method2 ){
            selectedPayChannel = 2;
        } else if( checked == R.id.scanpay_method3 ){
            selectedPayChannel = 3;
        } else if( checked == R.id.scanpay_method4 ){
            selectedPayChannel = 4;
        }
        Manager.log("choose method "+selectedPayChannel);

        Manager manager = Manager.getInstance();
        String productKey = holder.productId;
        manager.channel = selectedPayChannel;
        if( selectedPayChannel < 3 ){
            // QR code payment: show the order dialog and request a pay url
            ProgressController controller = new ProgressController(manager.activityRef.get(), selectedPayChannel);
            manager.progress = controller;
            // The product is looked up by the holder's id; its title and price fill the view, and
            // the refresh button later queries with its id.
            Product product = manager.productMap.get(productKey);
            controller.qrError.setVisibility(View.GONE);
            controller.product = product;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            controller.activityRef.get().addContentView(controller.rootView, params);
            controller.rootView.bringToFront();
            controller.queryLoading.setVisibility(View.GONE);
            controller.queryButtonWrap.setVisibility(View.VISIBLE);
            controller.titleText.setText(product.title);
            controller.priceText.setText(product.price);
            controller.progressBar.setVisibility(View.VISIBLE);
            controller.qrImage.setVisibility(View.GONE);
            // Stays disabled until ButtonReenableTask turns it on, ten seconds after a pay URL
            // arrives.
            controller.refreshButton.setEnabled(false);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("a0", "12");
                jsonObject.put("p1", manager.appID);
                jsonObject.put("p2", manager.storage.userId);
                jsonObject.put("p3", productKey);
                jsonObject.put("ver", Manager.VERSION);
                jsonObject.put("p4", String.valueOf(selectedPayChannel));
                // The signature is made from the object once every other field is in it; a field
                // put after this line is not part of what sign receives.
                jsonObject.put("sign", SignUtil.sign(jsonObject));
                String requestBody = jsonObject.toString();
                Request request = new Request.Builder().url(SignUtil.serverUrl)
                        .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), requestBody)).build();
                // enqueue returns at once, and OrderCallback runs later on an OkHttp background
                // thread, so its view updates are posted to the UI thread.
                new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build().newCall(request)
                        .enqueue(new OrderCallback(manager));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if( selectedPayChannel == 3 || selectedPayChannel == 4 ){
            LoadingDialog loadingDialog = manager.loader;
            // The overlay is added on the UI thread and stays up until something closes the
            // manager's LoadingDialog.
            loadingDialog.activityRef.get().runOnUiThread(new ShowOverlayRunnable(loadingDialog));
            // Set before the request is sent, so a handler keyed to this product is in place
            // before the request's outcome comes back.
            WxPayHelper.handler = new PayResultHandler(productKey);
            // manager.channel was set to the selected channel above, so this tells channel 3 from
            // channel 4.
            if( manager.channel == 3 ){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("a0", "30");
                    jsonObject.put("p1", manager.appID);
                    jsonObject.put("p2", manager.storage.userId);
                    jsonObject.put("p3", productKey);
                    jsonObject.put("ver", Manager.VERSION);
                    jsonObject.put("sign", SignUtil.sign(jsonObject));
                    String requestBody = jsonObject.toString();
                    Request request = new Request.Builder().url(SignUtil.serverUrl)
                            .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), requestBody)).build();
                    new OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build().newCall(request)
                            .enqueue(new QueryCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while building or sending the request is reported through the
                    // manager instead of leaving the overlay with no result.
                    manager.onAliError("出错了！");
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("a0", "31");
                    jsonObject.put("p1", manager.appID);
                    jsonObject.put("p2", manager.storage.userId);
                    jsonObject.put("p3", productKey);
                    jsonObject.put("ver", Manager.VERSION);
                    jsonObject.put("sign", SignUtil.sign(jsonObject));
                    String requestBody = jsonObject.toString();
                    Request request = new Request.Builder().url(SignUtil.serverUrl)
                            .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), requestBody)).build();
                    new OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build().newCall(request)
                            .enqueue(new PayOrderCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                    manager.onAliError("出错了！");
                }
            }
        }
        ((ViewGroup)holder.rootView.getParent()).removeView(holder.rootView);
    }
}
