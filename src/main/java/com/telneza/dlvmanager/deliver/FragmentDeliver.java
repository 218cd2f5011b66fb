/*
 * Shows a delivery list screen that loads DataDlvGet items from the server, either for the user's
 * own deliveries (type 1) or for all deliveries (type 2), and filters them locally by status.
 * Every load goes through getDataThread, which makes the HTTP call on a background thread and
 * posts the result to getDataHandler on the main thread. That handler replaces workList, rebuilds
 * the adapter and re-applies the status tab kept in currentView. Dispatch dialogs, the detail
 * screen and the add flow all end by calling getDataThread for the current scope. ordNo names an
 * order to open automatically after the next successful load and is then cleared.
 */
package com.telneza.dlvmanager.deliver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.DlvListAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultDlvGet;
import com.telneza.dlvmanager.dialog.DialogMessage;
import com.telneza.dlvmanager.dialog.DialogSendCar;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreateView inflates views, wires listeners and starts the first load only while rootView is
 * null, so later calls return the same view with its list, scope and filter intact.
 */
public class FragmentDeliver extends BaseFragment {

    String TAG = getClass().getName();
    /**
     * The last status tab the user tapped. It stays null until a tab is tapped, and in that case a
     * reload leaves the new adapter showing the full list.
     */
    View currentView;
    /**
     * The selected state of txtSelf versus txtAll is the scope, and every reload reads it to
     * choose type 1 or type 2.
     */
    TextView txtSelf,txtAll, txtTypeAll, txtTypeNone, txtTypeSending, txtTypeComplete;
    ImageView imgAdd, imgBack;

    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    DlvListAdapter workAD;

    /**
     * Set by each getDataThread run from the stored login data. If that lookup throws, the field
     * keeps its previous value. It is handed to the adapter only in the own-deliveries scope.
     */
    String sKey = "";
    /**
     * Tag of the selected status tab. It is one of the four tags set in onCreateView, and the
     * empty tag means no filtering.
     */
    String statusKey = "";

    /**
     * Unfiltered list from the last successful load. Filtered views are built as separate lists,
     * so this list always keeps every item.
     */
    List<DataDlvGet> workList;
    /**
     * Comes from the arguments and is passed to the detail screen only for the auto-opened order;
     * taps on list rows pass "" instead.
     */
    String stationCD;
    /**
     * Sent with every dlvgetuser request and also used by getDataHandler to auto-open a matching
     * order.
     */
    String ordNo;

    /**
     * Created on the main thread, so handleMessage runs there. Worker threads from getDataThread
     * post their ResultDlvGet here. Each success replaces workList, builds a new adapter with sKey
     * in the own-deliveries scope ("" in the all-deliveries scope) and re-applies the selected
     * status filter.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Both indicators are stopped before any branch, so they end whether the result is
                // a failure, a logout or a success.
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();
                ResultDlvGet result = (ResultDlvGet)msg.obj;
                if(result == null){
                    Toast.makeText(getActivity(),R.string.msg_internet_error,Toast.LENGTH_SHORT).show();
                }
                else{
                    // The logout flag is checked before status, so an expired session logs out
                    // instead of only showing the server message.
                    if(result.isLogout()){
                        getActivityMain().logoutProce();
                    }
                    else{
                        // 取得原始物件,檢查status是否為true
                        if(!result.isStatus()){
                            Toast.makeText(getActivity(),result.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                        else{
                            List<DataDlvGet> list = result.getData();
                            workList = list;
                            workAD = new DlvListAdapter(getContext(), workList,txtSelf.isSelected() ? sKey : "", new DlvListAdapter.Callback() {
                                @Override
                                public void onOptClick(DataDlvGet item) {
                                    // An sn_flag of "Y", in any case, opens the send-car dialog
                                    // with the item's serial number. A null or any other value
                                    // opens the plain dispatch confirmation.
                                    if(item.getSn_flag() != null && item.getSn_flag().equalsIgnoreCase("Y")) {
                                        // 送車
                                        showSendCarDialog(item.getOrd_no(),item.getSn_no());
                                    }else {
                                        //配送
                                        showDlvCarDialog(item.getOrd_no());
                                    }
                                }

                                @Override
                                public void onCarNoClick(DataDlvGet item) {
                                    // Ignores rapid repeat taps so only one map screen is pushed.
                                    if (Utils.isFastDoubleClick()) {
                                        return;
                                    }
                                    goDlvMap(item);
                                }

                                @Override
                                public void onCallClick(String tel) {
                                    // 打電話
                                    if(tel!=null && tel.length()>0){
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // but does not place the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + tel));
                                        startActivity(intent);
                                    }else {
                                        Toast.makeText(getActivity(),R.string.msg_phone_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            listView.setAdapter(workAD);
                            // Re-applies the remembered status tab to the new adapter; otherwise a
                            // reload would silently reset the list to all statuses.
                            if(currentView!=null){
                                setTypeSelect(currentView);
                            }
                            //使用者自己送貨新增或完成後或選取相對應的訂單
                            if(ordNo.length() > 0){
                                for(DataDlvGet i : workList){
                                    if(i.getOrd_no().equals(ordNo)){
                                        goDlvDetail(stationCD,i);
                                    }
                                }
                                //確認到在直接下截取，避免跑其他流程
                                ordNo = "";
                            }
                        }
                    }
                }
            }
            catch (Exception ex){
                // Any exception in the update is only logged, and the indicators were already
                // stopped above.
                Log.e(TAG, "handleMessage: ", ex);
            }
        }
    };

    /**
     * On success this handler does not end the loading dialog itself. It reloads without a new
     * dialog, and getDataHandler then closes the dialog that dlvCarThread opened.
     */
    Handler dlvCarHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ResultBase result = (ResultBase)msg.obj;
            if(result == null){
                getActivityMain().endLoading();
                Toast.makeText(getActivity(),R.string.msg_internet_error,Toast.LENGTH_SHORT).show();
            }
            else{
                if(result.isLogout()){
                    getActivityMain().endLoading();
                    getActivityMain().logoutProce();
                    return;
                }

                // 取得原始物件,檢查status是否為true
                if(!result.isStatus()){
                    getActivityMain().endLoading();
                    Toast.makeText(getActivity(),result.getMessage(),Toast.LENGTH_SHORT).show();
                }
                else{
                    if(txtSelf.isSelected()) {
                        getDataThread(false, 1);
                    }else {
                        getDataThread(false, 2);
                    }
                }
            }
        }
    };

    /**
     * Same flow as dlvCarHandler, paired with sendCarThread: errors end the loading dialog here,
     * and success hands it to the reload.
     */
    Handler sendCarHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ResultBase result = (ResultBase)msg.obj;
            if(result == null){
                getActivityMain().endLoading();
                Toast.makeText(getActivity(),R.string.msg_internet_error,Toast.LENGTH_SHORT).show();
            }
            else{
                if(result.isLogout()){
                    getActivityMain().endLoading();
                    getActivityMain().logoutProce();
                    return;
                }

                // 取得原始物件,檢查status是否為true
                if(!result.isStatus()){
                    getActivityMain().endLoading();
                    Toast.makeText(getActivity(),result.getMessage(),Toast.LENGTH_SHORT).show();
                }
                else{
                    if(txtSelf.isSelected()) {
                        getDataThread(false, 1);
                    }else {
                        getDataThread(false, 2);
                    }
                }
            }
        }
    };

    /**
     * Stores both values in the fragment arguments so they are read back in onCreateView,
     * including after the system recreates the fragment.
     */
    public static FragmentDeliver newInstance(String ordNo, String stationCD) {
        FragmentDeliver newFragment = new FragmentDeliver();
        Bundle bundle = new Bundle();
        bundle.putString("ordNo",ordNo);
        bundle.putString("stationCD",stationCD);

        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read with the first view only, so the order opened once (ordNo = "") is not
        // opened again when rootView is reused below.
        Bundle bundle = getArguments();
        if(bundle != null && rootView == null){
            ordNo = bundle.getString("ordNo","");
            stationCD = bundle.getString("stationCD","");
        }

        Log.d(TAG,"onCreateView: ordNo : " + ordNo + " stationCD : " + stationCD);
        if(rootView == null){

            rootView = inflater.inflate(R.layout.fragment_deliver, container, false);
            txtSelf = (TextView) rootView.findViewById(R.id.txtSelf);
            txtAll = (TextView) rootView.findViewById(R.id.txtAll);
            txtTypeAll = (TextView) rootView.findViewById(R.id.txtTypeAll);
            txtTypeNone = (TextView) rootView.findViewById(R.id.txtTypeNone);
            txtTypeSending = (TextView) rootView.findViewById(R.id.txtTypeSending);
            txtTypeComplete = (TextView) rootView.findViewById(R.id.txtTypeComplete);
            imgAdd = (ImageView) rootView.findViewById(R.id.imgAdd);
            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);

            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

            listView = (ListView) rootView.findViewById(R.id.listView);

            // Each tag is the exact status string that setTypeSelect compares with
            // DataDlvGet.getStatus. The empty tag on txtTypeAll means show everything.
            txtTypeAll.setTag("");
            txtTypeNone.setTag("UNTREATED");
            txtTypeSending.setTag("SEND");
            txtTypeComplete.setTag("FINISHED");

            // The defaults are own deliveries with all statuses, so the check just below always
            // takes type 1 on this first load.
            txtSelf.setSelected(true);
            txtTypeAll.setSelected(true);

            if(txtSelf.isSelected()) {
                getDataThread(true, 1);
            }else {
                getDataThread(true, 2);
            }
            setEvents();
        }
        return rootView;
    }

    private void getData() {

    }

    private void setEvents(){
        // Pull-to-refresh reloads the current scope without the loading dialog, because the swipe
        // spinner already shows progress.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(txtSelf.isSelected()) {
                    getDataThread( false, 1);
                }else {
                    getDataThread( false, 2);
                }
            }
        });

        //自行配送
        txtSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"txtSelf onClick: " );
                txtSelf.setSelected(true);
                txtAll.setSelected(false);
                // Switches the existing adapter's key at once so rows match the new scope before
                // the reload returns; getDataHandler then builds a fresh adapter anyway.
                if (workAD != null) {
                    workAD.setSkey(sKey);
                }
                getDataThread(true, 1);
            }
        });

        //所有配送
        txtAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"txtAll onClick: " );
                txtSelf.setSelected(false);
                txtAll.setSelected(true);
                if (workAD != null) {
                    workAD.setSkey("");
                }
                getDataThread(true, 2);
            }
        });

        //配送狀態-所有
        txtTypeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"txtTypeAll onClick: " );
                // Remembering the tab lets getDataHandler re-apply this filter after each reload.
                currentView = view;
                setTypeSelect(view);
            }
        });

        //配送狀態-未處理
        txtTypeNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"txtTypeNone onClick: " );
                currentView = view;
                setTypeSelect(view);
            }
        });

        //配送狀態-派車
        txtTypeSending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"txtTypeSending onClick: " );
                currentView = view;
                setTypeSelect(view);
            }
        });

        //配送狀態-完成
        txtTypeComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"txtTypeComplete onClick: " );
                currentView = view;
                setTypeSelect(view);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // The index is looked up through the adapter rather than workList, because the
                // rows shown may be a filtered subset.
                goDlvDetail("",workAD.getItemByIndex(index));
            }
        });

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                goAddDeliver();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the fragment back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Marks exactly one of the four tabs selected and stores its tag in statusKey before checking
     * for data, so the tab choice is kept even when no list has loaded yet. Filtering uses exact
     * string equality: with tag "SEND" and statuses UNTREATED, SEND, SEND, the adapter gets the
     * two SEND items. The empty tag passes workList itself rather than a copy.
     */
    private void setTypeSelect(View txtView){
        txtTypeAll.setSelected(false);
        txtTypeNone.setSelected(false);
        txtTypeSending.setSelected(false);
        txtTypeComplete.setSelected(false);
        txtView.setSelected(true);
        statusKey = txtView.getTag().toString();

        Log.d(TAG,"setTypeSelect: txtView.getTag().toString() : " + txtView.getTag().toString());
        if (workAD == null || workList == null) {
            return;
        }
        List<DataDlvGet> tempList = new ArrayList<>();
        if (statusKey.equals("")) {
            workAD.setWorkList(workList);
        }else {
            for (DataDlvGet i : workList) {
                if (i.getStatus().equals(statusKey)) {
                    tempList.add(i);
                }
            }
            workAD.setWorkList(tempList);
        }
    }

    /**
     * The detail screen's update and failure callbacks both reload the current scope quietly, so
     * the list reflects whatever the detail screen changed on the server.
     */
    private void goDlvDetail(String stdCD, DataDlvGet dataDlvGet) {
        FragmentDeliverDetail f = FragmentDeliverDetail.newInstance(stdCD, dataDlvGet);
        f.setOnCallBack(new FragmentDeliverDetail.Callback() {
            @Override
            public void onUpdate(DataDlvGet dataDlvGet) {
                if(txtSelf.isSelected()) {
                    getDataThread( false, 1);
                }else {
                    getDataThread( false, 2);
                }
            }

            @Override
            public void onFail(DataDlvGet dataDlvGet) {
                if(txtSelf.isSelected()) {
                    getDataThread( false, 1);
                }else {
                    getDataThread( false, 2);
                }
            }
        });
        addFragmentFromRight(R.id.layoutRoot,f);
    }

    private void goDlvMap(DataDlvGet dataDlvGet) {
        FragmentDeliverMap f = FragmentDeliverMap.newInstance(dataDlvGet);
        addFragmentFromRight(R.id.layoutRoot,f);
    }

    /**
     * Opens FragmentDeliverAdd. When it reports a new delivery, the item is shown at once and the
     * info screen is opened for it. When that info screen reports an update, ordNo is set to the
     * new order, so the following reload auto-opens its detail through getDataHandler.
     */
    private void goAddDeliver(){
        FragmentDeliverAdd f = FragmentDeliverAdd.newInstance(false);

        f.setOnCallBack(new FragmentDeliverAdd.Callback() {
            @Override
            public void onUpdate(DataDlvGet dataDlvGet) {
                // Appends locally so the new delivery is visible before any server reload. The tab
                // is reset to all statuses so the item cannot be hidden by a filter.
                workList.add(dataDlvGet);
                currentView = txtTypeAll;
                setTypeSelect(txtTypeAll);
                workAD.notifyDataSetChanged();
                listView.smoothScrollToPosition(workList.size());
                FragmentDeliverInfo f = FragmentDeliverInfo.newInstance(true, true, dataDlvGet);
                f.setOnCallBack(new FragmentDeliverInfo.Callback() {
                    @Override
                    public void onUpdate(DataDlvGet dataDlvGet) {
                        ordNo = dataDlvGet.getOrd_no();
                        if(txtSelf.isSelected()) {
                            getDataThread( false, 1);
                        }else {
                            getDataThread( false, 2);
                        }
                    }
                });
                addFragmentFromBottom(R.id.layoutLogin, f);
                // Returning here ends the add callback after the info screen is opened, so nothing
                // else runs once it is on screen.
                return;
            }
        });

        addFragmentFromBottom(R.id.layoutLogin, f);
    }

    /**
     * type 1 loads own deliveries and type 2 loads all deliveries. showLoadingDialog is false for
     * background refreshes. Whatever the outcome, the dialog is closed by getDataHandler, not
     * here.
     */
    private void getDataThread(boolean showLoadingDialog,final int type){
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalSet localSet = new LocalSet(getContext());
                try{
                    // The key is read again from local login storage on each load. Any failure
                    // along this chain, such as an empty list, is swallowed and sKey keeps its
                    // last value.
                    sKey = ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key();
                }catch (Exception ex){

                }

                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // ordNo is also sent to the server, so a pending order number is part of the
                // request until getDataHandler clears it.
                ResultDlvGet result = httpAdapter.dlvgetuser(type,ordNo);
                // A null result is delivered as is, and getDataHandler reports it as a network
                // error.
                Message msg = getDataHandler.obtainMessage();
                msg.obj = result;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Confirming dispatches the order with no serial number; cancelling does nothing.
     */
    private void showDlvCarDialog(String ord_no) {
        String confirm = getResources().getString(R.string.txt_confirm);
        String cancel = getResources().getString(R.string.txt_cancel);
        String title = getString(R.string.msg_dlv_car_title);
        String msg = "\n" + getResources().getString(R.string.msg_dlv_car_body) + "\n";
        DialogMessage dialog = new DialogMessage(getActivity(), title, msg, confirm, cancel,
                new DialogMessage.DailogMessageCallBack() {
                    @Override
                    public void onConfirm() {
                        dlvCarThread(ord_no,null);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, null);
        dialog.show();
    }

    /**
     * The loading dialog opened here stays up through the reload on success and is closed by
     * dlvCarHandler on any other outcome. sn_no is null from the dispatch dialog and the entered
     * car number from the send-car dialog.
     */
    private void dlvCarThread(final String ord_no, final String sn_no){
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.dlvCar(ord_no,sn_no);
                Message msg = dlvCarHandler.obtainMessage();
                msg.obj = result;
                dlvCarHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The dialog opens with snNo, and the car number confirmed by the user becomes the second
     * argument of dlvCarThread.
     */
    private void showSendCarDialog(String ord_no, String snNo) {
        DialogSendCar dialogSendCar = new DialogSendCar(getActivity(),snNo, new DialogSendCar.DailogMessageCallBack() {
            @Override
            public void onConfirm(String carNo) {
                dlvCarThread(ord_no,carNo);
            }

            @Override
            public void onCancel() {

            }
        }, null,true);

        dialogSendCar.show();
    }

    /**
     * Follows the same pattern as dlvCarThread, but calls sendCar and reports to sendCarHandler.
     */
    private void sendCarThread(final String ord_no, final String sn_no){
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.sendCar(ord_no,sn_no);
                Message msg = sendCarHandler.obtainMessage();
                msg.obj = result;
                sendCarHandler.sendMessage(msg);
            }
        }).start();
    }
}
