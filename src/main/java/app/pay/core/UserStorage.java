/*
 * Keeps the user id and an identifier in one private preference entry as "userId#_#identifier".
 * The constructor reads them back, and each setter rewrites the whole entry with the current value
 * of the other field.
 */
package app.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class UserStorage {
    private static final String STORAGE_KEY = "ppskpayidwithsome";

    public String userId;
    public String identifier;

    public SharedPreferences prefs;

    public UserStorage(Activity context){
        prefs = context.getSharedPreferences("dsfew23dsfwew", Context.MODE_PRIVATE);
        userId = "";
        identifier = "";

        if( prefs.contains(STORAGE_KEY) ){
            String existsId = prefs.getString(STORAGE_KEY, "");
            // A stored value without the separator is ignored, leaving both fields empty.
            if( !TextUtils.isEmpty(existsId) && existsId.contains("#_#")){
                // split drops trailing empty strings, so "abc#_#" gives one part, and only the
                // user id is set.
                String []vals = existsId.split("#_#");
                if( vals.length == 1 ){
                    userId = vals[0];
                }
                else if( vals.length == 2 ){
                    userId = vals[0];
                    identifier = vals[1];
                }
            }
        }
    }

    public void setIdentifier(String identifier){
        if( !TextUtils.isEmpty(identifier) ){
            this.identifier = identifier;
            // Writes both fields together, so setting the identifier before any user id stores
            // "#_#" plus the identifier, which reads back as an empty user id.
            prefs.edit().putString(STORAGE_KEY, userId+"#_#"+identifier).apply();
        }
    }

    public void setUserId(String userId){
        if( !TextUtils.isEmpty(userId) ){
            this.userId = userId;
            prefs.edit().putString(STORAGE_KEY, userId+"#_#"+identifier).apply();
        }
    }
}
