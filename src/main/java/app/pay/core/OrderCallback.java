/*
 * Handles the answer to the QR order request sent for channels 1 and 2. It runs on an OkHttp
 * background thread and changes the ProgressController held in manager.progress by posting work to
 * the UI thread: a QR code on success, a toast plus dismiss for refusals, and the QR error view
 * otherwise.
 */
package app.pay.core;

import android.text.TextUtils;
import android.util.Log;

import com.mellero.android.ppay.Manager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class OrderCallback implements Callback {

    public final Manager manager;

    public OrderCallback(Manager manager){
        this.manager = manager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("PPay", String.valueOf(e.getLocalizedMessage()));
        // A network failure leaves the order view open and shows its QR error view.
        manager.progress.showQrError();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();

        Manager.log("received response "+response);

        try {
            JSONObject jsonObject = new JSONObject(body);
            // A body without a code field falls through with no view change, so the spinner keeps
            // showing.
            if( jsonObject.has("code") ){
                int code = jsonObject.getInt("code");
                if( code == 0 ){
                    String payUrl = jsonObject.getString("pay_url");
                    String fee = "";
                    if( jsonObject.has("fee") ){
                        fee = jsonObject.getString("fee");
                    }
                    if( !TextUtils.isEmpty(payUrl) ){
                        ProgressController controller = manager.progress;
                        controller.activityRef.get().runOnUiThread(new QrCodeRenderer(controller, fee, payUrl));
                        // Starts the ten-second countdown after which refresh is enabled, so the
                        // user cannot query before the QR code has been up for a while.
                        new Thread(new ButtonReenableTask(controller)).start();
                        return;
                    }
                    Manager.log(" pay url is empty");
                } else {
                    // For codes 10001 and 10002, and for 11000 below, the toast is posted, the
                    // view is dismissed and manager.progress is cleared, so later callbacks must
                    // not use it.
                    if( code == 10001 || code == 10002 ){
                        manager.activityRef.get().runOnUiThread(new CannotBuyToast(manager));
                        manager.progress.dismiss();
                        manager.progress = null;
                        return;
                    }
                    if( code == 11000 ){
                        manager.activityRef.get().runOnUiThread(new AlreadyBoughtToast(manager));
                        manager.progress.dismiss();
                        manager.progress = null;
                        return;
                    }
                    Manager.log("Order Error "+code);
                }
                // Reached for any other nonzero code and for code 0 with an empty pay_url.
                manager.progress.showQrError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            manager.progress.showQrError();
        }
    }
}
