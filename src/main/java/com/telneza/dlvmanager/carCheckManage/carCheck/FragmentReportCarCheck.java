/*
 * Shows a report screen for one vehicle check. It reads the check record from the fragment
 * arguments and fills the header from the stored login data, today's date and the car number. It
 * then loads the check item tree for the car type from the local database into a list. Tapping a
 * row opens a detail screen that shares the same item object. The send button posts the record and
 * item tree to the server on a worker thread, and the result comes back through a Handler. On
 * success, every photo in the static photo list is tagged with the returned error number and
 * saved, and two back-stack entries are popped.
 */
package com.telneza.dlvmanager.carCheckManage.carCheck;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.carCheck.ReportCheckAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.DataItemLayer1;
import com.telneza.dlvmanager.data.item.DataItemLayer3;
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

public class FragmentReportCarCheck extends BaseFragment {

    String TAG = getClass().getName();

    DataCarCheck data;
    DataItem item;

    ImageView imgBack;
    TextView txtTitle;

    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    Button sendButton;

    RecyclerView recyclerView;

    ReportCheckAdapter adapter;

    /**
     * The record is stored as a Serializable under the key "data", which onCreate reads back. It
     * must be present, because setEvents dereferences it without a null check.
     */
    public static FragmentReportCarCheck newInstance(DataCarCheck data){
        FragmentReportCarCheck newFragment = new FragmentReportCarCheck();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        newFragment.setArguments(args);

        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            data = (DataCarCheck) args.getSerializable("data");
        }

        // The photo list is static and outlives any one screen, so it is emptied here. Otherwise
        // photos left from an earlier report would be tagged with this report's error number and
        // saved again.
        photoDataList.clear();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        Utils.customLogd(new Gson().toJson(data), TAG);
        Utils.customLogd(new Gson().toJson(item), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once. When the fragment comes back from the back
        // stack, the existing view is returned and the database load is skipped, so edits made on
        // the detail screens to the shared item are kept.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_report_car_check_daily, container, false);

            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);

            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            sendButton = rootView.findViewById(R.id.send_button);

            recyclerView = rootView.findViewById(R.id.recyclerView);

            // setEvents must run first because it creates the adapter, and the load's success
            // callback calls adapter.setData.
            setEvents();
            _getItemThread();

        }

        return rootView;
    }

    private void setEvents(){
        txtTitle.setText(data.getCartype());

        LocalSet localSet = new LocalSet(getContext());

        // Only the first entry of the login data is used. Each label is set only when its value is
        // non-null; otherwise the layout's own text stays.
        if (localSet.getDataLogin() != null){
            if (localSet.getDataLogin().getOriginal() != null){
                if (localSet.getDataLogin().getOriginal().getData() != null){
                    if (localSet.getDataLogin().getOriginal().getData().size() > 0){
                        if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
                            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
                        }
                        if (localSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
                            userTextview.setText("檢查人員 : " + localSet.getDataLogin().getOriginal().getData().get(0).getName());
                        }
                    }
                }
            }
        }

        // The pattern gives a zero-padded year/month/day joined by slashes, using the device's
        // default time zone.
        String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        dateTextView.setText("日期 " + date);

        carNoTextView.setText("車號 : " + data.getCar_no());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard against a second tap in quick succession, so the back stack is not popped
                // twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                Utils.customLogd(new Gson().toJson(data), TAG);

                // item stays null until the database load succeeds, so sending does nothing before
                // that or after a load error.
                if (item == null) {
                    return;
                }

                updateCarCheckDailyThread(true);
            }
        });

        adapter = new ReportCheckAdapter(getContext(), new ReportCheckAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                // The detail screen receives the row position and the same item instance, so
                // changes it makes show up in what this screen later sends.
                addFragmentFromRight(R.id.layoutRoot, FragmentReportCarCheckReport.newInstance(position, item, data.getImglimit().intValue(), txtTitle.getText().toString(), data.getCar_no()));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, 1));

        recyclerView.setAdapter(adapter);
    }

    /**
     * A Handler with no arguments binds to the looper of the thread that constructs the fragment.
     * Results posted from the worker thread are handled there.
     */
    Handler updateCarCheckDailyHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                getActivityMain().endLoading();

                ResultErrorNo result = (ResultErrorNo) msg.obj;

                // A null result from the HTTP call is treated as a network failure.
                if (result == null)
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                else
                {
                    // A logout flag takes precedence over the status flag.
                    if (result.isLogout()){
                        getActivityMain().logoutProce();
                        return;
                    }

                    if (result.isStatus()) {
                        // entities is cleared first so that a second successful send does not save
                        // the previous batch again.
                        entities.clear();

                        // Tag every collected photo with the returned error number before saving
                        for (DataPhotoList i : photoDataList){
                            for (DataPhoto j : i.getPhotoList()){
                                j.setError_no(result.getData().getError_no());
                                entities.add(j.copyToEntity());
                            }
                        }
                        getActivityMain()._insertPhotosForCarCheck(entities)    ;

                        // Two pops remove this screen and the entry beneath it.
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                }

            }catch (Exception e){
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Static and public, so this list is shared by every instance. Its entries are only read when
     * a send succeeds.
     */
    public static List<DataPhotoList> photoDataList = new ArrayList<>();
    public ArrayList<PhotoEntity> entities = new ArrayList<>();

    /**
     * showLoadingDialog is passed as true by the only caller shown. The loading dialog is closed
     * in the Handler.
     */
    private void updateCarCheckDailyThread(boolean showLoadingDialog){
        if (showLoadingDialog)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAdapter httpAdapter1 = new HttpAdapter(getActivity());

                // A blocking network call, kept off the main thread. The result, possibly null, is
                // handed back through a pooled Message.
                ResultErrorNo result = httpAdapter1.updateCarCheckReport(data, item);

                Message msg = updateCarCheckDailyHandler.obtainMessage();
                msg.obj = result;
                updateCarCheckDailyHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * The plain thread only subscribes. The query itself runs on the io scheduler, and the
     * callbacks run on the main thread because of observeOn, which allows them to touch views. The
     * Disposable is not kept.
     */
    private void _getItemThread(){
        Log.d(TAG, "_getItemThread:");
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase database = AppDatabase.getInstance(getActivityMain());

                // The row is looked up by the fixed category "error_report" and this record's car
                // type.
                database.getItemDao().getItemEntityByCateAndTypeDesc("error_report", data.getCartype())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ItemEntity>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(ItemEntity entity) {
                                Log.d(TAG, "_getItemThread onSuccess: " + entity);
                                // The stored JSON is parsed into the item tree, and the car type
                                // is copied from the entity's type column.
                                item = new Gson().fromJson(entity.getItem(), DataItem.class);
                                item.setCarType(entity.getType());

                                // Default unset option flags to "N"
                                for (DataItemLayer1 i : item.getItem()){
                                    // Only the options of the first detail in each top-level item
                                    // get the "N" defaults. Any later details are left as stored.
                                    for (DataItemLayer3 j : i.getDetail().get(0).getOptions()){
                                        if(j.getChecked() == null)
                                            j.setChecked("N");

                                        if (j.getOlderror() == null)
                                            j.setOlderror("N");
                                    }
                                }

                                // The adapter shows the top-level items, and row positions index
                                // into this list.
                                adapter.setData(item.getItem());

                                getActivityMain().endLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "_getItemThread onError: ");
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }).start();
    }
}
