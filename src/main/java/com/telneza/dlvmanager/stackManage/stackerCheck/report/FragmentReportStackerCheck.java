/*
 * Shows a daily stacker-check report for one vehicle and sends it to the server. It reads a
 * DataCarCheck from its arguments, then loads the "daily" checklist item for that car type from
 * the local database. The item's first two error groups fill two recycler views, and tapping a row
 * opens a detail fragment for that entry. Send posts data and item on a worker thread. On success
 * the handler stamps the returned error number on every photo in the shared static photoDataList,
 * hands them to the activity for storage and pops two back-stack entries. Rows and Send both read
 * item, which is set only once the database load succeeds.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.stackerCheck.ReportStackerCheckAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.ItemEntity;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentReportStackerCheck extends BaseFragment {
    String TAG = getClass().getName();
    // View
    ImageView imgBack;
    TextView txtTitle;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    Button sendButton;
    RecyclerView beforeRecyclerView;
    ReportStackerCheckAdapter beforeAdapter;
    RecyclerView afterRecyclerView;
    ReportStackerCheckAdapter afterAdapter;
    // 屬性
    DataCarCheck data;
    DataItem item;
    /**
     * Static, so it outlives this fragment and is shared by every instance. It is emptied only on
     * a fresh creation and read by the send handler to collect photos.
     */
    public static List<DataPhotoList> photoDataList = new ArrayList<>();
    /**
     * Rebuilt from photoDataList on each successful send, then passed to the activity for
     * insertion.
     */
    public ArrayList<PhotoEntity> entities = new ArrayList<>();

    /**
     * Packs the car-check record under the key "data" so onCreate can restore it, including when
     * the system recreates the fragment.
     */
    public static FragmentReportStackerCheck newInstance(DataCarCheck data){
        FragmentReportStackerCheck newFragment = new FragmentReportStackerCheck();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle  = getArguments();
        if (bundle != null) {
            data = (DataCarCheck)bundle.getSerializable("data");
        }
        // Only a fresh creation clears the shared photo list; a recreation from saved state keeps
        // photos gathered earlier.
        if (savedInstanceState == null) {
            photoDataList.clear();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        Utils.customLogd(new Gson().toJson(data), TAG);
        // item is null here until the database load in _getItemThread succeeds.
        Utils.customLogd(new Gson().toJson(item), TAG);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is reused, so inflation, listener setup and the database load run only the
        // first time. Returning from the back stack keeps the existing view, adapters and item.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_report_stacker_check_daily, container, false);
            //Init View
            imgBack = (ImageView)rootView.findViewById(R.id.imgBack);
            txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = (TextView)rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView)rootView.findViewById(R.id.date_textview);
            carNoTextView = (TextView)rootView.findViewById(R.id.car_no_textview);
            userTextview = (TextView)rootView.findViewById(R.id.user_textview);
            sendButton = (Button)rootView.findViewById(R.id.send_button);
            beforeRecyclerView = (RecyclerView)rootView.findViewById(R.id.before_recyclerview);
            afterRecyclerView = (RecyclerView) rootView.findViewById(R.id.after_recyclerview);
            // Events
            setEvents();
            // Get Stacker Check Daily
            _getItemThread();
        }
        return rootView;
    }

    // Events
    private void setEvents() {

        // Init Title
        txtTitle.setText(data.getCartype());
        LocalSet localData = new LocalSet(getContext());
        // Station key and inspector name come from the first entry of the stored login data. Each
        // label is set only when the whole chain is non-null and the list is non-empty; otherwise
        // the layout's own text stays.
        if (null != localData.getDataLogin() && null != localData.getDataLogin().getOriginal()
                && null != localData.getDataLogin().getOriginal().getData()
                && localData.getDataLogin().getOriginal().getData().size() > 0) {
            if (null != localData.getDataLogin().getOriginal().getData().get(0).getS_key()) {
                stationKeyTextView.setText("站所代號 " + localData.getDataLogin().getOriginal().getData().get(0).getS_key());
            }
            if (null != localData.getDataLogin().getOriginal().getData().get(0).getName()) {
                userTextview.setText("檢查人員 : " + localData.getDataLogin().getOriginal().getData().get(0).getName());
            }
        }
        // Uses the device's current date in year/month/day form with slashes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        dateTextView.setText("日期 " + format.format(new Date()));
        carNoTextView.setText("車號 : " + data.getCar_no());
        // On Click Back
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 快速点击拦截
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 快速点击拦截
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.customLogd(new Gson().toJson(data), TAG);
                // Passing true shows the loading dialog before the network call starts.
                updateStackerCheckDailyThread(true);
            }
        });

        beforeAdapter = new ReportStackerCheckAdapter(getContext(), new ReportStackerCheckAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the detail list of error group 0, the same list given to
                // beforeAdapter in onSuccess, so rows and entries line up. The image limit, title
                // text and car number are passed along with the entry.
                addFragmentFromRight(R.id.layoutRoot, FragmentReportStackerCheckReport.newInstance(item.getErrorlist().get(0).getDetail().get(position), data.getImglimit().intValue(), txtTitle.getText().toString(), data.getCar_no()));
            }
        });
        beforeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        beforeRecyclerView.addItemDecoration(new MarginItemDecoration(30, RecyclerView.VERTICAL));
        beforeRecyclerView.setAdapter(beforeAdapter);

        afterAdapter = new ReportStackerCheckAdapter(getContext(), new ReportStackerCheckAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                // Same as the before list, but reads error group 1, which feeds afterAdapter.
                addFragmentFromRight(R.id.layoutRoot, FragmentReportStackerCheckReport.newInstance(item.getErrorlist().get(1).getDetail().get(position), data.getImglimit().intValue(), txtTitle.getText().toString(), data.getCar_no()));
            }
        });
        afterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        afterRecyclerView.addItemDecoration(new MarginItemDecoration(30, RecyclerView.VERTICAL));
        afterRecyclerView.setAdapter(afterAdapter);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread and can touch views.
     */
    Handler updateStackerCheckDailyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The dialog is closed before any branch, so every outcome ends it, including one
                // that throws later.
                getActivityMain().endLoading();
                ResultErrorNo result = (ResultErrorNo) msg.obj;
                // A null result means the request produced no response and is reported as a
                // network error.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Token 驗證
                    if(result.isLogout()){
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        // Clearing first keeps repeated sends from piling up entities. Every photo
                        // gets the server's error number before it is copied. For example, lists
                        // holding 3 and 2 photos yield 5 entities sharing one error number.
                        entities.clear();
                        for (DataPhotoList i : photoDataList) {
                            for (DataPhoto j : i.getPhotoList()) {
                                j.setError_no(result.getData().getError_no());
                                entities.add(j.copyToEntity());
                            }
                        }
                        getActivityMain()._insertPhotosForStackerCheck(entities);
                        // The second pop also removes the screen below this one.
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                    }
                }
            } catch (Exception e) {
                // Any exception in handling is logged and swallowed, so a failure leaves the
                // screen in place.
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * The HTTP call runs on a new thread; its result reaches the main thread only through
     * updateStackerCheckDailyHandler as msg.obj.
     */
    private void updateStackerCheckDailyThread(final boolean isPopDialog) {
        // PopDialog
        if (isPopDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultErrorNo result = httpAdapter.updateStackerCheckReport(data, item);
                Message msg = updateStackerCheckDailyHandler.obtainMessage();
                msg.obj = result;
                updateStackerCheckDailyHandler.sendMessage(msg);
            }
        }).start();
    }

    private void _getItemThread() {
        Log.d(TAG, "_getItemThread:");
        // The loading dialog opened here is closed in onSuccess or onError.
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // subscribeOn moves the query to the io scheduler and observeOn returns results to
                // the main thread. The wrapping thread only starts the subscription.
                AppDatabase.getInstance(getActivityMain())
                        .getItemDao()
                        .getItemEntityByCateAndTypeDesc("daily", data.getCartype())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ItemEntity>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(ItemEntity itemEntity) {
                                Log.d(TAG, "_getItemThread onSuccess: " + itemEntity);
                                // The entity stores the checklist as JSON; it is parsed into
                                // DataItem and tagged with the entity's car type before use.
                                item = new Gson().fromJson(itemEntity.getItem(), DataItem.class);
                                item.setCarType(itemEntity.getType());
                                // The error list must hold at least two groups: group 0 fills the
                                // before list and group 1 the after list.
                                beforeAdapter.setData(item.getErrorlist().get(0).getDetail());
                                afterAdapter.setData(item.getErrorlist().get(1).getDetail());
                                getActivityMain().endLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "_getItemThread onError: ");
                                // On failure the error message is shown and the dialog closed, and
                                // item stays null.
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }).start();
    }
}
