/*
 * Handles the server's reply to an order request. A JSON body with code 0 passes its "data" string
 * to AlipayPayTask on a new thread, and every other outcome reports a message through
 * Manager.onAliError.
 */
package app.pay.core;

import com.mellero.android.ppay.Manager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *  后端发起支付接口的异步回调
 */
public final class PayOrderCallback implements Callback {
    /**
     * Runs when no response arrived at all, for example on a timeout or a dropped connection, and
     * shows the network-error message.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Manager.getInstance().onAliError("网络错误，稍后再试");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read as text on OkHttp's callback thread. A body that is not JSON, or a
        // reply that lacks "data", ends in the catch below.
        String respText = response.body().string();
        try {
            JSONObject resObject = new JSONObject(respText);
            if (!resObject.has("code")) {
                Manager.getInstance().onAliError("无法支付");
            }
            else {
                int code = resObject.getInt("code");
                if (code == 0)
                {
                    String payInfo = resObject.getString("data");
                    // AlipayPayTask blocks while the payment runs, so it gets its own thread
                    // instead of holding OkHttp's callback thread.
                    new Thread(new AlipayPayTask(payInfo)).start();
                }
                else {
                    Manager.getInstance().onAliError("无法支付");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Manager.getInstance().onAliError("出错了，稍后再试，或者尝试其他方式");
        }
    }
}
