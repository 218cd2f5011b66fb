/*
 * Shows the login screen, prefills saved credentials when keep-login is on, and logs in off the
 * main thread. Pressing login passes through a permission check, and login runs only once all
 * requested permissions are granted, either at once or from the permission result. A worker thread
 * calls the login service, then fetches and stores station data with the new token, and posts the
 * result to a Handler. The Handler persists login state and credentials, notifies the Callback and
 * removes this fragment.
 */
package com.telneza.dlvmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataLogin;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PickerSet;
import com.telneza.dlvmanager.data.ResultCreateDlvInfo;
import com.telneza.dlvmanager.data.ResultLogin;
import com.telneza.dlvmanager.utils.Utils;

public class FragmentLogin extends BaseFragment {
    /**
     * Static, so the value is shared by every instance; each resume sets it back to true.
     */
    public static boolean showAlert=true;
    EditText editAccount, editPassword;
    TextView txtLogin, txtVer;
    LinearLayout layoutKeepLogin;
    /**
     * Filled in asynchronously from the Firebase token; it stays empty if the request fails or
     * login is pressed first, and is sent with the login request either way.
     */
    String regId = "";
    public static FragmentLogin newInstance() {
        FragmentLogin newFragment = new FragmentLogin();
        return newFragment;
    }
    Callback callback;
    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResume() {
        super.onResume();
        showAlert=true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Guard so inflation, listeners, the token request and the first permission prompt run
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);

            editAccount = rootView.findViewById(R.id.editAccount);
            editPassword = rootView.findViewById(R.id.editPassword);
            txtLogin = rootView.findViewById(R.id.txtLogin);
            layoutKeepLogin = rootView.findViewById(R.id.layoutKeepLogin);
            txtVer = rootView.findViewById(R.id.txtVer);
            LocalSet localSet = new LocalSet(getActivity());
            layoutKeepLogin.setSelected(localSet.isKeepLogin());
            // Saved account and password are restored only when keep-login was selected at the
            // last successful login.
            if (layoutKeepLogin.isSelected()) {
                editAccount.setText(localSet.getAccount());
                editPassword.setText(localSet.getPassword());
            }
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new Instance ID token
                            regId = task.getResult().getToken();

                        }
                    });
            getVer();
            setEvents();
            // Request code 5 only prompts for permissions up front; its result is ignored in
            // onRequestPermissionsResult.
            CheckPermissin(5);
        }
        return rootView;
    }

    private void getVer() {
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty version, when the package lookup fails, leaves the label unchanged.
        if (version.length() > 0) {
            txtVer.setText(getResources().getString(R.string.txt_version) + " " + version);
        }
    }

    private void setEvents() {
        layoutKeepLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutKeepLogin.setSelected(!layoutKeepLogin.isSelected());
            }
        });
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps so two login threads are not started.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Code 6 means a successful check or grant goes on to login.
                FragmentLogin.this.CheckPermissin(6);
            }
        });
    }

    private void login() {
        if (!chkText()) {
            return;
        }
        String account = editAccount.getText().toString();
        String pwd = editPassword.getText().toString();

        loginThread(account, pwd);
    }

    /**
     * Only checks for empty fields; a blank-but-nonempty value passes.
     */
    private boolean chkText() {
        if (editAccount.length() == 0) {
            Toast.makeText(getActivity(),R.string.msg_account_required,Toast.LENGTH_SHORT).show();
            return false;
        }
        if (editPassword.length() == 0) {
            Toast.makeText(getActivity(),R.string.msg_password_required,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void CheckPermissin(int requestCode) {
        int permissionCAMERA = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionLOCATION = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int permissionWRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Login is blocked if any checked permission is missing; the request asks for four,
        // including coarse location.
        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED || permissionLOCATION != PackageManager.PERMISSION_GRANTED || permissionWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        else {
            // With code 5, all permissions already granted means nothing more happens.
            if (requestCode == 6)
                login();
        }
    }

    private void loginThread(final String account, final String pwd) {
        // The loading dialog is ended in loginHandler on every outcome except when the fragment
        // has lost its activity.
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_login));
        // The application context is taken here on the main thread so the worker does not call
        // getActivity after the fragment detaches.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(context);
                final ResultLogin result = httpAdapter.login(account, pwd, regId);
                if (result != null) {
                    if (result.isStatus()) {
                        // The header value is token type, a space, then the access token; type T
                        // and token X give "T X".
                        httpAdapter.setAccessToken(result.getData().getOriginal().getToken_type()+" "+result.getData().getOriginal().getAccess_token());
                        ResultCreateDlvInfo resultCreateDlvInfo=httpAdapter.createDlvInfo();
                        // Station data is saved only when its fetch succeeds; a failure here does
                        // not change the login result.
                        if(resultCreateDlvInfo!=null && resultCreateDlvInfo.isStatus()){
                            PickerSet pickerSet=new PickerSet(context);
                            Log.v("tester","resultCreateDlvInfo="+resultCreateDlvInfo.getStation().size());
                            pickerSet.setResultCreateDlvInfo(resultCreateDlvInfo);
                            pickerSet.saveSet();
                        }
                    }
                }
                // Even a null result is posted so the handler can end the loading dialog and show
                // the network error.
                Message msg = loginHandler.obtainMessage();
                msg.obj = result;
                loginHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created on the main thread, so it processes the worker's message on the UI thread.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The fragment may have been detached while the request ran; then the result is
            // dropped.
            if (getActivity() == null) {
                return;
            }
            getActivityMain().endLoading();
            ResultLogin result = (ResultLogin) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else if (!result.isStatus()) {
                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                LocalSet localSet = new LocalSet(getActivity());
                localSet.setLoginFlag(true);
                localSet.setKeepLogin(layoutKeepLogin.isSelected());
                // Credentials are stored only with keep-login; otherwise they are overwritten with
                // empty strings so an old pair is not prefilled later.
                if (layoutKeepLogin.isSelected()) {
                    localSet.setAccount(editAccount.getText().toString());
                    localSet.setPassword(editPassword.getText().toString());
                } else {
                    localSet.setAccount("");
                    localSet.setPassword("");
                }
                localSet.setDataLogin(result.getData());
                localSet.saveSet();

                if (callback != null) {
                    callback.onLogin(result.getData());
                }
                // Allows state loss so removal does not throw if the activity has already saved
                // its state.
                getFragmentManager().beginTransaction().remove(FragmentLogin.this).commitAllowingStateLoss();
            }
        }
    };

    private void getWriteExternalStorage() {
        int permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 7);
        } else {
            login();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 5:
                break;
            case 6:
                // Exactly four results, all granted, matching the four permissions requested;
                // denying any, coarse location included, blocks login.
                if (grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    login();
                } else {
                    Toast.makeText(getContext(), R.string.msg_permissing_disagree_login, Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host to receive the login data after it has been saved.
     */
    public interface Callback {
        void onLogin(DataLogin data);
    }
}
