/*
 * Looks up the string resource named ppay_config_ plus the type number in the app's own package.
 * It returns an empty string when no such resource exists.
 */
package com.mellero.android.ppay;

import android.content.Context;

/**
 * 读取应用的支付配置：字符串资源 ppay_config_<type>，格式为 url|key
 */
public class Config {

    public String getConfig(Context context, int type) {
        int resId = context.getResources().getIdentifier("ppay_config_" + type, "string", context.getPackageName());
        // getIdentifier returns 0 when nothing matches, so a missing config gives "" rather than
        // an exception.
        return resId == 0 ? "" : context.getString(resId);
    }
}
