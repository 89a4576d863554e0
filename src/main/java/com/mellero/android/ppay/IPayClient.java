package com.mellero.android.ppay;

import java.util.List;

/**
 * Manager.loadConfig calls onProductsListed from the OkHttp callback thread, not the main thread.
 */
public interface IPayClient
{
    /**
     * 当初始化的产品列表加载好时
     * @param products 所有商品的列表
     * @param boughtIds 商品已经被购买的列表
     * @see Product
     */
	void onProductsListed(List<Product> products, List<String> boughtIds);

    /**
     * 购买完成后调用
     * @param product_id 购买商品id
     */
    void onBought(String product_id);
}
