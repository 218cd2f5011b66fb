/*
 * Shows low-temperature cage records in two tabs: local unsent records for the logged-in user and
 * sent history fetched from the server. Each onCreateView starts a worker thread that calls
 * HttpAdapter.getLowTempCageHistory and posts the result to getDataHandler on the Handler's
 * thread. The handler fills the second tab, then queries the Room DAO through an RxJava Single to
 * fill the first tab. Each tab label carries a count badge. Both detail fragments call back
 * through refreshData to reload everything. The DAO subscription is kept in disposable and
 * disposed in onDestroy.
 */
package com.telneza.dlvmanager.lowTempCageHistory.record;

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
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.data.lowTempCageRecord.ResultLowTempCageRecord;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.LowTempCageRecordEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.CustomFragmentPageAdapter;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FragmentLowTempCageRecord extends BaseFragment implements FragmentLowTempCageRecordDetail.Callback {
    String TAG = getClass().getName();
    ImageView imgBack;
    SwipeRefreshLayout swipeRefreshLayout;

    TabLayout tabLayout;
    TextView tabOneNum;
    TextView tabTwoNum;

    /**
     * The page at index 0 shows unsent local records; fragment2 at index 1 shows sent history from
     * the server.
     */
    FragmentLowTempCageRecordDetail fragment;
    FragmentLowTempCageRecordDetail fragment2;
    Disposable disposable;

    public static FragmentLowTempCageRecord newInstance() {
        FragmentLowTempCageRecord newFragment = new FragmentLowTempCageRecord();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView comes from BaseFragment and is reused when the view is recreated, so the tabs
        // and pager are built only once. Data loading and event wiring still run on every call.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_low_temp_cage_record, container, false);

            imgBack = rootView.findViewById(R.id.imgBack);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

            tabLayout=rootView.findViewById(R.id.tabs_tablayout);
            ViewPager contentViewPager = rootView.findViewById(R.id.content_viewpager);
            fragment = FragmentLowTempCageRecordDetail.newInstance("new");
            fragment2 = FragmentLowTempCageRecordDetail.newInstance("history");
            fragment.setCallback(this);
            fragment2.setCallback(this);
            // Only the visible page reaches RESUMED. The title list and the fragment list must
            // stay the same length and in the same order.
            contentViewPager.setAdapter(new CustomFragmentPageAdapter(getChildFragmentManager(),
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, new ArrayList<String>() {{
                add("未送出");
                add("已送出");
            }}, new ArrayList<Fragment>() {{
                add(fragment);
                add(fragment2);
            }}));
            // This creates the tabs from the adapter titles, so createCustomTab must run
            // afterwards; before this, getTabAt(0) and getTabAt(1) would be null.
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
            createCustomTab();
        }

        // Runs on every onCreateView, including when the cached view is reused, and shows the
        // loading dialog.
        getDataThread(true);

        setEvents();

        return rootView;
    }


    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // Returns to the previous screen by popping this fragment's back stack entry.
                getFragmentManager().popBackStack();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉更新畫面
                getDataThread(false);
            }
        });
    }

    private void createCustomTab() {
        Log.d(TAG, "createCustomTab: ");
        // Inflated with a null parent, so layout params are set by hand to fill the tab.
        View viewOne = LayoutInflater.from(this.getContext()).inflate(R.layout.custom_tab, null);
        viewOne.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabOne = viewOne.findViewById(R.id.textview);
        tabOneNum = viewOne.findViewById(R.id.num_textview);
        tabOne.setText("未送出");
        tabLayout.getTabAt(0).setCustomView(viewOne);

        View viewTwo = LayoutInflater.from(this.getContext()).inflate(R.layout.custom_tab, null);
        viewTwo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabTwo = viewTwo.findViewById(R.id.textview);
        tabTwoNum = viewTwo.findViewById(R.id.num_textview);
        tabTwo.setText("已送出");
        tabLayout.getTabAt(1).setCustomView(viewTwo);
    }

    private void refreshCustomTabOne(Integer num) {
        Log.d(TAG, "refreshCustomTabOne: ");
        // A null count clears the badge; otherwise, for example, 3 shows "3".
        tabOneNum.setText(num == null ? "" : num + "");
    }

    private void refreshCustomTabTwo(Integer num) {
        Log.d(TAG, "refreshCustomTabTwo: ");
        tabTwoNum.setText(num == null ? "" : num + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending DAO query so onSuccess cannot touch views after destruction; only the
        // most recent subscription is held.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void refreshData() {
        // Called by either detail fragment; reloads both tabs with the loading dialog shown.
        getDataThread(true);
    }

    /**
     * When bool is true, a loading dialog is shown first. The dialog is closed only when the local
     * database query finishes.
     */
    private void getDataThread(boolean bool) {
        //顯示dialog
        if (bool)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        //呼叫連線取得資料
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; the result, possibly null, is handed
                // back through the handler.
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultLowTempCageRecord result = httpAdapter.getLowTempCageHistory();
                Message message = getDataHandler.obtainMessage();
                message.obj = result;
                getDataHandler.sendMessage(message);
            }
        }).start();


    }

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment. handleMessage touches views, so that thread must be the UI thread.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops the result if the fragment is no longer attached to an activity.
            if (getActivity() == null) {
                return;
            }
            try {
                // Stops the pull-to-refresh spinner whether or not this load came from a swipe.
                swipeRefreshLayout.setRefreshing(false);
                ResultLowTempCageRecord result = (ResultLowTempCageRecord) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    // A logout result returns early, so the local query and its endLoading call
                    // are skipped.
                    getActivityMain().logoutProce();
                    return;
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    // On success, the sent tab's badge is set to the history count and the list is
                    // handed to fragment2.
                    refreshCustomTabTwo(result.getData().getHistory().size());
                    fragment2.setAdapter(result.getData().getHistory());
                }

                // Runs on a null result, a failure status or an exception as well, so the unsent
                // tab refreshes even when the server cannot be reached.
                _getLowTempCageRecordEntities();
            } catch (Exception e) {
                _getLowTempCageRecordEntities();
            }
        }
    };

    private void _getLowTempCageRecordEntities() {
        Log.d(TAG, "Enter into _getLowTempCageRecordEntities");

        // Falls back to an empty user name when login data has no first entry or no name; the
        // query then runs with that empty value.
        String user = "";
        LocalSet localSet = new LocalSet(this.getContext());
        if (localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0
                && ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName() != null) {
            user = ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName();
        }
        // Opens the loading dialog again; it is closed by endLoading in either onSuccess or
        // onError.
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_login));
        AppDatabase.getInstance(this.getContext())
                .getLowTempCageRecordDao()
                .getLowTempCageRecordEntities(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<LowTempCageRecordEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDestroy can cancel the query if the fragment goes away
                        // first.
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(List<LowTempCageRecordEntity> lowTempCageRecordEntities) {

                        Log.d(TAG, "Enter into _getLowTempCageRecordEntities size() : " + lowTempCageRecordEntities.size());

                        refreshCustomTabOne(lowTempCageRecordEntities.size());
                        List<DataLowTempCageRecordDetail> data = new ArrayList<>();
                        for (LowTempCageRecordEntity entity : lowTempCageRecordEntities) {
                            // Converts each database entity into the detail data type that the
                            // unsent tab's adapter takes.
                            data.add(entity._copyToData());
                        }
                        fragment.setAdapter(data);
                        getActivityMain().endLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // Database errors are shown as a long toast with the exception's message,
                        // and the loading dialog is closed.
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivityMain().endLoading();
                    }
                });
    }

}
