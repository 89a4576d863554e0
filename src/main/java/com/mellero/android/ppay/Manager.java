/*
 * Singleton that runs the in-app purchase flow. init reads the server URL and key, creates storage
 * and empty lists, and calls loadConfig. The reply to loadConfig fills the products, the bought
 * ids and the pay methods, then notifies the IPayClient. pay shows a method chooser over the
 * activity, doQuery records one OrderQuery per product and channel, and onBought, queryFailed and
 * onAliError close the progress UI and report results. Most methods use activityRef, storage,
 * loader or the lists, so init must run first. OkHttp replies arrive on background threads, so UI
 * work is posted with runOnUiThread.
 */
package com.mellero.android.ppay;

import app.pay.core.NextClickListener;
import app.pay.core.CloseClickListener;
import app.pay.core.PayDialogHolder;
import app.pay.core.UserStorage;
import app.pay.core.LoadingDialog;
import app.pay.core.ProgressController;
import app.pay.core.DismissTask;
import app.pay.core.OrderQuery;
import app.pay.core.RestoreDialog;
import app.pay.core.SignUtil;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内购管理类
 */
public final class Manager {

    /**
     * 管理类单例
     */
    public static Manager instance;

    /**
     * 版本号
     */
    public final static String VERSION = "1.0.0.2";

    /**
     * 调试模式
     */
    public static boolean debugMode = false;

    //主Activity
    public WeakReference<Activity> activityRef;
    //内部的回调监听者
    public IPayClient listener;
    //商品Map
    public Map<String, Product> productMap;
    //可用商品
    public List<Product> products;
    //购买历史
    public List<String> purchasedIds;

    //包名
    public String packageName;
    //商户
    public static String mchName = "示例商户";
    //UID
    public UserStorage storage;

    /**
     * The app id, set by init and sent as "a1" in signed requests.
     */
    public String appID;


    /**
     * Chooses how results are closed: values below 3 use progress, larger values use loader. It is
     * also the suffix of every pendingQueries key.
     */
    public int channel ;
    /**
     * Pay method codes in server order. init sets {1,2}, and a "methods" array from loadConfig or
     * a setPayMethod call replaces them. pay checks the radio button for the first entry.
     */
    public int[] payMethods;

    /**
     * Keyed as productId + "_" + channel; see doQuery and queryFailed.
     */
    public Map<String, OrderQuery> pendingQueries = new HashMap<>();

    /**
     * Created by init. It is closed for channels above 2 and on every onAliError.
     */
    public LoadingDialog loader;

    /**
     * The progress UI for channels below 3. onBought and queryFailed check it for null before
     * dismissing it, and onBought also clears it.
     */
    public ProgressController progress;

    /**
     * Created on the first call to pay and reused, so the chooser layout is inflated only once.
     */
    public PayDialogHolder payDialogHolder;

    /**
     * 获得管理类单例
     */
    public static Manager getInstance() {
        if (instance == null) {
            //TODO 这里并不是原子的，在多线程访问时，不能保证instance单例
            instance = new Manager();
        }
        return instance;
    }

    /**
     * 打印一些log，方便调试
     */
    public static void log(String tag, String msg) {
        // Both overloads write only when debugMode, set by init, is true.
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        if (debugMode) {
            Log.d("PPay", msg);
        }
    }

    /**
     * 向服务器更新内购产品列表
     * 更新完成后，使用listener更新一个回调
     */
    public final void loadConfig() {

        // Always sends type, app id, package name and version. The user id is added only when one
        // is stored, and the identifier only alongside a user id.
        JSONObject rootObj = new JSONObject();
        String reqStr = "";
        try {
            rootObj.put("a0", "1"); //type
            rootObj.put("a1", appID); //appid
            rootObj.put("a2", packageName); //包名
            rootObj.put("ver", VERSION);
            if (!TextUtils.isEmpty(storage.userId)) {
                rootObj.put("a3", storage.userId);
                if (!TextUtils.isEmpty(storage.identifier)) {
                    rootObj.put("a4", storage.identifier);
                }
            }
            // Signing must come after all other fields, because sign covers only the fields
            // present when it runs.
            rootObj.put("sign", SignUtil.sign(rootObj));
            reqStr = rootObj.toString();
        }
        catch (Exception e) {
            log( "error " + e.getLocalizedMessage());
            // A JSON error returns before any request is made, so the listener is not called.
            return; //error
        }
        RequestBody reqBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), reqStr);
        Request req = new Request.Builder()
                .url(SignUtil.serverUrl)
                .post(reqBody)
                .build();
        //fetch
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .callTimeout(30, TimeUnit.SECONDS)
                .build();
        // The call has a 30-second timeout. On failure only a debug log is written and the
        // listener is not called.
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("failed for " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respText = response.body().string();
                log("Got response " + respText);
                try {
                    JSONObject resObject = new JSONObject(respText);
                    // Each reply field is optional and applied on its own. "identifier" and "user"
                    // overwrite the stored values, and "mch" replaces the static merchant name.
                    if (resObject.has("identifier")) {
                        storage.setIdentifier(resObject.getString("identifier"));
                    }
                    if (resObject.has("user")) {
                        storage.setUserId(resObject.getString("user"));
                    }
                    if (resObject.has("mch")) {
                        mchName = resObject.getString("mch");
                    }
                    if (resObject.has("products")) {
                        JSONArray productArr = resObject.getJSONArray("products");
                        int arrLen = productArr.length();
                        for (int i = 0; i < arrLen; ++i) {
                            JSONObject productObj = productArr.getJSONObject(i);
                            Product product = Product.parse(productObj);
                            // productMap keeps the last product for each id, but the list is only
                            // appended to, so a repeated loadConfig, as after a restore, adds the
                            // same products again.
                            productMap.put(product.id, product);
                            products.add(product);
                        }
                    }
                    if (resObject.has("ids")) {
                        JSONArray idArr = resObject.getJSONArray("ids");
                        int idLen = idArr.length();
                        for (int i = 0; i < idLen; ++i) {
                            // Bought ids are appended in the same way and are never cleared here.
                            purchasedIds.add(idArr.getString(i));
                        }
                    }
                    if (resObject.has("methods")) {
                        JSONArray methodArr = resObject.getJSONArray("methods");
                        int mLen = methodArr.length();
                        // A "methods" array replaces the defaults entirely. An empty array gives
                        // length 0, and pay then falls back to scanpay_method1.
                        payMethods = new int[mLen];
                        for (int i = 0; i < mLen; ++i) {
                            payMethods[i] = methodArr.getInt(i);
                        }
                    }
                    // The listener runs on OkHttp's background thread and receives the live lists
                    // themselves.
                    if (listener != null) { //通知更新
                        listener.onProductsListed(products, purchasedIds);
                    }
                }
                catch (Exception e) {
                    // Any parse error stops processing at that point. Fields already applied stay,
                    // and the listener is not notified.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化内购管理类
     * @param activity            主Activity对象
     * @param appID               应用id
     * @param payListener         内购回调
     * @param configType          读取配置时使用的参数
     * @param enabledDebug        是否是调试模式
     */
    public void init(Activity activity, String appID, IPayClient payListener, int configType, boolean enabledDebug) {
        // Returns before any field is set, so the manager stays uninitialised.
        if (activity == null) {
            Log.e("PPay", "Activity is null!!!");
            return;
        }
        this.loader =  new LoadingDialog(activity);
        //默认的支付方式
        payMethods = new int[]{1,2};

        Config config = new Config();
        String configStr = config.getConfig(activity, configType);

        if (!TextUtils.isEmpty(configStr)) {

            // The config is split at "|": "A|B" sets serverUrl to A and appKey to B. An empty
            // config leaves both unchanged.
            String[] prms = TextUtils.split(configStr, "\\|");
            SignUtil.appKey = prms[1];
            SignUtil.serverUrl = prms[0];
        }
        // 打开调试模式
        debugMode = enabledDebug;
        log("支付运行在 调试模式下 。版本号：" + VERSION);
        //初始化回调监听者
        listener = payListener;
        //初始化Activity弱引用
        activityRef = new WeakReference<>(activity);
        //初始化UID
        storage = new UserStorage(activity);
        //appID
        this.appID = appID;
        //包名
        packageName = activity.getPackageName();
        //商品列表
        products = new ArrayList<>();
        // The lists are created fresh before loadConfig, because its callback appends to them.
        purchasedIds = new ArrayList<>();
        productMap = new HashMap<>();
        log(String.format("appID=%s,package=%s", appID, packageName));
        //更新产品列表
        loadConfig();
    }

    public void setPayMethod(int[] payMethods) {

        this.payMethods = payMethods;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public String getMCHName() {

        return mchName;
    }

    /**
     * 购买商品
     * @param productId 需要购买的商品id
     */
    public void pay(final String productId) {

        // Posted to the UI thread because it shows toasts and adds views, so pay can be called
        // from a background thread.
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An unknown id and an id already in purchasedIds each only show a toast.
                if (!productMap.containsKey(productId)) {
                    log("需要购买的商品 " + productId + " 不存在");
                    Toast.makeText(activityRef.get(), "商品不存在", Toast.LENGTH_SHORT).show();
                }
                else if (purchasedIds.contains(productId))
                {
                    log("已经购买过了");
                    Toast.makeText(activityRef.get(), "已经购买过了", Toast.LENGTH_SHORT).show();
                } else {
                    if (payDialogHolder == null) {
                        payDialogHolder = new PayDialogHolder();
                    }
                    PayDialogHolder holder = payDialogHolder;
                    Activity activity = activityRef.get();
                    Product product = productMap.get(productId);
                    int[] methods = payMethods;
                    // 首次使用时加载支付方式选择界面
                    if (holder.rootView == null) {
                        // The views are looked up once and kept in the holder. Later calls only
                        // update texts, visibility and the checked button.
                        holder.rootView = activity.getLayoutInflater().inflate(R.layout.pay_method_layout2, null);
                        holder.titleView = holder.rootView.findViewById(R.id.sp_pre_product_title);
                        holder.priceView = holder.rootView.findViewById(R.id.sp_pre_product_price);
                        holder.discountView = holder.rootView.findViewById(R.id.sp_pre_product_discount);
                        holder.totalView = holder.rootView.findViewById(R.id.sp_pre_product_total);
                        // 划掉原价
                        holder.discountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.methodGroup = holder.rootView.findViewById(R.id.scan_pay_method);
                        holder.discountInfo = holder.rootView.findViewById(R.id.sp_discount_info);
                        // Both listeners receive the shared holder, so they read whatever product
                        // and views the latest pay call stored in it.
                        holder.rootView.findViewById(R.id.scan_pay_next).setOnClickListener(new NextClickListener(holder));
                        holder.rootView.findViewById(R.id.sp_pre_close).setOnClickListener(new CloseClickListener(holder));
                    }
                    List<String> methodNames = new ArrayList<>();
                    for (int method : methods) {
                        methodNames.add(String.valueOf(method));
                    }
                    // Methods 3 and 4 show only when they appear in payMethods; the radio button
                    // for payMethods[0] is looked up by name, so {2,1} checks scanpay_method2. An
                    // empty list, or a first code with no radio button, checks scanpay_method1.
                    View method3View = holder.rootView.findViewById(R.id.scanpay_method3);
                    method3View.setVisibility(methodNames.contains("3") ? View.VISIBLE : View.GONE);
                    View method4View = holder.rootView.findViewById(R.id.scanpay_method4);
                    method4View.setVisibility(methodNames.contains("4") ? View.VISIBLE : View.GONE);
                    // getIdentifier returns 0 when no view id is named "scanpay_method" plus the
                    // code, so that case falls back to scanpay_method1.
                    int checkedId = methods.length > 0 ? activity.getResources()
                            .getIdentifier("scanpay_method" + methods[0], "id", activity.getPackageName()) : 0;
                    ((RadioButton) holder.rootView.findViewById(checkedId != 0 ? checkedId : R.id.scanpay_method1)).setChecked(true);
                    // The product id is stored on the holder so the next-button listener can read
                    // which product is being paid for.
                    holder.productId = product.id;
                    // The discount line is hidden but keeps its space when there is no discount,
                    // that is, when the formatted price equals the total.
                    holder.discountInfo.setVisibility(product.price.equals(product.total) ? View.INVISIBLE : View.VISIBLE);
                    holder.titleView.setText(product.title);
                    holder.priceView.setText(product.price);
                    holder.totalView.setText(product.total);
                    holder.discountView.setText(product.discount);
                    // The chooser covers the activity content.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    activity.addContentView(holder.rootView, params);
                }
            }
        });
    }

    /**
     * 扫码支付完毕。将商品id发送到服务器进行验证
     * @param productId 待验证的商品
     */
    public void doQuery(String productId) {
        // Queries are keyed by product and channel, e.g. gold_2; a repeat with the same key is
        // ignored until queryFailed removes it.
        String queryKey = productId + "_" + channel;
        if (pendingQueries.containsKey(queryKey)) {
            return;
        }
        // The query is stored before returning, so a second call with the same key is ignored
        // while the entry remains.
        OrderQuery query = new OrderQuery(SignUtil.serverUrl, appID, productId, storage.userId, channel);
        pendingQueries.put(queryKey, query);
    }

    /**
     * 充值成功，通知回调
     */
    public void onBought(final String product_id, final String orderID) {

        // Channels 0 to 2 dismiss and clear the progress controller. Channels 3 and above close
        // the loader.
        if (channel < 3) {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        }
        else {
            loader.close();
        }

        // 需要保存
        storage.setIdentifier(orderID);
        log("购买成功 " + product_id);
        // The listener runs on the calling thread; only the toast is posted to the UI thread.
        listener.onBought(product_id);
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activityRef.get(), R.string.scan_pay_success, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 扫码支付失败的时候的回调
     */
    public void queryFailed(String productId, int queryChannel) {
        // Must match the key format built in doQuery; the key uses queryChannel, while the
        // closing below uses the channel field.
        String queryKey = productId + "_" + queryChannel;
        // Removing the key lets a later doQuery for the same product and channel create a new
        // query.
        pendingQueries.remove(queryKey);

        if (channel < 3) {
            if (progress != null) {
                // DismissTask runs on the UI thread of the controller's own activity. Unlike
                // onBought, this leaves the progress field set.
                progress.activityRef.get().runOnUiThread(new DismissTask(progress));
            }
        }
        // Together with the check above, each channel value leads to closing exactly one of
        // progress or loader.
        if (channel > 2) {
            loader.close();
        }
    }

    //重新尝试恢复
    public void tryRestore() {

        // Posted to the UI thread because creating and showing a dialog must happen there.
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The dialog's constructor does not set its owner activity, and RestoreCallback
                // relies on getOwnerActivity, so it is set here.
                RestoreDialog dialog = new RestoreDialog(activityRef.get());
                dialog.setOwnerActivity(activityRef.get());
                dialog.show();
            }
        });
    }

    /**
     * Called from OkHttp callbacks and from the result Handler. The loader is closed on the
     * calling thread, and only the toast is posted to the UI thread.
     */
    public void onAliError(final String msg) {

        loader.close();
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activityRef.get(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
