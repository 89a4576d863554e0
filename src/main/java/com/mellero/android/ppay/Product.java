/*
 * One item parsed from the config reply. Prices arrive as whole cents and are stored as display
 * strings with two decimals. total is price minus the optional discount.
 */
package com.mellero.android.ppay;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 商品实体类
 */
public class Product
{
    /**
     * 商品id
     */
    public String id;
    /**
     * 商品标题
     */
    public String title;
    /**
     * 商品价格
     */
    public String price;
    /**
     * 商品折扣
     */
    public String discount;
    /**
     * 商品实际总价
     */
    public String total;

    /**
     * 从json对象加载product对象
     */
    public static Product parse(JSONObject json) {
        Product p = new Product();
        try {
            p.id = json.getString("id");
            p.title = json.getString("title");
            int priceCents = json.getInt("price");
            // For example, price 1990 with discount 500 gives price "￥19.90", discount "5.00"
            // (without the sign) and total "￥14.90". The default locale decides the decimal
            // separator.
            p.price = String.format(Locale.getDefault(), "￥%.2f", priceCents / 100f);
            p.total = p.price;
            p.discount = "0";
            // Without "discount", total equals price and discount stays "0", which pay uses to
            // hide the discount line.
            if (json.has("discount")) {
                int discountCents = json.getInt("discount");
                p.discount = String.format(Locale.getDefault(), "%.2f", discountCents / 100f);
                p.total = String.format(Locale.getDefault(), "￥%.2f", (priceCents - discountCents) / 100f);
            }
        }
        catch (Exception e) {
            // A missing or malformed field stops parsing there. Fields read so far are kept, and
            // the partly filled product is still returned.
            e.printStackTrace();
        }
        return p;
    }

    @Override
    public String toString()
    {
        return String.format("id=%s,title=%s,price=%s,discount=%s", id, title, price, discount);
    }
}
