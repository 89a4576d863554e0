/*
 * Tests the AIR extension through its context. init with CONFIG gives two status events under the
 * tag ANE: first Products, with id#price pairs separated by _K_, then Bought, with the bought ids.
 * Calling setTest before buy makes both app-pay buttons visible on the chooser and checks method
 * 3.
 */
package com.mellero.anes.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.mellero.android.ppay.R;
import com.mellero.android.ppay.ServerCase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The AIR extension, through createContext and the context's functions. */
public class IapExtensionTest extends ServerCase {

    @Test
    public void initReportsProductsThenBoughtIdsAndSetTestPutsAppPayFirst() throws Exception {
        FREContext context = new IapExtension().createContext("");
        context.setActivity(activity);
        Map<String, FREFunction> functions = context.getFunctions();
        reply(CONFIG);
        functions.get("init").call(context, new FREObject[]{
                new FREObject("app1"), new FREObject(1), new FREObject(true)});
        // Waits for both events. dispatchStatusEventAsync logs each one with the event code as the
        // tag.
        await(() -> ShadowLog.getLogsForTag("ANE").size() == 2);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("ANE");
        assertEquals("Products|gold#￥19.99_K_gem#￥6.00_K_coin#￥6.00", events.get(0).msg);
        assertEquals("Bought|gem", events.get(1).msg);

        functions.get("setTest").call(context, new FREObject[0]);
        functions.get("buy").call(context, new FREObject[]{new FREObject("gold")});
        // After setTest, method 3 is checked and method 4 is visible, unlike the default [2,1,3]
        // list, where method 4 is GONE.
        assertTrue(((RadioButton) activity.findViewById(R.id.scanpay_method3)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanpay_method3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanpay_method4).getVisibility());
    }
}
