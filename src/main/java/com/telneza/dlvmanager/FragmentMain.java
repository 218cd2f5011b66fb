/*
 * Builds the app's home menu and runs the server requests that back it. When the view is first
 * built, it fills the user header from the first record of the locally saved login data, fetches
 * the announcement, and opens the delivery screen at once if an order number came in the
 * arguments. On every resume it fetches the user's permissions, which rebuild up to five menu
 * tiles, and the pending attendance statements, which open a signing dialog. Each request follows
 * one pattern: show the host's loading indicator, call HttpAdapter on a new thread, then post the
 * result to a Handler. That Handler ends loading, treats a null result as a network error, logs
 * out if the server reports a logged-out session, and otherwise acts on the status flag. Signing a
 * statement uploads it, and may then download the signature image into the same dialog.
 */
package com.telneza.dlvmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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

import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.carCheckManage.FragmentCarCheckMenu;
import com.telneza.dlvmanager.data.DataLogin;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.announce.ResultAnnouce;
import com.telneza.dlvmanager.data.employeeAttendanceStatement.ResultEmployeeAttendanceStatement;
import com.telneza.dlvmanager.data.employeeAttendanceStatement.ResultEmployeeAttendanceStatementList;
import com.telneza.dlvmanager.data.permission.DataPermission;
import com.telneza.dlvmanager.data.permission.ResultPermission;
import com.telneza.dlvmanager.deliver.FragmentDeliver;
import com.telneza.dlvmanager.deliverRepair.FragmentDeliverRepair;
import com.telneza.dlvmanager.dialog.DialogMessage;
import com.telneza.dlvmanager.dialog.DialogSetting;
import com.telneza.dlvmanager.lowTempCageHistory.FragmentLowTempCageHistory;
import com.telneza.dlvmanager.messageDialog.MessageDialogFragment;
import com.telneza.dlvmanager.shipDelivery.FragmentShipDeliveryMenu;
import com.telneza.dlvmanager.stackManage.FragmentStackerCheckMenu;
import com.telneza.dlvmanager.statementDialog.StatementDialogFragment;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Home screen fragment. It is its own click listener for the five tile layouts, so onClick maps
 * each tile id to a position in menuList.
 */
public class FragmentMain extends BaseFragment implements View.OnClickListener {

    /**
     * Built from the runtime class, so a subclass would log under its own name.
     */
    String TAG = this.getClass().getName();
    TextView txtUserName, txtAccount, txtStation, txtSKey;
    ImageView imgSetting;

    /**
     * The five tile slots are parallel across these four groups: slot n shows menuList entry n,
     * and is hidden when fewer than n+1 entries exist.
     */
    ConstraintLayout firstLayout, secondLayout, thirdLayout, fourthLayout, fifthLayout;
    ImageView firstImageView, secondImageView, thirdImageView, fourthImageView, fifthImageView;
    TextView firstTextView, secondTextView, thirdTextView, fourthTextView, fifthTextView;
    TextView firstNumTextView, secondNumTextView, thirdNumTextView, fourthNumTextView, fifthNumTextView;

    /**
     * Read from the fragment arguments in onCreateView. A non-empty ordNo sends the user straight
     * to the delivery screen for that order.
     */
    String ordNo;
    String stationCD;
    /**
     * The statement dialog shared by three parts. The statements handler creates it, the upload
     * handler reports results into it, and DownloadImageTask sets its image. So an upload result
     * must arrive while this field still refers to the dialog that sent it.
     */
    StatementDialogFragment dialog;

    /**
     * Each entry maps "task" to a title String, "image" to a mipmap resource id, and "fragment" to
     * the Fragment to push. Only the delivery entry also has "num", a count. Entries keep the
     * order of the server's permission list and are rebuilt on every permission response.
     */
    private List<HashMap<String, Object>> menuList = new ArrayList<>();

    String readTime = null;

    public FragmentMain() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle so they survive fragment re-creation. onCreateView
     * reads them back, with empty-string defaults.
     */
    public static FragmentMain newInstance(String ordNo, String stationCD) {
        FragmentMain newFragment = new FragmentMain();
        Bundle bdl = new Bundle();
        bdl.putString("ordNo", ordNo);
        bdl.putString("stationCD", stationCD);
        newFragment.setArguments(bdl);
        return newFragment;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();

        // Both requests run on every resume, so menu rights and pending statements are refreshed
        // each time the user returns here. Each handler calls endLoading when its own result
        // arrives.
        getPermissionThread(true);

        getEmployeeAttendanceStatementThread(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get arguments
        Bundle args = getArguments();
        if (args != null) {
            // A missing key becomes "", which the length check below treats as "no order to open".
            ordNo = args.getString("ordNo", "");
            stationCD = args.getString("stationCD", "");
        }

        // rootView comes from the base class and is kept across view re-creation. So the view
        // lookups, header text, announcement fetch and direct delivery jump run only the first
        // time the view is built, not when coming back from the back stack.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);

            txtUserName = rootView.findViewById(R.id.txtUserName);
            txtAccount = rootView.findViewById(R.id.txtAccount);
            txtStation = rootView.findViewById(R.id.txtStation);
            txtSKey = rootView.findViewById(R.id.txtSKey);
            imgSetting = rootView.findViewById(R.id.imgSetting);

            firstLayout = rootView.findViewById(R.id.first_layout);
            secondLayout = rootView.findViewById(R.id.second_layout);
            thirdLayout = rootView.findViewById(R.id.third_layout);
            fourthLayout = rootView.findViewById(R.id.fourth_layout);
            fifthLayout = rootView.findViewById(R.id.fifth_layout);

            firstImageView = rootView.findViewById(R.id.first_imageview);
            secondImageView = rootView.findViewById(R.id.second_imageview);
            thirdImageView = rootView.findViewById(R.id.third_imageview);
            fourthImageView = rootView.findViewById(R.id.fourth_imageview);
            fifthImageView = rootView.findViewById(R.id.fifth_imageview);

            firstTextView = rootView.findViewById(R.id.first_textview);
            secondTextView = rootView.findViewById(R.id.second_textview);
            thirdTextView = rootView.findViewById(R.id.third_textview);
            fourthTextView = rootView.findViewById(R.id.fourth_textview);
            fifthTextView = rootView.findViewById(R.id.fifth_textview);

            firstNumTextView = rootView.findViewById(R.id.first_num_textview);
            secondNumTextView = rootView.findViewById(R.id.second_num_textview);
            thirdNumTextView = rootView.findViewById(R.id.third_num_textview);
            fourthNumTextView = rootView.findViewById(R.id.fourth_num_textview);
            fifthNumTextView = rootView.findViewById(R.id.fifth_num_textview);

            LocalSet localSet = new LocalSet(getContext());

            // Only the first record of the saved login data is used. Each header field is set only
            // when its value is non-null, so otherwise the layout's own text stays.
            if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0) {
                if (localSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
                    txtUserName.setText(localSet.getDataLogin().getOriginal().getData().get(0).getName());
                }
                if (localSet.getDataLogin().getOriginal().getData().get(0).getEmail() != null) {
                    txtAccount.setText(localSet.getDataLogin().getOriginal().getData().get(0).getEmail());
                }
                if (localSet.getDataLogin().getOriginal().getData().get(0).getStation_nm() != null) {
                    txtStation.setText(localSet.getDataLogin().getOriginal().getData().get(0).getStation_nm());
                }
                if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
                    txtSKey.setText(localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
                }
                if (localSet.getDataLogin().getOriginal().getData().get(0).getRead_time() != null) {
                    readTime = localSet.getDataLogin().getOriginal().getData().get(0).getRead_time();
                }
            }

            getActivityMain().startSetting();

            // Fetched once per built view, unlike permissions and statements, which are fetched on
            // every resume.
            getAnnounceThread(true);

            // Pushes the delivery screen for the given order above this menu, so going back lands
            // on the home menu.
            if (ordNo.length() > 0) {
                goDeliver(ordNo, stationCD);
            }

            setEvents();
        }
        return rootView;
    }

    /**
     * The settings icon opens the logout confirmation. Tile clicks go to this fragment's onClick.
     */
    private void setEvents() {
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        fifthLayout.setOnClickListener(this);
    }

    /**
     * The tile at position n pushes the fragment stored at menuList index n, and an entry without
     * one does nothing. setButtonByPermission makes visible only the tiles that have an entry, so
     * only those take taps.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.first_layout:
                if(menuList.get(0).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot,(Fragment)menuList.get(0).get("fragment"));
                }
                
                break;
            case R.id.second_layout:
                if(menuList.get(1).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot,(Fragment)menuList.get(1).get("fragment"));
                }
                break;
            case R.id.third_layout:
                if(menuList.get(2).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot,(Fragment)menuList.get(2).get("fragment"));
                }
                break;
            case R.id.fourth_layout:
                if(menuList.get(3).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot,(Fragment)menuList.get(3).get("fragment"));
                }
                break;
            case R.id.fifth_layout:
                if(menuList.get(4).get("fragment") != null) {
                    addFragmentFromRight(R.id.layoutRoot,(Fragment)menuList.get(4).get("fragment"));
                }
                break;
            default:
                break;
        }
    }

    //取得權限
    Handler getPermissionHandler = new Handler() {
        // Handler() binds to the Looper of the thread that constructs this fragment, so the worker
        // thread's result is handled there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            try {
                // Loading is ended first, so the indicator clears on every path, including an
                // exception further down.
                getActivityMain().endLoading();
                ResultPermission rt = (ResultPermission) msg.obj;
                // A null result is how the request thread reports a failed call, and it is shown
                // as a network error.
                if (rt == null) {
                    //網路異常
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The logout flag is checked before status, and the return skips any menu
                    // update for a session the server has ended.
                    if (rt.isLogout()) { //從後端確認是否登出狀態
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (rt.isStatus()) {
                        // On success the whole tile menu is rebuilt from the returned permission
                        // list.
                        setButtonByPermission(rt.getData());
                    } else {
                        //請求失敗訊息
                        Toast.makeText(getActivity(), rt.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + rt.getMessage());
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage: ", ex);
            }
        }
    };

    /**
     * Loads permissions off the main thread. The isShowDialog flag decides whether the shared
     * loading indicator appears first.
     */
    private void getPermissionThread(boolean isShowDialog) {
        Log.d(TAG, "getPermissionThread: ");
        if (isShowDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultPermission rt = httpAdapter.getPermission();
                // obtainMessage takes a pooled Message. obj carries the result, which may be null,
                // to handleMessage.
                Message msg = getPermissionHandler.obtainMessage();
                msg.obj = rt;
                getPermissionHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Turns the permission list into menu entries and tiles. Example: the server returns dlvplan
     * (show Y, count 3), dailycarcheck (show N) and stackcheck (show Y). menuList then holds the
     * delivery entry with num 3 and the forklift entry. Tiles 1 and 2 become visible and tiles 3
     * to 5 invisible. Badge 1 shows "3" and badge 2 is hidden, because its entry has no num.
     */
    private void setButtonByPermission(List<DataPermission> data) {
        // Scanning is off unless a shown dlvplan entry turns it back on, so a null list or a list
        // without delivery leaves it disabled.
        getActivityMain().setIsScannable(false);
        if (data == null) {
            Toast.makeText(getActivity(), "權限出現null錯誤，請連絡廠商", Toast.LENGTH_SHORT).show();
        } else {
            // Cleared before filling, so repeated resumes don't pile up duplicate entries.
            menuList.clear();
            for (DataPermission i : data) {
                // Only entries whose show value is exactly "Y" become tiles. A null show fails
                // equals and is skipped.
                if ("Y".equals(i.getShow())) {
                    // Unknown permission codes fall to default and add nothing. Known codes add
                    // one entry each, in the order the server sent them.
                    switch (i.getPermission()) {
                        case "dlvplan":
                            getActivityMain().setIsScannable(true); //派車作業才可以使用掃描功能
                            HashMap<String, Object> hashMap0 = new HashMap<>();
                            hashMap0.put("task", "派車作業");
                            hashMap0.put("image", R.mipmap.menu_circle_icon_fastcar);
                            // A new delivery fragment, with empty order arguments, is built on
                            // each permission refresh.
                            hashMap0.put("fragment", FragmentDeliver.newInstance("", ""));
                            // Only the delivery entry carries a count, so it alone can show a
                            // badge.
                            hashMap0.put("num", i.getCount());
                            menuList.add(hashMap0);
                            continue;
                        case "dailycarcheck":
                            HashMap<String, Object> hashMap1 = new HashMap<>();
                            hashMap1.put("task", "車輛檢查管理");
                            hashMap1.put("image", R.mipmap.menu_circle_icon_check);
                            hashMap1.put("fragment", FragmentCarCheckMenu.newInstance());
                            menuList.add(hashMap1);
                            continue;
                        case "stackcheck":
                            HashMap<String, Object> hashMap2 = new HashMap<>();
                            hashMap2.put("task", "堆高機管理");
                            hashMap2.put("image", R.mipmap.menu_circle_icon_stacker);
                            hashMap2.put("fragment", FragmentStackerCheckMenu.newInstance());
                            menuList.add(hashMap2);
                            continue;
                        case "lowtempcagehistory":
                            HashMap<String, Object> hashMap3 = new HashMap<>();
                            hashMap3.put("task", "低溫籠車管理");
                            hashMap3.put("image", R.mipmap.menu_circle_icon_temperature);
                            hashMap3.put("fragment", FragmentLowTempCageHistory.newInstance());
                            menuList.add(hashMap3);
                            continue;
                        case "shipdelivery":
                            HashMap<String, Object> hashMap4 = new HashMap<>();
                            hashMap4.put("task", "異常包裹處理");
                            hashMap4.put("image", R.mipmap.menu_circle_icon_box);
                            hashMap4.put("fragment", FragmentShipDeliveryMenu.newInstance());
                            menuList.add(hashMap4);
                            continue;
                        case "redelivery":
                            HashMap<String, Object> hashMap5 = new HashMap<>();
                            // This title comes from a PublicData constant, not a literal like the
                            // other entries.
                            hashMap5.put("task", PublicData.MENU_FUN_REDELIVERY);
                            hashMap5.put("image", R.mipmap.menu_circle_icon_fastcar);
                            hashMap5.put("fragment", FragmentDeliverRepair.newInstance());
                            menuList.add(hashMap5);
                            continue;
                        default:
                            continue;
                    }
                }
            }
        }

        // i is the tile slot of the current entry. Entries past the fifth hit default and are not
        // shown.
        int i = 0;
        for (HashMap<String, Object> item : menuList) {
            switch (i) {
                case 0:
                    firstTextView.setText((String) item.get("task"));
                    // "image" is unboxed to an int resource id. "num" is unboxed as a long, so it
                    // must be stored as a Long.
                    firstImageView.setImageResource((int) item.get("image"));
                    // With no num, setText(null) leaves the badge text empty, and the visibility
                    // checks below then hide the badge.
                    firstNumTextView.setText(item.get("num") != null ? "" + (long) item.get("num") : null);
                    break;
                case 1:
                    secondTextView.setText((String) item.get("task"));
                    secondImageView.setImageResource((int) item.get("image"));
                    secondNumTextView.setText(item.get("num") != null ? "" + (long) item.get("num") : null);
                    break;
                case 2:
                    thirdTextView.setText((String) item.get("task"));
                    thirdImageView.setImageResource((int) item.get("image"));
                    thirdNumTextView.setText(item.get("num") != null ? "" + (long) item.get("num") : null);
                    break;
                case 3:
                    fourthTextView.setText((String) item.get("task"));
                    fourthImageView.setImageResource((int) item.get("image"));
                    fourthNumTextView.setText(item.get("num") != null ? "" + (long) item.get("num") : null);
                    break;
                case 4:
                    fifthTextView.setText((String) item.get("task"));
                    fifthImageView.setImageResource((int) item.get("image"));
                    fifthNumTextView.setText(item.get("num") != null ? "" + (long) item.get("num") : null);
                    break;
                default:
                    break;
            }

            i++;
        }

        //依照權限顯示功能按鈕
        switch (Math.min(menuList.size(), 5)) {
            case 0:
                firstLayout.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                fifthLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                fifthLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                fifthLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                fifthLayout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifthLayout.setVisibility(View.INVISIBLE);
                break;
            case 5:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifthLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        //按鈕的數字提示，有值才顯示
        if (firstNumTextView.getText().toString().trim().equals("")) {
            firstNumTextView.setVisibility(View.INVISIBLE);
        } else {
            firstNumTextView.setVisibility(View.VISIBLE);
        }

        if (secondNumTextView.getText().toString().trim().equals("")) {
            secondNumTextView.setVisibility(View.INVISIBLE);
        } else {
            secondNumTextView.setVisibility(View.VISIBLE);
        }

        if (thirdNumTextView.getText().toString().trim().equals("")) {
            thirdNumTextView.setVisibility(View.INVISIBLE);
        } else {
            thirdNumTextView.setVisibility(View.VISIBLE);
        }

        if (fourthNumTextView.getText().toString().trim().equals("")) {
            fourthNumTextView.setVisibility(View.INVISIBLE);
        } else {
            fourthNumTextView.setVisibility(View.VISIBLE);
        }

        if (fifthNumTextView.getText().toString().trim().equals("")) {
            fifthNumTextView.setVisibility(View.INVISIBLE);
        } else {
            fifthNumTextView.setVisibility(View.VISIBLE);
        }
    }

    //取得最新公告
    Handler getAnnounceHandler = new Handler() {
        // Shows the announcement dialog when the server asks for it. If the user closes it with
        // readTop set, the read time is reported back to the server.
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultAnnouce rt = (ResultAnnouce) msg.obj;
                if (rt == null) {
                    //網路異常
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (rt.isLogout()) { //從後端確認是否登出狀態
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (rt.isStatus()) {
                        //資料查詢成功
                        if (rt.getData().getShowannounce() != null && rt.getData().getShowannounce().equals("Y")) {
                            MessageDialogFragment dialog = MessageDialogFragment.newInstance(rt.getData().getAnnounce());
                            dialog.setOnConfirmListener(new MessageDialogFragment.OnConfirmListener() {
                                @Override
                                public void onCancel(boolean readTop) {
                                    if (readTop) {
                                        // readTop comes from the dialog. When it is false nothing
                                        // is sent, and the stored read time is left as is.
                                        updateReadTimeThread(true);
                                    }
                                }
                            });
                            dialog.show(getFragmentManager(), dialog.getClass().getName());
                        }
                    } else {
                        //請求失敗訊息
                        Toast.makeText(getActivity(), rt.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + rt.getMessage());
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage: ", ex);
            }
        }
    };

    /**
     * Same thread-and-handler pattern as the permission request, but for the announcement.
     */
    private void getAnnounceThread(boolean isShowDialog) {
        if (isShowDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultAnnouce rt = httpAdapter.getAnnouce();
                Message msg = getAnnounceHandler.obtainMessage();
                msg.obj = rt;
                getAnnounceHandler.sendMessage(msg);
            }
        }).start();
    }

    //用戶確認公告
    Handler getUpdateReadTimeHandler = new Handler() {
        // Handles the server's answer to the read-time update. The local read time changes only on
        // success.
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultBase rt = (ResultBase) msg.obj;
                if (rt == null) {
                    //網路異常
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (rt.isLogout()) { //從後端確認是否登出狀態
                        getActivityMain().logoutProce();
                        return;
                    }
                    // On success the current device time is written into the saved login record,
                    // then persisted, so later reads of the stored data see the new read time.
                    if (rt.isStatus()) {
                        LocalSet localSet = new LocalSet(getActivity());
                        DataLogin dataLogin = localSet.getDataLogin();
                        // Updates the first login record, the same one onCreateView reads the
                        // header fields from.
                        DataOriginalData dataOriginalData = dataLogin.getOriginal().getData().get(0);
                        // Formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
                        dataOriginalData.setRead_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        // The changed record is set back, then saveSet writes it out. Without
                        // saveSet the change would stay only in this LocalSet object.
                        localSet.setDataLogin(dataLogin);
                        localSet.saveSet();
                    } else {
                        //請求失敗訊息
                        Toast.makeText(getActivity(), rt.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + rt.getMessage());
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage: ", ex);
            }
        }
    };

    /**
     * Sends the read confirmation off the main thread and reports its result to
     * getUpdateReadTimeHandler.
     */
    private void updateReadTimeThread(boolean isShowDialog) {
        if (isShowDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase rt = httpAdapter.updateUserReadTime();
                Message msg = getUpdateReadTimeHandler.obtainMessage();
                msg.obj = rt;
                getUpdateReadTimeHandler.sendMessage(msg);
            }
        }).start();
    }

    //取得最近簽名資料
    Handler getEmployeeAttendanceStatementHandler = new Handler() {
        // Opens the statement signing dialog when the server returns at least one pending
        // statement. Sending uploads the signed data, and cancelling queries again, so the dialog
        // comes back while entries remain.
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultEmployeeAttendanceStatementList rt = (ResultEmployeeAttendanceStatementList) msg.obj;
                if (rt == null) {
                    //網路異常
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (rt.isLogout()) { //從後端確認是否登出狀態
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (rt.isStatus()) {
                        //資料查詢成功
                        if (rt.getData() != null && rt.getData().size() > 0) {
                            // A new dialog is made only when none exists or the current one is not
                            // visible. So a resume while it is open does not stack a second copy.
                            if (dialog == null || !dialog.isVisible()) {
                                dialog = StatementDialogFragment.newInstance(rt);
                                dialog.setOnConfirmListener(new StatementDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onSend(JSONObject jsonObject) {
                                        // The JSON built by the dialog is passed through unchanged
                                        // as the upload parameter.
                                        uploadEmployeeAttendanceStatementThread(true, jsonObject);
                                    }

                                    @Override
                                    public void onCancel() {
                                        getEmployeeAttendanceStatementThread(true);
                                    }
                                });
                                dialog.show(getFragmentManager(), dialog.getClass().getName());
                            }
                        }
                    } else {
                        //請求失敗訊息
                        Toast.makeText(getActivity(), rt.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + rt.getMessage());
                    }
                }
            } catch (Exception ex) {
                //捕捉錯誤訊息
                Log.d(TAG, "handleMessage: " + ex.getMessage());
            }
        }
    };

    /**
     * Fetches pending attendance statements. It runs on every resume and again after the dialog is
     * cancelled.
     */
    private void getEmployeeAttendanceStatementThread(boolean isShowDialog) {
        if (isShowDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultEmployeeAttendanceStatementList rt = httpAdapter.getEmployeeAttendanceStatement();
                Message msg = getEmployeeAttendanceStatementHandler.obtainMessage();
                msg.obj = rt;
                getEmployeeAttendanceStatementHandler.sendMessage(msg);
            }
        }).start();
    }

    //簽名資料簽署確認
    Handler uploadEmployeeAttendanceStatementHandler = new Handler() {
        // Reports the upload outcome into the open statement dialog. A null reason means the
        // statement was not confirmed. Otherwise the dialog gets the saved data and, when a link
        // is given, the signature image.
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultEmployeeAttendanceStatement rt = (ResultEmployeeAttendanceStatement) msg.obj;
                if (rt == null) {
                    //網路異常
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (rt.isLogout()) { //從後端確認是否登出狀態
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (rt.isStatus()) {
                        //資料查詢成功
                        if (rt.getData() != null) {
                            // The reason field picks the dialog callback: null calls
                            // unconfirmedSuccess, and any value calls uploadSuccess.
                            if (rt.getData().getReason() == null) {
                                dialog.unconfirmedSuccess();
                            } else {
                                dialog.uploadSuccess(rt.getData());
                                if (rt.getData().getSign_file_link() != null) {
                                    // Loading is started again right after the endLoading above.
                                    // DownloadImageTask ends it once the image is decoded or
                                    // fails.
                                    getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
                                    new DownloadImageTask().execute(rt.getData().getSign_file_link());
                                }
                            }
                        }
                    } else {
                        //請求失敗訊息
                        Toast.makeText(getActivity(), rt.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + rt.getMessage());
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage: ", ex);
            }
        }
    };

    /**
     * Uploads the dialog's JSON off the main thread. The answer goes to
     * uploadEmployeeAttendanceStatementHandler.
     */
    private void uploadEmployeeAttendanceStatementThread(boolean isShowDialog, JSONObject param) {
        if (isShowDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultEmployeeAttendanceStatement rt = httpAdapter.uploadEmployeeAttendanceStatement(param);
                Message msg = uploadEmployeeAttendanceStatementHandler.obtainMessage();
                msg.obj = rt;
                uploadEmployeeAttendanceStatementHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Pushes a delivery screen for one order into layoutRoot, the same container the menu tiles
     * use.
     */
    private void goDeliver(String ordNo, String stationCD) {
        FragmentDeliver fragment = FragmentDeliver.newInstance(ordNo, stationCD);
        addFragmentFromRight(R.id.layoutRoot,fragment);
    }

    private void goDeliverRepair() {
        FragmentDeliverRepair fragment = FragmentDeliverRepair.newInstance();
        addFragmentFromRight(R.id.layoutRoot,fragment);
    }

    //Logout
    private void showLogoutDialog() {
        // Index 0 is the confirm label and index 1 the cancel label, matching the order
        // DialogMessage takes them in.
        String[] buttonTitles = new String[2];
        buttonTitles[0] = getResources().getString(R.string.txt_confirm);
        buttonTitles[1] = getResources().getString(R.string.txt_cancel);
        String title = getString(R.string.msg_logout_title);
        // The message is wrapped in line breaks to space it inside the dialog body.
        String message = "\n" + getResources().getString(R.string.msg_logout_body) + "\n";
        // Only confirm acts: it starts the server logout. Cancel just closes the dialog.
        DialogMessage dialog = new DialogMessage(getActivity(), title, message, buttonTitles[0], buttonTitles[1], new DialogMessage.DailogMessageCallBack() {
            @Override
            public void onConfirm() {
                logoutThread();
            }

            @Override
            public void onCancel() {

            }
        }, null);
        dialog.show();
    }

    //Logout
    Handler logoutHandler = new Handler() {
        // The server's logout result is ignored, so the local logout runs even when the call
        // failed or returned null.
        @Override
        public void handleMessage(Message msg) {
            getActivityMain().endLoading();
            getActivityMain().logoutProce();
        }
    };

    private void logoutThread() {
        // Uses the logout text for the loading indicator instead of the generic loading message.
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_logout));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase rt = httpAdapter.logout();
                Message msg = logoutHandler.obtainMessage();
                msg.obj = rt;
                logoutHandler.sendMessage(msg);
            }
        }).start();
    }

    //內部download image class
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        public DownloadImageTask() {

        }

        /**
         * Only the first URL is used. Any exception while opening or decoding returns a null
         * bitmap, and try-with-resources closes the stream in every case.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread. It hands the bitmap, possibly null, to the statement
            // dialog, then ends the loading the upload handler started.
            dialog.setImage(result);
            getActivityMain().endLoading();
        }
    }

    //顯示設置
    private void showSettingDialog() {
        DialogSetting dialogSetting = new DialogSetting();
        dialogSetting.setOnCallBack(new DialogSetting.Callback() {
            @Override
            public void onLogoutClick() {
                logoutThread();
            }
        });
        dialogSetting.show(getFragmentManager(), dialogSetting.getClass().getName());
    }
}
