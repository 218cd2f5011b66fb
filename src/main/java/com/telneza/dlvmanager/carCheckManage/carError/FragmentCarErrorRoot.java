/*
 * Hosts three instances of the layer-1 list fragment in a tabbed ViewPager, one each for the
 * UNTREATED, PROCESS and FINISHED statuses, and loads their data. getDataThread sends one request
 * per status on a background thread and posts the result to getCarManageHandler with arg1 naming
 * the tab. The handler stores the response, updates the tab counters and pushes the list into the
 * matching child. Station and car filters from the search dialog are kept in fields and reused by
 * every later load, including swipe-to-refresh and the refreshData calls the children make on
 * resume. The last successful response also supplies the lookups the search dialog offers.
 */
package com.telneza.dlvmanager.carCheckManage.carError;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentCarErrorRoot extends BaseFragment implements DetailCallbackContract.Callback {

    /**
     * Created once together with the view; each registers this fragment as its callback so it can
     * request a reload of its own status.
     */
    FragmentCarErrorLayer1 fragment;
    FragmentCarErrorLayer1 fragment2;
    FragmentCarErrorLayer1 fragment3;

    String TAG = this.getClass().getName();
    ImageView imgBack;
    ImageView imgSearch;

    TabLayout tabLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tabOneNum;
    TextView tabTwoNum;
    TextView tabThreeNum;

    DataCarError dataCarError;

    /**
     * Filters chosen in the search dialog; they stay null until a search is confirmed and are
     * passed as they are to every request.
     */
    String stationCd;
    String carNo;

    public static FragmentCarErrorRoot newInstance() {
        FragmentCarErrorRoot newFragment = new FragmentCarErrorRoot();
        return newFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The views and children are built only the first time; later calls return the existing
        // rootView, but the three loads and setEvents still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_car_error, container, false);

            imgBack = rootView.findViewById(R.id.imgBack);
            imgSearch = rootView.findViewById(R.id.imgSearch);
            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

            tabLayout = rootView.findViewById(R.id.tabs_tablayout);
            ViewPager contentViewPager = rootView.findViewById(R.id.content_viewpager);

            fragment = FragmentCarErrorLayer1.newInstance("UNTREATED");
            fragment2 = FragmentCarErrorLayer1.newInstance("PROCESS");
            fragment3 = FragmentCarErrorLayer1.newInstance("FINISHED");

            fragment.setCallBack(this);
            fragment2.setCallBack(this);
            fragment3.setCallBack(this);

            // The behavior flag asks that only the current page be resumed, so a child's onResume,
            // and with it refreshData, fires when its tab becomes current.
            contentViewPager.setAdapter(new CustomFragmentPageAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                    new ArrayList<String>() {{
                        add("未處理");
                        add("處理中");
                        add("已完成");
                    }},
                    new ArrayList<Fragment>() {{
                        add(fragment);
                        add(fragment2);
                        add(fragment3);
                    }}));

            // This creates the tabs from the adapter titles; createCustomTab must run after it,
            // since getTabAt returns tabs that exist only from here on.
            tabLayout.setupWithViewPager(contentViewPager);

            // Every callback is empty, so page changes trigger no loading here.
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

        // Three independent requests, one per status; their results may arrive in any order, and
        // each one updates the counters from its own response.
        getDataThread(true, "UNTREATED", stationCd, carNo);
        getDataThread(true, "PROCESS", stationCd, carNo);
        getDataThread(true, "FINISHED", stationCd, carNo);

        setEvents();

        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeat taps that come too quickly are ignored.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh reloads without the loading dialog; the handler stops the refresh
                // spinner when a result arrives.
                getDataThread(false, "UNTREATED", stationCd, carNo);
                getDataThread(false, "PROCESS", stationCd, carNo);
                getDataThread(false, "FINISHED", stationCd, carNo);
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lookup data is only available after a successful load
                if (dataCarError == null) {
                    return;
                }
                // The lookups come from whichever successful response was stored last.
                SearchDialogFragment dialog = SearchDialogFragment.newInstance(dataCarError.getStationlookup(), dataCarError.getCarlookup());
                dialog.setOnConfirmListener(new SearchDialogFragment.OnConfirmListener() {
                    @Override
                    public void onSearch(String station, String car) {
                        // The new filters are stored before the requests, so later refreshes and
                        // child reloads keep using them.
                        stationCd = station;
                        carNo = car;
                        getDataThread(true, "UNTREATED", stationCd, carNo);
                        getDataThread(true, "PROCESS", stationCd, carNo);
                        getDataThread(true, "FINISHED", stationCd, carNo);
                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }
        });
    }

    /**
     * Replaces each tab's default view with the custom_tab layout holding a title and a count, and
     * keeps the count views for refreshCustomTab. The third count is hidden, and refreshCustomTab
     * never writes it.
     */
    private void createCustomTab() {
        Log.d(TAG, "createCustomTab:");

        // Tab1
        View viewOne = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewOne.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabOne = (TextView) viewOne.findViewById(R.id.textview);
        tabOneNum = (TextView) viewOne.findViewById(R.id.num_textview);
        tabOne.setText("未處理");
        tabLayout.getTabAt(0).setCustomView(viewOne);

        // Tab2
        View viewTwo = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewTwo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabTwo = (TextView) viewTwo.findViewById(R.id.textview);
        tabTwoNum = (TextView) viewTwo.findViewById(R.id.num_textview);
        tabTwo.setText("處理中");
        tabLayout.getTabAt(1).setCustomView(viewTwo);

        // Tab3
        View viewThree = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        viewThree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tabThree = (TextView) viewThree.findViewById(R.id.textview);
        tabThreeNum = (TextView) viewThree.findViewById(R.id.num_textview);
        tabThree.setText("已完成");
        tabThreeNum.setVisibility(View.INVISIBLE);
        tabLayout.getTabAt(2).setCustomView(viewThree);
    }

    private void refreshCustomTab(DataCarError dataCarError) {
        // A null count shows as "0". For example, a response with countUntreated 5 and
        // countProcess null shows 5 and 0, and the response that arrives last sets both numbers.
        tabOneNum.setText(dataCarError.getCountUntreated() == null ? "0" : dataCarError.getCountUntreated() + "");
        tabTwoNum.setText(dataCarError.getCountProcess() == null ? "0" : dataCarError.getCountProcess() + "");
    }


    Handler getCarManageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The spinner and the dialog are both stopped on every result, even for requests
                // that started neither.
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();
                ResultCarError t = (ResultCarError) msg.obj;
                if (t == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (t.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!t.isStatus()) {
                        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + t.getMessage());
                    } else {
                        // Every successful response overwrites this, whichever tab it belongs to.
                        dataCarError = t.getData();
                        refreshCustomTab(t.getData());
                        // arg1 values 1, 2 and 3 select fragment, fragment2 and fragment3. Any
                        // other value still updates the counters and the stored data but fills no
                        // list.
                        switch (msg.arg1) {
                            case 1:
                                // The cast expects getList to return an ArrayList; if it does not,
                                // the exception goes to the catch below and is only logged.
                                fragment.setAdapter((ArrayList<DataCarErrorLayer1>) t.getData().getList(), t.getData().getExpirationDays());
                                break;
                            case 2:
                                fragment2.setAdapter((ArrayList<DataCarErrorLayer1>) t.getData().getList(), t.getData().getExpirationDays());
                                break;
                            case 3:
                                fragment3.setAdapter((ArrayList<DataCarErrorLayer1>) t.getData().getList(), t.getData().getExpirationDays());
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    private void getDataThread(boolean showLoadingDialog, String status, String stationCd, String carNo) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread; a null result reaches the handler and is shown as a
                // network error.
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultCarError t = httpAdapter.getCarError(status, stationCd, carNo);
                Message msg = getCarManageHandler.obtainMessage();
                msg.obj = t;

                // arg1 tells the handler which tab the result belongs to
                switch (status){
                    // A status other than these three leaves arg1 unset, so the handler updates no
                    // list.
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

                getCarManageHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * A child calls this on resume with its own status; the reload uses the current filters and
     * shows the loading dialog.
     */
    @Override
    public void refreshData(String status) {
        getDataThread(true, status, stationCd, carNo);
    }
}
