/*
 * Bridges Unity calls to the Manager singleton and relays its purchase and product-list results
 * back to a Unity-supplied callback. init stores the callback, builds a main-looper Handler and
 * registers this object as the Manager's client, so it must run before pay, restore or any
 * callback. Bought notifications are queued to the main thread, while product-list results are
 * handled directly on whichever thread reports them.
 */
package com.mellero.android.ppay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * UnityManager
 * Unity端管理器，简化Unity端接口的逻辑，Unity方面仅需要传递内部数据（产品ID、APPKEY等）
 */
public class UnityManager implements IPayClient {
	public UnityPayClient payClient;
	public Handler handler;

	public void init(Activity activity, String appID, final UnityPayClient callback, int configType, boolean enabledDebug) {
		payClient = callback;
		// Message code 1 carries a product ID string and code 2 carries a ProductsResult; any
		// other code is ignored.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(@NonNull Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1: // bought callback
						// Checks the callback captured from init, not the payClient field, so a
						// null callback silently drops results.
						if ( callback != null ) {
							callback.OnBought((String) msg.obj);
						}
						
						break;
					case 2: // products listed callback
						if ( callback != null ) {
							ProductsResult result = (ProductsResult) msg.obj;
							callback.OnProductsListed(result.products, result.boughtIds);
						}
						break;
				}
			}
		};
		Manager.getInstance().init(activity, appID, this, configType, enabledDebug);
	}
	
	public void pay(String productId) {
		Manager.getInstance().pay(productId);
	}
	
	public void restore() {
		Manager.getInstance().tryRestore();
	}

	@Override
	public void onProductsListed(List<Product> products, List<String> boughtIds) {
		Message message = Message.obtain();
		message.what = 2;
		ProductsResult result = new ProductsResult();
		result.boughtIds = boughtIds;
		result.products = products;
		message.obj = result;
		handler.handleMessage(message);
	}
	
	/**
	 * Pairs the two lists so both fit in the single obj field of a Message.
	 */
	public class ProductsResult {
		public List<Product> products;
		public List<String> boughtIds;
	}

	@Override
	public void onBought(String pid) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = pid;
		handler.sendMessage(message);
	}
	
	public interface UnityPayClient {
		void OnBought(String productId);
		void OnProductsListed(List<Product> products, List<String> boughtIds);
	}
}
