/*
 * Hosts three tabs of car lists in a ViewPager, each a FragmentCarManageDetail. It loads all three
 * lists and their counts from the car-manage service on a worker thread. The Handler then stores
 * the response in dataCarManage, fills the tab counters and pushes each list into its page. The
 * stationCd and carNo filters start null, are set by the search dialog and are reused by every
 * later reload: pull-to-refresh, the detail pages' refreshData callback, and the reload after the
 * bulk confirm. Search and bulk confirm do nothing until a load has succeeded, because both read
 * dataCarManage.
 */
package com.telneza.dlvmanager.carCheckManage.carManage;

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

public class FragmentCarManageRoot extends BaseFragment implements DetailCallbackContract.Callback {

    String TAG = this.getClass().getName();

    TextView txtTitle;

    ImageView imgBack;

    ImageView imgSearch;

    ImageView imgConfirm;

    SwipeRefreshLayout swipeRefreshLayout;

    TabLayout tabLayout;

    /**
     * Count labels inside the custom tab views; createCustomTab assigns them and refreshCustomTab
     * fills them.
     */
    TextView tabOneNum;
    TextView tabTwoNum;
    TextView tabThreeNum;

    /**
     * Pages in tab order: unexported, unexported and confirmed, exported. The handler pushes the
     * matching response lists by this same order.
     */
    FragmentCarManageDetail fragment;
    FragmentCarManageDetail fragment2;
    FragmentCarManageDetail fragment3;

    public static FragmentCarManageRoot newInstance() {
        FragmentCarManageRoot newFragment = new FragmentCarManageRoot();
        return newFragment;
    }

    /**
     * Current search filters, null until a search is confirmed; every load sends them as they
     * stand.
     */
    String stationCd;
    String carNo;
    /**
     * Data from the last successful load, null before one; the search lookups and the bulk-confirm
     * car list come from it.
     */
    DataCarManage dataCarManage;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: stationCd : "+stationCd+" carNo : "+carNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the pages and custom tabs are built
        // only once. The title, the data load and the listeners below still run on every call.
        if(rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_car_manage, container, false);

            txtTitle = rootView.findViewById(R.id.txtTitle);
            imgBack = rootView.findViewById(R.id.imgBack);
            imgSearch = rootView.findViewById(R.id.imgSearch);
            imgConfirm = rootView.findViewById(R.id.imgConfirm);

            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

            tabLayout = rootView.findViewById(R.id.tabs_tablayout);
            ViewPager contentViewPager = rootView.findViewById(R.id.content_viewpager);

            fragment = FragmentCarManageDetail.newInstance();
            fragment2 = FragmentCarManageDetail.newInstance();
            fragment3 = FragmentCarManageDetail.newInstance();

            // Any page's successful status update calls back into refreshData here, so all three
            // lists and counts reload together.
            fragment.setCallBack(this);
            fragment2.setCallBack(this);
            fragment3.setCallBack(this);

            // The title list and the fragment list are matched by index, so tab 0 shows fragment,
            // tab 1 fragment2 and tab 2 fragment3.
            contentViewPager.setAdapter(new CustomFragmentPageAdapter(
                            getChildFragmentManager(),
                            1,
                            new ArrayList<String>() {
                                {
                                    add("未出車");
                                    add("未出車\n(已確認)");
                                    add("已出車");
                                }
                            },
                            new ArrayList<Fragment>() {
                                {
                                    add(fragment);
                                    add(fragment2);
                                    add(fragment3);
                                }
                            }));

            // Creates the tabs from the adapter's titles; it must run before createCustomTab,
            // which looks up tabs 0 to 2.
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

        txtTitle.setText("出車管理");

        // A load runs, with the loading dialog, each time the view is created.
        getDataThread(true, stationCd, carNo);

        setEvents();
        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores rapid repeated taps so that only one back-stack pop happens.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lookups come from the loaded data
                if (dataCarManage == null) {
                    return;
                }
                SearchDialogFragment dialog = SearchDialogFragment.newInstance(dataCarManage.getStationlookup(), dataCarManage.getCarlookup());
                dialog.setOnConfirmListener(new SearchDialogFragment.OnConfirmListener() {
                    @Override
                    public void onSearch(String station, String car) {
                        // The chosen filters are stored, so pull-to-refresh and later reloads keep
                        // using them.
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
                // the car list comes from the loaded data
                if (dataCarManage == null) {
                    return;
                }
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("確定要將目前所有未出車清單中的車號進行未出車確認?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {
                        // Confirming sends every car number currently in the unexported list in
                        // one request.
                        updateCarStatusMultiThread(true);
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
                // Runs without the loading dialog, since the swipe indicator already shows
                // progress; getCarManageHandler turns that indicator off.
                getDataThread(false, stationCd, carNo);
            }
        });
    }


    /**
     * Replaces each of the three tabs with a custom layout holding a title and a count label, and
     * keeps the count labels for refreshCustomTab.
     */
    private void createCustomTab() {
        Log.d(TAG, "createCustomTab: ");
        View viewOne = LayoutInflater.from(getContext())
                .inflate(R.layout.custom_tab, null);
        viewOne.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabOne = viewOne.findViewById(R.id.textview);
        tabOneNum = viewOne.findViewById(R.id.num_textview);
        tabOne.setText("未出車");
        tabLayout.getTabAt(0).setCustomView(viewOne);

        View viewTwo = LayoutInflater.from(getContext())
                .inflate(R.layout.custom_tab, null);
        viewTwo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabTwo = viewTwo.findViewById(R.id.textview);
        tabTwoNum = viewTwo.findViewById(R.id.num_textview);
        tabTwo.setText("未出車\n(已確認)");
        tabLayout.getTabAt(1).setCustomView(viewTwo);


        View viewThree = LayoutInflater.from(getContext())
                .inflate(R.layout.custom_tab, null);
        viewThree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabThree = viewThree.findViewById(R.id.textview);
        tabThreeNum = viewThree.findViewById(R.id.num_textview);
        tabThree.setText("已出車");
        tabLayout.getTabAt(2).setCustomView(viewThree);
    }

    private void refreshCustomTab(DataCarManage data) {
        Log.d(TAG, "refreshCustomTab: ");
        // A null count shows "0"; otherwise the value is shown as text, so a count of 5 becomes
        // "5".
        tabOneNum.setText(data.getUnexportcarcount() == null ? "0" : data.getUnexportcarcount() +"");
        tabTwoNum.setText(data.getConfirmnotexportcount() == null ? "0" : data.getConfirmnotexportcount() + "");
        tabThreeNum.setText(data.getHasexportcarcount() == null ? "0" : data.getHasexportcarcount() + "");
    }

    /**
     * getCarManage
     * @param showLoadingDialog
     */
    private void getDataThread(boolean showLoadingDialog, String stationCd ,String carNo) {
        if (showLoadingDialog)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // Sends the filters as they stand, which are null until a search has been
                // confirmed.
                ResultCarManage result = httpAdapter.getCarManage(stationCd ,carNo);
                Message msg = getCarManageHandler.obtainMessage();
                msg.obj = result;
                getCarManageHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Clears both the swipe indicator and the loading dialog first, so either way of starting a
     * load is ended. On success the data is stored, the counts are refreshed and each list, cast
     * to ArrayList for setAdapter, goes to its page. Any exception thrown along the way is caught
     * and logged.
     */
    Handler getCarManageHandler = new Handler() {
        public void handleMessage(final Message msg) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();
                ResultCarManage result = (ResultCarManage) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (result.isStatus()) {
                        dataCarManage = result.getData();
                        refreshCustomTab(result.getData());
                        fragment.setAdapter((ArrayList<DataCarManageDetail>) result.getData().getUnexportcar());
                        fragment2.setAdapter((ArrayList<DataCarManageDetail>) result.getData().getConfirmnotexport());
                        fragment3.setAdapter((ArrayList<DataCarManageDetail>) result.getData().getHasexportcar());
                    } else {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };


    /**
     * refreshData
     */
    @Override
    public void refreshData() {
        // Reloads with the loading dialog and the current filters; the detail pages call it, and
        // it also runs after a successful bulk confirm.
        getDataThread(true, stationCd, carNo);
    }

    /**
     * updateCarStatusMulti
     * @param showLoadingDialog
     */
    private void updateCarStatusMultiThread(boolean showLoadingDialog) {
        if (showLoadingDialog)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The car numbers are read from the last loaded data on the worker thread. For
                // example, an unexported list of three cars yields three numbers in list order.
                List<String> carNoMulti = new ArrayList<>();
                for (DataCarManageDetail i : dataCarManage.getUnexportcar()) {
                    carNoMulti.add(i.getCar_no());
                }
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.updateCarStatusMulti(carNoMulti);
                Message msg = updateCarStatusMultiHandler.obtainMessage();
                msg.obj = result;
                updateCarStatusMultiHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Handles the result in the same order as the other handlers: end the loading dialog, handle
     * null, handle logout, then check status. Success triggers refreshData, which shows the
     * loading dialog again while the lists reload.
     */
    Handler updateCarStatusMultiHandler = new Handler() {
        public void handleMessage(final Message msg) {
            try {
                getActivityMain().endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (result.isStatus()) {
                        refreshData();
                    } else {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

}
