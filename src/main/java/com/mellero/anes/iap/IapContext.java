/*
 * Bridges ActionScript calls to the payment Manager and reports results back as status events.
 * getFunctions registers one CFunc per action name, and each call is routed through the static
 * IapExtension.context to doAction, which reads the arguments and calls the Manager. The Manager
 * calls back onProductsListed and onBought, which send "Products|..." and "Bought|id" messages.
 */
package com.mellero.anes.iap;

import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.mellero.android.ppay.IPayClient;
import com.mellero.android.ppay.Manager;
import com.mellero.android.ppay.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapContext extends FREContext implements IPayClient {

    private static final String INIT = "init";
    private static final String BUY = "buy";
    private static final String RESTORE = "restore";
    private static final String SET_TEST = "setTest";

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> map = new HashMap<>();
        String[] funcs = new String[]{INIT, BUY, RESTORE, SET_TEST};
        for (String f : funcs) {
            map.put(f, new CFunc(f));
        }
        return map;
    }

    static class CFunc implements FREFunction {

        private String action;

        CFunc(String action) {
            this.action = action;
        }

        @Override
        public FREObject call(FREContext context, FREObject[] freObjects) {
            // The passed context is ignored and the last context created by IapExtension is used,
            // so createContext must run before any call.
            return IapExtension.context.doAction(action, freObjects);
        }
    }

    /**
     * Every action returns null; results reach the caller later as status events. INIT reads the
     * app id, config type and debug from the first three arguments.
     */
    public FREObject doAction(String action, FREObject[] freObjects) {
        switch (action) {
            case INIT: {
                // Fewer than three arguments throws ArrayIndexOutOfBoundsException, while an
                // argument that cannot be converted becomes null, 0 or false.
                String appID = ANETools.getString(freObjects[0]);
                int configType = ANETools.getInt(freObjects[1]);
                boolean debug = ANETools.getBool(freObjects[2]);
                Manager.getInstance().init(getActivity(), appID, this, configType, debug);

            } break;

            case BUY: {
                String id = ANETools.getString(freObjects[0]);
                Manager.getInstance().pay(id);

            } break;

            case RESTORE: {
                Manager.getInstance().tryRestore();

            } break;

            case SET_TEST: {
                // fixed order of payment methods used for testing
                Manager.getInstance().setPayMethod(new int[]{3, 4, 1, 2});

            } break;
        }

        return null;
    }

    @Override
    public void onProductsListed(List<Product> list, List<String> bought) {
        List<String> entries = new ArrayList<>();
        for (Product product : list) {
            // Each entry is id#price, so products a at 1 and b at 2 give "Products|a#1_K_b#2".
            entries.add(product.id + "#" + product.price);
        }
        callAs("Products|" + TextUtils.join("_K_", entries));

        // Ids that were already bought are reported after the product list, as one Bought event
        // each.
        for (String id : bought) {
            onBought(id);
        }
    }

    @Override
    public void onBought(String id) {
        callAs("Bought|" + id);
    }

    private void callAs(String message) {
        // The fixed event code "ANE" lets listeners pick out these events, and the message travels
        // in the level field.
        dispatchStatusEventAsync("ANE", message);
    }

    @Override
    public void dispose() {
    }
}
