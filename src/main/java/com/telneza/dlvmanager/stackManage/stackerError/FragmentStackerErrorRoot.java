/*
 * Shows stacker errors in three tabs, untreated, in process and finished, each a
 * FragmentStackerErrorLayer1 that calls back through refreshData. Each status is fetched on its
 * own worker thread with the current station and car filters, and msg.arg1 tags which tab the
 * reply is for. The handler then updates the tab counts, keeps the latest data for the search
 * dialog and gives the list and expiration days to that tab. The views, pager and tabs are built
 * only while rootView is null, but all three lists reload on every onCreateView. Pull-to-refresh
 * reloads without the loading dialog, while a search sets the filters and reloads with it.
 */
package com.telneza.dlvmanager.stackManage.stackerError;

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
import com.telneza.dlvmanager.data.carError.DataCarError;
import com.telneza.dlvmanager.data.carError.DataCarErrorLayer1;
import com.telneza.dlvmanager.data.carError.ResultCarError;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.CustomFragmentPageAdapter;

import java.util.ArrayList;

public class FragmentStackerErrorRoot extends BaseFragment implements DetailCallbackContract.Callback {

    String TAG = this.getClass().getName();
    ImageView imgBack;
    ImageView imgSearch;
    SwipeRefreshLayout swipeRefreshLayout;
    TabLayout tabLayout;
    TextView tabOneNum;
    TextView tabTwoNum;
    TextView tabThreeNum;
    /**
     * Both filters are null until a search sets them, and every later request, including refresh
     * and refreshData, sends them as they are.
     */
    String stationCd;
    String carNo;

    /**
     * Holds the last successful reply of any status; the search dialog needs its lookup lists, so
     * search does nothing until one reply has succeeded.
     */
    DataCarError dataCarError;
    /**
     * These three tabs match arg1 values 1, 2 and 3 in the handler, in the same order as the pager
     * pages.
     */
    FragmentStackerErrorLayer1 fragment;
    FragmentStackerErrorLayer1 fragment2;
    FragmentStackerErrorLayer1 fragment3;

    public static FragmentStackerErrorRoot newInstance() {
        FragmentStackerErrorRoot newFragment = new FragmentStackerErrorRoot();
        return newFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_car_error, container, false);
            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
            swipeRefreshLayout =(SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.orange, R.color.green, R.color.blue);
            tabLayout=(TabLayout) rootView.findViewById(R.id.tabs_tablayout);


            ViewPager contentViewPager = (ViewPager) rootView.findViewById(R.id.content_viewpager);
            // Each status string is both the request parameter and the key switched on in
            // getDataThread, so a new tab needs a matching case there or its list is never
            // delivered.
            fragment=FragmentStackerErrorLayer1.newInstance("UNTREATED");
            fragment2=FragmentStackerErrorLayer1.newInstance("PROCESS");
            fragment3=FragmentStackerErrorLayer1.newInstance("FINISHED");
            fragment.setCallBack(this);
            fragment2.setCallBack(this);
            fragment3.setCallBack(this);

            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, so
            // selecting a tab resumes it and its onResume reloads just that status.
            contentViewPager.setAdapter(new CustomFragmentPageAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, new ArrayList<String>() {{
                add("未處理");
                add("處理中");
                add("已完成");

            }}, new ArrayList<Fragment>() {{
                add(fragment);
                add(fragment2);
                add(fragment3);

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
            // Must follow setupWithViewPager, because the tabs at positions 0 to 2 exist only once
            // the pager's three pages are linked.
            createCustomTab();


        }

        // Runs on every onCreateView, also when the kept view is reused, so coming back to this
        // screen reloads all three tabs with the current filters.
        getDataThread(true,"UNTREATED",stationCd,carNo);
        getDataThread(true,"PROCESS",stationCd,carNo);
        getDataThread(true,"FINISHED",stationCd,carNo);
        setEvents();

        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored so the back stack is popped only once.
                if (Utils.isFastDoubleClick()) return;
                getFragmentManager().popBackStack();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Passing false skips the loading dialog, since the pull spinner already shows
                // progress; the first reply of the three stops that spinner.
                getDataThread(false,"UNTREATED",stationCd,carNo);
                getDataThread(false,"PROCESS",stationCd,carNo);
                getDataThread(false,"FINISHED",stationCd,carNo);
            }

        });
        imgSearch.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // lookup data is only available after a successful load
                if (dataCarError == null) return;
                final SearchDialogFragment dialog = SearchDialogFragment.newInstance(
                        dataCarError.getStationlookup(), dataCarError.getCarlookup()
                );
                dialog.setOnConfirmListener(new SearchDialogFragment.OnConfirmListener() {
                    @Override
                    public void onSearch(String station, String car) {
                        // Saved to the fields so later refreshes and refreshData calls keep this
                        // filter.
                        stationCd = station;
                        carNo = car;
                        getDataThread(true,"UNTREATED",stationCd,carNo);
                        getDataThread(true,"PROCESS",stationCd,carNo);
                        getDataThread(true,"FINISHED",stationCd,carNo);
                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }
        });

    }

    /**
     * The third tab's count is set INVISIBLE rather than GONE, so it keeps its space, and
     * refreshCustomTab never fills it.
     */
    private void createCustomTab() {

        Log.d(TAG, "createCustomTab:");
        View viewOne = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewOne.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabOne = (TextView) viewOne.findViewById(R.id.textview);
        tabOneNum =(TextView) viewOne.findViewById(R.id.num_textview);
        tabOne.setText("未處理");
        tabLayout.getTabAt(0).setCustomView(viewOne);

        View viewTwo = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewTwo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabTwo = (TextView) viewTwo.findViewById(R.id.textview);
        tabTwoNum =(TextView)viewTwo.findViewById(R.id.num_textview);
        tabTwo.setText("處理中");
        tabLayout.getTabAt(1).setCustomView(viewTwo);

        View viewThree = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewThree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabThree = (TextView) viewThree.findViewById(R.id.textview);
        tabThreeNum =(TextView) viewThree.findViewById(R.id.num_textview);
        tabThree.setText("已完成");
        tabThreeNum.setVisibility(View.INVISIBLE);
        tabLayout.getTabAt(2).setCustomView(viewThree);

    }

    private void refreshCustomTab(DataCarError data) {
        // A null count shows as "0"; a count of 5 shows as "5". Every successful reply, whatever
        // its status, updates both counts.
        tabOneNum.setText(data.getCountUntreated()==null?"0":data.getCountUntreated() +"");
        tabTwoNum.setText(data.getCountProcess()==null?"0":data.getCountProcess() +"");
    }



    private void getDataThread(boolean flag, final String status, final String stationCd, final String carNo) {

        if (flag)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultCarError result = httpAdapter.getStackerError(status,stationCd,carNo);
                Message msg = getStackerManageHandler.obtainMessage();
                msg.obj = result;
                // arg1 tells the handler which tab fragment receives the list
                switch (status) {
                    case "UNTREATED":
                        msg.arg1 = 1;
                        break;
                    case "PROCESS":
                        msg.arg1 = 2;
                        break;
                    case "FINISHED":
                        msg.arg1 = 3;
                        break;

                }

                getStackerManageHandler.sendMessage(msg);

            }
        }).start();



    }



    Handler getStackerManageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {

                // Spinner and loading are cleared before the result is checked, so they end on
                // failure and logout too.
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();

                ResultCarError result = (ResultCarError) msg.obj;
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
                        // The reply's data is stored before the tab switch, so even the last reply
                        // to arrive decides what the search dialog offers.
                        dataCarError = result.getData();
                        refreshCustomTab(result.getData());
                        switch (msg.arg1) {
                            case 1:
                                // The cast needs getList to return an ArrayList; any exception
                                // here is caught below and only logged, leaving that tab's list
                                // unchanged.
                                fragment.setAdapter((ArrayList<DataCarErrorLayer1>) result.getData().getList(),result.getData().getExpirationDays());
                                break;
                            case 2:
                                fragment2.setAdapter((ArrayList<DataCarErrorLayer1>) result.getData().getList(),result.getData().getExpirationDays());
                                break;
                            case 3:
                                fragment3.setAdapter((ArrayList<DataCarErrorLayer1>) result.getData().getList(),result.getData().getExpirationDays());
                                break;
                        }


                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    @Override
    public void refreshData(String status) {
        // Called from a child tab's onResume with that tab's status, so only that list reloads,
        // with the dialog shown and the current filters.
        getDataThread(true, status, stationCd, carNo);
    }
}
