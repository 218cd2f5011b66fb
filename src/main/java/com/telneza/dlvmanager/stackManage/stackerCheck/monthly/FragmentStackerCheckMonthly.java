/*
 * Shows a monthly inspection checklist for one vehicle, built from a template cached in the local
 * database, and uploads the filled-in answers. On first view creation the template for the vehicle
 * type is read from the database. If the read fails, an update list is fetched from the server and
 * walked one entry at a time. Entries whose stored timestamp is missing or different are
 * downloaded and replace their cached item rows, and once every step is done the template is read
 * again. Network calls run on plain threads and post their results to Handlers, while database
 * callbacks are delivered on the Android main thread. The template object, the step counter, the
 * pending-timestamp map and the static photo list are shared across these callbacks.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.monthly;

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

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.carCheck.ReportCheckAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.data.carCheck.DataCarDailyCheck;
import com.telneza.dlvmanager.data.finalUpdate.DataFinalUpdate;
import com.telneza.dlvmanager.data.finalUpdate.DataFinalUpdateDetail;
import com.telneza.dlvmanager.data.finalUpdate.ResultFinalUpdate;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.DataItemLayer1;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
import com.telneza.dlvmanager.data.item.DataItemLayer3;
import com.telneza.dlvmanager.data.item.ResultItem;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.FinalUpdateDetailEntity;
import com.telneza.dlvmanager.database.ItemEntity;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentStackerCheckMonthly extends BaseFragment {
    String TAG = getClass().getName();

    /**
     * Passes the vehicle record as a Serializable under the key "data", which onCreate reads back.
     * setEvents and _getItemThread dereference data without a null check, so the fragment relies
     * on this argument being present.
     */
    public static FragmentStackerCheckMonthly newInstance(DataCarCheck data) {
        FragmentStackerCheckMonthly newFragment = new FragmentStackerCheckMonthly();

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * Public and static, so it outlives any single fragment instance and is shared by every
     * instance. It is read only after a successful upload, when its photos are turned into
     * database entities.
     */
    public static List<DataPhotoList> photoDataList = new ArrayList<>();

    ImageView imgBack;
    TextView txtTitle;
    TextView carNoTextView;
    TextView userTextview;
    TextView dateTextView;
    TextView stationKeyTextView;
    TextInputEditText carNoTextInputEditText;
    Button sendButton;
    RecyclerView recyclerView;

    ReportCheckAdapter adapter;

    DataCarCheck data;
    /**
     * Rebuilt from photoDataList on each successful upload and then handed to the activity for
     * insertion.
     */
    public ArrayList<PhotoEntity> entities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            data = (DataCarCheck) bundle.getSerializable("data");
        }
        // Only a fresh creation clears the shared photos. A recreation from saved state, such as
        // after a configuration change, keeps the photos already collected.
        if (savedInstanceState == null) {
            photoDataList.clear();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        Log.v(TAG, "onResume: gson.toJson(data) : " + new Gson().toJson(data));
        Log.v(TAG, "onResume: photoDataList.size : " + photoDataList.size());
        // item may still be null here because the template loads asynchronously, in which case
        // Gson writes the text null.
        Utils.customLogd(new Gson().toJson(item), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so returning to this fragment from the back stack reuses the
        // views, listeners and loaded template, and does not start another template load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_car_check_daily, container, false);

            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView) rootView.findViewById(R.id.date_textview);
            carNoTextView = (TextView) rootView.findViewById(R.id.car_no_textview);
            userTextview = (TextView) rootView.findViewById(R.id.user_textview);
            carNoTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.car_no_textinputedittext);
            sendButton = (Button) rootView.findViewById(R.id.send_button);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

            // The load is started before setEvents creates the adapter. This is safe because the
            // database result is posted to the main thread, and it cannot run until this method
            // has returned.
            _getItemThread();

            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        txtTitle.setText(data.getCartype());

        LocalSet localSet = new LocalSet(getContext());
        // The station and inspector labels are filled only when login data holds at least one
        // original record. Both come from the first record, and a label whose value is null keeps
        // the text from the layout.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0) {
            if (((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key() != null) {
                stationKeyTextView.setText("站所代號 " + ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key());
            }
            if (((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName() != null) {
                userTextview.setText("檢查人員 : " + ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName());
            }
        }
        // Today's date in the device's default time zone, written as a four-digit year, then month
        // and day as two digits each, separated by slashes.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : " + data.getCar_no());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click that Utils reports as a fast double click is ignored, both here and on
                // the send button.
                if (Utils.isFastDoubleClick())
                    return;

                getFragmentManager().popBackStack();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                // item stays null until the template load succeeds, so sending does nothing before
                // then.
                if (item == null) return;

                Utils.customLogd(new Gson().toJson(item), TAG);
                // Every detail row must have a non-null checked value on both option 0 and option
                // 1. The first row missing either one shows a toast and stops the upload. Each
                // detail must therefore carry at least two options.
                for (DataItemLayer1 i : item.getItem()) {
                    for (DataItemLayer2 j : i.getDetail()) {
                        if (((DataItemLayer3) j.getOptions().get(0)).getChecked() == null || ((DataItemLayer3) j.getOptions().get(1)).getChecked() == null) {
                            Toast.makeText(getActivity(), "每一項都需選擇", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Passes true so a loading dialog is shown. The result handler closes it on every
                // outcome.
                updateStackerCheckDailyThread(true);
            }
        });

        // A row tap opens the detail screen with the vehicle record, the current item object and
        // the tapped row index.
        adapter = new ReportCheckAdapter(getContext(), new ReportCheckAdapter.Callback() {
            @Override
            public void onItemClick(int index) {
                addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckMonthlyDetail.newInstance(data, item, index));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, RecyclerView.VERTICAL));  //設定 Decoration 來管理資料見的間隔
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the thread that built the fragment and receives the upload result. It ends the
     * loading dialog first. A null result shows the network error text, a logout result hands
     * control to the activity, and a false status shows the server message. On success every
     * collected photo is stamped with the returned error number and stored, and the screen leaves.
     * Exceptions are only logged.
     */
    Handler updateStackerCheckDailyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();

                ResultErrorNo result = (ResultErrorNo) msg.obj;

                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }

                    if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        // Cleared first so that a second successful upload does not add the
                        // earlier photos again.
                        entities.clear();
                        for (DataPhotoList i : photoDataList) {
                            for (DataPhoto j : i.getPhotoList()) {
                                j.setError_no(result.getData().getError_no());
                                entities.add(j.copyToEntity());
                            }
                        }
                        getActivityMain()._insertPhotosForStackerCheck(entities);
                        // Two pops remove this screen and the back stack entry below it.
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * The flag only controls whether a dialog opens. The handler calls endLoading either way.
     */
    private void updateStackerCheckDailyThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // Uploads the vehicle record and the filled template with the category string
                // "monthly", the same category used to read the template. A null result is
                // reported by the handler as a network error.
                ResultErrorNo result = httpAdapter.updateStackerCheckDaily(data, item, "monthly");

                Message msg = updateStackerCheckDailyHandler.obtainMessage();
                msg.obj = result;
                updateStackerCheckDailyHandler.sendMessage(msg);
            }
        });

        thread.start();
    }

    /**
     * Receives the server's update list. Logout, a false status, a null result and an empty list
     * each close the loading dialog and end the sync, so no reload happens and item stays null.
     * Only a non-empty list starts the walk, and the dialog stays open until the reload finishes.
     */
    Handler getFinalUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultFinalUpdate result = (ResultFinalUpdate) msg.obj;

                if (result != null) {
                    if (result.isLogout()) {
                        getActivityMain().endLoading();
                        return;
                    }

                    if (!result.isStatus()) {
                        getActivityMain().endLoading();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        // An empty or missing list is handled like a failure, which also ensures
                        // the walk never starts with no index 0.
                        if (result.getData() == null || result.getData().getAllitem() == null || result.getData().getAllitem().size() <= 0) {
                            getActivityMain().endLoading();
                            return;
                        }

                        checkFinalUpdate(result.getData());
                    }

                } else {
                    getActivityMain().endLoading();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Receives one item download. arg1 carries the list index, so the handler knows which entry's
     * code to replace. Each non-success outcome ends the step at once so the counter can still
     * reach zero. On success the delete and insert callbacks end the step instead.
     */
    Handler getItemDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultItem result = (ResultItem) msg.obj;

                if (result != null) {
                    if (result.isLogout()) {
                        _finishRefreshStep();
                        return;
                    }

                    if (!result.isStatus()) {
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                        _finishRefreshStep();
                    } else {
                        _deleteItemByCode(result.getData(), msg.arg1);
                    }

                } else {
                    _finishRefreshStep();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Set by each download request and read later by index in the delete and insert callbacks.
     */
    DataFinalUpdate dataFinalUpdate;
    /**
     * The template being filled in. It is null until a load succeeds, is then edited by the
     * marking loops and the detail screen, and is what gets uploaded.
     */
    DataItem item;
    /**
     * Limits the server sync to one attempt per fragment instance. If the sync does not produce a
     * matching row, the second failed read just closes the dialog instead of syncing again in a
     * loop.
     */
    private boolean itemSyncStarted = false;
    // Steps of the sync still running, and update times waiting for their download to be stored.
    int pendingRefreshSteps;
    /**
     * Keyed by list index. An entry is removed only when that index's item insert completes, so a
     * failed download or insert leaves the stored time unchanged.
     */
    Map<Integer, FinalUpdateDetailEntity> pendingDetails = new HashMap<>();

    /**
     * Loads the cached monthly template for this vehicle type. If no row is found (onError) and no
     * sync has been started yet, it fetches the update list from the server. That sync writes the
     * templates into the database and calls this method again.
     */
    private void _getItemThread() {
        Log.d(TAG, "_getItemThread: data.getCartype() " + data.getCartype());
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The outer thread only subscribes. The query runs on the io scheduler, reads by
                // category "monthly" and the vehicle type, and delivers its result on the main
                // thread.
                AppDatabase.getInstance(getActivityMain())
                        .getItemDao()
                        .getItemEntityByCateAndTypeDesc("monthly", data.getCartype())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ItemEntity>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(ItemEntity entity) {
                                // The template is stored as a JSON string in the entity. The
                                // vehicle type is taken from the entity's type column.
                                item = new Gson().fromJson(entity.getItem(), DataItem.class);
                                Utils.customLogd(new Gson().toJson(item), TAG);
                                item.setCarType(entity.getType());

                                // 將 上次回報的錯誤打勾
                                for (DataCarDailyCheck i : data.getDailycheck()) {
                                    for (DataItemLayer1 j : item.getItem()) {
                                        for (DataItemLayer2 k : j.getDetail()) {
                                            // Compares with intValue because == on two Integer
                                            // objects compares references. Two boxed ids of 200,
                                            // for example, are not the same object, so == would
                                            // report them as different.
                                            if (i.getId().intValue() == k.getId().intValue()) {
                                                ((DataItemLayer3) k.getOptions().get(1)).setOlderror("Y");
                                                k.setRemark(i.getRemark());
                                                k.setNewremark("N");
                                            }
                                        }
                                    }
                                }
                                // Fills "N" into option 1 wherever the previous pass set nothing,
                                // so each row ends with "Y" or "N". For example, with detail ids
                                // 1, 2 and 3 and a previous failure on id 2, row 2 gets "Y" and
                                // rows 1 and 3 get "N".
                                for (DataItemLayer1 i : item.getItem()) {
                                    for (DataItemLayer2 j : i.getDetail()) {
                                        Log.d(TAG, "onSuccess: " + new Gson().toJson(j));
                                        if (((DataItemLayer3) j.getOptions().get(1)).getOlderror() == null)
                                            ((DataItemLayer3) j.getOptions().get(1)).setOlderror("N");
                                    }
                                }

                                // The adapter already exists because setEvents ran before this
                                // callback could be delivered.
                                adapter.setData(item.getItem());

                                // The loading dialog opened at the start is closed here on
                                // success. The error path leaves it open while the sync runs.
                                getActivityMain().endLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Fires on any query error, including when no row matches. After
                                // the sync has run once, a second failure closes the dialog and
                                // leaves item null, so the send button does nothing.
                                if (itemSyncStarted) {
                                    getActivityMain().endLoading();
                                    return;
                                }
                                itemSyncStarted = true;
                                // The sync request is keyed by the vehicle number.
                                getFinalUpdateThread(data.getCar_no());
                            }
                        });
            }
        });
        thread.start();
    }

    private void getFinalUpdateThread(String carNo) {
        Log.d(TAG, "getFinalUpdate: ");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());
                ResultFinalUpdate result = httpAdapter.getFinalUpdate(carNo);

                Message msg = getFinalUpdateHandler.obtainMessage();
                msg.obj = result;
                getFinalUpdateHandler.sendMessage(msg);
            }
        });

        thread.start();
    }

    /**
     * Stores the list in a field so later callbacks can look up entries by index. The counter is
     * raised here, on the main thread, before the walk can end its own step. This keeps the total
     * from reaching zero while a download is still outstanding.
     */
    private void getItemDataThread(DataFinalUpdate dataFinalUpdate, int index) {
        this.dataFinalUpdate = dataFinalUpdate;
        pendingRefreshSteps++;

        Log.d(TAG, "getItemDataThread: ");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());
                ResultItem result = httpAdapter.getItemData((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index));

                Message msg = getItemDataHandler.obtainMessage();
                msg.obj = result;
                // The index travels with the message because each download thread finishes in its
                // own order.
                msg.arg1 = index;
                getItemDataHandler.sendMessage(msg);
            }
        });

        thread.start();
    }

    private void checkFinalUpdate(DataFinalUpdate dataFinalUpdate) {
        Log.d(TAG, "checkFinalUpdate: ");
        // Starts a sequential walk over the server's update list at index 0. Each step starts the
        // next step only from its database callback, so only one lookup runs at a time. One step
        // stands for the walk itself; each download adds one more.
        pendingRefreshSteps = 1;
        // Example with three entries where only entry 1 has a changed time. The counter starts at
        // 1. Index 0 matches. Index 1 starts a download, raising the counter to 2. Index 2 is last
        // and ends the walk's step, bringing it to 1. When entry 1's insert completes it reaches
        // 0, and the template is reloaded.
        _getFinalUpdateDetail(dataFinalUpdate, 0);
    }

    /**
     * Ends one sync step. When the walk and every download have finished, the template is
     * reloaded.
     */
    private void _finishRefreshStep() {
        pendingRefreshSteps--;
        // The reload starts only when the counter reaches exactly zero. Because the value never
        // goes below zero in normal flow, the reload runs only once per walk.
        if (pendingRefreshSteps == 0) {
            _getItemThread();
        }
    }

    /**
     * Looks up the stored timestamp row for one entry by its code and the list's type. Each step
     * starts the next one only from its own callback.
     */
    private void _getFinalUpdateDetail(final DataFinalUpdate dataFinalUpdate, int i) {
        Log.d(TAG, "_getFinalUpdateDetail: index : " + i);
        final int index = i;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The next index is compared with the list size to decide between continuing the
                // walk and ending its step.
                final int nextIndex = index + 1;

                AppDatabase.getInstance(getContext())
                        .getFinalUpdateDetailDao()
                        .getFinalUpdateDetailEntityByCodeAndType(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getCode(), dataFinalUpdate.getType())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<FinalUpdateDetailEntity>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(FinalUpdateDetailEntity entity) {
                                Log.d(TAG, "_getFinalUpdateDetail onSuccess index : " + index + new Gson().toJson(entity));

                                // The stored timestamp differs from the server's. The item data
                                // for this entry is fetched again, and the stored row takes the
                                // new time once that data is stored.
                                boolean same = entity.getUpdate_at().equals(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getUpdate_at());
                                // Calls equals on the stored value, so a stored row is expected to
                                // have a non-null update time.
                                if (!same) {
                                    // The new time is set only on the in-memory entity. It is
                                    // written to the database later, by the insert callback, so a
                                    // failed download leaves the old time stored and a later sync
                                    // tries again.
                                    entity.setUpdate_at(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getUpdate_at());
                                    getItemDataThread(dataFinalUpdate, index);
                                    // Added to the map in the same main-thread callback that
                                    // started the download. The download handler therefore cannot
                                    // run before this entry exists.
                                    pendingDetails.put(index, entity);
                                }

                                // Recurse until the last index. After that, the template is
                                // reloaded for display once every download has finished.
                                if (!(nextIndex == dataFinalUpdate.getAllitem().size())) {
                                    // Passes the same list object to the next step, so every step
                                    // reads the same entries.
                                    _getFinalUpdateDetail(dataFinalUpdate, nextIndex);
                                } else {
                                    _finishRefreshStep();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // No stored row for this entry, or the query failed. Unlike the
                                // changed-time path, a new row holding the server time is inserted
                                // right away, before the item is downloaded.
                                FinalUpdateDetailEntity entity = new FinalUpdateDetailEntity();
                                entity.setCode(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getCode());
                                entity.setRelation(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getRelation());
                                entity.setUpdate_at(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getUpdate_at());
                                entity.setType(dataFinalUpdate.getType());
                                // The insert is asynchronous and the walk does not wait for it to
                                // finish.
                                _insertFinalUpdateDetail(entity);

                                getItemDataThread(dataFinalUpdate, index);

                                // At the last index this path also ends the walk's step.
                                if (!(nextIndex == dataFinalUpdate.getAllitem().size())) {
                                    _getFinalUpdateDetail(dataFinalUpdate, nextIndex);
                                } else {
                                    _finishRefreshStep();
                                }
                            }
                        });

            }
        });
        thread.start();
    }

    /**
     * Saves a row without waiting for it. Errors are only logged and do not affect the step
     * counter.
     */
    private void _insertFinalUpdateDetail(final FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_insertFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext())
                .getFinalUpdateDetailDao()
                .insertFinalUpdateDetailEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_insertFinalUpdateDetail onComplete : " + new Gson().toJson(entity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Called only from the item insert callback, for entries whose time changed. Like the insert
     * above, it is not waited on and errors are only logged.
     */
    private void _updateFinalUpdateDetail(final FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_updateFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext())
                .getFinalUpdateDetailDao()
                .updateFinalUpdateDetailEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_updateFinalUpdateDetail onComplete : " + new Gson().toJson(entity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Replaces the cached template for one entry. It deletes the item rows with the entry's code
     * and the list's type description, then inserts the downloaded template once the delete
     * completes. If the delete fails, the step ends without an insert.
     */
    private void _deleteItemByCode(final DataItem item, final int index) {
        Log.d(TAG, "Enter into _deleteItemByCode code : " + ((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getCode());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                AppDatabase.getInstance(getContext())
                        .getItemDao()
                        .deleteItemByCodeAndTypeDesc(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getCode(), dataFinalUpdate.getType_descp())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                // The reload reads by category "monthly" and the vehicle type. The
                                // new row is therefore found only when the entry's type and the
                                // list's type description match those values.
                                ItemEntity entity = new ItemEntity();
                                entity.setCode(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getCode());
                                entity.setType(dataFinalUpdate.getType());
                                entity.setType_desc(dataFinalUpdate.getType_descp());
                                // Stored as a JSON string, the same form that _getItemThread
                                // parses back into a template.
                                entity.setItem(new Gson().toJson(item));
                                entity.setCategory(((DataFinalUpdateDetail) dataFinalUpdate.getAllitem().get(index)).getType());

                                _insertItem(entity, index);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                                _finishRefreshStep();
                            }
                        });
            }
        });
        thread.start();
    }

    /**
     * Both outcomes here end the download's step exactly once. Only a completed insert also saves
     * the pending timestamp.
     */
    private void _insertItem(ItemEntity entity, final int index) {
        Log.d(TAG, "_insertItem: " + entity.toString());
        AppDatabase
                .getInstance(getContext())
                .getItemDao()
                .insertItemEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_insertItem: onComplete");
                        // The new update time is stored only now that the data is in place. The
                        // template is reloaded once the last outstanding step ends.
                        FinalUpdateDetailEntity detail = pendingDetails.remove(index);
                        // No pending entry exists for an entry that had no stored row, because
                        // that row was already inserted with the new time.
                        if (detail != null) {
                            _updateFinalUpdateDetail(detail);
                        }
                        _finishRefreshStep();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // A failed insert still ends the step so the reload can happen. The
                        // pending time for this index stays in the map and is not stored.
                        _finishRefreshStep();
                    }
                });
    }

}
