/*
 * Drives the library the way an AIR host would, as a Robolectric test. It creates the extension's
 * context, gives it the activity, then calls the context's init, buy and restore functions by
 * name, in that order. The buy step depends on init, because the product id it buys is cut from
 * the first status event, which has the form Products|id#price. Status events arrive as log items
 * under the tag ANE. printEvents reads them through a running index, so each call prints only the
 * items not printed before.
 */
import android.app.Dialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.mellero.android.ppay.R;
import com.mellero.anes.iap.IapExtension;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** AIR's part: loads the extension, then calls its init, buy and restore functions. */
public class AirExample extends Example {

    /**
     * Index of the next ANE log item to print. It keeps its value between calls, so printEvents
     * skips items it has already shown.
     */
    int printed;

    /** Prints the status events that arrived since the last call. */
    void printEvents() {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("ANE");
        for (; printed < events.size(); printed++) {
            System.out.println("status event: " + events.get(printed).msg);
        }
    }

    @Test
    public void run() throws Exception {
        IapExtension extension = new IapExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setActivity(activity);
        Map<String, FREFunction> functions = context.getFunctions();

        // The arguments are the app id, the integer 1 and true, the same order UnityManager.init
        // and Manager.init take. FREObject's getters cast the held value, so a wrong type here
        // fails with ClassCastException.
        functions.get("init").call(context, new FREObject[]{
                new FREObject("example-app"), new FREObject(1), new FREObject(true)});
        await("Products event", () -> !ShadowLog.getLogsForTag("ANE").isEmpty());
        printEvents();

        String products = ShadowLog.getLogsForTag("ANE").get(0).msg;
        // Cuts the first product id out of the Products event. For Products|gold#￥19.99_K_gem#… it
        // takes the text between the prefix and the first #, giving gold.
        String first = products.substring("Products|".length(), products.indexOf('#'));
        functions.get("buy").call(context, new FREObject[]{new FREObject(first)});
        // buy opens the pay-method chooser and does not complete a payment. The wait ends once the
        // chooser's root view is in the activity.
        await("chooser", () -> shown(R.id.scan_pay_method));
        System.out.println("buy " + first + ": the pay-method chooser is open");

        functions.get("restore").call(context, new FREObject[0]);
        // restore opens a dialog. Its class name is printed as found.
        await("restore dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("restore: " + dialog.getClass().getSimpleName() + " is open");
        printEvents();
    }
}
