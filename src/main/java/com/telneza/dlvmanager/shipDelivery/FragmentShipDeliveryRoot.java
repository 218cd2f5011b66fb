/*
 * Loads and shows the delivery records of one category (the `type` argument) in two tabs. The
 * first tab shows locally stored entities followed by the server's UNTREATED list; the second
 * shows the server's FINISH list. A refresh or search starts a worker thread that calls
 * HttpAdapter and posts the result to one of two Handlers on the thread that built the fragment.
 * On success the handler fills the second tab, then runs an RxJava database query on the io
 * scheduler whose main-thread callback fills the first tab and ends the loading dialog. The search
 * fields `stationNo`, `deliveryNo`, `startDate` and `endDate` are shared state that decides
 * whether `refreshData` repeats the last filtered search or reloads everything.
 */
package com.telneza.dlvmanager.shipDelivery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.shipDelivery.DataShipDelivery;
import com.telneza.dlvmanager.data.shipDelivery.DataShipDeliveryList;
import com.telneza.dlvmanager.data.shipDelivery.ResultShipDelivery;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.ShipDeliveryEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.CustomFragmentPageAdapter;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the detail fragments' Callback so that either tab can ask this root to reload through
 * `refreshData` or `searchByCondition`.
 */
public class FragmentShipDeliveryRoot extends BaseFragment implements FragmentShipDeliveryDetail.Callback {

    String TAG = getClass().getName();
    SwipeRefreshLayout swipeRefreshLayout;
    TabLayout tabLayout;
    TextView tabOneNum, tabTwoNum;
    ImageView imgBack, imgSearch;
    TextView txtTitle;
    /**
     * `fragment` is the first pager page, created with "local" and filled by the database merge.
     * `fragment2` is the second page, created with "history" and filled from FINISH. Both are
     * built in onCreateView, so the handlers assume the view has been created.
     */
    FragmentShipDeliveryDetail fragment, fragment2;
    /**
     * Category key read from the arguments in onCreate. It picks the title and which search dialog
     * opens, and it is passed to both the server request and every DAO query.
     */
    String type;
    /**
     * Current search filters, where an empty string means no filter. `content` is only set by the
     * dialog used for "noorders", and `stationNo` and `deliveryNo` only by the other dialog.
     * `refreshData` treats the fragment as unfiltered only while the last four are all empty.
     */
    String stationNo = "", content = "", deliveryNo = "", startDate = "", endDate = "";

    /**
     * Puts `type` into the arguments Bundle rather than a field, so the value survives fragment
     * recreation and is read back in onCreate.
     */
    public static FragmentShipDeliveryRoot newInstance(String type) {

        FragmentShipDeliveryRoot newFragment = new FragmentShipDeliveryRoot();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    public FragmentShipDeliveryRoot() {
        // Required empty public constructor
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * this UI work runs there rather than on the worker thread. A null result means the request
     * failed. isLogout ends loading and hands over to the activity's logout handling, and a false
     * status shows the server message. On success, loading is not ended here; the database
     * observer started at the last step ends it.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                swipeRefreshLayout.setRefreshing(false);
                ResultShipDelivery resultShipDelivery = (ResultShipDelivery) msg.obj;
                if (resultShipDelivery == null) {
                    getActivityMain().endLoading();
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (resultShipDelivery.isLogout()) {
                    getActivityMain().endLoading();
                    getActivityMain().logoutProce();
                } else {
                    if (resultShipDelivery.isStatus()) {
                        // Runs before any size() or iteration below, so a missing list shows as a
                        // zero count instead of throwing.
                        emptyWhenNull(resultShipDelivery.getData());
                        refreshCustomTabTwo(resultShipDelivery.getData().getFINISH().size());
                        // Photo cleanup happens only on this unfiltered path. The deletion runs
                        // asynchronously and does not hold back the tab updates that follow.
                        _processDeletePhoto(resultShipDelivery.getData().getFINISH());
                        fragment2.setAdapter((ArrayList<DataShipDelivery>) resultShipDelivery.getData().getFINISH());
                        // Passes the server's untreated list along so that it can be appended
                        // after the local entities once the database query returns.
                        _getShipDeliveryEntities(resultShipDelivery.getData().getUNTREATED());
                    } else {
                        getActivityMain().endLoading();
                        Toast.makeText(getActivity(), resultShipDelivery.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultShipDelivery.getMessage());
                    }
                }
            } catch (Exception ex) {
                getActivityMain().endLoading();
                Log.d(TAG, "handleMessage: " + ex.getMessage());
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same handling as getDataHandler, with two differences: no photo deletion, and the local
     * query is filtered. The filters are read from the fragment's fields at the moment the message
     * arrives, not from the values the worker thread used.
     */
    Handler getDataByConditionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {

                swipeRefreshLayout.setRefreshing(false);
                ResultShipDelivery resultShipDelivery = (ResultShipDelivery) msg.obj;
                if (resultShipDelivery == null) {
                    getActivityMain().endLoading();
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (resultShipDelivery.isLogout()) {
                    getActivityMain().endLoading();
                    getActivityMain().logoutProce();
                } else {
                    if (resultShipDelivery.isStatus()) {
                        emptyWhenNull(resultShipDelivery.getData());
                        refreshCustomTabTwo(resultShipDelivery.getData().getFINISH().size());
                        fragment2.setAdapter((ArrayList<DataShipDelivery>) resultShipDelivery.getData().getFINISH());
                        _getShipDeliveryEntitiesByCondition(content, stationNo, deliveryNo, startDate, endDate, resultShipDelivery.getData().getUNTREATED());
                    } else {
                        getActivityMain().endLoading();
                        Toast.makeText(getActivity(), resultShipDelivery.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultShipDelivery.getMessage());
                    }
                }
            } catch (Exception ex) {
                getActivityMain().endLoading();
                Log.d(TAG, "handleMessage: " + ex.getMessage());
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The server may leave out an empty list; the tabs then show none.
     */
    private void emptyWhenNull(DataShipDeliveryList data) {
        if (data.getFINISH() == null) data.setFINISH(new ArrayList<DataShipDelivery>());
        if (data.getUNTREATED() == null) data.setUNTREATED(new ArrayList<DataShipDelivery>());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    /**
     * Resets the four filters that refreshData checks, so a later refresh on this instance takes
     * the unfiltered path. `content` is not part of that check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        stationNo = "";
        deliveryNo = "";
        startDate = "";
        endDate = "";
    }

    /**
     * Reads the category that newInstance stored. setEvents and the worker threads use `type`
     * after this point, so this must run before onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    /**
     * Inflates the layout, creates the two detail pages and wires them to the pager and tabs. The
     * custom tab views are attached only after setupWithViewPager, because getTabAt(0) and
     * getTabAt(1) exist only once the tabs are built from the adapter's two titles.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ship_delivery_root, container, false);
        imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_tablayout);
        ViewPager contentViewPager = (ViewPager) rootView.findViewById(R.id.content_viewpager);

        // Both pages share this category. The first argument tells each page which of the two
        // lists it holds, and registering this fragment as callback lets either page trigger a
        // reload.
        fragment = FragmentShipDeliveryDetail.newInstance("local", this.type);
        fragment2 = FragmentShipDeliveryDetail.newInstance("history", this.type);
        fragment.setCallback(this);
        fragment2.setCallback(this);

        // The title list and the fragment list are index-aligned: title 0 goes with `fragment` and
        // title 1 with `fragment2`. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on
        // screen is moved to the resumed state.
        contentViewPager.setAdapter(
                new CustomFragmentPageAdapter(
                        getChildFragmentManager(),
                        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                        new ArrayList<String>() {{
                            // fragment names

                            add("未送出");
                            add("已送出");

                        }}, new ArrayList<Fragment>() {{
                    // fragments

                    add(fragment);
                    add(fragment2);

                }}));

        tabLayout.setupWithViewPager(contentViewPager);

        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must follow setupWithViewPager, which creates the two tabs this method decorates. It
        // must also come before any data arrives, because the refresh methods write to the count
        // views it stores.
        createCustomTab();

        setEvents();
        return rootView;
    }

    /**
     * Maps `type` to a status index 0 to 3 and sets the title from it. An unrecognised type leaves
     * the status at -1 and the layout's title unchanged. The method then wires the back button,
     * the search dialogs and pull-to-refresh.
     */
    private void setEvents() {

        int status = -1;
        switch (this.type){
            case "noorders":
                status = 0;
                break;
            case "goodsfalult":
                status = 1;
                break;
            case "misdirected":
                status = 2;
                break;
            case "overweight":
                status = 3;
                break;
            default:
        }

        switch (status) {
            case 0:
                txtTitle.setText("無單貨件");
                break;
            case 1:
                txtTitle.setText("貨故貨件");
                break;
            case 2:
                txtTitle.setText("誤轉貨件");
                break;
            case 3:
                txtTitle.setText("超大超重貨件");
                break;
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Leaves the screen by popping the fragment back stack, and returns early when
                // Utils.isFastDoubleClick() is true.
                getFragmentManager().popBackStack();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "noorders" uses a dialog with one free-text field plus dates. Every other type
                // uses station and delivery fields plus dates.
                if (type.equals("noorders")){

                    SearchDialogFragmentForShipDeliveryNoOrders dialog = SearchDialogFragmentForShipDeliveryNoOrders.newInstance();
                    dialog.setOnConfirmListener(new SearchDialogFragmentForShipDeliveryNoOrders.OnConfirmListener() {

                        @Override
                        public void onSearch(String TV_content, String TxtFieldDate_Start, String TxtFieldDate_End) {
                            content = TV_content;
                            // The start date gets " 00:00:00" and the end date gets " 23:59:59",
                            // so the range covers both whole days. Because the dates are now
                            // non-empty, later pull-to-refresh calls repeat this filtered search.
                            startDate = TxtFieldDate_Start + " 00:00:00";
                            endDate = TxtFieldDate_End+ " 23:59:59";
                            searchByCondition(content, stationNo, deliveryNo, startDate, endDate);
                        }
                    });
                    dialog.show(getFragmentManager(), dialog.getClass().getName());
                }else {
                    SearchDialogFragmentForShipDelivery dialog = SearchDialogFragmentForShipDelivery.newInstance();
                    dialog.setOnConfirmListener(new SearchDialogFragmentForShipDelivery.OnConfirmListener() {

                        @Override
                        public void onSearch(String TV_station, String TV_delivery, String TxtFieldDate_Start, String TxtFieldDate_End) {

                            // Overwrites only the station, delivery and date filters. The stored
                            // `content` is passed along as it is.
                            stationNo = TV_station;
                            deliveryNo = TV_delivery;
                            startDate = TxtFieldDate_Start + " 00:00:00";
                            endDate = TxtFieldDate_End+ " 23:59:59";
                            searchByCondition(content, stationNo, deliveryNo, startDate, endDate);
                        }
                    });
                    dialog.show(getFragmentManager(), dialog.getClass().getName());
                }
            }
        });

        // A pull gesture goes through refreshData, so it repeats the current search if any filter
        // is set. Each handler clears the spinner when its result arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Replaces each tab's default view with the custom_tab layout and keeps each count TextView in
     * `tabOneNum` or `tabTwoNum`, where the refresh methods later write item counts. The labels
     * are set again here because a custom view does not show the pager title.
     */
    private void createCustomTab() {
        Log.d(TAG, "createCustomTab: ");
        View tab_one = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tab_one.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabOne_text = (TextView) tab_one.findViewById(R.id.textview);
        tabOneNum = (TextView) tab_one.findViewById(R.id.num_textview);
        tabOne_text.setText("未送出");
        tabLayout.getTabAt(0).setCustomView(tab_one);

        View tab_two = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tab_two.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabTwo_text = (TextView) tab_two.findViewById(R.id.textview);
        tabTwoNum = (TextView) tab_two.findViewById(R.id.num_textview);
        tabTwo_text.setText("已送出");
        tabLayout.getTabAt(1).setCustomView(tab_two);
    }

    /**
     * A null count shows an empty badge. Otherwise the number is shown as text, so 5 becomes "5".
     */
    private void refreshCustomTabOne(Integer num) {
        Log.d(TAG, "refreshCustomTabOne: ");
        tabOneNum.setText((num != null ? num + "" : "" ));
    }

    private void refreshCustomTabTwo(Integer num) {
        Log.d(TAG, "refreshCustomTabTwo: ");
        tabTwoNum.setText((num != null ? num + "" : "" ));
    }

    /**
     * Parses a ZXing scan result and only logs it. The first parse returns null when the request
     * code is not the integrator's, and the fallback overload parses using only the result code
     * and intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d(TAG, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            Log.d(TAG, "onActivityResult: 1");
            if (result.getContents() == null) {
                Log.d(this.getClass().getSimpleName(), "Cancelled from activity");
            } else {
                Log.d(this.getClass().getSimpleName(), "Scanned from activity: " + result.getContents());

            }
        } else {
            Log.d(TAG, "onActivityResult: 2");
            IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode , intent);
            if (scanResult.getContents() != null) {
                Log.d(TAG, "onActivityResult: 3");
            } else {
                Log.d(this.getClass().getSimpleName(), "The barcode not found.");
            }
        }
    }

    /**
     * Chooses the request by the four filters. With all four empty it reloads everything, and if
     * any one is set it repeats the filtered search. For example, after any dialog search,
     * `startDate` ends in " 00:00:00" and is non-empty, so the filtered path is taken.
     */
    @Override
    public void refreshData() {
        Log.d(TAG, "refreshData: "+content+"/"+stationNo+" / "+deliveryNo+" / "+startDate+" / "+endDate+" / "+type);
        if (stationNo.equals("") && deliveryNo.equals("") && startDate.equals("") && endDate.equals("")){
            getDataThread(true);
        }else {
            getDataByConditionThread(true, content, stationNo, deliveryNo, startDate, endDate);
        }


    }

    /**
     * Always takes the filtered path with the loading dialog. The search dialogs call it with the
     * fragment's own fields, which both handlers later read again.
     */
    @Override
    public void searchByCondition(String content, String stationNo, String deliveryNo, String startDate, String endDate) {
        getDataByConditionThread(true, content, stationNo, deliveryNo, startDate, endDate);
    }

    /**
     * Shows the loading dialog on the calling thread, then does the blocking HttpAdapter call on a
     * new raw thread. The result, which may be null, is handed back through getDataHandler. The
     * dialog is dismissed later by the handler or the database observer, not here.
     */
    private void getDataThread(boolean isLoading) {

        if (isLoading) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                // `type` is read from the field at the moment the thread runs.
                ResultShipDelivery mResult = httpAdapter.getShipDelivery(type);

                Message msg = getDataHandler.obtainMessage();
                msg.obj = mResult;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Filtered counterpart of getDataThread. The parameters are captured by the Runnable, so the
     * request uses the values passed in even if the fields change before it runs.
     */
    private void getDataByConditionThread(boolean isLoading, String content, String stationNo, String deliveryNo, String startDate, String endDate) {

        if (isLoading) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultShipDelivery mResult = httpAdapter.getShipDeliveryByCondition(content, stationNo, deliveryNo, startDate, endDate, type);

                Message msg = getDataByConditionHandler.obtainMessage();
                msg.obj = mResult;
                getDataByConditionHandler.sendMessage(msg);
            }
        }).start();
    }



    /**
     * Finds the current user name from the stored login, then loads that user's local entities of
     * this type on the io scheduler. On the main thread it builds the first tab from those
     * entities followed by the server's untreated items. For example, 3 local entities and 2
     * untreated items give a count of 5. This is where a successful unfiltered refresh ends the
     * loading dialog.
     */
    private void _getShipDeliveryEntities(final List<DataShipDelivery> untreatedData) {
        Log.d(TAG, "Enter into _getShipDeliveryEntities");
        String user = "";
        LocalSet setting = new LocalSet(getContext());
        // Every link of the login chain is checked. If any is null, or the list is empty, the user
        // stays "" and the query runs with an empty user.
        if (setting.getDataLogin().getOriginal() != null && setting.getDataLogin().getOriginal().getData() != null && setting.getDataLogin().getOriginal().getData().size() > 0 && ((DataOriginalData) setting.getDataLogin().getOriginal().getData().get(0)).getName() != null) {
            user = ((DataOriginalData) setting.getDataLogin().getOriginal().getData().get(0)).getName();
        }

        AppDatabase.getInstance(getContext()).getShipDeliveryDao().getShipDeliveryEntities(user, this.type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
                        Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
                        List<DataShipDelivery> data = new ArrayList<>();

                        for (ShipDeliveryEntity s : shipDeliveryEntities) {
                            data.add(s._copyToData());
                        }

                        // Local entities come first and server items after them, and the tab count
                        // covers both lists.
                        data.addAll(untreatedData);

                        refreshCustomTabOne(data.size());
                        fragment.setAdapter((ArrayList<DataShipDelivery>) data);
                        getActivityMain().endLoading();
                    }

                    // A database failure leaves the first tab as it was but still dismisses the
                    // loading dialog, so the screen does not stay blocked.
                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivityMain().endLoading();
                    }
                });
    }

    /**
     * Resolves the user the same way as _getShipDeliveryEntities, then picks a DAO query from the
     * category and the filters that are set. The parameters shadow the fields of the same name.
     * Every branch sends a successful result to mergeData, and every error shows a toast and ends
     * loading.
     */
    private void _getShipDeliveryEntitiesByCondition(final String content, String stationNo, String deliveryNo, String startDate, String endDate, final List<DataShipDelivery> untreatedData) {
        Log.d(TAG, "Enter into _getShipDeliveryEntitiesByCondition : " + content + " / " + stationNo + " / " + deliveryNo + " / " + startDate + " / " + endDate + " / " + this.type);
        String user = "";
        LocalSet setting = new LocalSet(getContext());
        if (setting.getDataLogin().getOriginal() != null && setting.getDataLogin().getOriginal().getData() != null && setting.getDataLogin().getOriginal().getData().size() > 0 && ((DataOriginalData) setting.getDataLogin().getOriginal().getData().get(0)).getName() != null) {
            user = ((DataOriginalData) setting.getDataLogin().getOriginal().getData().get(0)).getName();
        }

        // For "noorders", an empty `content` gives a query by date range only. Otherwise it
        // queries by content within the date range, and the station and delivery filters are
        // ignored.
        if(this.type.equals("noorders")){
            if(content.equals("")){
                AppDatabase.getInstance(getContext()).getShipDeliveryDao().getShipDeliveryEntitiesByCondition(user, startDate, endDate, this.type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
                                Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
                                mergeData(shipDeliveryEntities, untreatedData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                getActivityMain().endLoading();
                            }
                        });
            }else{
                AppDatabase.getInstance(getContext()).getShipDeliveryDao().getShipDeliveryEntitiesByContent(user, content, startDate, endDate, this.type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
                                Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
                                mergeData(shipDeliveryEntities, untreatedData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }else{

            // For the other types, with neither station nor delivery set, the query uses only the
            // user, date range and type.
            if (stationNo.equals("") && deliveryNo.equals("")) {
                AppDatabase.getInstance(getContext()).getShipDeliveryDao().getShipDeliveryEntitiesByCondition(user, startDate, endDate, this.type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
                                Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
                                mergeData(shipDeliveryEntities, untreatedData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                getActivityMain().endLoading();
                            }
                        });
            } else if (stationNo.equals("")) {
                // Only a delivery number was given, so the query filters by delivery number within
                // the date range.
                AppDatabase.getInstance(getContext()).getShipDeliveryDao().getShipDeliveryEntitiesByDeliveryNo(user, deliveryNo, startDate, endDate, this.type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
                                Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
                                mergeData(shipDeliveryEntities, untreatedData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                getActivityMain().endLoading();
                            }
                        });
            } else if (deliveryNo.equals("")) {
                // Only a station number was given, so the query filters by station within the date
                // range.
                AppDatabase.getInstance(getContext()).getShipDeliveryDao().getShipDeliveryEntitiesByStationNo(user, stationNo, startDate, endDate, this.type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
                                Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
                                mergeData(shipDeliveryEntities, untreatedData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                getActivityMain().endLoading();
                            }
                        });
            } else {
                // Both station and delivery were given, so the six-argument DAO overload applies
                // both filters.
                AppDatabase.getInstance(getContext()).getShipDeliveryDao().getShipDeliveryEntitiesByCondition(user, stationNo, deliveryNo, startDate, endDate, this.type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
                                Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
                                mergeData(shipDeliveryEntities, untreatedData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }
    }

    /**
     * Converts each entity with _copyToData, appends the server's untreated items, updates the
     * first tab's count and list, and ends the loading dialog. This is the final step of every
     * filtered refresh.
     */
    private void mergeData(List<ShipDeliveryEntity> shipDeliveryEntities, List<DataShipDelivery> untreatedData){

        List<DataShipDelivery> data = new ArrayList<>();
        for (ShipDeliveryEntity s : shipDeliveryEntities) {
            data.add(s._copyToData());
        }

        data.addAll(untreatedData);

        refreshCustomTabOne(data.size());
        fragment.setAdapter((ArrayList<DataShipDelivery>) data);
        getActivityMain().endLoading();
    }
    /**
     * Collects the report number of each finished item whose new report number is non-null, then
     * deletes the stored photos for those numbers through the photo DAO on the io scheduler.
     */
    private void _processDeletePhoto(List<DataShipDelivery> data) {
        Log.d(TAG, "_processDeletePhoto: ");
        List<String> reportNoList = new ArrayList<>();
        for (DataShipDelivery item : data) {
            if (item.getNew_report_no() != null) {
                reportNoList.add(item.getReport_no());
            }
        }

        // With no matching items, no database call is made.
        if (reportNoList.size() > 0) {
            Log.d(TAG, "_processDeletePhoto size : "+ reportNoList.size());
            // Runs in parallel with the query for the first tab. Its result is only logged, so a
            // failure here does not affect the displayed lists or the loading dialog.
            AppDatabase.getInstance(getContext()).getPhotoDao().deletePhotoByErrorNos(reportNoList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "onComplete: ");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "onError: " + e.getMessage());
                        }
                    });
        }
    }

}
