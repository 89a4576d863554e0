package app.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class UserStorage {
    public String primaryId;
    public String secondaryId;

    public SharedPreferences prefs;

    public UserStorage(Activity context){
        prefs = context.getSharedPreferences("dsfew23dsfwew", Context.MODE_PRIVATE);
        primaryId = "";
        secondaryId = "";
        String STORAGE_KEY = "ppskpayidwithsome";

        if( prefs.contains(STORAGE_KEY) ){
            String existsId = prefs.getString(STORAGE_KEY, "");
            if( !TextUtils.isEmpty(existsId) && existsId.contains("#_#")){
                String []vals = existsId.split("#_#");
                if( vals.length == 1 ){
                    primaryId = vals[0];
                }
                else if( vals.length == 2 ){
                    primaryId = vals[0];
                    secondaryId = vals[1];
                }
            }
        }
    }

    public void setSecondaryId(String secondaryId){
        if( !TextUtils.isEmpty(secondaryId) ){
            this.secondaryId = secondaryId;
            prefs.edit().putString("ppskpayidwithsome", primaryId+"#_#"+secondaryId).apply();
        }
    }

    public void setPrimaryId(String primaryId){
        if( !TextUtils.isEmpty(primaryId) ){
            this.primaryId = primaryId;
            prefs.edit().putString("ppskpayidwithsome", primaryId+"#_#"+secondaryId).apply();
        }
    }
}
