import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What a game host gives the library: an Activity, whose main looper runs while the example
 * waits. Start the payment server stand-in first: python3 stubs/pay_server.py
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Example {

    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + ": is stubs/pay_server.py running?");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected boolean shown(int viewId) {
        return activity.findViewById(viewId) != null;
    }
}
