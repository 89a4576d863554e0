/*
 * Polls the server for a payment result with a signed request built once in the constructor, which
 * also sends the first query. A response with code 1 reports the purchase through
 * Manager.onBought. Failures, empty bodies and any other answer go to scheduleRetry, which waits
 * on a new thread and queries again until the retries run out, then calls Manager.queryFailed.
 */
package app.pay.core;

import android.text.TextUtils;

import com.mellero.android.ppay.Manager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OrderQuery {

    public String requestBody;
    public int retryCount;
    /**
     * Waits in seconds before each retry; maxRetries is taken from its length, so adding a value
     * adds a retry.
     */
    public int []retryDelays = {5, 10, 20};
    public final int maxRetries = retryDelays.length;
    public String queryUrl;
    public String productId;
    public int channel;

    public OrderQuery(String queryUrl, String appId, String productId, String userId, int channel){
        this.productId = productId;
        this.queryUrl = queryUrl;
        this.channel = channel;
        requestBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("a0", "3");
            jsonObject.put("a1", appId);
            jsonObject.put("a2", productId);
            jsonObject.put("a3", userId);
            jsonObject.put("a4", String.valueOf(channel));
            jsonObject.put("ver", Manager.VERSION);
            jsonObject.put("sign", SignUtil.sign(jsonObject));
            requestBody = jsonObject.toString();
        }catch (Exception e){
            //do nothing
        }
        retryCount = 0;
        // An empty body means building or signing the JSON threw, so no query is sent and no
        // failure is reported.
        if( TextUtils.isEmpty(requestBody) ){
            //cannot perform query;
            return;
        }

        // The network call starts from inside the constructor, so every field it uses must be set
        // before this point.
        query();
    }

    public final void query(){
        Manager.log("PayQueryTask", "开始查询支付结果");
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), requestBody);
        Request request = new Request.Builder()
                .url(queryUrl)
                .post(body)
                .build();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                scheduleRetry();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();

                Manager.log("PayQueryTask", "parse result "+body);
                if (TextUtils.isEmpty(body)) {
                    scheduleRetry();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // Only code 1 counts as bought; the id field is passed on together with
                        // the product id.
                        if( jsonObject.has("code") && jsonObject.getInt("code") == 1 ){
                            String jsonId = jsonObject.getString("id");
                            Manager.getInstance().onBought(productId, jsonId);
                            return;
                        }
                        else{
                            scheduleRetry();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        scheduleRetry();
                    }
                }
            }
        });
    }

    public final void scheduleRetry() {
        // Trace: the first failure makes retryCount 1 and waits 5 s, the second 10 s, the third 20
        // s; the fourth failure makes it 4, which is more than 3, so four queries are sent in all
        // before queryFailed.
        if( ++retryCount > maxRetries ){
            Manager.log("PayQueryTask", "已达到最大查询次数");
            Manager.getInstance().queryFailed(productId, channel);
            return;
        }
        Manager.log("PayQueryTask", retryDelays[retryCount-1] +"秒后再次查询");
        // Multiplies by 1000 because Thread.sleep takes milliseconds, so 5 becomes 5000.
        final long delay = retryDelays[retryCount-1]*1000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                }catch (Exception e){
                    e.printStackTrace();
                }
                query();
            }
        }).start();
    }
}
