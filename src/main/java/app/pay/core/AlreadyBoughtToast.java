/*
 * Shows a short toast saying the product was already bought; OrderCallback posts it to the UI
 * thread when the order request answers with code 11000.
 */
package app.pay.core;

import android.widget.Toast;

import com.mellero.android.ppay.Manager;

public class AlreadyBoughtToast implements Runnable {
    public final Manager manager;

    public AlreadyBoughtToast(Manager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast.makeText(manager.activityRef.get(), "已经购买过了，不用重复购买", Toast.LENGTH_SHORT).show();
    }
}
