/*
 * Drives the order view shown for QR channels 1 and 2. The constructor inflates a layout picked by
 * channel, finds its views and sets the waiting state. OrderCallback, QrCodeRenderer,
 * ButtonReenableTask and DismissTask then change those public views. showQrError and dismiss post
 * their work to the UI thread, so they can be called from network threads.
 */
package app.pay.core;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.android.ppay.Manager;
import com.mellero.android.ppay.Product;
import com.mellero.android.ppay.R;

import java.lang.ref.WeakReference;

public class ProgressController {
    public View rootView;
    public TextView titleText;
    public Product product;
    public TextView priceText;
    public TextView originalPriceText;
    public Button refreshButton;
    public ImageButton closeButton;
    public ProgressBar progressBar;
    public ImageView qrImage;
    public View qrError;
    public WeakReference<Activity> activityRef;

    public View queryLoading;
    public View queryButtonWrap;

    public ProgressController(Activity activity, int payMethod){
        activityRef = new WeakReference<>(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        Resources resources = activity.getResources();
        // Channel 1 uses the base layout name, and any other channel appends a suffix, so both
        // layouts must contain every view id looked up below.
        String postfix = payMethod == 1 ? "" : "_alipay";
        int layoutId = resources.getIdentifier("sp_order_layout" + postfix, "layout", activity.getPackageName());
        rootView = inflater.inflate(layoutId, null);

        titleText = rootView.findViewById(R.id.product_txt);
        priceText = rootView.findViewById(R.id.price_txt);
        originalPriceText = rootView.findViewById(R.id.sprice_txt);
        closeButton = rootView.findViewById(R.id.btnClose);
        refreshButton = rootView.findViewById(R.id.btn_refresh);
        progressBar = rootView.findViewById(R.id.progressBar);
        qrError = rootView.findViewById(R.id.qr_err);
        qrImage = rootView.findViewById(R.id.qr);
        queryButtonWrap = rootView.findViewById(R.id.query_btn_wrap);
        queryLoading = rootView.findViewById(R.id.query_loading);
        titleText.setText("...");
        priceText.setText("...");
        originalPriceText.setText("");
        // Strikes through the original price, which QrCodeRenderer fills in only when the server
        // sends a separate fee.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Disabled until ButtonReenableTask enables it ten seconds after the QR code is shown.
        refreshButton.setEnabled(false);
        qrImage.setVisibility(View.GONE);
        queryLoading.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryLoading.setVisibility(View.VISIBLE);
                queryButtonWrap.setVisibility(View.GONE);
                // Uses product, so product must be set before the user can click;
                // NextClickListener sets it right after construction.
                Manager.getInstance().doQuery(product.id);
            }
        });
    }

    /**
     * Shows the error view without hiding the spinner or the QR image, and leaves the view open.
     */
    public void showQrError() {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qrError.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismiss() {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
                // The null root tells ButtonReenableTask the view is gone; a second dismiss would
                // then have no root view to detach.
                rootView = null;
            }
        });
    }
}
