/*
 * Shows a car's daily checklist in two lists, lets the user mark each entry normal or abnormal and
 * sends the result to the server. The checklist comes from a local database row stored as JSON. If
 * that row cannot be read, the fragment fetches the server's update list once. It walks that list,
 * compares each stored update time, downloads any item data that changed, rewrites the cached rows
 * and then loads again. Photos for abnormal entries collect in a static list. After a successful
 * send they are stamped with the returned error number, stored, and two back stack entries are
 * popped.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.daily;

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
import com.telneza.dlvmanager.adapter.stackerCheck.StackerCheckDailyAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.data.carCheck.DataCarDailyCheck;
import com.telneza.dlvmanager.data.finalUpdate.DataFinalUpdate;
import com.telneza.dlvmanager.data.finalUpdate.ResultFinalUpdate;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.DataItemLayer1;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances come from newInstance so the car record is in the arguments; setEvents and
 * _getItemThread read it without a null check.
 */
public class FragmentStackerCheckDaily extends BaseFragment {
    String TAG = getClass().getName();
    ImageView imgBack;
    RecyclerView beforeRecyclerView;
    RecyclerView afterRecyclerView;
    TextView txtTitle;
    Button sendButton;
    TextView stationKeyTextView;
    TextView userTextview;
    TextView dateTextView;
    TextView carNoTextView;
    TextInputEditText carNoTextInputEditText;

    StackerCheckDailyAdapter beforeAdapter;
    StackerCheckDailyAdapter afterAdapter;
    /**
     * Car record from the arguments. It supplies the car type for the title and the cache lookup,
     * the car number, the image limit and the list of earlier defects.
     */
    DataCarCheck data;
    /**
     * Checklist parsed from the cached row. It stays null until the first successful load, which
     * the send button checks. Its groups 0 and 1 feed the before and after lists.
     */
    DataItem item;
    /**
     * Set by each getItemDataThread call; _deleteItemByCode reads its entries by index, plus its
     * type and type description.
     */
    DataFinalUpdate dataFinalUpdate;
    // Refresh bookkeeping: steps still running, update times waiting for their download to be
    // stored, and whether a refresh has already been tried.
    int pendingRefreshSteps;
    /**
     * Keyed by the index into the server's update list. A row is written back only after
     * _insertItem succeeds for that index, so a failed download leaves the old time stored.
     */
    Map<Integer, FinalUpdateDetailEntity> pendingDetails = new HashMap<>();
    boolean itemRefreshed;
    /**
     * Static, so it is shared by every instance and outlives the fragment. Each group is tied to a
     * checklist entry by its error id. Unticking an abnormal entry drops that entry's groups, and
     * a successful send copies every photo to the database.
     */
    public static List<DataPhotoList> photoDataList = new ArrayList<>();

    /**
     * The car record travels as a Serializable argument under the key data, so it is restored with
     * the fragment.
     */
    public static FragmentStackerCheckDaily newInstance(DataCarCheck data) {
        FragmentStackerCheckDaily newFragment = new FragmentStackerCheckDaily();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = (DataCarCheck) bundle.getSerializable("data");
        }
        // Only a fresh creation clears the static photo list; after a state restore the photos
        // already taken are kept.
        if (savedInstanceState == null) {
            photoDataList.clear();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        Log.v(TAG, "onResume: gson.toJson(data) : " + new Gson().toJson(data));
        Utils.customLogd(new Gson().toJson(item), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once. When the fragment comes back from the back
        // stack the same rootView is returned, so the load and the listeners are not set up again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stacker_check_daily, container, false);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            sendButton = rootView.findViewById(R.id.send_button);
            beforeRecyclerView = rootView.findViewById(R.id.before_recyclerview);
            afterRecyclerView = rootView.findViewById(R.id.after_recyclerview);
            // The load's callbacks are delivered on the main thread, so they run only after this
            // call returns and setEvents has built both adapters.
            _getItemThread();
            setEvents();
        }
        return rootView;
    }

    /**
     * Fills the header texts, hooks the back and send buttons, and builds the two adapters whose
     * callbacks edit item in place.
     */
    private void setEvents() {
        txtTitle.setText(data.getCartype());

        LocalSet localSet = new LocalSet(getContext());
        // Every level of the login data is null-checked. A missing station key or name leaves that
        // text view as it was inflated.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null) {
            if (localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0) {
                if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
                    stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
                }
                if (localSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
                    userTextview.setText("檢查人員 : " + localSet.getDataLogin().getOriginal().getData().get(0).getName());
                }
            }
        }
        // The date shown is the device's current date when the view is built, in year/month/day
        // form.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        dateTextView.setText("日期 " + dateFormat.format(new Date()));
        carNoTextView.setText("車號 : " + data.getCar_no());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    // Clicked too frequently. ignored.
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    // Clicked too frequently. ignored.
                    return;
                }
                // No checklist has been loaded yet, so there is nothing to check or send.
                if (item == null) {
                    return;
                }
                Utils.customLogd(new Gson().toJson(item), TAG);
                // Every entry in every group needs a non-null checked flag on both option 0 and
                // option 1. The first entry that lacks one stops the send with a toast.
                for (DataItemLayer1 i : item.getItem()) {
                    for (DataItemLayer2 j : i.getDetail()) {
                        if (j.getOptions().get(0).getChecked() == null || j.getOptions().get(1).getChecked() == null) {
                            Toast.makeText(getActivity(), "每一項都需選擇", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Passing true opens the loading dialog, and updateStackerCheckDailyHandler closes
                // it.
                updateStackerCheckDailyThread(true);
            }
        });
        // The before list shows group 0 of item. Its callbacks use the row position idx to index
        // back into that group's details.
        beforeAdapter = new StackerCheckDailyAdapter(getContext(), new StackerCheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int idx) {
                // Opens the report screen for the tapped entry, passing the car's image limit, the
                // title text and the car number.
                addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckReport.newInstance(item.getItem().get(0).getDetail().get(idx), data.getImglimit().intValue(), txtTitle.getText().toString(), data.getCar_no()));
            }

            @Override
            public void onAbnormalCheck(int idx, boolean isChecked) {
                // Options 0 and 1 always hold opposite flags: ticked abnormal gives N and Y,
                // unticked gives Y and N. For example, unticking row 2 sets Y and N, removes every
                // photo group whose error id equals that entry's id, and sets haveimg to N.
                if (isChecked) {
                    item.getItem().get(0).getDetail().get(idx).getOptions().get(0).setChecked("N");
                    item.getItem().get(0).getDetail().get(idx).getOptions().get(1).setChecked("Y");
                } else {
                    item.getItem().get(0).getDetail().get(idx).getOptions().get(0).setChecked("Y");
                    item.getItem().get(0).getDetail().get(idx).getOptions().get(1).setChecked("N");
                    // Removing through the iterator lets matching groups be dropped during the
                    // walk without a ConcurrentModificationException.
                    Iterator<DataPhotoList> iterator = photoDataList.iterator();
                    while (iterator.hasNext()) {
                        DataPhotoList temp = iterator.next();
                        if (temp.getError_id().equals(item.getItem().get(0).getDetail().get(idx).getId())) {
                            iterator.remove();
                        }
                    }
                    item.getItem().get(0).getDetail().get(idx).setHaveimg("N");
                }

            }
        });
        beforeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        beforeRecyclerView.addItemDecoration(new MarginItemDecoration(30, LinearLayoutManager.VERTICAL));
        beforeRecyclerView.setAdapter(beforeAdapter);
        // Same wiring as the before list, but every index goes into group 1 of item.
        afterAdapter = new StackerCheckDailyAdapter(getContext(), new StackerCheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int idx) {
                addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckReport.newInstance(item.getItem().get(1).getDetail().get(idx), data.getImglimit().intValue(), txtTitle.getText().toString(), data.getCar_no()));
            }

            @Override
            public void onAbnormalCheck(int idx, boolean isChecked) {
                if (isChecked) {
                    item.getItem().get(1).getDetail().get(idx).getOptions().get(0).setChecked("N");
                    item.getItem().get(1).getDetail().get(idx).getOptions().get(1).setChecked("Y");
                } else {
                    item.getItem().get(1).getDetail().get(idx).getOptions().get(0).setChecked("Y");
                    item.getItem().get(1).getDetail().get(idx).getOptions().get(1).setChecked("N");
                    Iterator<DataPhotoList> iterator = photoDataList.iterator();
                    while (iterator.hasNext()) {
                        DataPhotoList temp = iterator.next();
                        if (temp.getError_id().equals(item.getItem().get(1).getDetail().get(idx).getId())) {
                            iterator.remove();
                        }
                    }
                    item.getItem().get(1).getDetail().get(idx).setHaveimg("N");
                }
            }
        });
        afterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        afterRecyclerView.addItemDecoration(new MarginItemDecoration(30, LinearLayoutManager.VERTICAL));
        afterRecyclerView.setAdapter(afterAdapter);
    }

    /**
     * Buffer for photo rows, refilled from scratch on each successful send.
     */
    public ArrayList<PhotoEntity> entities = new ArrayList<>();
    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment, and handleMessage runs there and updates the views.
     */
    Handler updateStackerCheckDailyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The loading dialog is closed first on every path, so it does not stay up after
                // an error.
                getActivityMain().endLoading();
                ResultErrorNo result = (ResultErrorNo) msg.obj;
                // A null result from the HTTP call is shown as a network error.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                    } else {
                        if (!result.isStatus()) {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "handleMessage: " + result.getMessage());
                        } else {
                            // Every photo in every group gets the error number the server returned
                            // and is converted to an entity. For example, groups with 3 and 1
                            // photos give 4 entities that share one error number; the activity
                            // then stores them.
                            entities.clear();
                            for (DataPhotoList i : photoDataList) {
                                for (DataPhoto j : i.getPhotoList()) {
                                    j.setError_no(result.getData().getError_no());
                                    entities.add(j.copyToEntity());
                                }
                            }
                            getActivityMain()._insertPhotosForStackerCheck(entities);
                            // Two calls remove the top two back stack entries.
                            getFragmentManager().popBackStack();
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Handles the server's update list. Logout, a false status, a null result, null data or an
     * empty list only end the loading dialog, so no reload follows. A non-empty list starts the
     * walk in checkFinalUpdate, which keeps the dialog open.
     */
    Handler getFinalUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultFinalUpdate result = (ResultFinalUpdate) msg.obj;
                if (result != null) {
                    if (result.isLogout()) {
                        getActivityMain().endLoading();
                    } else {
                        if (!result.isStatus()) {
                            Log.d(TAG, "handleMessage: " + result.getMessage());
                            getActivityMain().endLoading();
                        } else {
                            if (result.getData() != null) {
                                if (result.getData().getAllitem() != null && result.getData().getAllitem().size() > 0) {
                                    checkFinalUpdate(result.getData());
                                } else {
                                    getActivityMain().endLoading();
                                }
                            } else {
                                getActivityMain().endLoading();
                            }
                        }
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
     * Handles one item download, with arg1 carrying its index in the update list. Failure paths
     * end that download's step here. On success the data goes to _deleteItemByCode, and the insert
     * that follows ends the step.
     */
    Handler getItemDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultItem result = (ResultItem) msg.obj;
                if (result != null) {
                    if (result.isLogout()) {
                        _finishRefreshStep();
                    } else {
                        if (!result.isStatus()) {
                            Log.d(TAG, "handleMessage: " + result.getMessage());
                            _finishRefreshStep();
                        } else {
                            _deleteItemByCode(result.getData(), msg.arg1);
                        }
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
     * Posts data and item with the fixed kind daily from a background thread. The result reaches
     * updateStackerCheckDailyHandler on the main thread, which also handles a null result.
     */
    private void updateStackerCheckDailyThread(boolean isNeedLoadingDialog) {
        if (isNeedLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultErrorNo result = httpAdapter.updateStackerCheckDaily(data, item, "daily");
                Message msg = updateStackerCheckDailyHandler.obtainMessage();
                msg.obj = result;
                updateStackerCheckDailyHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Loads the cached "daily" checklist for this car type. If no row can be read, onError starts
     * the server refresh instead, once. That refresh rewrites the cache and calls back here, and
     * onSuccess, a second miss or a failed refresh ends the loading dialog.
     */
    private void _getItemThread() {
        Log.d(TAG, "_getItemThread: data.getCartype() " + data.getCartype());
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The plain thread only subscribes. The query runs on the io scheduler and its
                // callbacks run on the main thread. It looks up category daily with the car type
                // as the type description.
                AppDatabase.getInstance(getActivityMain()).getItemDao().getItemEntityByCateAndTypeDesc("daily", data.getCartype())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ItemEntity>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(ItemEntity entity) {
                                // The cached JSON is parsed into a new object, replacing any
                                // earlier item along with its in-memory ticks.
                                item = new Gson().fromJson(entity.getItem(), DataItem.class);
                                Utils.customLogd(new Gson().toJson(item), TAG);
                                item.setCarType(entity.getType());
                                // Marks earlier defects. An entry whose id matches an id in the
                                // car's daily check list gets olderror Y on option 1, that
                                // record's remark, and newremark N. For example, if the car lists
                                // id 7 with remark R, entry 7 in either group takes Y and R. The
                                // ids are compared by intValue, so two Integer objects match by
                                // value.
                                for (DataCarDailyCheck i : data.getDailycheck()) {
                                    for (DataItemLayer1 j : item.getItem()) {
                                        for (DataItemLayer2 k : j.getDetail()) {
                                            if (i.getId().intValue() == k.getId().intValue()) {
                                                k.getOptions().get(1).setOlderror("Y");
                                                k.setRemark(i.getRemark());
                                                k.setNewremark("N");
                                            }
                                        }
                                    }
                                }
                                // After this pass olderror on option 1 is never null: entries not
                                // matched above get N.
                                for (DataItemLayer1 i : item.getItem()) {
                                    for (DataItemLayer2 j : i.getDetail()) {
                                        Log.d(TAG, "onSuccess: " + new Gson().toJson(j));
                                        if (j.getOptions().get(1).getOlderror() == null) {
                                            j.getOptions().get(1).setOlderror("N");
                                        }
                                    }
                                }
                                // This needs at least two groups: group 0 goes to the before list
                                // and group 1 to the after list.
                                beforeAdapter.setData(item.getItem().get(0).getDetail());
                                afterAdapter.setData(item.getItem().get(1).getDetail());
                                getActivityMain().endLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // itemRefreshed allows one refresh per fragment. A second miss
                                // ends the dialog and leaves both lists empty.
                                if (itemRefreshed) {
                                    getActivityMain().endLoading();
                                    return;
                                }
                                itemRefreshed = true;
                                // The loading dialog stays open here. getFinalUpdateHandler ends
                                // it on a failed refresh; otherwise the refresh finishes by
                                // calling this method again.
                                getFinalUpdateThread(data.getCar_no());
                            }
                        });
            }
        }).start();
    }

    /**
     * Fetches the server's update list for this car number on a background thread and hands it to
     * getFinalUpdateHandler.
     */
    private void getFinalUpdateThread(String carNo) {
        Log.d(TAG, "getFinalUpdate: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());
                ResultFinalUpdate result = httpAdapter.getFinalUpdate(carNo);
                Message msg = getFinalUpdateHandler.obtainMessage();
                msg.obj = result;
                getFinalUpdateHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The step count goes up on the main thread before the download starts, so the walk's own step
     * cannot bring the count to zero while this download is still open. The update list is kept
     * for the later delete and insert, and the index travels in arg1.
     */
    private void getItemDataThread(DataFinalUpdate dataFinalUpdate, int index) {
        this.dataFinalUpdate = dataFinalUpdate;
        pendingRefreshSteps++;
        Log.d(TAG, "getItemDataThread: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());
                ResultItem result = httpAdapter.getItemData(dataFinalUpdate.getAllitem().get(index));
                Message msg = getItemDataHandler.obtainMessage();
                msg.obj = result;
                msg.arg1 = index;
                getItemDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Starts the walk at index 0. The caller has already checked that the list is not empty, so
     * index 0 exists.
     */
    private void checkFinalUpdate(DataFinalUpdate dataFinalUpdate) {
        Log.d(TAG, "checkFinalUpdate: ");
        // One step stands for the walk itself; each download adds one more.
        pendingRefreshSteps = 1;
        _getFinalUpdateDetail(dataFinalUpdate, 0);
    }

    /**
     * Ends one refresh step. When the walk and every download have finished, the cached item is
     * reloaded.
     */
    private void _finishRefreshStep() {
        // Every caller runs on the main thread, so the counter is only changed there. For example,
        // the walk plus two downloads gives 3; the third finish brings it to 0 and triggers the
        // reload.
        pendingRefreshSteps--;
        if (pendingRefreshSteps == 0) {
            _getItemThread();
        }
    }

    /**
     * Visits the update list one index at a time, since each lookup's callback starts the next
     * one. The lookups therefore run in order while the downloads they start run side by side.
     * Each stored row is found by the entry's code and the list's type.
     */
    private void _getFinalUpdateDetail(DataFinalUpdate dataFinalUpdate, int index) {
        Log.d(TAG, "_getFinalUpdateDetail: index : " + index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int nextIndex = index + 1;
                AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao().getFinalUpdateDetailEntityByCodeAndType(dataFinalUpdate.getAllitem().get(index).getCode(), dataFinalUpdate.getType())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<FinalUpdateDetailEntity>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(FinalUpdateDetailEntity entity) {
                                Log.d(TAG, "_getFinalUpdateDetail onSuccess index : " + index + new Gson().toJson(entity));
                                // When the stored update time differs from the server's, the item
                                // data for this index is downloaded again, and the row takes the
                                // new time once that data is stored. Entries whose time matches
                                // are left alone.
                                boolean same = entity.getUpdate_at().equals(dataFinalUpdate.getAllitem().get(index).getUpdate_at());
                                if (!same) {
                                    entity.setUpdate_at(dataFinalUpdate.getAllitem().get(index).getUpdate_at());
                                    // The download's result can only arrive in a later main-thread
                                    // message. So the put below has already happened by the time
                                    // _insertItem looks for this index.
                                    getItemDataThread(dataFinalUpdate, index);
                                    pendingDetails.put(index, entity);
                                }
                                if (nextIndex != dataFinalUpdate.getAllitem().size()) {
                                    _getFinalUpdateDetail(dataFinalUpdate, nextIndex);
                                } else {
                                    // The walk is done. The cached item is reloaded once every
                                    // download it started has finished.
                                    _finishRefreshStep();
                                }
                            }

                            // No stored row for this code and type. A new row is inserted with
                            // code, relation, update time and type, and the item data is always
                            // downloaded. At the last index this path also ends the walk's step.
                            @Override
                            public void onError(Throwable e) {
                                FinalUpdateDetailEntity entity = new FinalUpdateDetailEntity();
                                entity.setCode(dataFinalUpdate.getAllitem().get(index).getCode());
                                entity.setRelation(dataFinalUpdate.getAllitem().get(index).getRelation());
                                entity.setUpdate_at(dataFinalUpdate.getAllitem().get(index).getUpdate_at());
                                entity.setType(dataFinalUpdate.getType());
                                // The insert is not awaited, and the row is not put in
                                // pendingDetails because it already holds the server's time.
                                _insertFinalUpdateDetail(entity);
                                getItemDataThread(dataFinalUpdate, index);
                                if (nextIndex != dataFinalUpdate.getAllitem().size()) {
                                    _getFinalUpdateDetail(dataFinalUpdate, nextIndex);
                                } else {
                                    _finishRefreshStep();
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * The insert runs on its own. Its outcome is only logged and does not change the step count.
     */
    private void _insertFinalUpdateDetail(FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_insertFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao().insertFinalUpdateDetailEntity(entity)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
     * Writes a row's new update time. It is called only after that index's item data has been
     * inserted, and failures are only logged.
     */
    private void _updateFinalUpdateDetail(FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_updateFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao().updateFinalUpdateDetailEntity(entity)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
     * The parameter item is the downloaded data, not the field. The method deletes the cached rows
     * for the entry's code and the list's type description, then inserts the new data. A failed
     * delete ends the step without an insert, and the index's entry stays in pendingDetails.
     */
    private void _deleteItemByCode(DataItem item, int index) {
        Log.d(TAG, "Enter into _deleteItemByCode code : " + dataFinalUpdate.getAllitem().get(index).getCode());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getItemDao().deleteItemByCodeAndTypeDesc(dataFinalUpdate.getAllitem().get(index).getCode(), dataFinalUpdate.getType_descp())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                // The new row takes its code and category from the entry, its type
                                // and type description from the list, and the downloaded data as
                                // JSON.
                                ItemEntity entity = new ItemEntity();
                                entity.setCode(dataFinalUpdate.getAllitem().get(index).getCode());
                                entity.setType(dataFinalUpdate.getType());
                                entity.setType_desc(dataFinalUpdate.getType_descp());
                                entity.setItem(new Gson().toJson(item));
                                entity.setCategory(dataFinalUpdate.getAllitem().get(index).getType());
                                _insertItem(entity, index);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                                _finishRefreshStep();
                            }
                        });
            }
        }).start();
    }

    /**
     * Either outcome of the insert ends one step. Only a successful insert writes the new update
     * time for that index.
     */
    private void _insertItem(ItemEntity entity, int index) {
        Log.d(TAG, "_insertItem: " + entity.toString());
        AppDatabase.getInstance(getContext()).getItemDao().insertItemEntity(entity)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_insertItem: onComplete");
                        // The new update time is stored only now that the data is in place. The
                        // cached item is reloaded once the last outstanding step ends.
                        FinalUpdateDetailEntity detail = pendingDetails.remove(index);
                        if (detail != null) {
                            _updateFinalUpdateDetail(detail);
                        }
                        _finishRefreshStep();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        _finishRefreshStep();
                    }
                });
    }
}
