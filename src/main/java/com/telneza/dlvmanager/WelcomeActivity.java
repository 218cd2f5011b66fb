/*
 * Splash screen that forwards to MainActivity after a delay. onResume schedules splashRunnable on
 * splashHandler and onPause cancels it, so the switch happens only while this screen stays in
 * front. checkVerThread and checkVerHandler form a second path: a background version check whose
 * server result either sends the user to an update URL and closes the app, or continues to
 * MainActivity after the same delay.
 */
package com.telneza.dlvmanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.ResultAppCheck;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before moving on, which is one second.
     */
    private static int SPLASH_TIME_OUT = 1000;

    private final Handler splashHandler = new Handler();

    private final Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            goMainActivity();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

    }

    @Override
    protected void onResume() {
        super.onResume();
        splashHandler.postDelayed(splashRunnable, SPLASH_TIME_OUT);
    }

    @Override
    protected void onPause() {
        // Removing the callback stops MainActivity from being started after the user has switched
        // away; onResume schedules it again on return.
        splashHandler.removeCallbacks(splashRunnable);
        super.onPause();
    }

    public String getVersion() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    Handler checkVerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ResultAppCheck result = (ResultAppCheck)msg.obj;
            // The update path needs all four conditions: a non-null result, a false status, a
            // message and a URL. Anything else, including a failed request that gives null,
            // continues to MainActivity.
            if(result!=null && !result.isStatus() && result.getMessage()!=null && result.getUrl()!=null){
                try {
                    // If no app can open the URL, the message is still shown and the activity
                    // still closes.
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(result.getUrl()));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    ;
                }
                Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goMainActivity();
                    }
                }, SPLASH_TIME_OUT);
            }
        }
    };

    private void checkVerThread(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The version name is read and sent off the UI thread; an empty string is sent if
                // the package lookup fails.
                String app_ver = getVersion();

                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultAppCheck result = httpAdapter.appCheck(app_ver);

                Message msg = checkVerHandler.obtainMessage();
                msg.obj = result;
                checkVerHandler.sendMessage(msg);
            }
        }).start();


    }

    private void goMainActivity(){
        // finish removes the splash screen from the back stack, so pressing Back in MainActivity
        // does not return here.
        Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(i);

        // close this activity
        overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
        finish();
    }
}
