/*
 * A modal dialog that takes a restore code and posts it, with the app id and the current user id,
 * as a signed JSON request to SignUtil.serverUrl. RestoreCallback receives the reply. Both buttons
 * are disabled while the request runs. RestoreRetryTask enables them again after a network
 * failure, and RestoreResultTask closes the dialog after a successful restore. Back presses and
 * outside touches are ignored, so the negative button or a successful restore closes it.
 */
package app.pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mellero.android.ppay.Manager;
import com.mellero.android.ppay.R;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RestoreDialog extends Dialog {
    /**
     * These views stay null until onCreate runs. RestoreRetryTask reads the two buttons, so it
     * depends on the dialog having been shown.
     */
    public EditText codeInput;
    public Button positiveButton;
    public Button negativeButton;

    public RestoreDialog(@NonNull Context context) {
        // The owner activity is not set here. The caller must set it, as tryRestore does, before
        // RestoreCallback can post work to the UI thread.
        super(context, R.style.CustomDialog);
    }

    /**
     * Left empty so the back key cannot close the dialog, including while a request is running.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回按钮
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.restore_layout);
        this.setCanceledOnTouchOutside(false);
        codeInput = this.findViewById(R.id.restore_code);
        positiveButton = this.findViewById(R.id.positive);
        negativeButton = this.findViewById(R.id.negtive);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RestoreDialog.this.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String code = codeInput.getText().toString();
                Log.d("RestoreCode", "length=" + code.length());
                // Input shorter than 10 characters, including empty input, only shows a toast and
                // sends nothing.
                if (TextUtils.isEmpty(code) || code.length() < 10) {
                    Toast.makeText(getContext(), "请输入恢复码", Toast.LENGTH_SHORT).show();
                }
                else {
                    String reqStr = "";
                    try {
                        JSONObject reqObj = new JSONObject();
                        reqObj.put("a0", "4");
                        Manager mgr = Manager.getInstance();
                        reqObj.put("a1", mgr.appID); //appid
                        reqObj.put("a2", code); //恢复码
                        reqObj.put("a3", mgr.storage.userId);
                        reqObj.put("ver", Manager.VERSION);
                        // The signature covers the fields put above, so a field added after this
                        // line would not be signed. sign skips the "sign" key itself.
                        reqObj.put("sign", SignUtil.sign(reqObj));
                        reqStr = reqObj.toString();
                    }
                    catch (Exception e) {
                        // If building the JSON throws, the click has no effect: the buttons stay
                        // enabled and no message is shown.
                        return; //error
                    }

                    if (!TextUtils.isEmpty(reqStr)) {
                        //请求期间禁用按钮
                        positiveButton.setEnabled(false);
                        negativeButton.setEnabled(false);
                        RequestBody reqBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), reqStr);
                        Request req = new Request.Builder()
                                .url(SignUtil.serverUrl)
                                .post(reqBody)
                                .build();
                        //fetch
                        OkHttpClient httpClient = new OkHttpClient.Builder()
                                .callTimeout(15, TimeUnit.SECONDS)
                                .build();
                        // Each click builds a new client with a 15-second call timeout. The
                        // callback keeps this dialog so it can reach the buttons and the owner
                        // activity.
                        httpClient.newCall(req).enqueue(new RestoreCallback(RestoreDialog.this));
                    }
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
