/*
 * Closes the payment-method view by detaching the holder's root view from its parent, so the root
 * must still be attached when the click arrives.
 */
package app.pay.core;

import android.view.View;
import android.view.ViewGroup;

public class CloseClickListener implements android.view.View.OnClickListener {

    public final PayDialogHolder holder;

    public CloseClickListener(PayDialogHolder holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((ViewGroup)holder.rootView.getParent()).removeView(holder.rootView);
    }
}
