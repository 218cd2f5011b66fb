/*
 * Shows a menu of up to two low-temperature cage screens, and which entries appear depends on
 * permissions fetched from the server. getPermissionThread can show a loading indicator, then
 * calls HttpAdapter.getPermissionStep2 on a background thread and hands the ResultPermission to
 * getPermissionHandler. The handler ends loading and, on success, calls setButtonByPermission to
 * rebuild menuList and fill the two slots. Tapping a slot opens the fragment stored in the
 * matching menuList entry, so slot order follows the order of the server's permission list.
 */
package com.telneza.dlvmanager.lowTempCageHistory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.permission.DataPermission;
import com.telneza.dlvmanager.data.permission.ResultPermission;
import com.telneza.dlvmanager.lowTempCageHistory.manage.FragmentLowTempCageManage;
import com.telneza.dlvmanager.lowTempCageHistory.record.FragmentLowTempCageRecord;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentLowTempCageHistory extends BaseFragment implements View.OnClickListener{
    String TAG = getClass().getName();

    ImageView imgBack;
    ConstraintLayout firstLayout, secondLayout;
    ImageView firstImageView, secondImageView;
    TextView firstTextView, secondTextView;

    /**
     * Each entry holds "task" (the label), "image" (a mipmap id) and "fragment" (the screen to
     * open). Index 0 backs the first slot and index 1 the second.
     */
    private List<HashMap<String, Object>> menuList = new ArrayList<>();

    public static FragmentLowTempCageHistory newInstance() {
        FragmentLowTempCageHistory newFragment = new FragmentLowTempCageHistory();
        return newFragment;
    }


    @Override
    public void onResume(){
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Permissions are fetched again on each resume, so a change on the server shows up when
        // the user returns to this screen.
        getPermissionThread(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused once set, so view lookup, event wiring and the request started here
        // happen only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_low_temp_cage_history, container, false);

            imgBack = (ImageView)rootView.findViewById(R.id.imgBack);

            firstLayout = (ConstraintLayout)rootView.findViewById(R.id.first_layout);
            secondLayout = (ConstraintLayout)rootView.findViewById(R.id.second_layout);

            firstImageView = (ImageView)rootView.findViewById(R.id.first_imageview);
            secondImageView = (ImageView)rootView.findViewById(R.id.second_imageview);

            firstTextView = (TextView)rootView.findViewById(R.id.first_textview);
            secondTextView = (TextView)rootView.findViewById(R.id.second_textview);

            getPermissionThread(true);

            setEvents();
        }
        return rootView;
    }

    private void setEvents() {

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores rapid repeated taps so the back stack is not popped twice.
                if(Utils.isFastDoubleClick())
                    return ;
                getFragmentManager().popBackStack();
            }
        });

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.first_layout:
                // Opens the fragment instance stored at index 0 by the most recent permission
                // refresh; each refresh creates new instances.
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(0).get("fragment"));
                break;

            case R.id.second_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(1).get("fragment"));
                break;

        }
    }

    private void getPermissionThread(boolean isStartLoading) {
        if(isStartLoading) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        // The network call runs off the main thread. Its result, which may be null, reaches the
        // handler as the Message object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultPermission mRP = new HttpAdapter(getActivity()).getPermissionStep2("lowtempcagehistory");
                Message m = getPermissionHandler.obtainMessage();
                m.obj = mRP;
                getPermissionHandler.sendMessage(m);
            }
        }).start();
    }


    /**
     * Created on the main thread without an explicit Looper, so it binds to that thread's looper
     * and its UI updates run there.
     */
    Handler getPermissionHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                getActivityMain().endLoading();
                ResultPermission mRP = (ResultPermission) msg.obj;
                // A null result is shown as a connection error, a logout flag signs the user out,
                // and a false status shows the server's message. Only a successful result changes
                // the menu, and any exception thrown here is logged rather than propagated.
                if (mRP == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (mRP.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                } else if (!mRP.isStatus()) {
                    Toast.makeText(getActivity(), mRP.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: "+mRP.getMessage());
                } else {
                    setButtonByPermission(mRP.getData());
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    private void setButtonByPermission(List<DataPermission> permission) {
        // With a null list only a toast is shown; menuList keeps its previous entries and the
        // slots below are refilled from them.
        if (permission == null) {
            Toast.makeText(getActivity(), "權限出現錯誤，請連絡廠商", Toast.LENGTH_SHORT).show();
        } else {
            menuList.clear();
            for (DataPermission item : permission) {
                // Only permissions flagged "Y" with one of the two known keys add an entry, in the
                // server's order; other keys are skipped. For example, [lowtempcagemanage Y,
                // lowtempcagehistory N] gives a single entry, the manage screen, shown in the
                // first slot.
                if ("Y".equals(item.getShow())) {
                    switch (item.getPermission()) {
                        case "lowtempcagehistory": {
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "低溫籠車記錄");
                            temp.put("image", R.mipmap.blue_icon_error);
                            temp.put("fragment", FragmentLowTempCageRecord.newInstance());
                            menuList.add(temp);
                            break;
                        }
                        case "lowtempcagemanage": {
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "低溫籠車\n異常處理");
                            temp.put("image", R.mipmap.blue_icon_car);
                            temp.put("fragment", FragmentLowTempCageManage.newInstance());
                            menuList.add(temp);
                            break;
                        }
                    }
                }
            }
        }
        // Copies the first two entries into the two slots; entries past index 1 are not displayed.
        int index = 0;
        for (HashMap<String, Object> map : menuList) {
            switch (index) {
                case 0: {
                    firstTextView.setText((String) map.get("task"));
                    firstImageView.setImageResource((Integer) map.get("image"));
                    break;
                }
                case 1: {
                    secondTextView.setText((String) map.get("task"));
                    secondImageView.setImageResource((Integer) map.get("image"));
                    break;
                }
            }
            index++;
        }

        // Hides slots that have no entry, so a size of 1 shows only the first slot. INVISIBLE
        // keeps the space so the layout does not shift. A size above 2, which happens only if a
        // key is listed twice, matches no case and leaves visibility as it was.
        switch (menuList.size()) {
            case 0: {
                firstLayout.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);

                break;
            }
        }
    }

}
