/*
 * Lists repair orders fetched from the server, filtered by a status tab, and lets the user open an
 * order's detail or map, dial a number, start a repair, read why one failed, or add an order. Each
 * network call runs on a worker thread and passes its result to a main-thread Handler, which ends
 * loading and handles null, logout and failed results. Each reload replaces workList and workAD
 * and applies statusKey again. When ordNo has been set after an order is added, the next reload
 * opens that order's detail.
 */
package com.telneza.dlvmanager.deliverRepair;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telneza.dlvmanager.adapter.DlvReListAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.DataRepairDescp;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultDlvGet;
import com.telneza.dlvmanager.data.ResultRepairDescp;
import com.telneza.dlvmanager.deliver.FragmentDeliverAdd;
import com.telneza.dlvmanager.deliver.FragmentDeliverDetail;
import com.telneza.dlvmanager.deliver.FragmentDeliverInfo;
import com.telneza.dlvmanager.deliver.FragmentDeliverMap;
import com.telneza.dlvmanager.dialog.DialogDlvRepair;
import com.telneza.dlvmanager.dialog.DialogDlvRepairDescp;
import com.telneza.dlvmanager.utils.Utils;

import java.util.List;

public class FragmentDeliverRepair extends BaseFragment{

    String stationCD;
    /**
     * ord_no of an order whose detail the next successful reload should open; set by the info page
     * callback and emptied once used.
     */
    String ordNo;
    TextView txtTypeNo;
    TextView txtTypeProcess;
    TextView txtTypeSuccess;
    TextView txtTypeFail;
    ImageView imgAdd;
    ImageView imgBack;
    SwipeRefreshLayout swipeRefreshLayout;
    DlvReListAdapter workAD;
    ListView listView;
    List<DataDlvGet> workList;

    /**
     * Tag of the selected tab, passed to the adapter's filter as a string; onCreateView sets it to
     * txtTypeNo's tag.
     */
    String statusKey = "";

    public static FragmentDeliverRepair newInstance() {
        FragmentDeliverRepair newFragment = new FragmentDeliverRepair();
        return newFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        getArguments();

        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_deliverrepair, container, false);
            txtTypeNo = (TextView) rootView.findViewById(R.id.txtTypeNo);
            txtTypeProcess = (TextView) rootView.findViewById(R.id.txtTypeProcess);
            txtTypeSuccess = (TextView) rootView.findViewById(R.id.txtTypeSuccess);
            txtTypeFail = (TextView) rootView.findViewById(R.id.txtTypeFail);
            imgAdd = (ImageView) rootView.findViewById(R.id.imgAdd);
            imgBack  = (ImageView) rootView.findViewById(R.id.imgBack);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
            listView = (ListView) rootView.findViewById(R.id.listView);

            // Each tab carries its status code as its tag, so setTypeSelect reads the code from
            // whichever view was clicked.
            txtTypeNo.setTag("N");
            txtTypeProcess.setTag("process");
            txtTypeSuccess.setTag("Y");
            txtTypeFail.setTag("FAIL");

            // The first tab starts selected; its code is applied when the first load builds the
            // adapter.
            statusKey = txtTypeNo.getTag().toString();
            txtTypeNo.setSelected(true);

            // The first load shows the loading dialog; its result arrives later through
            // getDataHandler on the main thread.
            getDataThread(true);

            setEvents();
        }

        return rootView;
    }

    private void setEvents() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without the loading dialog; the swipe indicator is the
                // progress shown, and getDataHandler stops it.
                getDataThread(false);
            }
        });
        // All four tabs share setTypeSelect.
        txtTypeNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTypeSelect(v);
            }
        });
        txtTypeProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTypeSelect(v);
            }
        });
        txtTypeSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTypeSelect(v);
            }
        });
        txtTypeFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTypeSelect(v);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // Opens the detail page, with an empty station code, for the order at the tapped
                // position of workList.
                goDlvDetail("", workList.get(i));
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
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Leaves exactly one tab selected. Clicking txtTypeFail, for example, sets statusKey to FAIL
     * and filters the list by it; before the first load builds workAD only statusKey changes, and
     * getDataHandler applies it later.
     */
    private void setTypeSelect(View v) {
        txtTypeNo.setSelected(false);
        txtTypeProcess.setSelected(false);
        txtTypeSuccess.setSelected(false);
        txtTypeFail.setSelected(false);

        v.setSelected(true);
        statusKey = v.getTag().toString();

        if (workAD != null) {
            workAD.getFilter().filter(statusKey);
        }
    }

    /**
     * Either outcome reported by the detail page triggers a reload with the loading dialog, so the
     * list shows the order's new state.
     */
    private void goDlvDetail(String stdCD, DataDlvGet dataDlvGet) {
        FragmentDeliverDetail f = FragmentDeliverDetail.newInstance(stdCD, dataDlvGet);
        f.setOnCallBack(new FragmentDeliverDetail.Callback() {
            @Override
            public void onUpdate(DataDlvGet dataDlvGet) {
                getDataThread(true);
            }

            @Override
            public void onFail(DataDlvGet dataDlvGet) {
                getDataThread(true);
            }
        });
        addFragmentFromRight(R.id.layoutRoot, f);
    }

    private void goDlvMap(DataDlvGet dataDlvGet) {
        FragmentDeliverMap f = FragmentDeliverMap.newInstance(dataDlvGet);
        addFragmentFromRight(R.id.layoutRoot, f);
    }

    /**
     * The add page reports the new order, which is appended to the shown list at once; the info
     * page then opens over it from the bottom.
     */
    private void goAddDeliver() {
        FragmentDeliverAdd f = FragmentDeliverAdd.newInstance(true);
        f.setOnCallBack(new FragmentDeliverAdd.Callback() {
            @Override
            public void onUpdate(final DataDlvGet dataDlvGet) {
                workList.add(dataDlvGet);
                workAD.notifyDataSetChanged();

                // The scroll target is the list size after the add, for example 5 when 4 orders
                // were shown before.
                listView.smoothScrollToPosition(workList.size());

                FragmentDeliverInfo f = FragmentDeliverInfo.newInstance(true, true, dataDlvGet);
                f.setOnCallBack(new FragmentDeliverInfo.Callback() {
                    @Override
                    public void onUpdate(DataDlvGet dataDlvGet) {
                        // Remembers the order so the reload's handler can open its detail page.
                        ordNo = dataDlvGet.getOrd_no();
                        getDataThread(true);
                    }
                });
                addFragmentFromBottom(R.id.layoutLogin, f);
            }
        });

        addFragmentFromBottom(R.id.layoutLogin, f);
    }

    /**
     * Pass false where progress is already on screen: the swipe spinner, or the sending dialog
     * that repairProcessHandler leaves open.
     */
    private void getDataThread(final boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultDlvGet result = httpAdapter.dlvGetRepair();

                Message msg = getDataHandler.obtainMessage();
                msg.obj = result;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getDataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // The swipe spinner and the loading dialog are stopped first, so both close on
                // every outcome.
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();
                ResultDlvGet result = (ResultDlvGet) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        // The server's list replaces workList, so any order appended by
                        // goAddDeliver is now taken from whatever the server returned.
                        workList = result.getData();

                        // A new adapter is made on every load; its callbacks receive the tapped
                        // item itself, not a position.
                        workAD = new DlvReListAdapter(getContext(), workList, "", new DlvReListAdapter.Callback() {
                            @Override
                            public void onOptClick(DataDlvGet item) {
                                // Only statuses N and FAIL, compared ignoring case, react to the
                                // option button; any other status does nothing.
                                if (item.getRepair_status().equalsIgnoreCase("N")) { // 待修復
                                    showDlvReDialog(item);
                                } else if (item.getRepair_status().equalsIgnoreCase("FAIL")) { // 維修失敗
                                    // The numeric id is turned into a String for the request.
                                    getRepairDescpThread(item.getId()+""); // 取原因
                                }
                            }

                            @Override
                            public void onCarNoClick(DataDlvGet item) {
                                if (Utils.isFastDoubleClick()) {
                                    return;
                                }

                                goDlvMap(item);
                            }

                            @Override
                            public void onCallClick(String tel) {
                                // A null or empty number only shows an error; otherwise
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user.
                                if (tel != null && tel.length() > 0) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + tel));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), R.string.msg_phone_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        listView.setAdapter(workAD);
                        // The selected tab is applied again, so a reload keeps the user's filter.
                        workAD.getFilter().filter(statusKey);

                        // Every order whose ord_no equals ordNo gets its detail page opened; ordNo
                        // is then emptied so later reloads open nothing.
                        if (ordNo.length() > 0) {
                            for (DataDlvGet item : workList) {
                                if (item.getOrd_no().equals(ordNo)) {
                                    goDlvDetail(stationCD, item);
                                }
                            }

                            ordNo = "";
                        }
                    }
                }
            } catch (Exception e) {
                // Any Exception raised while handling the result is printed and swallowed.
                e.printStackTrace();
            }
        }
    };

    /**
     * Confirming sends the order's id together with the description typed in the dialog;
     * cancelling sends nothing.
     */
    private void showDlvReDialog(DataDlvGet item) {
        DialogDlvRepair dialog = new DialogDlvRepair(getActivity()
                , ""
                , new DialogDlvRepair.DailogMessageCallBack() {
            @Override
            public void onConfirm(final String descp) {
                repairProcessThread(item.getId()+"", descp);
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        }
                , null);
        dialog.show();
    }

    private void showDlvReDescpDialog(DataRepairDescp dataRepairDescp) {
        // A successful response without data shows no dialog.
        if (dataRepairDescp == null) {
            return;
        }

        DialogDlvRepairDescp dialog = new DialogDlvRepairDescp(getActivity(), dataRepairDescp);
        dialog.show();
    }

    /**
     * Shows the sending dialog; on success it stays up through the reload that follows, and
     * getDataHandler closes it.
     */
    private void repairProcessThread(final String ord_id, final String descp) {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultBase result = httpAdapter.repairProcess(ord_id, descp);

                Message msg = repairProcessHandler.obtainMessage();
                msg.obj = result;
                repairProcessHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler repairProcessHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ResultBase result = (ResultBase) msg.obj;
            // Loading is ended inside each failure branch, not once at the top, because the
            // success branch passes the open dialog on to the reload.
            if (result == null) {
                getActivityMain().endLoading();
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                if (result.isLogout()) {
                    getActivityMain().endLoading();
                    getActivityMain().logoutProce();
                    return;
                } else if (!result.isStatus()) {
                    getActivityMain().endLoading();
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Reloads without starting a second dialog; the sending dialog is still shown
                    // and getDataHandler ends it.
                    getDataThread(false);
                }
            }
        }
    };

    /**
     * Fetches the reason a repair failed, for the order id given by the option button.
     */
    private void getRepairDescpThread(final String ord_id) {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultRepairDescp result = httpAdapter.getRepairDescp(ord_id);

                Message msg = getRepairDescpHandler.obtainMessage();
                msg.obj = result;
                getRepairDescpHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getRepairDescpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Loading ends before the result is checked, so the dialog closes on every outcome.
            getActivityMain().endLoading();
            ResultRepairDescp result = (ResultRepairDescp) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // The returned data goes to showDlvReDescpDialog, which shows nothing when it
                    // is null.
                    showDlvReDescpDialog(result.getData());
                }
            }
        }
    };
}
