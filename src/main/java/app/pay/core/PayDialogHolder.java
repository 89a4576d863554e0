/*
 * Holds the views of the payment-method view and the product id it was opened for, shared by its
 * close and next click listeners.
 */
package app.pay.core;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

public class PayDialogHolder {
    public View rootView;
    public TextView titleView;
    public TextView priceView;
    public TextView discountView;
    public TextView totalView;
    public RadioGroup methodGroup;
    public View discountInfo;
    public String productId;
}
