/*
 * Posted by OrderCallback to the UI thread once a pay URL arrives. It draws the URL as a 400 by
 * 400 QR code into the order view, swapping in the server's fee as the price when one is sent.
 */
package app.pay.core;

import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeRenderer implements Runnable {
    public final String fee;
    public final String payUrl;
    public final ProgressController dialog;

    public QrCodeRenderer(ProgressController dialog, String fee, String payUrl) {
        this.dialog = dialog;
        this.fee = fee;
        this.payUrl = payUrl;
    }

    @Override
    public void run() {
        // A non-empty fee moves the shown price into the struck-through original price text and
        // shows the fee instead; an empty fee leaves the price unchanged.
        if( !"".equals(fee) ) {
            dialog.originalPriceText.setText(dialog.priceText.getText());
            dialog.priceText.setText(fee);
        }
        int QR_WIDTH = 400;
        int QR_HEIGHT = 400;

        Bitmap bitmap;
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(payUrl, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

            // Pixels are stored row by row, so the cell at x 3, y 2 lands at index 2 * 400 + 3 =
            // 803.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)){
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    }
                    else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;//该句可设置白底黑图
                    }
                }
            }

            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

        } catch (Exception e) {
            // A failed encode gives a null bitmap, which clears the image; the image is still made
            // visible and the spinner hidden.
            bitmap = null;
        }
        dialog.qrImage.setImageBitmap(bitmap);

        dialog.qrImage.setVisibility(View.VISIBLE);
        dialog.progressBar.setVisibility(View.GONE);
    }
}
