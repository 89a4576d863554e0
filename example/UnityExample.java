/*
 * Drives UnityManager the way a Unity host would. It calls init with an app id, 1, true and a
 * client whose callbacks print what they receive, then pays for the first listed product and asks
 * to restore. pay needs the product list, so the example waits until OnProductsListed has filled
 * listed before using its first entry.
 */
import com.mellero.android.ppay.Product;
import com.mellero.android.ppay.R;
import com.mellero.android.ppay.UnityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Unity's part: UnityManager.init with a client that prints its callbacks, then pay and restore. */
public class UnityExample extends Example {

    /**
     * Filled by OnProductsListed. The await on it is what puts pay after init, and get(0) would
     * fail on an empty list.
     */
    final List<Product> listed = new ArrayList<>();

    @Test
    public void run() throws Exception {
        UnityManager unity = new UnityManager();
        unity.init(activity, "example-app", new UnityManager.UnityPayClient() {
            @Override
            public void OnBought(String productId) {
                System.out.println("OnBought " + productId);
            }

            @Override
            public void OnProductsListed(List<Product> products, List<String> boughtIds) {
                System.out.println("OnProductsListed " + products + ", bought " + boughtIds);
                listed.addAll(products);
            }
        }, 1, true);
        await("OnProductsListed", () -> !listed.isEmpty());

        unity.pay(listed.get(0).id);
        // Success here only means the chooser view exists; no payment goes through.
        await("chooser", () -> shown(R.id.scan_pay_method));
        System.out.println("pay " + listed.get(0).id + ": the pay-method chooser is open");

        unity.restore();
        await("restore dialog", () -> ShadowDialog.getLatestDialog() != null);
        System.out.println("restore: " + ShadowDialog.getLatestDialog().getClass().getSimpleName() + " is open");
    }
}
