/*
 * Runs a daily vehicle check: the car record from the arguments gives type, number and last
 * abnormal entries, and the check items for that type are read from the local database, flagged
 * with those entries and listed so each can be set normal or abnormal. Sending posts them through
 * HttpAdapter. If the database read fails, a one-time sync fetches the server's item list and
 * re-downloads entries whose update time differs from the stored one. It rewrites their rows and
 * times, then reloads once the walk is over and no download is pending. HTTP calls reply through
 * Handler fields; database results are observed on the main thread.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.carCheck.CheckDailyAdapter;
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
import java.util.Iterator;
import java.util.List;

// 車輛每日點檢
public class FragmentCarCheckDaily extends BaseFragment {

    RecyclerView recyclerView;
    ImageView imgBack;
    TextView txtTitle;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextInputEditText carNoTextInputEditText;
    Button sendButton;
    CheckDailyAdapter adapter;
    /**
     * Car record read from the arguments in onCreate; it supplies the title, car number, image
     * limit and the previous dailycheck entries, and is also what updateCarCheckDaily sends, so it
     * must be set before onCreateView runs.
     */
    DataCarCheck data;
    /**
     * Item list from the last getItemDataThread call; getItemDataHandler, _deleteItemByCode and
     * _saveFinalUpdateDetail read the entry at msg.arg1 from it rather than from the message.
     */
    DataFinalUpdate dataFinalUpdate;
    /**
     * Check items for this car type, null until the database read succeeds; in each top-level
     * item, detail index 0 is the normal choice and index 1 the abnormal one, each holding "Y" or
     * "N" once chosen.
     */
    DataItem item;
    /**
     * Set before the server sync starts, so a second database failure after the reload only closes
     * the loading dialog instead of syncing again.
     */
    boolean itemSynced = false;
    /**
     * Number of item downloads started by the walk whose handling has not yet finished; raised in
     * getItemDataThread and lowered in _onItemDownloadDone.
     */
    int pendingItemDownloads = 0;
    /**
     * True once the walk over the server list has passed its last entry; the reload needs this and
     * a zero pendingItemDownloads together.
     */
    boolean finalUpdateWalked = false;
    String TAG = getClass().getName();
    /**
     * Photos grouped by error id; being static it is shared by every instance of this fragment and
     * outlives it, which is why onCreate empties it.
     */
    public static List<DataPhotoList> photoDataList = new ArrayList<>();
    /**
     * Reused buffer that the send handler rebuilds from photoDataList after each successful send.
     */
    public ArrayList<PhotoEntity> entities = new ArrayList<>();

    /**
     * The car record travels as a Serializable under the key "data", which onCreate reads back, so
     * it survives fragment recreation through the arguments bundle.
     */
    public static FragmentCarCheckDaily newInstance(DataCarCheck data) {
        FragmentCarCheckDaily newFragment = new FragmentCarCheckDaily();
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
        // Clearing the static list keeps photos left from an earlier check from being stamped and
        // stored with this one.
        photoDataList.clear();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept between view creations, so returning to this fragment reuses the
        // inflated views and does not query or bind again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_car_check_daily, container, false);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            sendButton = rootView.findViewById(R.id.send_button);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            // The item read is started before setEvents creates the adapter; this works because
            // its result is posted to the main thread and so runs only after onCreateView has
            // returned.
            _getItemThread();
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        txtTitle.setText(data.getCartype());
        final LocalSet localSet = new LocalSet(getContext());

        // Each link of the login chain is null-checked, and only the first login data entry
        // supplies station key and inspector name.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0) {
            if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
                stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            }
            if (localSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
                userTextview.setText("檢查人員 : " + localSet.getDataLogin().getOriginal().getData().get(0).getName());
            }
        }
        // Today's date in the device's default time zone, shown with the pattern year/month/day
        // separated by slashes.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : " + data.getCar_no());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Pops one back-stack entry, leaving this check without sending anything.
                getFragmentManager().popBackStack();
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.customLogd(new Gson().toJson(item), TAG);
                // Clicks before the item list has loaded are ignored.
                if (item == null) {
                    return;
                }
                // Both choices of an item are only ever set together by onAbnormalCheck, so an
                // untouched item still has null there; with three items and the second never
                // chosen, the loop stops at the second, shows the toast and nothing is sent.
                for (DataItemLayer1 layer1 : item.getItem()) {
                    if (layer1.getDetail().get(0).getChecked() != null && layer1.getDetail().get(1).getChecked() != null) {
                        continue;
                    }
                    Toast.makeText(getActivity(), "每一項都需選擇", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateCarCheckDailyThread(true);
            }
        });

        adapter = new CheckDailyAdapter(getContext(), new CheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int position) {
                // Opens the report screen with the same item instance, the row position, the car's
                // image limit, the title text and car number.
                addFragmentFromRight(R.id.layoutRoot, FragmentCarCheckReport.newInstance(position, item, data.getImglimit().intValue(), txtTitle.getText().toString(), data.getCar_no()));
            }

            @Override
            public void onAbnormalCheck(int position, boolean isAbnormal) {
                // Marking abnormal sets the normal choice to "N" and the abnormal one to "Y";
                // photos already taken for the item are kept.
                if (isAbnormal) {
                    item.getItem().get(position).getDetail().get(0).setChecked("N");
                    item.getItem().get(position).getDetail().get(1).setChecked("Y");
                }
                else {
                    // Marking normal reverses the choices, drops every stored photo whose error id
                    // equals this item's id and clears the abnormal image flag, so no photo of a
                    // now-normal item is sent.
                    item.getItem().get(position).getDetail().get(0).setChecked("Y");
                    item.getItem().get(position).getDetail().get(1).setChecked("N");
                    // An explicit iterator is used so entries can be removed while walking the
                    // list without a ConcurrentModificationException.
                    for(Iterator<DataPhotoList> iterator = photoDataList.iterator(); iterator.hasNext();){
                        DataPhotoList temp = iterator.next();
                        if(temp.getError_id().equals(item.getItem().get(position).getId())){
                            iterator.remove();
                        }
                    }
                    item.getItem().get(position).getDetail().get(1).setHaveimg("N");
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Handles the send result; the no-argument Handler binds to the looper of the thread that
     * builds the fragment, so this runs there and not on the worker thread.
     */
    Handler updateCarCheckDailyHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultErrorNo result = (ResultErrorNo) msg.obj;
                // A null result is treated as a network failure.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                }
                else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                    else {
                        // On success, every stored photo is stamped with the error number returned
                        // by the server, converted to an entity and handed to the activity for
                        // storage; then two back-stack entries are popped.
                        entities.clear();
                        for (DataPhotoList i : photoDataList) {
                            for (DataPhoto j : i.getPhotoList()) {
                                j.setError_no(result.getData().getError_no());
                                entities.add(j.copyToEntity());
                            }
                        }
                        getActivityMain()._insertPhotosForCarCheck(entities);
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
     * The first flag decides whether the loading dialog is opened; the blocking HTTP call runs on
     * a new thread and its result, possibly null, goes to updateCarCheckDailyHandler.
     */
    private void updateCarCheckDailyThread(final boolean first) {
        // 開啟LoadingDialog
        if (first)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getActivity());
                ResultErrorNo result = adapter.updateCarCheckDaily(data, item);
                Message msg = updateCarCheckDailyHandler.obtainMessage();
                msg.obj = result;
                updateCarCheckDailyHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads the stored items for category "daily" and this car type; it runs at first display and
     * again after the server sync.
     */
    private void _getItemThread() {
        Log.d(TAG, "_getItemThread: data.getCartype() " + data.getCartype());
        // The loading dialog stays open until onSuccess below or until the server fallback fails,
        // including while the server fallback is running.
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getActivityMain()).getItemDao().getItemEntityByCateAndTypeDesc("daily", data.getCartype())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ItemEntity>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(ItemEntity itemEntity) {
                                // Each success replaces item with a fresh parse, so flags set on
                                // an earlier copy do not carry over.
                                item = new Gson().fromJson(itemEntity.getItem(), DataItem.class); //更新最新的資料
                                item.setCarType(itemEntity.getType());

                                // Carries the last check into the new list: for a previous entry
                                // with id 5 and error id 12, item 5's abnormal choice gets
                                // old-error "Y", the old remark and new-remark "N", and its option
                                // with error id 12 gets old-error "Y". The choices themselves stay
                                // unset, so each item must still be chosen.
                                for (DataCarDailyCheck i : data.getDailycheck()) {
                                    for (DataItemLayer1 j : item.getItem()) {
                                        if (i.getId().intValue() == j.getId().intValue()) {
                                            j.getDetail().get(1).setM_olderror("Y");
                                            j.getDetail().get(1).setRemark(i.getRemark()); //回顯前次填寫內容
                                            j.getDetail().get(1).setNewremark("N");
                                            if (i.getError_id() != null) {
                                                for (DataItemLayer3 k : j.getDetail().get(1).getOptions()) {
                                                    if (i.getError_id().intValue() == k.getError_id().longValue())
                                                        k.setOlderror("Y"); //標記前次異常項目
                                                }
                                            }
                                        }
                                    }
                                }

                                // 未設定的欄位預設為N
                                for (DataItemLayer1 j : item.getItem()) {
                                    // Only values still null become "N", so the "Y" flags set
                                    // above are kept.
                                    if (j.getDetail().get(1).getM_olderror() == null)
                                        j.getDetail().get(1).setM_olderror("N");
                                    for (DataItemLayer3 k : j.getDetail().get(1).getOptions()) {
                                        if (k.getChecked() == null)
                                            k.setChecked("N");
                                        if (k.getOlderror() == null)
                                            k.setOlderror("N");
                                    }
                                }

                                // Binding and closing the loading dialog happen only here on the
                                // success path.
                                adapter.setData(item.getItem());
                                getActivityMain().endLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any database error is treated as missing local items, and all
                                // items are then synced from the server for this car, once.
                                if (itemSynced) {
                                    getActivityMain().endLoading();
                                    return;
                                }
                                itemSynced = true;
                                // The sync uses the car number; loading stays open while it runs.
                                getFinalUpdateThread(data.getCar_no());
                            }
                        });
            }
        }).start();
    }

    /**
     * Blocking request for the server's item list for one car, run on a new thread; the result,
     * possibly null, goes to getFinalUpdateHandler.
     */
    private void getFinalUpdateThread(final String car_no) {
        Log.d(TAG, "getFinalUpdate: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getContext());
                ResultFinalUpdate result = adapter.getFinalUpdate(car_no);
                Message msg = getFinalUpdateHandler.obtainMessage();
                msg.obj = result;
                getFinalUpdateHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A null result, a logout or a failed status each close the loading dialog; a successful
     * result with at least one entry starts the walk.
     */
    Handler getFinalUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                ResultFinalUpdate result = (ResultFinalUpdate) msg.obj;
                if (result != null) {
                    // On logout this handler ends loading and runs logoutProce, as the send
                    // handler does.
                    if (result.isLogout()) {
                        getActivityMain().endLoading();
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!result.isStatus()) {
                        getActivityMain().endLoading();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                    else {
                        // 成功，進行Item更新或插入
                        if (result.getData() != null && result.getData().getAllitem() != null && result.getData().getAllitem().size() > 0)
                            checkFinalUpdate(result.getData());
                    }
                }
                else {
                    getActivityMain().endLoading();
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * The counter is raised here, before the thread starts, so the walk cannot reach its end and
     * reload while this download is still outstanding; the index rides in msg.arg1 so the handler
     * knows which entry it belongs to.
     */
    private void getItemDataThread(final DataFinalUpdate data, final int index) {
        this.dataFinalUpdate = data;
        pendingItemDownloads++;
        Log.d(TAG, "getItemDataThread: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getContext());
                ResultItem result = adapter.getItemData(data.getAllitem().get(index));
                Message msg = getItemDataHandler.obtainMessage();
                msg.obj = result;
                msg.arg1 = index;
                getItemDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Downloads that fail or return null are counted as done at once; a successful one rewrites
     * the item row and, separately, the stored update time.
     */
    Handler getItemDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                ResultItem result = (ResultItem) msg.obj;
                if (result != null) {
                    if (result.isLogout()) {
                        return;
                    }
                    if (!result.isStatus()) {
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                        _onItemDownloadDone();
                    }
                    else {
                        // 成功，進行Item更新或插入
                        _deleteItemByCode(result.getData(), msg.arg1);
                        _saveFinalUpdateDetail(dataFinalUpdate, msg.arg1);
                    }
                }
                else {
                    _onItemDownloadDone();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Resetting the counter and flag before the walk starts keeps counts from an earlier walk from
     * ending this one early.
     */
    private void checkFinalUpdate(DataFinalUpdate data) {
        Log.d(TAG, "checkFinalUpdate: ");
        // 逐筆比對FinalUpdate明細，更新資料庫或更新資料並插入FinalUpdateDetailEntity資料庫
        pendingItemDownloads = 0;
        finalUpdateWalked = false;
        _getFinalUpdateDetail(data, 0);
    }

    /**
     * With three entries of which 0 and 2 changed, the counter reaches 2 by the walk's end and no
     * reload happens there; the first finished download brings it to 1, and the second to 0, which
     * triggers the reload.
     */
    private void _onItemDownloadDone() {
        pendingItemDownloads--;
        if (finalUpdateWalked && pendingItemDownloads == 0)
            _getItemThread();
    }

    /**
     * One walk step: looks up the stored detail for this entry's code and the list type. Each step
     * starts the next from its callback, so entries are checked one at a time, while the downloads
     * they start run in parallel.
     */
    private void _getFinalUpdateDetail(final DataFinalUpdate data, int index) {
        Log.d(TAG, "_getFinalUpdateDetail: index : " + index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int newIndex = index + 1;
                AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao().getFinalUpdateDetailEntityByCodeAndType(data.getAllitem().get(index).getCode(), data.getType())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<FinalUpdateDetailEntity>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(final FinalUpdateDetailEntity entity) {
                                Log.d(TAG, "_getFinalUpdateDetail onSuccess index : " + index
                                        + new Gson().toJson(entity));
                                // The server's update time differs from the stored one, so this
                                // entry's item is downloaded again; the stored time is replaced
                                // once that download succeeds.
                                final boolean changed = !entity.getUpdate_at().equals(data.getAllitem().get(index).getUpdate_at());
                                // An entry counts as changed when its stored update time differs
                                // from the server's.
                                if (changed) {
                                    // 如果不一致則更新Item，成功後再更新Update_at數值
                                    getItemDataThread(data, index);
                                }
                                // 繼續處理下一筆
                                if (newIndex != data.getAllitem().size()) {
                                    _getFinalUpdateDetail(data, newIndex);
                                }
                                else {
                                    // 如果一樣則代表沒 更新過資料。
                                    // 如果更新過資料則會由getItemDataHandler至最後一筆時返回，接看下去從本地端資料取值
                                    finalUpdateWalked = true;
                                    // If nothing changed, or every download has already finished,
                                    // the reload happens here; if local items are still missing
                                    // then, the second database failure just closes the dialog
                                    // because itemSynced is set.
                                    if (pendingItemDownloads == 0)
                                        _getItemThread();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // No stored detail exists for this code and type, so its item is
                                // always downloaded, and a new detail is inserted once that
                                // download succeeds. The reload then comes once every download
                                // has finished.
                                getItemDataThread(data, index);
                                if (newIndex != data.getAllitem().size()) {
                                    _getFinalUpdateDetail(data, newIndex);
                                }
                                else {
                                    // The walk ending on a missing entry follows the same reload
                                    // rule as a found one.
                                    finalUpdateWalked = true;
                                    if (pendingItemDownloads == 0)
                                        _getItemThread();
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * A failed insert is only logged and is not counted, so the reload does not wait on it.
     */
    private void _insertFinalUpdateDetail(final FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_insertFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao().insertFinalUpdateDetailEntity(entity)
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
     * A failed update is only logged; the stored time then stays old, and the entry counts as
     * changed again on a later sync.
     */
    private void _updateFinalUpdateDetail(final FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_updateFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao().updateFinalUpdateDetailEntity(entity)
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
     * Called only after a successful download, so a failed download never records the new time.
     * The detail is looked up again, and if found only its update time is replaced; otherwise a
     * new one is built from the entry's code, relation, update time and the list type, then
     * inserted.
     */
    private void _saveFinalUpdateDetail(final DataFinalUpdate data, final int index) {
        AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao().getFinalUpdateDetailEntityByCodeAndType(data.getAllitem().get(index).getCode(), data.getType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FinalUpdateDetailEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(final FinalUpdateDetailEntity entity) {
                        // 如果不一致則更新Update_at數值
                        entity.setUpdate_at(data.getAllitem().get(index).getUpdate_at());
                        _updateFinalUpdateDetail(entity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        FinalUpdateDetailEntity entity = new FinalUpdateDetailEntity();
                        entity.setCode(data.getAllitem().get(index).getCode());
                        entity.setRelation(data.getAllitem().get(index).getRelation());
                        entity.setUpdate_at(data.getAllitem().get(index).getUpdate_at());
                        entity.setType(data.getType());
                        // 資料不存在則直接插入資料庫
                        _insertFinalUpdateDetail(entity);
                    }
                });
    }

    /**
     * Removes stored items with this entry's code and the list's type description, then inserts
     * one row holding the downloaded item as JSON, with the entry's type as category; a failed
     * delete counts the download as done without inserting.
     */
    private void _deleteItemByCode(final DataItem item, final int index) {
        Log.d(TAG, "Enter into _deleteItemByCode code : " + dataFinalUpdate.getAllitem().get(index).getCode());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getItemDao().deleteItemByCodeAndTypeDesc(dataFinalUpdate.getAllitem().get(index).getCode(), dataFinalUpdate.getType_descp())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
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
                                _onItemDownloadDone();
                            }
                        });
            }
        }).start();
    }

    /**
     * Both outcomes lower the counter, so a failed insert still lets the reload happen once the
     * rest are done.
     */
    private void _insertItem(final ItemEntity entity, final int index) {
        Log.d(TAG, "_insertItem: " + entity.toString());
        AppDatabase.getInstance(getContext()).getItemDao().insertItemEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_insertItem: onComplete");
                        // The reload runs only after every download started by the walk has
                        // finished and the walk itself has reached its last entry.
                        // 最後一筆寫入後重新從本地端取得資料來開啟畫面
                        _onItemDownloadDone();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        _onItemDownloadDone();
                    }
                });
    }
}
