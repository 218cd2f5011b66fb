/*
 * Keeps the login state, account, password and last login result in the private SharedPreferences
 * file "LocalSet". The constructor loads everything at once. Setters only change memory, so
 * nothing persists until saveSet writes every field back. Account and password pass through
 * KeyStoreHelper encrypt on save and decrypt on load, while the login result is stored as Gson
 * JSON.
 */
package com.telneza.dlvmanager.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telneza.dlvmanager.utils.KeyStoreHelper;

public class LocalSet {
    Context context;
    KeyStoreHelper keyStoreHelper;
    //儲存資料
    private String  account;
    private String  password;
    private DataLogin dataLogin;
    boolean loginFlag;
    boolean keepLogin;//保持登入狀態
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public DataLogin getDataLogin() {
        return dataLogin;
    }

    public void setDataLogin(DataLogin dataLogin) {
        this.dataLogin = dataLogin;
    }

    public boolean isLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public boolean isKeepLogin() {
        return keepLogin;
    }

    public void setKeepLogin(boolean keepLogin) {
        this.keepLogin = keepLogin;
    }

    public LocalSet(Context context) {
        this.context = context;
        // Created before loadSet runs, because loadSet needs it to decrypt the stored account and
        // password.
        keyStoreHelper = new KeyStoreHelper(context);

        loadSet();
    }

    /**
     * Reads back what saveSet wrote under the same keys, and a missing boolean gives false. An
     * empty or missing JSON string yields a null login result, which matches how saveSet stores
     * null.
     */
    public void loadSet(){
        SharedPreferences mySharedPreferences= context.getSharedPreferences("LocalSet",
                Activity.MODE_PRIVATE);

        loginFlag=mySharedPreferences.getBoolean("loginFlag",false);
        keepLogin=mySharedPreferences.getBoolean("keepLogin",false);
        account=keyStoreHelper.decrypt(mySharedPreferences.getString("account",""));
        password=keyStoreHelper.decrypt(mySharedPreferences.getString("password",""));

        Gson gson = new Gson();
        String strJson = mySharedPreferences.getString("dataLogin", "");
        if (strJson.length() == 0) {
            dataLogin = null;
        } else {

            dataLogin = gson.fromJson(strJson, DataLogin.class);
        }



    }

    /**
     * Writes all fields through one editor and commits synchronously, so the values are on disk
     * when this returns. The key names here must stay in step with loadSet.
     */
    public void saveSet(){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LocalSet",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("loginFlag",loginFlag);
        editor.putBoolean("keepLogin",keepLogin);
        editor.putString("password",keyStoreHelper.encrypt(password));
        editor.putString("account",keyStoreHelper.encrypt(account));

        Gson gson = new Gson();
        if (dataLogin == null) {
            editor.putString("dataLogin", "");
        } else {
            String strJson = gson.toJson(dataLogin);
            editor.putString("dataLogin", strJson);
        }
        editor.commit();
    }
}
