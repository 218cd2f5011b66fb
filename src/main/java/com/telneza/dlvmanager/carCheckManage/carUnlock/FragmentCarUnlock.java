/*
 * Lists locked cars and lets the user filter them through SearchDialogFragment, unlock one after a
 * confirmation, or open its error detail. Each network call runs an HttpAdapter request on a new
 * background thread and posts the result to its matching Handler. That Handler ends the loading
 * dialog, then treats null as a network error, a logout flag as a logout, and a false status as a
 * server message to show; otherwise it applies the data. stationCd and carNo keep the last search
 * filter, so the refresh after an unlock repeats it. data keeps the last successful list response,
 * whose lookup lists feed the search dialog.
 */
package com.telneza.dlvmanager.carCheckManage.carUnlock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.CarUnlockAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.carCheckManage.carManage.DetailCallbackContract;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carErrorDetail.ResultCarErrorDetail;
import com.telneza.dlvmanager.data.lockedCarList.DataLockedCar;
import com.telneza.dlvmanager.data.lockedCarList.DataLockedCarList;
import com.telneza.dlvmanager.data.lockedCarList.ResultLockedCarList;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;
import com.telneza.dlvmanager.view.RemindDialogFragment;

import java.util.ArrayList;

public class FragmentCarUnlock extends BaseFragment {
    String TAG = getClass().getName();
    ImageView imgBack, imgSearch;
    RecyclerView recyclerView;
    /**
     * Last filter chosen in the search dialog; both stay null until a search is made and are
     * passed unchanged to the list request.
     */
    String carNo, stationCd;
    /**
     * Last successful list response, assigned only in getLockedCarListHandler's success branch.
     */
    DataLockedCarList data;

    private DetailCallbackContract.Callback callback;
    CarUnlockAdapter adapter;

    public static FragmentCarUnlock newInstance() {
        FragmentCarUnlock newFragment = new FragmentCarUnlock();
        Bundle args = new Bundle();
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_unlock, container, false);
        imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // setEvents also starts the first list load, so the views above must be found before it
        // runs.
        setEvents();
        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // lookup data is only available after a successful load
                if (data == null) {
                    return;
                }
                // newInstance casts these lists to ArrayList, so the response must hold ArrayList
                // instances.
                SearchDialogFragment dialog = SearchDialogFragment.newInstance(data.getStationlookup(), data.getCarlookup());
                dialog.setOnConfirmListener(new SearchDialogFragment.OnConfirmListener() {
                    @Override public void onSearch(String stationCdTemp, String carNoTemp) {
                        stationCd = stationCdTemp;
                        carNo = carNoTemp;
                        // Stores the filter before reloading, so the refresh after an unlock
                        // reuses it.
                        getLockedCarListThread(true, stationCd, carNo);
                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }
        });

        adapter = new CarUnlockAdapter(getContext(), new CarUnlockAdapter.Callback() {
            @Override public void unlock(final String carNo) {
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否解鎖" + carNo);
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override public void onConFirm() {
                        // Only a confirm sends the unlock request; cancel just closes the reminder
                        // dialog.
                        unlockCarNoThread(true, carNo);
                    }

                    @Override public void onCancel() {
                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }

            @Override public void enterDetail(String carNo) {
                getErrorDetailByCarNoThread(true, carNo);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        recyclerView.setAdapter(adapter);

        // Initial load; stationCd and carNo are still null at this point unless a search already
        // set them.
        getLockedCarListThread(true, stationCd, carNo);
    }

    public void setAdapter(ArrayList<DataLockedCar> data) {
        adapter.setData(data);
    }

    /**
     * showLoadingDialog only controls whether a loading dialog opens; the handler calls endLoading
     * in every case.
     */
    private void getLockedCarListThread(boolean showLoadingDialog, final String stationCd, final String carNo) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking HTTP call runs off the main thread; its result, possibly null, is
                // carried in msg.obj.
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultLockedCarList result = httpAdapter.getLockedCarList(stationCd, carNo);
                Message msg = getLockedCarListHandler.obtainMessage();
                msg.obj = result;
                // handleMessage runs on the Looper of the thread that created this Handler, which
                // keeps the UI work out of the background thread.
                getLockedCarListHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    private void unlockCarNoThread(boolean showLoadingDialog, final String carNo) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // Same thread-and-handler pattern as the list load, with the result going to
                // unlockCarNoHandler.
                ResultBase result = httpAdapter.unlockCarNo(carNo);
                Message msg = unlockCarNoHandler.obtainMessage();
                msg.obj = result;
                unlockCarNoHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    private void getErrorDetailByCarNoThread(boolean showLoadingDialog, final String carNo) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // Same pattern again, with the detail result going to
                // getErrorDetailByCarNoHandler.
                ResultCarErrorDetail result = httpAdapter.getErrorDetailByCarNo(carNo);
                Message msg = getErrorDetailByCarNoHandler.obtainMessage();
                msg.obj = result;
                getErrorDetailByCarNoHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    Handler getLockedCarListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Ends loading before any branch, so the dialog closes whatever the outcome.
                getActivityMain().endLoading();
                ResultLockedCarList result = (ResultLockedCarList) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    data = result.getData();
                    // Keeps the whole response for later searches, then passes its car list to the
                    // adapter; the cast requires getCar to return an ArrayList.
                    setAdapter((ArrayList<DataLockedCar>) result.getData().getCar());
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler unlockCarNoHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    Toast.makeText(getActivity(), "解鎖成功", Toast.LENGTH_SHORT).show();
                    // A successful unlock reloads the list with the current filter, so the shown
                    // list reflects the change.
                    getLockedCarListThread(true, stationCd, carNo);
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler getErrorDetailByCarNoHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultCarErrorDetail result = (ResultCarErrorDetail) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    // A successful detail fetch is handed to the host activity together with its
                    // data.
                    getActivityMain().goToActivityCarUnlockDetail(result.getData());
                }
            } catch (Exception e) {
                // As in the other handlers, errors are only logged.
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };
}
