package app.pay.core;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

public class PayDialogHolder {
    public View rootView;
    public TextView titleText;
    public TextView priceText;
    public TextView originalPriceText;
    public TextView hintText;
    public RadioGroup methodGroup;
    public View closeView;
    public String productKey;
}
