/*
 * Handles the server's reply to a payment query with the same checks as the order callback. Code 0
 * leads to WxPayHelper.sendPayRequest, while a missing code, a non-zero code or any parse error is
 * reported through Manager.onAliError.
 */
package app.pay.core;

import app.pay.matrix.WxPayHelper;

import com.mellero.android.ppay.Manager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public final class QueryCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Manager.getInstance().onAliError("网络错误，稍后再试");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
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
                    // The value is discarded. The call only makes a reply that lacks "data" fall
                    // into the catch below instead of going on.
                    resObject.getString("data");
                    WxPayHelper.sendPayRequest();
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
