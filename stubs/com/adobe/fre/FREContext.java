// Stand-in for the Adobe AIR runtime's FREContext, which is not served by any registry.
// The host hands it the Activity; status events are handed to the host through android.util.Log.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public abstract class FREContext {

    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Called by the host when it creates the context. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        Log.i(code, level);
    }
}
