/*
 * Lets the user enter a stacker number, suggests matches from a server-supplied list as they type,
 * and on search loads the check items and opens a detail fragment. Each network call runs on a new
 * Thread and posts its result as a Message to a Handler on the main thread, which ends the loading
 * dialog and branches on a null result, logout, a failed status or success. A successful search
 * also starts a silent sync: the final-update list is walked one entry at a time against the local
 * database, and each new or changed entry has its item data fetched and stored again. The
 * isShowListPopupWindow flag keeps suggestions hidden while the code itself writes to the text
 * field.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.ResultDefaultCarNo;
import com.telneza.dlvmanager.data.finalUpdate.DataFinalUpdate;
import com.telneza.dlvmanager.data.finalUpdate.ResultFinalUpdate;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.ResultItem;
import com.telneza.dlvmanager.data.stackerCheck.ResultStackerCheck;
import com.telneza.dlvmanager.data.stackerList.ResultStackerList;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.FinalUpdateDetailEntity;
import com.telneza.dlvmanager.database.ItemEntity;
import com.telneza.dlvmanager.utils.Utils;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentStackerCheck extends BaseFragment {

    String TAG = getClass().getName();

    ImageView imgBack;
    TextView stationKeyTextView, dateTextView;
    TextInputEditText carNoTextInputEditText;
    Button searchButton;

    // List_Item_PopUp_Window
    private ListPopupWindow listPopupWindow;
    /**
     * Gate for the suggestion popup. It starts false and becomes true in onResume, and code that
     * calls setText switches it off around the call so the TextWatcher does not open the popup for
     * text the user did not type.
     */
    private boolean isShowListPopupWindow = false;
    /**
     * stackerList is the full list from the server and is replaced wholesale on success.
     * stackerTempList is the filtered list behind the popup's current adapter, so item clicks
     * index into it.
     */
    private List<String> stackerList = new ArrayList<>(), stackerTempList = new ArrayList<>();

    public static FragmentStackerCheck newInstance() {
        FragmentStackerCheck newFragment = new FragmentStackerCheck();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the layout only while rootView is still null, so returning to this
        // fragment reuses the earlier view and does not repeat the two startup requests.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stacker_check, container, false);

            imgBack = rootView.findViewById(R.id.imgBack);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            searchButton = rootView.findViewById(R.id.search_button);

            // Both requests run at once, but only the second opens the loading dialog. Both
            // handlers call endLoading, so whichever answers first closes it.
            getStackerListThread(false);
            getDefaultStackerNo(true);

            setEvents();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Suggestions are enabled only from here on, after the view is resumed.
        isShowListPopupWindow = true;
    }

    private void setEvents() {
        LocalSet localSet = new LocalSet(getContext());
        // Each step of the login data chain is null-checked, and the first data entry is read only
        // when the list is non-empty. If any link is missing, the station label keeps its layout
        // text.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null &&
                localSet.getDataLogin().getOriginal().getData() != null &&
                localSet.getDataLogin().getOriginal().getData().size() > 0 &&
                localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }
        // Today's date on the device clock, written with the yyyy/MM/dd pattern in the default
        // locale.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click that Utils.isFastDoubleClick reports as too quick is dropped, so one tap
                // cannot pop the back stack twice.
                if (Utils.isFastDoubleClick())
                    return;
                getFragmentManager().popBackStack();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;
                // The number is uppercased in place before the search. The flag is off during
                // setText so the rewrite does not reopen the suggestion popup, and the search then
                // reads the uppercased, trimmed text.
                isShowListPopupWindow = false;
                carNoTextInputEditText.setText(carNoTextInputEditText.getText().toString().toUpperCase());
                isShowListPopupWindow = true;
                getStackerCheckItemThread(true);
            }
        });

        // The popup is anchored under the number field and is filled with a new adapter on each
        // text change.
        listPopupWindow = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle,
                R.style.myListPopupWindow);
        listPopupWindow.setAnchorView(carNoTextInputEditText);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // The setText call fires onTextChanged, which, because the field has focus,
                // filters again and shows the popup for the chosen value. Clearing the new
                // stackerTempList afterwards and dismissing hides that popup again, so this order
                // matters.
                carNoTextInputEditText.setText(stackerTempList.get(i));
                stackerTempList.clear();
                listPopupWindow.dismiss();
            }
        });
        carNoTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                Log.d(TAG, "onTextChanged: ");
                // Only typing into the focused field opens suggestions. Writes made while the flag
                // is false, or while the field is unfocused, do not.
                if (isShowListPopupWindow && carNoTextInputEditText.isFocused())
                    showListPopUpWindow();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /* this method show listPopUpWindow */
    private void showListPopUpWindow() {
        // Example: with stackerList ["A12", "B120", "C3"], typing "12" gives ["A12", "B120"] and
        // the popup is shown. Typing "x" gives an empty list and the popup is dismissed.
        stackerTempList = getCarNo(carNoTextInputEditText.getText().toString().trim());
        ArrayAdapter<String> adapterConType = new ArrayAdapter<String>(
                getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                stackerTempList);

        listPopupWindow.setAdapter(adapterConType);
        if (stackerTempList.size() > 0)
            listPopupWindow.show();
        else
            listPopupWindow.dismiss();
    }

    /* this method is used to get the correct car No for PopupWindow */
    private List<String> getCarNo(String carNo) {
        List<String> temp = new ArrayList<>();
        // An empty query returns no matches rather than the whole list, so clearing the field
        // hides the popup.
        if (carNo.length() == 0)
            return temp;
        for (String i : stackerList) {
            // A case-insensitive substring match. Results keep stackerList order, and duplicates
            // in stackerList appear twice.
            if (i.toUpperCase().contains(carNo.toUpperCase()))
                temp.add(i);
        }
        return temp;
    }

    /* this method get stackerlist */
    private void getStackerListThread(boolean showLoadingDialog) {
        // The HttpAdapter call blocks, so it runs on a plain Thread. Its result, which the handler
        // treats as a network error when null, is handed to the main thread through
        // getStackerListHandler.
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultStackerList result = httpAdapter.getStackerList();

                Message msg = getStackerListHandler.obtainMessage();
                msg.obj = result;
                getStackerListHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Any exception, such as a missing data object, is caught and only
     * logged.
     */
    Handler getStackerListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Ends the loading dialog whatever the outcome, even for the list request, which
                // never opened it.
                getActivityMain().endLoading();
                ResultStackerList result = (ResultStackerList) msg.obj;

                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    // Until this succeeds, stackerList stays empty and typing shows no
                    // suggestions.
                    stackerList = result.getData().getStacker();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /* this method get defaultStackerNo */
    private void getDefaultStackerNo(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "stack" argument selects the default stacker number rather than a car
                // number.
                ResultDefaultCarNo result = new HttpAdapter(getActivity()).
                        getDefaultCarNoOrStackerNo("stack");

                Message msg = getDefaultStackerNoHandler.obtainMessage();
                msg.obj = result;
                getDefaultStackerNoHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getDefaultStackerNoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultDefaultCarNo result = (ResultDefaultCarNo) msg.obj;

                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    // The default number is written with suggestions switched off, so loading the
                    // screen does not open the popup.
                    isShowListPopupWindow = false;
                    carNoTextInputEditText.setText(result.getData().getNo());
                    isShowListPopupWindow = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /* this method get the data and add new fragment */
    private void getStackerCheckItemThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // The search uses the trimmed text of the number field as it stands when the
                // worker thread runs.
                ResultStackerCheck result = httpAdapter.getStackerCheckItem(carNoTextInputEditText.getText().toString().trim());

                Message msg = getStackerCheckItemHandler.obtainMessage();
                msg.obj = result;
                getStackerCheckItemHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getStackerCheckItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultStackerCheck result = (ResultStackerCheck) msg.obj;

                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                    return;
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    // Suggestions stay off while the detail fragment is on top. Only onResume, the
                    // search button or the default-number handler switches them back on.
                    isShowListPopupWindow = false;
                    // The final-update sync is started alongside opening the detail fragment and
                    // is not waited for.
                    getFinalUpdateThread(carNoTextInputEditText.getText().toString().trim());
                    // The detail fragment receives the check data and the same trimmed number that
                    // was searched.
                    addFragmentFromRight(R.id.layoutRoot,
                            FragmentStackerCheckDetail.newInstance(result.getData(),
                                    carNoTextInputEditText.getText().toString().trim()));
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * A background refresh with no loading dialog and no toasts. Its failures are only logged or
     * ignored.
     */
    private void getFinalUpdateThread(String carNo) {
        Log.d(TAG, "getFinalUpdate: carNo : " + carNo);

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

    Handler getFinalUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultFinalUpdate result = (ResultFinalUpdate) msg.obj;
                // A null result, a logout or an empty item list ends the sync without any message.
                // Only a non-empty list goes on to the per-item walk.
                if (result == null) {
                } else if (result.isLogout()) {
                    return;
                } else if (!result.isStatus()) {
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    if (result.getData() == null || result.getData().getAllitem() == null ||
                            result.getData().getAllitem().size() <= 0) {
                    } else {
                        checkFinalUpdate(result.getData());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /* this method used to get itemData from service */
    DataFinalUpdate data;

    /**
     * Stores data in the shared field, then fetches the item at index. The message carries the
     * result, data and detail (null when the record was just inserted), plus index in arg1, so
     * each reply can be matched to its entry.
     */
    private void getItemDataThread(DataFinalUpdate data, final int index, FinalUpdateDetailEntity detail) {
        this.data = data;
        Log.d(TAG, "getItemDataThread: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());
                ResultItem result = httpAdapter.getItemData(data.getAllitem().get(index));

                Message msg = getItemDataHandler.obtainMessage();
                msg.obj = new Object[]{result, data, detail};
                msg.arg1 = index;
                getItemDataHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getItemDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Object[] pair = (Object[]) msg.obj;
                ResultItem result = (ResultItem) pair[0];
                // Restores the shared field from this reply before the delete step reads it,
                // because other fetches may have set a different DataFinalUpdate in the meantime.
                data = (DataFinalUpdate) pair[1];
                if (result == null) {
                } else if (result.isLogout()) {
                    return;
                } else if (!result.isStatus()) {
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    // A newer update time is stored only once its item data has arrived.
                    if (pair[2] != null) _updateFinalUpdateDetail((FinalUpdateDetailEntity) pair[2]);
                    // The index in arg1 picks the list entry whose code and type select the rows
                    // to replace with the fetched DataItem.
                    _deleteItemByCode(result.getData(), msg.arg1);
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Starts the walk at index 0. The caller has already ensured allitem is non-empty, since
     * get(0) would fail on an empty list.
     */
    private void checkFinalUpdate(DataFinalUpdate data) {
        Log.d(TAG, "checkFinalUpdate: ");
        _getFinalUpdateDetail(data, 0);
    }

    /**
     * Looks up the stored record for one entry by code and type, then recurses to the next index
     * from the callback, so lookups run strictly one after another. Item fetches for changed
     * entries run alongside later lookups. Example: with three entries, indices 0, 1 and 2 are
     * checked, and at index 2 nextIndex equals 3, the size, so the walk stops.
     */
    private void _getFinalUpdateDetail(final DataFinalUpdate data, final int index) {
        Log.d(TAG, "_getFinalUpdateDetail: index : " + index);

        final int nextIndex = index + 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao()
                        .getFinalUpdateDetailEntityByCodeAndType(data.getAllitem().get(index).getCode(), data.getType())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<FinalUpdateDetailEntity>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(FinalUpdateDetailEntity entity) {
                                Log.d(TAG, "_getFinalUpdateDetail onSuccess index : " + index +
                                        new Gson().toJson(entity));
                                /* update check */
                                if (!entity.getUpdate_at().equals(data.getAllitem().get(index).getUpdate_at())) {
                                    // Only the in-memory entity gets the server time here. It is
                                    // passed along and saved after the item data arrive, so an
                                    // unchanged time skips both the fetch and the save.
                                    entity.setUpdate_at(data.getAllitem().get(index).getUpdate_at());
                                    getItemDataThread(data, index, entity);
                                }
                                // Both the changed and unchanged cases go on to the next entry, so
                                // one stale entry does not stop the walk.
                                if (nextIndex != data.getAllitem().size())
                                    _getFinalUpdateDetail(data, nextIndex);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any lookup error is treated as having no stored record. A new
                                // record with the server's update time is inserted at once, before
                                // its item data are fetched, and the fetch passes null so nothing
                                // is updated later.
                                FinalUpdateDetailEntity entity = new FinalUpdateDetailEntity();
                                entity.setCode(data.getAllitem().get(index).getCode());
                                entity.setRelation(data.getAllitem().get(index).getRelation());
                                entity.setUpdate_at(data.getAllitem().get(index).getUpdate_at());
                                entity.setType(data.getType());
                                _insertFinalUpdateDetail(entity);
                                getItemDataThread(data, index, null);

                                if (nextIndex != data.getAllitem().size())
                                    _getFinalUpdateDetail(data, nextIndex);
                            }
                        })
                ;
            }
        }).start();
    }

    /**
     * Saves a new final-update record. Completion and errors are only logged, and nothing waits on
     * the result.
     */
    private void _insertFinalUpdateDetail(FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_insertFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao()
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
     * Saves the new update time for an existing record. As with the insert, a failure is only
     * logged.
     */
    private void _updateFinalUpdateDetail(FinalUpdateDetailEntity entity) {
        Log.d(TAG, "_updateFinalUpdateDetail: ");
        AppDatabase.getInstance(getContext()).getFinalUpdateDetailDao()
                .updateFinalUpdateDetailEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_updateFinalUpdateDetail onComplete : "+ new Gson().toJson(entity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Copies the shared field into a final local so the worker and callbacks keep this reply's
     * data even if another reply replaces the field. Rows for this code and type description are
     * deleted first, and the new row is inserted only when the delete completes, so it replaces
     * rather than adds to them.
     */
    private void _deleteItemByCode(final DataItem item, final int index) {
        final DataFinalUpdate data = this.data;
        Log.d(TAG, "Enter into _deleteItemByCode code : " + data.getAllitem().get(index).getCode());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getItemDao()
                        .deleteItemByCodeAndTypeDesc(data.getAllitem().get(index).getCode(), data.getType_descp())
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
                                entity.setCode(data.getAllitem().get(index).getCode());
                                entity.setType(data.getType());
                                entity.setType_desc(data.getType_descp());
                                // The fetched DataItem is stored as a Gson JSON string, and
                                // category takes the list entry's own type rather than the list's
                                // type.
                                entity.setItem(new Gson().toJson(item));
                                entity.setCategory(data.getAllitem().get(index).getType());
                                _insertItem(entity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                            }
                        })
                ;
            }
        }).start();
    }

    /**
     * Inserts the rebuilt item row. Its outcome is only logged, with no retry on failure.
     */
    private void _insertItem(ItemEntity entity) {
        Log.d(TAG, "_insertItem: " + entity.toString());
        AppDatabase.getInstance(getContext()).getItemDao()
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
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }
}
