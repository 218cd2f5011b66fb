/*
 * Shows the charging-rack stock for a station and car filter. The cars are split into three tabs,
 * and each tab is a FragmentStackerManageDetail; custom tab views show a count for each.
 * getDataThread runs HttpAdapter.getStackerManage on a worker thread, and getStackerManageHandler
 * then stores the DataCarManage, updates the counts and hands each list to its tab. The search
 * dialog changes stationCd and carNo and fetches again, and a swipe refresh fetches again without
 * the dialog. The confirm button sends every car number from the first tab in one request and
 * fetches again on success. Each tab reports its own successful updates through refreshData.
 */
package com.telneza.dlvmanager.stackManage.stackerManage;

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
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carManage.DataCarManage;
import com.telneza.dlvmanager.data.carManage.DataCarManageDetail;
import com.telneza.dlvmanager.data.carManage.ResultCarManage;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.CustomFragmentPageAdapter;
import com.telneza.dlvmanager.view.RemindDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for all three detail tabs, so any tab's successful update reloads the whole
 * screen.
 */
public class FragmentStackerManageRoot extends BaseFragment implements DetailCallbackContract.Callback {

    String TAG = this.getClass().getName();

    //fragment
    FragmentStackerManageDetail fragment, fragment2, fragment3;


    //data
    DataCarManage dataCarManage;
    /**
     * Both are null until a search sets them, so the first fetch sends null filters. They are kept
     * so that swipe, tab callbacks and confirm fetch again with the same filter.
     */
    String stationCd, carNo;


    //click
    ImageView imgBack;
    ImageView imgSearch;
    ImageView imgConfirm;
    SwipeRefreshLayout swipeRefreshLayout;

    //view
    TabLayout tabLayout;
    TextView tabOneNum, tabTwoNum, tabThreeNum;


    public static FragmentStackerManageRoot newInstance() {

        FragmentStackerManageRoot newFragment = new FragmentStackerManageRoot();

        return newFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: stationCd : " + stationCd + " carNo : " + carNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView outlives view recreation, for example on return from the back stack. Views,
        // tabs and child fragments are built only once, while the fetch and listener setup below
        // run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_car_manage, container, false);

            //click
            imgBack = rootView.findViewById(R.id.imgBack);
            imgSearch = rootView.findViewById(R.id.imgSearch);
            imgConfirm = rootView.findViewById(R.id.imgConfirm);
            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
            //view
            tabLayout = rootView.findViewById(R.id.tabs_tablayout);
            ViewPager contentViewPager = rootView.findViewById(R.id.content_viewpager);

            //fragment
            fragment = FragmentStackerManageDetail.newInstance();
            fragment2 = FragmentStackerManageDetail.newInstance();
            fragment3 = FragmentStackerManageDetail.newInstance();

            // Registers before any update can happen, since the tabs only report through this
            // callback.
            fragment.setCallBack(this);
            fragment2.setCallBack(this);
            fragment3.setCallBack(this);

            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed, so a
            // detail tab's onResume binds its list again each time it becomes current. The title
            // list and the fragment list must stay in the same order.
            contentViewPager.setAdapter(new CustomFragmentPageAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                    new ArrayList<String>() {
                        {
                            add("未使用");
                            add("未使用\n(已確認)");
                            add("已使用");
                        }
                    },
                    new ArrayList<Fragment>() {
                        {
                            add(fragment);
                            add(fragment2);
                            add(fragment3);
                        }
                    }));

            // Creates the three tabs from the adapter titles. This must come before
            // createCustomTab, which reads tabs 0 to 2 by index.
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
        // Fetches with the current filter each time the view is created, so the lists are reloaded
        // when the screen returns.
        getDataThread(true, stationCd, carNo);


        // setOnClickListener and setOnRefreshListener replace any earlier listener, so running
        // this on every onCreateView does not stack handlers.
        setEvents();
        return rootView;
    }

    private void setEvents() {
        //Click
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap that comes too soon after the first.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The lookup lists come from the last successful fetch, so search does nothing
                // until one has arrived.
                if (dataCarManage == null) {
                    return;
                }
                SearchDialogFragment dialog = SearchDialogFragment.newInstance(dataCarManage.getStationlookup(), dataCarManage.getCarlookup());

                dialog.setOnConfirmListener(new SearchDialogFragment.OnConfirmListener() {
                    @Override
                    public void onSearch(String station, String car) {
                        // The filter is stored before the fetch, so later refreshes and tab
                        // callbacks keep the chosen station and car.
                        stationCd = station;
                        carNo = car;
                        getDataThread(true, stationCd, carNo);

                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }
        });


        imgConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The car numbers to confirm come from dataCarManage, so confirm is ignored before
                // the first successful fetch.
                if (dataCarManage == null) {
                    return;
                }
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("確定要將目前所有未使用清單中的車號進行未使用確認?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {

                    @Override
                    public void onConFirm() {
                        // Confirms every car in the unused list with a single request.
                        updateStackerStatusMultiThread(true);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe spinner is already showing; the handler turns it
                // off.
                getDataThread(false, stationCd, carNo);
            }
        });

    }

    /**
     * Needs the tabs created by setupWithViewPager; getTabAt returns null for a missing index.
     */
    private void createCustomTab() {
        Log.d(TAG, "createCustomTab: ");
        //未使用
        View viewOne = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewOne.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabOne = viewOne.findViewById(R.id.textview);
        // The count views are kept in fields so refreshCustomTab can update them after each fetch.
        tabOneNum = viewOne.findViewById(R.id.num_textview);
        tabOne.setText("未使用");
        tabLayout.getTabAt(0).setCustomView(viewOne);
        //未使用(已確認)
        View viewTwo = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewTwo.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabTwo = viewTwo.findViewById(R.id.textview);
        tabTwoNum = viewTwo.findViewById(R.id.num_textview);
        tabTwo.setText("未使用\n(已確認)");
        tabLayout.getTabAt(1).setCustomView(viewTwo);
        //已使用
        View viewThree = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewThree.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabThree = viewThree.findViewById(R.id.textview);
        tabThreeNum = (viewThree.findViewById(R.id.num_textview));
        tabThree.setText("已使用");
        tabLayout.getTabAt(2).setCustomView(viewThree);
    }

    /**
     * A null count shows as "0". A count of 5 goes through the string concatenation and shows as
     * "5".
     */
    private void refreshCustomTab(DataCarManage data) {
        Log.d(TAG, "refreshCustomTab: ");
        tabOneNum.setText(data.getUnexportcarcount() == null ? "0" : "" + data.getUnexportcarcount());
        tabTwoNum.setText(data.getConfirmnotexportcount() == null ? "0" : "" + data.getConfirmnotexportcount());
        tabThreeNum.setText(data.getHasexportcarcount() == null ? "0" : "" + data.getHasexportcarcount());
    }

    //取得充電架在庫資料
    private void getDataThread(final boolean showLoadingDialog, final String stationCd, final String carNo) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // Sends the filter values captured when the thread was started, not whatever the
                // fields hold later.
                ResultCarManage result = httpAdapter.getStackerManage(stationCd, carNo);
                Message msg = getStackerManageHandler.obtainMessage();
                msg.obj = result;
                getStackerManageHandler.sendMessage(msg);
            }
        }).start();
    }

    //更新資訊
    @Override
    public void refreshData() {
        getDataThread(true, stationCd, carNo);
    }


    Handler getStackerManageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Both indicators are stopped first, so a swipe or dialog-led fetch ends in every
                // branch.
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();
                ResultCarManage result = (ResultCarManage) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                    } else if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        // Saved for the search lookups and for the confirm action.
                        dataCarManage = result.getData();
                        refreshCustomTab(result.getData());
                        // Each list is cast to ArrayList for setAdapter. A list of another type
                        // would throw ClassCastException, which the catch below logs.
                        fragment.setAdapter((ArrayList<DataCarManageDetail>) result.getData().getUnexportcar());
                        fragment2.setAdapter((ArrayList<DataCarManageDetail>) result.getData().getConfirmnotexport());
                        fragment3.setAdapter((ArrayList<DataCarManageDetail>) result.getData().getHasexportcar());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getStackerManageHandler: ", e);
            }
        }
    };

    //更新充電架資訊
    private void updateStackerStatusMultiThread(final boolean showLoadingDialog) {

        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads dataCarManage on the worker thread, so it uses whatever data the last
                // fetch stored. An empty unused list gives an empty request.
                List<String> carNoMulti = new ArrayList<String>();
                for (DataCarManageDetail i : dataCarManage.getUnexportcar()) {
                    carNoMulti.add(i.getCar_no());
                }
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.updateStackerStatusMulti(carNoMulti);
                Message msg = updateStackerStatusMultiHandler.obtainMessage();
                msg.obj = result;
                updateStackerStatusMultiHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * On success it calls refreshData, which opens the loading dialog again and reloads all three
     * tabs and their counts.
     */
    Handler updateStackerStatusMultiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                    } else if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        refreshData();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateStackerStatusMultiHandler: ", e);
            }
        }
    };

}
