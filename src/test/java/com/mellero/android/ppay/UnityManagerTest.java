/*
 * Checks the thread each UnityManager callback runs on: OnProductsListed off the main looper,
 * OnBought on it. The listing comes from init with CONFIG. The purchase comes from calling
 * Manager.doQuery directly with a queued code-1 reply, without going through the chooser.
 */
package com.mellero.android.ppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The Unity bridge: listing on the reporting thread, OnBought on the main looper. */
public class UnityManagerTest extends ServerCase {

    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each callback writes its flag before adding its event, so the flag is visible once await
     * sees the event.
     */
    boolean listedOnMain;
    boolean boughtOnMain;

    @Test
    public void listsProductsAndDeliversPurchasesOnTheMainLooper() throws Exception {
        reply(CONFIG);
        new UnityManager().init(activity, "app1", new UnityManager.UnityPayClient() {
            @Override
            public void OnBought(String productId) {
                boughtOnMain = Looper.myLooper() == Looper.getMainLooper();
                events.add("bought " + productId);
            }

            @Override
            public void OnProductsListed(List<Product> products, List<String> boughtIds) {
                listedOnMain = Looper.myLooper() == Looper.getMainLooper();
                events.add("listed " + products.size() + " " + boughtIds);
            }
        }, 1, true);
        await(() -> events.size() == 1);
        assertEquals("listed 3 [gem]", events.get(0));
        assertFalse(listedOnMain);

        reply("{\"code\":1,\"id\":\"v3\"}");
        // Calls the payment query directly. The code-1 reply makes it report gold as bought.
        Manager.getInstance().doQuery("gold");
        await(() -> events.size() == 2);
        assertEquals("bought gold", events.get(1));
        assertTrue(boughtOnMain);
    }
}
