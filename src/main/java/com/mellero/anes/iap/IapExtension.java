/*
 * Creates the extension context and keeps the latest one in a static field, through which every
 * CFunc call is routed.
 */
package com.mellero.anes.iap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class IapExtension implements FREExtension {

    public static IapContext context;

    @Override
    public FREContext createContext(String s) {
        context = new IapContext();
        return context;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void dispose() {
    }
}
