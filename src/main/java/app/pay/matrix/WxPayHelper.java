package app.pay.matrix;

import android.os.Handler;

import com.mellero.android.ppay.Manager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

public final class WxPayHelper {
    public static Handler handler;
    public static IWXAPI api;

    /**
     * Returns true iff none of the bits in the given array are set within the interval [from, to-1].
     */
    public static boolean isRangeClear(byte[] bits, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, bits.length);
        for (int i = from; i < to; i++) {
            if (bits[i] == 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isColumnClear(byte[][] matrix, int col, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, matrix.length);
        for (int i = from; i < to; i++) {
            if (matrix[i][col] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans one dimension for runs of adjacent cells with the same value.
     * Each run of 5 or more cells adds 3 points, plus one point for every
     * cell beyond the fifth.
     *
     * @param matrix Matrix to scan
     * @param horizontal Scan along rows (true) or along columns (false)
     * @return Computed penalty points
     */
    public static int computePenalty(BitMatrix matrix, boolean horizontal) {

        int h = horizontal
                ? matrix.height
                : matrix.width;

        int w = horizontal
                ? matrix.width
                : matrix.height;

        // This is where we store the penalty points
        int score = 0;

        byte[][] rows = matrix.rows;
        for (int i = 0; i < h; i++) {
            byte prev = -1;
            int count = 0;

            int bv;
            for (int j = 0; j < w; j++) {

                if (horizontal) {
                    bv = rows[i][j];
                } else {
                    bv = rows[j][i];
                }

                if (bv == prev) {
                    count++;
                } else {
                    if (count >= 5) {
                        score = score + (3 + (count - 5));
                    }

                    count = 1;
                    prev = (byte) bv;
                }
            }
            if (count >= 5) {
                score = score + (3 + (count - 5));
            }
        }
        return score;
    }

    public static void sendPayRequest(){

        if( api == null ) {
            api = WXAPIFactory.createWXAPI(Manager.getInstance().getActivity(), null);
            api.registerApp("");
        }
        PayReq req = new PayReq();
        req.appId = "";
        req.packageValue = "Sign=WXPay";
        req.partnerId = "";//微信支付分配的商户号
        req.prepayId = "";
        req.nonceStr = "";//随机字符串，不长于32位
        req.timeStamp = String.valueOf(new Date().getTime() / 1000);
        //时间戳
        req.sign = "";//签名
        api.sendReq(req);
    }
}
