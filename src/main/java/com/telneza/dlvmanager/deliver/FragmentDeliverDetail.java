/*
 * Shows one delivery order: header fields from a DataDlvGet passed in as arguments, plus a list of
 * per-station cage rows loaded from the server, with actions on the order and on each row. Each
 * server call follows one pattern. A method starts the loading overlay (optional only for the
 * detail load) and runs an HttpAdapter request on a new thread. It then posts the result to a
 * Handler field that ends loading, sends an expired session to logout, toasts failures, and
 * otherwise acts. workList and dataDlvGet are shared state: the detail load fills the list and
 * overwrites header fields, row actions read the list, and the info screen can replace the header
 * object. Successful dispatch, repair submission and whole-order failure report through Callback
 * and pop this fragment, while row-level actions reload the list instead.
 */
package com.telneza.dlvmanager.deliver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.DlvCageDetailListAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvCageDetail;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.DataRepairDescp;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultDlvCageDetail;
import com.telneza.dlvmanager.data.ResultRepairDescp;
import com.telneza.dlvmanager.dialog.DialogDlvRepair;
import com.telneza.dlvmanager.dialog.DialogDlvRepairDescp;
import com.telneza.dlvmanager.dialog.DialogMessage;
import com.telneza.dlvmanager.dialog.DialogQRCode;
import com.telneza.dlvmanager.dialog.DialogSendCar;
import com.telneza.dlvmanager.utils.Utils;

import java.util.List;

/**
 * Relies on BaseFragment for rootView, getActivityMain() and the
 * addFragmentFromBottom/addFragmentFromRight helpers used below.
 */
public class FragmentDeliverDetail extends BaseFragment {

    /**
     * Optional listener; it may stay null, and every call site checks for null before using it.
     */
    Callback callback;

    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }

    //定義callback
    public interface Callback {
        /**
         * Called after a dispatch or repair submission succeeds, with the current dataDlvGet, just
         * before this fragment pops itself.
         */
        void onUpdate(DataDlvGet dataDlvGet);
        /**
         * Called after the whole-order fail request succeeds, again just before the fragment pops
         * itself.
         */
        void onFail(DataDlvGet dataDlvGet);
    }

    /**
     * Station code from the arguments; when non-empty it makes the first successful load open the
     * new-station screen for that code.
     */
    String stationCD;
    /**
     * The order being shown; header refreshes change its fields, and goDeliverInfo can replace the
     * reference outright.
     */
    DataDlvGet dataDlvGet;

    /**
     * Values travel in the arguments Bundle so onCreateView can read them back, including after
     * the fragment is recreated by the system.
     */
    public static FragmentDeliverDetail newInstance(String stationCD, DataDlvGet dataDlvGet) {
        FragmentDeliverDetail newFragment = new FragmentDeliverDetail();
        Bundle bundle = new Bundle();
        bundle.putString("stationCD", stationCD);
        bundle.putSerializable("dataDlvGet", dataDlvGet);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    LinearLayout layoutMain;
    ImageView imgBack;
    TextView txtBack, txtEdit, txtFail;
    TextView txtPickCust, txtDlvCust, txtTripsNo, txtTripsNM, txtCarNo, txtDriver, txtCarType, txtTruckCmp, txtTrsMode, txtCntrNo, txtTemperate;
    TextView txtOPT;
    TextView txtNewStation;
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays null until the first successful detail load, then stays the same instance because
     * later loads refill it in place; the adapter holds this same list.
     */
    List<DataDlvCageDetail> workList;
    DlvCageDetailListAdapter workAD;

    /**
     * Comes from the last successful detail load ("1" means true) and is passed on to the info
     * screen.
     */
    boolean canEdit = false;
    /**
     * True when the order has a repair status other than "NON"; it picks the back label and the
     * meaning of the operation button.
     */
    boolean isRepair = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are read on every call, before the rootView check, so the fields are set even
        // when a cached view is returned.
        Bundle bundle = getArguments();
        if (bundle != null) {
            stationCD = bundle.getString("stationCD", "");
            dataDlvGet = (DataDlvGet) bundle.getSerializable("dataDlvGet");
        }

        // The view is built only once; on later calls the cached rootView is returned as it is, so
        // views are not re-bound, listeners not re-attached and the initial load not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_deliver_detail, container, false);

            layoutMain = (LinearLayout)rootView.findViewById(R.id.layoutMain);

            imgBack = (ImageView)rootView.findViewById(R.id.imgBack);
            txtBack = (TextView)rootView.findViewById(R.id.txtBack);
            TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            txtEdit = (TextView) rootView.findViewById(R.id.txtEdit);
            txtFail = (TextView) rootView.findViewById(R.id.txtFail);

            txtPickCust = (TextView) rootView.findViewById(R.id.txtPickCust);
            txtDlvCust = (TextView) rootView.findViewById(R.id.txtDlvCust);
            txtTripsNo = (TextView) rootView.findViewById(R.id.txtTripsNo);
            txtTripsNM = (TextView) rootView.findViewById(R.id.txtTripsNM);
            txtCarNo = (TextView) rootView.findViewById(R.id.txtCarNo);
            txtDriver = (TextView) rootView.findViewById(R.id.txtDriver);
            txtCarType = (TextView) rootView.findViewById(R.id.txtCarType);
            txtTruckCmp = (TextView) rootView.findViewById(R.id.txtTruckCmp);
            txtTrsMode = (TextView) rootView.findViewById(R.id.txtTrsMode);
            txtCntrNo = (TextView) rootView.findViewById(R.id.txtCntrNo);
            txtTemperate = (TextView) rootView.findViewById(R.id.txtTemperate);
            txtOPT = (TextView) rootView.findViewById(R.id.txtOPT);
            txtNewStation = (TextView) rootView.findViewById(R.id.txtNewStation);

            // Both buttons start hidden, and only a detail response can show them (dlvcanfail "1"
            // for txtFail, show_relay "Y" for txtNewStation).
            txtFail.setVisibility(View.GONE);
            txtNewStation.setVisibility(View.GONE);

            // A null status or "NON" in any letter case means a normal delivery; any other value,
            // e.g. "N" or "FAIL", means repair mode.
            if(dataDlvGet.getRepair_status() == null || dataDlvGet.getRepair_status().equalsIgnoreCase("NON"))
            {
                txtBack.setText(R.string.txt_deliver_list);
                isRepair = false;
            }else{
                txtBack.setText(R.string.txt_deliver_re_list);
                isRepair = true;
            }

            // Must run after isRepair is set, since it branches on it.
            setOptBtn();

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
            listView = (ListView) rootView.findViewById(R.id.listView);

            // The title shows the order number, which is not part of setHeader and so is not
            // refreshed from server header data.
            txtTitle.setText(dataDlvGet.getOrd_no());
            setHeader();

            // Initial load with the loading overlay and list flag "Y".
            getDataThread(true, "Y");

            // Listeners are attached last, once every view field they use is bound.
            setEvents();

        }

        return rootView;
    }

    /**
     * Picks the label and visibility of the single operation button. In repair mode, status "N"
     * shows an apply button, "FAIL" shows a review-result button, and anything else hides it. In
     * normal mode, button_type "1" shows a dispatch button, and otherwise the button is blanked
     * and hidden.
     */
    private void setOptBtn(){
        if(isRepair){
            // INVISIBLE rather than GONE keeps the button's layout space, so the header layout
            // does not shift.
            txtOPT.setVisibility(View.INVISIBLE);
            //維修狀態，不用派車
            if(dataDlvGet.getRepair_status() != null && dataDlvGet.getRepair_status().equalsIgnoreCase("N"))
            {
                txtOPT.setText("申請");
                txtOPT.setVisibility(View.VISIBLE);
            }else if(dataDlvGet.getRepair_status() != null && dataDlvGet.getRepair_status().equalsIgnoreCase("FAIL"))
            {
                txtOPT.setText("審核結果");
                txtOPT.setVisibility(View.VISIBLE);
            }
        }else{
            if(dataDlvGet.getButton_type() != null && dataDlvGet.getButton_type().equals("1")){
                //純派車
                txtOPT.setText("派單");
                txtOPT.setVisibility(View.VISIBLE);
            }else {
                txtOPT.setText("");
                txtOPT.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setEvents()
    {
        // An empty listener makes the root layout clickable, so taps on it are consumed there and
        // do not reach views behind this fragment.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });

        // A pull-to-refresh reloads without the overlay, because the swipe spinner already shows
        // progress; getDataHandler turns the spinner off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                //更新資料
                getDataThread(false, "Y");
            }
        });

        // Opens the new-station screen for the tapped row. Rows exist only after a load, so
        // workList is set by then.
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Taps rejected by Utils.isFastDoubleClick are dropped; the same guard opens
                    // each click handler below.
                    if (Utils.isFastDoubleClick())
                        return;

                    goNewStation("", workList.get(position));

                }
            });

        txtNewStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                // With no row and no default station; this button only becomes visible inside a
                // successful load, after workList has been set.
                goNewStation("", null);
            }
        });

        txtOPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                // The button's meaning follows the same status tests as setOptBtn. In repair mode
                // isRepair already implies a non-null repair_status, so calling equalsIgnoreCase
                // directly is fine here.
                if(isRepair){
                    //維修狀態，不用派車
                    if(dataDlvGet.getRepair_status().equalsIgnoreCase("N"))
                    {
                        // A repair application needs at least one detail row; a null list (before
                        // the first load) and an empty list both show the error message instead.
                        if(workList == null || workList.size() == 0){
                            showDlvCarMsgDialog(getResources().getString(R.string.msg_dlv_re_car_error_body));
                        }else{
                            showDlvReDialog(dataDlvGet);
                        }
                    }else if(dataDlvGet.getRepair_status().equalsIgnoreCase("FAIL"))
                    {
                        getRepairDescpThread(dataDlvGet.getId()+"");
                    }
                }else{
                    // Dispatch also needs at least one row, with the same message dialog on a null
                    // or empty list.
                    if(workList == null || workList.size() == 0){
                        showDlvCarMsgDialog(getResources().getString(R.string.msg_dlv_car_error_body));
                        return;
                    }

                    // With sn_flag "Y" the user enters or confirms an sn_no first; otherwise a
                    // plain confirmation is shown. Both paths end in dlvCarThread.
                    if(dataDlvGet.getSn_flag() != null && dataDlvGet.getSn_flag().equalsIgnoreCase("Y"))
                    {
                        showSendCarDialog(dataDlvGet.getOrd_no(), dataDlvGet.getSn_no());
                    }else {
                        showDlvCarDialog(dataDlvGet.getOrd_no());
                    }
                }
            }
        });

        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                goDeliverInfo();
            }
        });

        txtFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                showFailDialog();
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                // The back text and the back arrow both pop this fragment without calling the
                // callback.
                getFragmentManager().popBackStack();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                getFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Each null field becomes an empty string, so the header shows blanks rather than stale text;
     * it is run at creation, after each server header refresh and after the info screen updates.
     */
    private void setHeader() {

        txtPickCust.setText(dataDlvGet.getPick_cust_nm() == null ? "" : dataDlvGet.getPick_cust_nm());
        txtDlvCust.setText(dataDlvGet.getDlv_cust_nm() == null ? "" : dataDlvGet.getDlv_cust_nm());
        txtTripsNo.setText(dataDlvGet.getTrips_no() == null ? "" : dataDlvGet.getTrips_no());
        txtTripsNM.setText(dataDlvGet.getTrips_nm() == null ? "" : dataDlvGet.getTrips_nm());
        txtCarNo.setText(dataDlvGet.getCar_no() == null ? "" : dataDlvGet.getCar_no());
        txtDriver.setText(dataDlvGet.getDriver() == null ? "" : dataDlvGet.getDriver());
        txtCarType.setText(dataDlvGet.getCar_type_nm() == null ? "" : dataDlvGet.getCar_type_nm());
        txtTruckCmp.setText(dataDlvGet.getTruck_cmp_nm() == null ? "" : dataDlvGet.getTruck_cmp_nm());
        txtTrsMode.setText(dataDlvGet.getTrs_mode_desc() == null ? "" : dataDlvGet.getTrs_mode_desc());
        txtCntrNo.setText(dataDlvGet.getCntr_no() == null ? "" : dataDlvGet.getCntr_no());
        txtTemperate.setText(dataDlvGet.getTemperate_desc() == null ? "" : dataDlvGet.getTemperate_desc());
    }

    private void showCustSelect() {

    }

    /**
     * Loads the cage detail rows and header for this order by order number and id, passing
     * listflag through unchanged. Callers use "Y" for the initial load, refreshes and reloads
     * after row actions, and "N" for reloads after the QR dialog. With showLoadingDialog false
     * only the swipe spinner (if any) shows progress.
     */
    private void getDataThread(boolean showLoadingDialog, String listflag) {

        if (showLoadingDialog)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));

        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultDlvCageDetail result = httpAdapter.dlvCageDetail(dataDlvGet.getOrd_no(), dataDlvGet.getId()+"", listflag);

                // The network call runs off the main thread, so the result goes to a Handler and
                // views are touched only in handleMessage.
                Message msg = getDataHandler.obtainMessage();
                msg.obj = result;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Both progress indicators are cleared before any check, so a null, logged-out, failed
            // or throwing response never leaves a spinner up. Any exception in this handler is
            // printed and swallowed.
            try {
                //相關參數設定
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();

                ResultDlvCageDetail result = (ResultDlvCageDetail) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    //若是session失效則導至登入頁
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }

                    if (!result.isStatus()) {
                        //若是執行結果為否則秀出錯誤訊息
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {

                        //若允許不配合則顯示文字按鍵
                        if(result.getDlvcanfail() != null && result.getDlvcanfail().equals("1"))
                            txtFail.setVisibility(View.VISIBLE);
                        else
                            txtFail.setVisibility(View.GONE);


                        // Recomputed on each successful load: only the exact string "1" enables
                        // editing, while null or any other value disables it.
                        canEdit = result.getDlvcanedit() != null && result.getDlvcanedit().equals("1");

                        //資料處理，第一次執行則New一個
                        if (workList == null) {
                            // On the first success the result's own list becomes workList and the
                            // adapter's backing list.
                            workList = result.getData();

                            // Row callbacks hand back adapter positions, which index straight into
                            // workList because the two share one list.
                            workAD = new DlvCageDetailListAdapter(getContext(), workList, new DlvCageDetailListAdapter.Callback() {

                                @Override
                                public void onFailClick(int position) {
                                    showFailDetailDialog(position);
                                }

                                @Override
                                public void onQRCodeClick(int position) {
                                    showQRCode(position);
                                }

                            });

                            listView.setAdapter(workAD);

                            // Runs only on the first successful load, because later loads take the
                            // else branch. For example, stationCD "S01" calls goNewStation("S01",
                            // null) once the list is shown.
                            if(stationCD.length() > 0)
                                goNewStation(stationCD, null);

                        } else {
                            // Refilling the same instance keeps the adapter pointing at the live
                            // data; assigning a new list to workList would leave the adapter
                            // showing the old rows.
                            workList.clear();
                            workList.addAll(result.getData());

                            //更新資料
                            workAD.notifyDataSetChanged();
                        }

                        //重設表頭資料
                        if (result.getHeaderdata() != null) {

                            // Only a show_relay of "Y" in any letter case shows the button;
                            // nothing in this handler hides it again.
                            if(result.getHeaderdata().getShow_relay() != null && result.getHeaderdata().getShow_relay().equalsIgnoreCase("Y"))
                                txtNewStation.setVisibility(View.VISIBLE);

                            // Server header data overwrites the shared dataDlvGet with nulls
                            // turned into empty strings, so the object later passed to callbacks
                            // and child screens carries the refreshed values.
                            dataDlvGet.setPick_cust_nm(result.getHeaderdata().getPick_cust_nm() == null ? "" : result.getHeaderdata().getPick_cust_nm());
                            dataDlvGet.setDlv_cust_nm(result.getHeaderdata().getDlv_cust_nm() == null ? "" : result.getHeaderdata().getDlv_cust_nm());
                            dataDlvGet.setTrips_no(result.getHeaderdata().getTrips_no() == null ? "" : result.getHeaderdata().getTrips_no());
                            dataDlvGet.setTrips_nm(result.getHeaderdata().getTrips_nm() == null ? "" : result.getHeaderdata().getTrips_nm());
                            dataDlvGet.setCar_no(result.getHeaderdata().getCar_no() == null ? "" : result.getHeaderdata().getCar_no());
                            dataDlvGet.setDriver(result.getHeaderdata().getDriver() == null ? "" : result.getHeaderdata().getDriver());
                            dataDlvGet.setCar_type_nm(result.getHeaderdata().getCar_type_nm() == null ? "" : result.getHeaderdata().getCar_type_nm());
                            dataDlvGet.setTruck_cmp_nm(result.getHeaderdata().getTruck_cmp_nm() == null ? "" : result.getHeaderdata().getTruck_cmp_nm());
                            dataDlvGet.setTrs_mode_desc(result.getHeaderdata().getTrs_mode_desc() == null ? "" : result.getHeaderdata().getTrs_mode_desc());
                            dataDlvGet.setCntr_no(result.getHeaderdata().getCntr_no() == null ? "" : result.getHeaderdata().getCntr_no());
                            dataDlvGet.setTemperate_desc(result.getHeaderdata().getTemperate_desc() == null ? "" : result.getHeaderdata().getTemperate_desc());
                            dataDlvGet.setShow_relay(result.getHeaderdata().getShow_relay() != null ? result.getHeaderdata().getShow_relay() : "");

                            setHeader();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };


    /**
     * Asks for confirmation before failing the whole order; only confirm sends the request, and
     * cancel does nothing.
     */
    private void showFailDialog() {

        String confirm = getResources().getString(R.string.txt_fail);
        String cancel = getResources().getString(R.string.txt_cancel);
        String title = getString(R.string.msg_fail_title);
        String msg = "\n" + getResources().getString(R.string.msg_fail_body) + "\n";

        new DialogMessage(getActivity(), title, msg, confirm, cancel, new DialogMessage.DailogMessageCallBack() {

                @Override
                public void onConfirm() {
                    dlvFailThread();
                }

                @Override
                public void onCancel() {

                }
            }, null).show();
    }

    /**
     * The whole-order fail request sends only the order number.
     */
    private void dlvFailThread() {

        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));

        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.dlvFail(dataDlvGet.getOrd_no());

                Message msg = dlvFailHandler.obtainMessage();
                msg.obj = result;
                dlvFailHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler dlvFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //相關參數設定
            getActivityMain().endLoading();

            ResultBase result = (ResultBase) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                //若是session失效則導至登入頁
                if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                }

                if (!result.isStatus()) {
                    //若是執行結果為否則秀出錯誤訊息
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // The callback fires before the pop so the listener gets the order while this
                    // fragment still exists.
                    if (callback != null)
                        callback.onFail(dataDlvGet);
                    getFragmentManager().popBackStack();
                }
            }
        }
    };

    /**
     * Asks for confirmation before failing one station row, with that row's station name added to
     * the title; the position must still be valid in workList when this runs.
     */
    private void showFailDetailDialog(final int position) {
        String confirm = getResources().getString(R.string.txt_fail);
        String cancel = getResources().getString(R.string.txt_cancel);
        String title = getString(R.string.msg_fail_title) + workList.get(position).getStation_nm();
        String msg = "\n" + getResources().getString(R.string.msg_fail_body) + "\n";

        new DialogMessage(getActivity(), title, msg, confirm, cancel, new DialogMessage.DailogMessageCallBack() {

            @Override
            public void onConfirm() {
                dlvFailDetailThread(position);
            }

            @Override
            public void onCancel() {

            }
        }, null).show();
    }

    private void showQRCode(final int position) {
        // Joins four row fields with "-" and appends "." plus Utils.md5 of that joined text. For
        // example, fields Y, A1, S01, 0 give "Y-A1-S01-0." followed by the digest of "Y-A1-S01-0".
        String qrCode = ""+workList.get(position).getSendcar_enabled() + "-"+ workList.get(position).getOrd_no() + "-"+ workList.get(position).getStation_cd()+ "-"+ workList.get(position).getTS_FLAG();

        //產生md5驗證碼
        qrCode += "."+Utils.md5(qrCode);

        // Both dialog outcomes reload the list with flag "N". An error report reloads quietly
        // after opening the report screen, and a plain dismiss reloads with the overlay.
        DialogQRCode dialog = new DialogQRCode(getActivity(), qrCode, new DialogQRCode.Callback() {

            @Override
            public void onErrorReport() {
                showErrorReport(position);
                getDataThread(false, "N");
            }

            @Override
            public void onDismiss() {
                getDataThread(true, "N");
            }
        });
        dialog.show();
    }

    /**
     * Sends the fail request for a single station row, then reloads the whole list on success.
     */
    private void dlvFailDetailThread(final int position) {

        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        // The row is read on the main thread before the worker starts, so the request uses the row
        // as it was when confirmed, even if a reload changes workList meanwhile.
        final DataDlvCageDetail item = workList.get(position);

        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // Sends the order id, the row id, and the row's station code and name.
                ResultBase result = httpAdapter.dlvDetailFail(dataDlvGet.getId()+"", item.getId()+"", item.getStation_cd(), item.getStation_nm());

                Message msg = dlvFailDetailHandler.obtainMessage();
                msg.obj = result;
                msg.arg1 = position;
                dlvFailDetailHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler dlvFailDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //相關參數設定
            getActivityMain().endLoading();

            ResultBase result = (ResultBase) msg.obj;
            // The position travels in arg1, but success reloads the whole list rather than
            // updating that row alone.
            int position = msg.arg1;

            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                //若是session失效則導至登入頁
                if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                }

                if (!result.isStatus()) {
                    //若是執行結果為否則秀出錯誤訊息
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {

                    // Reloads with the overlay and flag "Y" so the failed row's new state comes
                    // from the server.
                    getDataThread(true, "Y");
                }
            }
        }
    };

    /**
     * Opens the info screen from the bottom with the last known canEdit, which is false until a
     * load has succeeded.
     */
    private void goDeliverInfo() {
        FragmentDeliverInfo f = FragmentDeliverInfo.newInstance(false, canEdit, dataDlvGet);
        f.setOnCallBack(new FragmentDeliverInfo.Callback() {
            @Override
            public void onUpdate(DataDlvGet dataDlvGet) {
                // Replaces the shared reference rather than copying fields, so later requests,
                // child screens and callbacks use the object the info screen returned.
                FragmentDeliverDetail.this.dataDlvGet = dataDlvGet;

                setHeader();
            }
        });

        addFragmentFromBottom(R.id.layoutLogin, f);
    }

    /**
     * Opens the new-station screen from the right. Callers pass a row from the list, a null row
     * from the button, or the argument station code after the first load. workList.size() is read
     * here, so workList must already be loaded.
     */
    private void goNewStation(String defStationCD, DataDlvCageDetail dataDlvCageDetail) {
        FragmentDeliverNewStation f = FragmentDeliverNewStation.newInstance(defStationCD, dataDlvGet, dataDlvCageDetail, workList.size());
        f.setOnCallBack(new FragmentDeliverNewStation.Callback() {

            @Override
            public void onUpdate() {
                //重取資料
                swipeRefreshLayout.setRefreshing(true);
                // The spinner is set on first, because this reload passes false and so shows no
                // loading overlay.
                getDataThread(false, "Y");
            }
        });
        addFragmentFromRight(R.id.layoutRoot, f);
    }

    /**
     * Plain dispatch confirmation; confirm sends the order with a null sn_no.
     */
    private void showDlvCarDialog(final String ord_no) {

        String confirm = getResources().getString(R.string.txt_confirm);
        String cancel = getResources().getString(R.string.txt_cancel);
        String title = getString(R.string.msg_dlv_car_title);
        String msg = "\n" + getResources().getString(R.string.msg_dlv_car_body) + "\n";

        new DialogMessage(getActivity(), title, msg, confirm, cancel, new DialogMessage.DailogMessageCallBack() {

            @Override
            public void onConfirm() {
                dlvCarThread(ord_no, null);
            }

            @Override
            public void onCancel() {

            }
        }, null).show();
    }

    /**
     * Opens the error report screen for one row, passing the order id as a string and the row
     * object.
     */
    private void showErrorReport(final int position) {

        FragmentDeliverErrorReport f = FragmentDeliverErrorReport.newInstance(dataDlvGet.getId()+"", workList.get(position));
        addFragmentFromBottom(R.id.layoutLogin, f);

    }



    /**
     * Dispatches the order; sn_no is null from the plain confirmation and the user's value from
     * DialogSendCar.
     */
    private void dlvCarThread(final String ord_no, final String sn_no) {

        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));

        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.dlvCar(ord_no, sn_no);

                Message msg = dlvCarHandler.obtainMessage();
                msg.obj = result;
                dlvCarHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler dlvCarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //相關參數設定
            getActivityMain().endLoading();

            ResultBase result = (ResultBase) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                //若是session失效則導至登入頁
                if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                }

                if (!result.isStatus()) {
                    //若是執行結果為否則秀出錯誤訊息
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // On success the caller is told with the current order and this fragment pops
                    // itself.
                    if (callback != null)
                        callback.onUpdate(dataDlvGet);

                    getFragmentManager().popBackStack();
                }
            }
        }
    };

    /**
     * snNo pre-fills the dialog, and the value the user confirms, not the original, is what gets
     * sent.
     */
    private void showSendCarDialog(final String ord_no, String snNo) {

        new DialogSendCar(getActivity(), snNo, new DialogSendCar.DailogMessageCallBack() {

            @Override
            public void onConfirm(String sn_no) {
                dlvCarThread(ord_no, sn_no);
            }

            @Override
            public void onCancel() {

            }
        }, null, true).show();

    }

    private void sendCarThread(final String ord_no, final String sn_no) {

        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));

        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.sendCar(ord_no, sn_no);

                Message msg = sendCarHandler.obtainMessage();
                msg.obj = result;
                sendCarHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler sendCarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //相關參數設定
            getActivityMain().endLoading();

            ResultBase result = (ResultBase) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                //若是session失效則導至登入頁
                if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                }

                if (!result.isStatus()) {
                    //若是執行結果為否則秀出錯誤訊息
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    dataDlvGet.setStatus("SEND");
                    dataDlvGet.setStatus_desc("運輸中");
                    setOptBtn();

                    if (callback != null)
                        callback.onUpdate(dataDlvGet);
                }
            }
        }
    };

    /**
     * An error dialog with only a confirm button (cancel text null) whose callbacks do nothing.
     */
    private void showDlvCarMsgDialog(String msg) {

        String confirm = getResources().getString(R.string.txt_confirm);
        String title = getString(R.string.msg_dlv_car_error_title);
        String bodyMSG = "\n" + msg + "\n";

        new DialogMessage(getActivity(), title, bodyMSG, confirm, null, new DialogMessage.DailogMessageCallBack() {

            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {

            }
        }, null).show();
    }

    /**
     * Repair application dialog that starts with empty text; the entered description is sent with
     * the order id.
     */
    private void showDlvReDialog(final DataDlvGet item) {
        DialogDlvRepair dialog = new DialogDlvRepair(getActivity(), "", new DialogDlvRepair.DailogMessageCallBack() {
            @Override
            public void onConfirm(String descp) {
                repairProcessThread(item.getId()+"", descp);
            }

            @Override
            public void onCancel() {

            }
        }, null);
        dialog.show();
    }

    /**
     * Submits a repair application with the order id and the user's description text.
     */
    private void repairProcessThread(final String ord_id, final String descp) {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));

        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.repairProcess(ord_id, descp);

                Message msg = repairProcessHandler.obtainMessage();
                msg.obj = result;
                repairProcessHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler repairProcessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //相關參數設定
            getActivityMain().endLoading();

            ResultBase result = (ResultBase) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                //若是session失效則導至登入頁
                if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                }

                if (!result.isStatus()) {
                    //若是執行結果為否則秀出錯誤訊息
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Success tells the caller with the current order and pops, as dispatch does.
                    if (callback != null)
                        callback.onUpdate(dataDlvGet);

                    getFragmentManager().popBackStack();
                }
            }
        }
    };

    /**
     * Fetches the review outcome text for a repair order whose status is "FAIL".
     */
    private void getRepairDescpThread(final String ord_id) {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));

        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultRepairDescp result = httpAdapter.getRepairDescp(ord_id);

                Message msg = getRepairDescpHandler.obtainMessage();
                msg.obj = result;
                getRepairDescpHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getRepairDescpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //相關參數設定
            getActivityMain().endLoading();

            ResultRepairDescp result = (ResultRepairDescp) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                //若是session失效則導至登入頁
                if (result.isLogout()){
                    getActivityMain().logoutProce();
                    return;
                }

                if(!result.isStatus()) {
                    //若是執行結果為否則秀出錯誤訊息
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // A successful response with null data shows nothing, because
                    // showDlvReDescpDialog returns early on null.
                    showDlvReDescpDialog(result.getData());
                }
            }
        }
    };

    private void showDlvReDescpDialog(DataRepairDescp dataRepairDescp) {
        if(dataRepairDescp == null)
            return;

        DialogDlvRepairDescp dialog = new DialogDlvRepairDescp(getActivity(), dataRepairDescp);
        dialog.show();
    }
}
