/*
 * Shows low-temperature cage records in three swipeable tabs: error details, pending cages and
 * handled cages. Each tab is a FragmentLowTempCageManageDetail, and its label carries a count.
 * getDataThread makes one server call on a background thread and posts the result to
 * getDataHandler, which on success stores it in data and calls search to fill the tabs. The four
 * filter fields start empty and are set by the search dialog; search uses them to decide whether
 * the server's lists and counts are shown as they are or narrowed item by item through checkData.
 * A fetch starts whenever the view is created, a child tab resumes through the Callback, a search
 * is confirmed, or the user swipes to refresh.
 */
package com.telneza.dlvmanager.lowTempCageHistory.manage;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecord;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.data.lowTempCageRecord.ResultLowTempCageRecord;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.CustomFragmentPageAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentLowTempCageManage extends BaseFragment implements FragmentLowTempCageManageDetail.Callback {
    String TAG = getClass().getName();

    ImageView imgBack, imgSearch;
    SwipeRefreshLayout swipeRefreshLayout;

    TabLayout tabLayout;
    /**
     * These are the three child pages, one per status passed to newInstance; search pushes the
     * matching list into each one.
     */
    FragmentLowTempCageManageDetail fragment;
    FragmentLowTempCageManageDetail fragment2;
    FragmentLowTempCageManageDetail fragment3;
    /**
     * Holds the last successful server response, which is null until the first one arrives; every
     * search call reads it again.
     */
    DataLowTempCageRecord data;
    /**
     * Filter values from the search dialog, where all four empty means no filter. carType and
     * errorType hold the dialog's labels, with 全部 matching everything, and the dates are parsed as
     * yyyy-MM-dd strings.
     */
    String carType = "", errorType = "", startDate = "", endDate = "";
    /**
     * Count labels inside the custom tab views; createCustomTab sets them and the refreshCustomTab
     * methods write to them.
     */
    TextView tabOneNum, tabTwoNum, tabThreeNum;

    public static FragmentLowTempCageManage newInstance() {
        FragmentLowTempCageManage newFragment = new FragmentLowTempCageManage();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // The view hierarchy is built only once and reused when the fragment comes back, so the
        // child fragments and tabs are not recreated. The fetch and listener setup below the block
        // still run on every call.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_low_temp_cage_manage, container, false);

            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_tablayout);
            ViewPager contentViewPager = (ViewPager) rootView.findViewById(R.id.content_viewpager);

            fragment = FragmentLowTempCageManageDetail.newInstance("error");
            fragment2 = FragmentLowTempCageManageDetail.newInstance("unfinished");
            fragment3 = FragmentLowTempCageManageDetail.newInstance("finished");

            fragment.setCallback(this);
            fragment2.setCallback(this);
            fragment3.setCallback(this);

            // Page order here fixes which tab index holds which list: 0 errors, 1 unfinished, 2
            // finished. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page, so
            // each tab switch runs that child's onResume and with it a refetch.
            contentViewPager.setAdapter(new CustomFragmentPageAdapter(this.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, new ArrayList<String>() {{
                add("異常明細");
                add("待處理籠車");
                add("已處理籠車");
            }}, new ArrayList<Fragment>() {{
                add(fragment);
                add(fragment2);
                add(fragment3);
            }}));

            // Creates one tab per adapter page with the titles above; createCustomTab depends on
            // these three tabs already existing.
            tabLayout.setupWithViewPager(contentViewPager);

            // Every callback here is empty, so page changes have an effect only through the
            // children's onResume.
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
            createCustomTab();
        }
        // Runs on every view creation with the loading dialog shown; the results arrive later on
        // getDataHandler.
        getDataThread(true);
        setEvents();

        return this.rootView;
    }

    /**
     * Listeners are attached again each time the view is created, and setting them again replaces
     * the earlier ones on the same views.
     */
    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;
                getFragmentManager().popBackStack();
            }
        });
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;
                SearchDialogFragmentForLowTempCage dialog = SearchDialogFragmentForLowTempCage.newInstance();
                // The dialog's four values overwrite the filter fields and then a full refetch
                // runs; the new filter is applied only after the new response arrives, in search.
                dialog.setOnConfirmListener(new SearchDialogFragmentForLowTempCage.OnConfirmListener() {
                    @Override
                    public void onSearch(String carTypeStr, String errorTypeStr, String startDateStr, String endDateStr) {
                        carType = carTypeStr;
                        errorType = errorTypeStr;
                        startDate = startDateStr;
                        endDate = endDateStr;
                        refreshData();
                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }
        });
        // Swipe refresh fetches without the loading dialog; the swipe spinner shows progress until
        // getDataHandler clears it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataThread(false);
            }
        });
    }

    /**
     * Replaces each tab's default view with a custom_tab layout that holds a title and a count
     * label. Inflating with a null parent gives no layout params, so MATCH_PARENT is set by hand.
     * getTabAt returns null for a missing index, so this must run after setupWithViewPager has
     * made the three tabs.
     */
    private void createCustomTab() {
        Log.d(TAG, "createCustomTab: ");
        View viewOne = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewOne.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabOne = (TextView) viewOne.findViewById(R.id.textview);
        tabOneNum = (TextView) viewOne.findViewById(R.id.num_textview);
        tabOne.setText("異常明細");
        tabLayout.getTabAt(0).setCustomView(viewOne);

        View viewTwo = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewTwo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabTwo = (TextView) viewTwo.findViewById(R.id.textview);
        tabTwoNum = (TextView) viewTwo.findViewById(R.id.num_textview);
        tabTwo.setText("待處理籠車");
        tabLayout.getTabAt(1).setCustomView(viewTwo);

        View viewThree = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewThree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabThree = (TextView) viewThree.findViewById(R.id.textview);
        tabThreeNum = (TextView) viewThree.findViewById(R.id.num_textview);
        tabThree.setText("已處理籠車");
        tabLayout.getTabAt(2).setCustomView(viewThree);
    }

    /**
     * A null count clears the label; the three refresh methods differ only in which label they
     * write.
     */
    private void refreshCustomTabOne(Integer num) {
        Log.d(TAG, "refreshCustomTabOne: ");
        tabOneNum.setText((num != null) ? num + "" : "");
    }

    private void refreshCustomTabTwo(Integer num) {
        Log.d(TAG, "refreshCustomTabTwo: ");
        tabTwoNum.setText((num != null) ? num + "" : "");
    }

    private void refreshCustomTabThree(Integer num) {
        Log.d(TAG, "refreshCustomTabThree: ");
        tabThreeNum.setText((num != null) ? num + "" : "");
    }

    @Override
    public void refreshData() {
        getDataThread(true);
    }

    /**
     * Starts the server request on a new thread so the network call stays off the UI thread;
     * showLoadingDialog is false only for swipe refresh. Several fetches can be running at once,
     * and each result is handled as its message arrives, so the last one to arrive is what stays
     * shown.
     */
    private void getDataThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(this.getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(FragmentLowTempCageManage.this.getActivity());
                ResultLowTempCageRecord result = httpAdapter.getLowTempCageManage();

                // Passing the result, which may be null, to the handler moves processing back onto
                // the handler's looper thread, where views may be touched.
                Message msg = getDataHandler.obtainMessage();
                msg.obj = result;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Both progress indicators are cleared first so every outcome ends
     * them. A null result means the request failed, a logout result hands off to logoutProce and
     * skips the rest, and a false status shows the server message. Only success replaces data and
     * runs search again, and any exception is logged and swallowed.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();

                ResultLowTempCageRecord result = (ResultLowTempCageRecord) msg.obj;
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
                        data = result.getData();
                        search();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "handleMessage: " + e.getMessage());
            }
        }
    };

    /**
     * Fills the three tabs from data. With no filter it shows the server's lists and the server's
     * own count fields. With any filter it rebuilds each list from the items checkData accepts,
     * and the counts become the filtered sizes.
     */
    private void search() {
        try {
            // All four fields empty means no search has been confirmed; if any one is non-empty,
            // every item goes through checkData.
            if (carType.equals("") && errorType.equals("") && startDate.equals("") && endDate.equals("")) {
                // intValue on a null count throws, and the catch below only logs it.
                refreshCustomTabOne(data.getErrorlistNum().intValue());
                refreshCustomTabTwo(data.getUnfinishedNum().intValue());
                refreshCustomTabThree(data.getHasfinishedNum().intValue());

                fragment.setAdapter(data.getErrorlist());
                fragment2.setAdapter(data.getUnfinished());
                fragment3.setAdapter(data.getHasfinished());

            } else {
                List<DataLowTempCageRecordDetail> sortedErrorList = new ArrayList<>();
                List<DataLowTempCageRecordDetail> sortedUnfinishedList = new ArrayList<>();
                List<DataLowTempCageRecordDetail> sortedFinishedList = new ArrayList<>();
                // A -1 from checkData means the date range exceeds the day limit. The method then
                // returns at once, so no tab or list is updated and the earlier results stay on
                // screen.
                for (DataLowTempCageRecordDetail i : data.getErrorlist()) {
                    if (checkData(i) == 1) {
                        sortedErrorList.add(i);
                    } else if (checkData(i) == -1) {
                        return;
                    }
                }
                for (DataLowTempCageRecordDetail i : data.getUnfinished()) {
                    if (checkData(i) == 1) {
                        sortedUnfinishedList.add(i);
                    } else if (checkData(i) == -1) {
                        return;
                    }
                }
                for (DataLowTempCageRecordDetail i : data.getHasfinished()) {
                    if (checkData(i) == 1) {
                        sortedFinishedList.add(i);
                    } else if (checkData(i) == -1) {
                        return;
                    }
                }

                // In the filtered case the counts are list sizes, not the server's count fields.
                refreshCustomTabOne(sortedErrorList.size());
                refreshCustomTabTwo(sortedUnfinishedList.size());
                refreshCustomTabThree(sortedFinishedList.size());

                fragment.setAdapter(sortedErrorList);
                fragment2.setAdapter(sortedUnfinishedList);
                fragment3.setAdapter(sortedFinishedList);
            }
        } catch (Exception e) {
            // Any exception ends the method with only a log, so tabs updated before it keep their
            // new values and the rest keep their old ones.
            Log.d(TAG, "handleMessage: " + e.getMessage());
        }
    }

    /**
     * Returns 1 when the item passes all three filters, 0 when it does not, and -1 when the chosen
     * date range is longer than the server's day limit. The parameter data shadows the field, so
     * this.data below is the whole response and data is the single item.
     */
    private int checkData(DataLowTempCageRecordDetail data) {
        boolean carTypeCheck = false, errorTypeCheck = false, dateCheck = false;
        //車別
        if (carType.equals("全部")) {
            carTypeCheck = true;
        } else {
            switch (data.getType_cd()) {
                case "refrigerate":
                    if (carType.equals("冷藏")) {
                        carTypeCheck = true;
                    }
                    break;
                case "freez":
                    if (carType.equals("冷凍")) {
                        carTypeCheck = true;
                    }
                    break;
                case "mix":
                    if (carType.equals("混籠")) {
                        carTypeCheck = true;
                    }
                    break;
            }
        }
        //異常類型
        if (errorType.equals("全部")) {
            errorTypeCheck = true;
        } else {
            // One matching code in error_type_kind is enough, and later codes cannot clear the
            // flag once it is set.
            for (String j : data.getError_type_kind()) {
                switch (j) {
                    case "A":
                        if (errorType.equals("需處理回報")) {
                            errorTypeCheck = true;
                        }
                        break;
                    case "B":
                        if (errorType.equals("溫度")) {
                            errorTypeCheck = true;
                        }
                        break;
                    case "C":
                        if (errorType.equals("蓄冷板")) {
                            errorTypeCheck = true;
                        }
                        break;
                    case "D":
                        if (errorType.equals("漏水")) {
                            errorTypeCheck = true;
                        }
                        break;
                }
            }
        }
        //日期
        if (data.getReport_time() != null) {
            try {
                Date fromDate = null, toDate = null, dataDate = null;
                // An empty or malformed date makes parse throw ParseException, which is caught
                // below. dateCheck then stays false and the item returns 0.
                fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(this.startDate);
                toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(this.endDate);
                // When the start date is later than the end date, the start takes the end of its
                // day and the end takes the start of its day. A search from the 5th to the 3rd
                // then covers the 3rd 00:00:00 through the 5th 23:59:59. These times are appended
                // to local copies, not to the fields themselves.
                String startDateTime = this.startDate, endDateTime = this.endDate;
                if (fromDate.compareTo(toDate) > 0) {
                    endDateTime += " 00:00:00";
                    startDateTime += " 23:59:59";
                } else {
                    startDateTime += " 00:00:00";
                    endDateTime += " 23:59:59";
                }
                fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(startDateTime);
                toDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(endDateTime);
                // Days are counted from the absolute gap and truncated. For example, the 3rd
                // 00:00:00 to the 5th 23:59:59 is 2 days 23:59:59, so diff is 2; a range of n
                // calendar days gives n - 1.
                long diffInMillies = Math.abs(fromDate.getTime() - toDate.getTime());
                long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                Log.d(TAG, "diff : " + diff);
                // A null daylimit means no limit. With daylimit 2, the three-day search above
                // passes because 2 > 2 is false, while a four-day search shows the toast and
                // returns -1.
                if (this.data.getDaylimit() != null && diff > this.data.getDaylimit()) {
                    Toast.makeText(getActivity(), "最多只能查詢" + this.data.getDaylimit() + "天的資料", Toast.LENGTH_SHORT).show();
                    return -1;
                }

                dataDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(data.getReport_time());
                System.out.println(fromDate);
                System.out.println(toDate);
                System.out.println(dataDate);

                // Both bounds are inclusive and both orders are accepted: the first test covers a
                // normal range and the second covers the swapped one. Searching from the 5th to
                // the 3rd gives fromDate the 5th 23:59:59 and toDate the 3rd 00:00:00, so a report
                // on the 4th passes the second test.
                if (fromDate.compareTo(dataDate) <= 0 && toDate.compareTo(dataDate) >= 0)
                    dateCheck = true;

                if (fromDate.compareTo(dataDate) >= 0 && toDate.compareTo(dataDate) <= 0)
                    dateCheck = true;

            } catch (ParseException e) {
                Log.d(TAG, "search error : " + e.getMessage());
            }

            // An item passes only when the type, error and date checks all hold.
            if (carTypeCheck && errorTypeCheck && dateCheck) {
                return 1;
            }
        }
        return 0;
    }

}
