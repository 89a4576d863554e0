/*
 * Builds request signatures. Each field except "sign" becomes "key=value"; the pairs are sorted,
 * joined with "&" and followed by "&key=" and appKey. The SHA-1 digest of that text is returned as
 * upper-case hex. Manager.init fills both static fields from the config string.
 */
package app.pay.core;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 签名工具类
 */
public class SignUtil {

    public static String appKey = "";
    public static String serverUrl = "";

    public static String sign(JSONObject req) {
        // 签名步骤一：按字典序排序参数
        ArrayList<String> strParams = new ArrayList<>();
        Iterator<String> keys = req.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (k.equals("sign")) {
                continue;
            }
            try {
                Object objVal = req.get(k);
                String v = objVal.toString();
                if (v != "") {
                    strParams.add(k + "=" + v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (strParams.size() == 0) {
            // With no usable fields no digest is computed, and the signature is the empty string.
            return "";
        }
        // Sorting the whole "k=v" strings orders the pairs by key, e.g. a0=1, a1=…, a2=…,
        // ver=1.0.0.2.
        Collections.sort(strParams);
        String params = TextUtils.join("&", strParams);
        String stringSignTemp = params + "&key=" + appKey;
        // 签名步骤二：使用SHA-1摘要，并转为大写十六进制
        String ret = "";
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sha.update(stringSignTemp.getBytes());
            byte digest[] = sha.digest();
            ret = toHex(digest).toUpperCase(Locale.getDefault());
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    public static String toHex(byte[] buffer) {
        String hex = "";
        String result = "";
        for (int n = 0; n < buffer.length; n++) {
            // Masking with 0xff maps the signed byte to 0–255, so -1 becomes "ff". A single digit
            // such as "a" gets a leading zero, so each byte gives two characters and a SHA-1
            // digest gives 40.
            hex = Integer.toHexString(buffer[n] & 0xff);
            result = result + (hex.length() == 1 ? "0" + hex : hex);
        }
        return result;
    }
}
