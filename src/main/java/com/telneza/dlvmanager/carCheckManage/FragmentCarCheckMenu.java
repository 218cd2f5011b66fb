/*
 * Shows a menu of up to four car-related screens, and the server decides which ones appear and in
 * what order. When the view is first built and on every resume, getPermissionThread fetches the
 * permissions on a worker thread. The result goes to getPermissionHandler on the main thread,
 * which closes the loading dialog and then reports an error, logs out, or passes the permission
 * list to setButtonByPermission. That method rebuilds menuList, fills the four slots in list order
 * and hides the unused ones. A slot click opens the fragment stored at the same index in menuList,
 * so slot order and list order must stay aligned.
 */
package com.telneza.dlvmanager.carCheckManage;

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
import com.telneza.dlvmanager.carCheckManage.carCheck.FragmentCarCheck;
import com.telneza.dlvmanager.carCheckManage.carError.FragmentCarErrorRoot;
import com.telneza.dlvmanager.carCheckManage.carManage.FragmentCarManageRoot;
import com.telneza.dlvmanager.carCheckManage.carUnlock.FragmentCarUnlock;
import com.telneza.dlvmanager.data.permission.DataPermission;
import com.telneza.dlvmanager.data.permission.ResultPermission;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentCarCheckMenu extends BaseFragment implements View.OnClickListener{
    String TAG = this.getClass().getName();

    /**
     * setButtonByPermission refills this list and onClick reads entry n for slot n. Each entry
     * holds the keys task (label text), image (drawable resource id) and fragment (the screen to
     * open). The list is empty until the first successful permission result.
     */
    private List<HashMap<String, Object>> menuList = new ArrayList<>();

    ImageView imgBack;
    ConstraintLayout firstLayout, secondLayout, thirdLayout, fourthLayout;
    ImageView firstImageView, secondImageView, thirdImageView, fourthImageView;
    TextView firstTextView, secondTextView, thirdTextView, fourthTextView;

    public static FragmentCarCheckMenu newInstance() {
        FragmentCarCheckMenu newFragment = new FragmentCarCheckMenu();
        return newFragment;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Fetches permissions again each time the fragment returns to the foreground, so the slots
        // follow the current server permissions.
        getPermissionThread(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the view lookups, the first fetch and the
        // listener setup run only once per fragment instance.
        if (rootView == null) {
            //載入view
            rootView = inflater.inflate(R.layout.fragment_car_check_menu, container, false);

            //取得畫面元件
            imgBack = rootView.findViewById(R.id.imgBack);
            firstLayout = rootView.findViewById(R.id.first_layout);
            secondLayout = rootView.findViewById(R.id.second_layout);
            thirdLayout = rootView.findViewById(R.id.third_layout);
            fourthLayout = rootView.findViewById(R.id.fourth_layout);

            firstImageView = rootView.findViewById(R.id.first_imageview);
            secondImageView = rootView.findViewById(R.id.second_imageview);
            thirdImageView = rootView.findViewById(R.id.third_imageview);
            fourthImageView = rootView.findViewById(R.id.fourth_imageview);

            firstTextView = rootView.findViewById(R.id.first_textview);
            secondTextView = rootView.findViewById(R.id.second_textview);
            thirdTextView = rootView.findViewById(R.id.third_textview);
            fourthTextView = rootView.findViewById(R.id.fourth_textview);

            getPermissionThread(true);

            //事件
            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when Utils.isFastDoubleClick reports a repeated tap.
                if(Utils.isFastDoubleClick())return;
                getFragmentManager().popBackStack();
            }
        });

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(Utils.isFastDoubleClick())return;

        // Slot n opens menuList entry n, the same order setButtonByPermission used for the labels.
        // The Fragment object was created when the list was last rebuilt.
        switch (view.getId()){
            case R.id.first_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(0).get("fragment"));
                break;

            case R.id.second_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(1).get("fragment"));
                break;

            case R.id.third_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(2).get("fragment"));
                break;

            case R.id.fourth_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(3).get("fragment"));
                break;
        }
    }

    /**
     * Created on the main thread, so results from the worker thread are handled there. A null
     * result means the request failed. Logout is checked before status. Any exception is
     * logged, and the loading dialog has already been closed by then.
     */
    Handler getPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();

                ResultPermission result = (ResultPermission) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        //登出，滾回登入畫面
                        getActivityMain().logoutProce();
                    } else {
                        if (!result.isStatus()) {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "handleMessage: " + result.getMessage());
                        } else {
                            // Only a successful result that does not require logout changes the
                            // menu.
                            setButtonByPermission(result.getData());
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage: ", ex);
            }
        }
    };

    /**
     * The flag only controls opening the dialog; getPermissionHandler calls endLoading on every
     * result, whether or not a dialog was opened.
     */
    private void getPermissionThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                //向server端要求資料
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // This network call blocks, hence the worker thread. It asks for the permissions
                // under the dailycarcheck key, and the result is null when the request fails.
                ResultPermission result = httpAdapter.getPermissionStep2("dailycarcheck");

                //將結果回傳給主執行緒
                Message msg = getPermissionHandler.obtainMessage();
                msg.obj = result;
                getPermissionHandler.sendMessage(msg);
            }
        }).start();
    }

    private void setButtonByPermission(List<DataPermission> permission){
        // A null list shows an error toast and keeps the previous menuList, so the slot code below
        // refills the slots from the old entries.
        if(permission==null){
            Toast.makeText(getActivity(), "權限出現錯誤，請連絡廠商", Toast.LENGTH_SHORT).show();
        }
        else{
            // Clearing first makes each successful fetch replace the menu with new fragment
            // instances, rather than append to it.
            menuList.clear();
            for(DataPermission i : permission){
                // An entry is kept only when show is exactly Y and its code is one of the four
                // known ones; all others are skipped. Menu order is therefore the server's order
                // of the kept entries. Example: carcheck(Y), errorcontrol(N), unlockcar(Y) puts
                // car check in slot one and unlock in slot two.
                if("Y".equals(i.getShow())){
                    switch (i.getPermission()){
                        case "errorcontrol":{
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "異常管理");
                            temp.put("image", R.mipmap.blue_icon_error);
                            temp.put("fragment", FragmentCarErrorRoot.newInstance());
                            menuList.add(temp);
                            break;
                        }
                        case "carcontrol":{
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "出車管理");
                            temp.put("image", R.mipmap.blue_icon_car);
                            temp.put("fragment", FragmentCarManageRoot.newInstance());
                            menuList.add(temp);
                            break;
                        }
                        case "carcheck":{
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "車輛檢查及異常回報");
                            temp.put("image", R.mipmap.blue_icon_check);
                            temp.put("fragment", FragmentCarCheck.newInstance());
                            menuList.add(temp);
                            break;
                        }
                        case "unlockcar":{
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "車輛重大異常\n(解鎖用)");
                            temp.put("image", R.mipmap.icon_unlock);
                            temp.put("fragment", FragmentCarUnlock.newInstance());
                            menuList.add(temp);
                            break;
                        }
                    }
                }
            }
        }

        // m is the slot index. Only the first four entries get a label and icon; later ones match
        // no case.
        int m = 0;
        for(HashMap<String, Object> map : menuList){
            switch (m){
                case 0:
                    firstTextView.setText((String)map.get("task"));
                    firstImageView.setImageResource((int)(map.get("image")));
                    break;

                case 1:
                    secondTextView.setText((String)map.get("task"));
                    secondImageView.setImageResource((int)(map.get("image")));
                    break;

                case 2:
                    thirdTextView.setText((String)map.get("task"));
                    thirdImageView.setImageResource((int)(map.get("image")));
                    break;

                case 3:
                    fourthTextView.setText((String)map.get("task"));
                    fourthImageView.setImageResource((int)(map.get("image")));
                    break;
            }

            m++;
        }

        // INVISIBLE, unlike GONE, keeps the hidden slots' space, so the visible slots stay in
        // place. With three entries only the fourth slot is hidden. A size above four matches no
        // case and leaves visibility unchanged.
        switch (menuList.size()){
            case 4:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                break;

            case 3:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;

            case 2:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;

            case 1:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;

            case 0:
                firstLayout.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
