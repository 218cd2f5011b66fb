/*
 * Shows a menu of up to three tiles for the forklift check system, based on the permissions the
 * server returns. When the view is created and each time the fragment resumes, a background thread
 * calls getPermissionStep2("stackcheck") and posts the result to a main-thread Handler. That
 * Handler closes the loading dialog and, on success, rebuilds menuList from the permission
 * entries. Each entry holds a label, an icon and a new fragment instance, and entry i fills tile
 * i. Tapping a tile pushes the fragment stored at that tile's index onto layoutRoot.
 */
package com.telneza.dlvmanager.stackManage;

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
import com.telneza.dlvmanager.stackManage.stackerCheck.FragmentStackerCheck;
import com.telneza.dlvmanager.stackManage.stackerError.FragmentStackerErrorRoot;
import com.telneza.dlvmanager.stackManage.stackerManage.FragmentStackerManageRoot;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 堆高機檢查系統
 * 使用管理、堆高機檢查及異常回報、異常管理
 */
public class FragmentStackerCheckMenu extends BaseFragment implements View.OnClickListener {
    String TAG = getClass().getName();
    /**
     * Each map holds "task" (the label String), "image" (an Integer mipmap id) and "fragment". The
     * list is in the same order as the server data, and index i backs tile i.
     */
    private List<HashMap<String, Object>> menuList = new ArrayList<>();

    public static FragmentStackerCheckMenu newInstance() {
        FragmentStackerCheckMenu newFragment = new FragmentStackerCheckMenu();
        return newFragment;
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Fetches permissions again on every resume, for example when coming back from a child
        // fragment, so the tiles follow the latest server permissions.
        getPermissionThread(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, such as returning from the back stack, so the
        // views are looked up and their listeners attached only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stacker_check_menu, container, false);
            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            firstLayout = (ConstraintLayout) rootView.findViewById(R.id.first_layout);
            secondLayout = (ConstraintLayout) rootView.findViewById(R.id.second_layout);
            thirdLayout = (ConstraintLayout) rootView.findViewById(R.id.third_layout);
            firstImageView = (ImageView) rootView.findViewById(R.id.first_imageview);
            secondImageView = (ImageView) rootView.findViewById(R.id.second_imageview);
            thirdImageView = (ImageView) rootView.findViewById(R.id.third_imageview);
            firstTextView = (TextView) rootView.findViewById(R.id.first_textview);
            secondTextView = (TextView) rootView.findViewById(R.id.second_textview);
            thirdTextView = (TextView) rootView.findViewById(R.id.third_textview);

            getPermissionThread(true);
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second quick tap, so one gesture cannot pop the back stack twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
    }

    ImageView firstImageView, secondImageView, thirdImageView;
    ConstraintLayout firstLayout, secondLayout, thirdLayout;
    TextView firstTextView, secondTextView, thirdTextView;
    ImageView imgBack;


    @Override
    public void onClick(View view) {
        // Each tile reads the menuList entry at its own position, so it depends on
        // setButtonByPermission showing only the tiles that have an entry. The same fragment
        // instance is pushed on every tap until the list is rebuilt.
        switch (view.getId()) {
            case R.id.first_layout:
                if (menuList.get(0).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(0).get("fragment"));
                }
                break;
            case R.id.second_layout:
                if (menuList.get(1).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(1).get("fragment"));
                }
                break;
            case R.id.third_layout:
                if (menuList.get(2).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(2).get("fragment"));
                }
                break;
        }
    }


    /**
     * When show is true, a loading dialog opens before the request. The request runs on a worker
     * thread, and its result is handed to getPermissionHandler so the views are only touched on
     * the main thread.
     */
    private void getPermissionThread(boolean show){


        if (show) getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter http = new HttpAdapter(getActivity());
                // The handler treats a null result as a network failure.
                ResultPermission result = http.getPermissionStep2("stackcheck");
                Message msg = getPermissionHandler.obtainMessage();
                msg.obj = result;
                getPermissionHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Built with the no-argument Handler constructor, which ties it to the Looper of the thread
     * that constructs the fragment. handleMessage runs on that thread.
     */
    Handler getPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // endLoading is called before any branch, so the dialog closes whatever the outcome.
            // Any exception thrown while handling the message is logged and swallowed.
            try {
                getActivityMain().endLoading();
                ResultPermission result = (ResultPermission) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    // A logout result hands control to the activity's logout routine and leaves
                    // the menu as it is.
                    getActivityMain().logoutProce();
                    return;
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: "+result.getMessage());
                } else {
                    setButtonByPermission(result.getData());
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };


    private void setButtonByPermission(List<DataPermission> data) {

        // Null data shows a toast meaning "permission error, please contact the vendor". menuList
        // is not cleared in that case, so the loops below redraw the previous entries.
        if (data==null)
        {
            Toast.makeText(getActivity(),"權限出現錯誤，請連絡廠商",Toast.LENGTH_SHORT).show();
        }else {
            menuList.clear();
            for (DataPermission i : data) {
                // Only entries whose show value is "Y" are kept, and permission codes not listed
                // below are skipped. Example: [control Y, errorcontrol N, stackercheck Y] gives
                // the "use management" entry followed by the "forklift check and fault report"
                // entry, which fill tiles one and two.
                if ("Y".equals(i.getShow())) {
                    // A String switch throws NullPointerException on a null code, and the
                    // handler's catch then logs it.
                    switch (i.getPermission()) {
                        case "errorcontrol": {
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "異常管理");
                            temp.put("image", R.mipmap.blue_icon_error);
                            temp.put("fragment", FragmentStackerErrorRoot.newInstance());
                            menuList.add(temp);
                            break;
                        }
                        case "control": {
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "使用管理");
                            temp.put("image", R.mipmap.blue_icon_stacker);
                            temp.put("fragment", FragmentStackerManageRoot.newInstance());
                            menuList.add(temp);
                            break;
                        }
                        case "stackercheck": {
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("task", "堆高機檢查及異常回報");
                            temp.put("image", R.mipmap.blue_icon_check);
                            temp.put("fragment", FragmentStackerCheck.newInstance());
                            menuList.add(temp);
                            break;
                        }
                    }
                }
            }
        }

        // Only indices 0 to 2 have a tile, so any entry after the third is not drawn.
        for (int i = 0; i < menuList.size(); i++) {
            HashMap<String, Object> temp = menuList.get(i);
            switch (i) {
                case 0:
                    firstTextView.setText((String) temp.get("task"));
                    firstImageView.setImageResource((Integer) temp.get("image"));
                    break;
                case 1:
                    secondTextView.setText((String) temp.get("task"));
                    secondImageView.setImageResource((Integer) temp.get("image"));
                    break;
                case 2:
                    thirdTextView.setText((String) temp.get("task"));
                    thirdImageView.setImageResource((Integer) temp.get("image"));
                    break;
            }
        }

        // INVISIBLE keeps each tile's space in the layout, so the shown tiles stay in place. A
        // size above three matches no case and leaves visibility unchanged.
        switch (menuList.size()) {
            case 1:{
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 2:{
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 3:{
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 0:{
                firstLayout.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

}
