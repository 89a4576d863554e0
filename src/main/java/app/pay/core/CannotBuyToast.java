/*
 * Shows a short toast saying the product cannot be bought right now; OrderCallback posts it to the
 * UI thread for response codes 10001 and 10002.
 */
package app.pay.core;

import android.widget.Toast;

import com.mellero.android.ppay.Manager;

public class CannotBuyToast implements Runnable {

    public final Manager manager;

    public CannotBuyToast(Manager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast.makeText(manager.activityRef.get(), "当前无法购买", Toast.LENGTH_SHORT).show();
    }
}
