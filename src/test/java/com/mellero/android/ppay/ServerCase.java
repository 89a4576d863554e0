package com.mellero.android.ppay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import app.pay.matrix.WxPayHelper;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A fresh activity and Manager, with MockWebServer on the port of the setting ppay_config_1. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase implements IPayClient {

    /** A config reply: gold has a discount, gem is bought, coin is plain. */
    protected static final String CONFIG = "{\"user\":\"u1\",\"identifier\":\"v1\",\"mch\":\"M\",\"products\":["
            + "{\"id\":\"gold\",\"title\":\"Gold\",\"price\":1999,\"discount\":500},"
            + "{\"id\":\"gem\",\"title\":\"Gem\",\"price\":600},"
            + "{\"id\":\"coin\",\"title\":\"Coin\",\"price\":600}],\"ids\":[\"gem\"],\"methods\":[2,1,3]}";

    protected MockWebServer server;
    protected Activity activity;
    /**
     * Written by onProductsListed, which UnityManagerTest shows is called off the main looper. It
     * is volatile so the waiting test thread sees the write.
     */
    protected volatile List<Product> listed;
    protected List<String> listedBought;
    /**
     * A CopyOnWriteArrayList for the same reason: onBought may add while the test reads.
     */
    protected final List<String> bought = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // The fixed port must match the one the class comment ties to ppay_config_1.
        server.start(InetAddress.getByName("127.0.0.1"), 18080);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Manager.instance and WxPayHelper.handler are static, so they are cleared to keep one
        // test's state out of the next.
        Manager.instance = null;
        WxPayHelper.handler = null;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Override
    public void onProductsListed(List<Product> products, List<String> boughtIds) {
        // listedBought is set before the volatile listed, so a test that waits for listed to be
        // non-null also sees the bought ids.
        listedBought = boughtIds;
        listed = products;
    }

    @Override
    public void onBought(String productId) {
        bought.add(productId);
    }

    /** Chooses the method on the pay-method chooser and clicks Next. */
    protected void next(int methodId) {
        ((RadioButton) activity.findViewById(methodId)).setChecked(true);
        activity.findViewById(R.id.scan_pay_next).performClick();
    }

    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    protected JSONObject request() throws Exception {
        RecordedRequest[] recorded = new RecordedRequest[1];
        // takeRequest waits 10 ms per try while await keeps idling the looper. The one-element
        // array carries the request out of the lambda.
        await(() -> (recorded[0] = server.takeRequest(10, TimeUnit.MILLISECONDS)) != null);
        return new JSONObject(recorded[0].getBody().readUtf8());
    }

    /** Idles the main looper until the condition holds, for 5 s at most. */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled before each check, so posted work runs even when the condition
            // already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails with "timed out" once 5 s have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Manager.init with the given config reply, waiting for the product list. */
    protected JSONObject init(String config) throws Exception {
        // Cleared first so the wait below sees this init's list, not the previous one.
        listed = null;
        reply(config);
        Manager.getInstance().init(activity, "app1", this, 1, true);
        await(() -> listed != null);
        // Returns the config request, which the server has already recorded by the time the list
        // arrives.
        return request();
    }
}
