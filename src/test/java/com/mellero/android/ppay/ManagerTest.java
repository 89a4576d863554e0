/*
 * Tests what Manager.init sends and reports, and how Product formats prices. init always sends the
 * app id and package name. The user and identifier saved from the previous config reply are sent
 * only from the second init on, and the identifier only together with a user.
 */
package com.mellero.android.ppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.pay.core.SignUtil;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class ManagerTest extends ServerCase {

    @Test
    public void initListsProductsAndSendsTheSavedUser() throws Exception {
        JSONObject first = init(CONFIG);
        assertEquals("1", first.getString("a0"));
        assertEquals("app1", first.getString("a1"));
        assertEquals(activity.getPackageName(), first.getString("a2"));
        // On the first run no user has been saved, so a3 is absent.
        assertFalse(first.has("a3"));
        // Re-signing the whole request gives the sent sign, since sign leaves out its own field.
        assertEquals(SignUtil.sign(first), first.getString("sign"));

        assertEquals(3, listed.size());
        Product gold = listed.get(0);
        assertEquals("gold", gold.id);
        assertEquals("￥19.99", gold.price);
        assertEquals("5.00", gold.discount);
        assertEquals("￥14.99", gold.total);
        assertEquals(Collections.singletonList("gem"), listedBought);

        // This second init sends u1 and v1 saved from CONFIG, even though its own reply carries no
        // user.
        JSONObject next = init("{}");
        assertEquals("u1", next.getString("a3"));
        assertEquals("v1", next.getString("a4"));
    }

    @Test
    public void identifierIsNeverSentWithoutUser() throws Exception {
        init("{\"identifier\":\"v1\"}");
        // A reply with an identifier but no user leads to neither a3 nor a4 being sent.
        JSONObject next = init("{}");
        assertFalse(next.has("a3"));
        assertFalse(next.has("a4"));
    }

    @Test
    public void productParseWithAndWithoutDiscount() throws Exception {
        // Prices are in cents, so 600 becomes ￥6.00. Without a discount, discount is "0" and total
        // equals price.
        Product plain = Product.parse(new JSONObject("{\"id\":\"a\",\"title\":\"A\",\"price\":600}"));
        assertEquals("￥6.00", plain.price);
        assertEquals("0", plain.discount);
        assertEquals(plain.price, plain.total);
        Product cut = Product.parse(new JSONObject("{\"id\":\"b\",\"title\":\"B\",\"price\":1000,\"discount\":1}"));
        // A discount of 1 cent shows as 0.01, and total is 1000 - 1 = 999 cents, ￥9.99.
        assertEquals("0.01", cut.discount);
        assertEquals("￥9.99", cut.total);
    }
}
