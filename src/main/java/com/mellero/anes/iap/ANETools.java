/*
 * Converts AIR extension argument objects to Java values. Any failed conversion returns null,
 * false or 0 instead of throwing, so callers cannot tell a failure from a real value.
 */
package com.mellero.anes.iap;

import com.adobe.fre.FREObject;

public class ANETools {

    public static String getString(FREObject object) {
        try {
            return object.getAsString();

        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBool(FREObject object) {
        try {
            return object.getAsBool();

        } catch (Exception e) {
            return false;
        }
    }

    public static int getInt(FREObject object) {
        try {
            return object.getAsInt();

        } catch (Exception e) {
            return 0;
        }
    }

}
