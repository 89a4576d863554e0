/*
 * Puts the order view's query area back to idle by hiding the spinner and showing the query
 * buttons, then shows a long toast that no payment result was found. It touches views, so it must
 * run on the UI thread.
 */
package app.pay.core;

import android.view.View;
import android.widget.Toast;

public class DismissTask implements Runnable {
    public final ProgressController dialog;

    public DismissTask(ProgressController controller){
        dialog = controller;
    }

    @Override
    public void run() {
        dialog.queryLoading.setVisibility(View.GONE);
        dialog.queryButtonWrap.setVisibility(View.VISIBLE);
        Toast.makeText(dialog.activityRef.get(), "未查询到支付结果!请稍后再试，或联系客服", Toast.LENGTH_LONG).show();
    }
}
