/*
 * Caches one ResultCreateDlvInfo as Gson JSON in the private SharedPreferences file "PickerSet"
 * and loads it in the constructor. A change made with the setter stays in memory until saveSet is
 * called.
 */
package com.telneza.dlvmanager.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PickerSet {
    Context context;
    //儲存資料
    ResultCreateDlvInfo resultCreateDlvInfo;
    public ResultCreateDlvInfo getResultCreateDlvInfo() {
        return resultCreateDlvInfo;
    }

    public void setResultCreateDlvInfo(ResultCreateDlvInfo resultCreateDlvInfo) {
        this.resultCreateDlvInfo = resultCreateDlvInfo;
    }

    public PickerSet(Context context) {
        this.context = context;
        loadSet();
    }

    /**
     * An absent or empty stored string gives null without parsing, so callers must allow for null
     * after a first install or after null was saved.
     */
    public void loadSet(){
        SharedPreferences mySharedPreferences= context.getSharedPreferences("PickerSet",
                Activity.MODE_PRIVATE);

        Gson gson = new Gson();
        String strJson = mySharedPreferences.getString("resultCreateDlvInfo", "");
        if (strJson.length() == 0) {
            resultCreateDlvInfo = null;
        } else {

            resultCreateDlvInfo = gson.fromJson(strJson, ResultCreateDlvInfo.class);
        }



    }

    public void saveSet(){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("PickerSet",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        Gson gson = new Gson();
        if (resultCreateDlvInfo == null) {
            editor.putString("resultCreateDlvInfo", "");
        } else {
            String strJson = gson.toJson(resultCreateDlvInfo);
            editor.putString("resultCreateDlvInfo", strJson);
        }
        // commit writes synchronously, so a later loadSet on another instance sees the new value.
        editor.commit();
    }

}
