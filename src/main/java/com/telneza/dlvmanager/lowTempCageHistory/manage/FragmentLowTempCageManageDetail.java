/*
 * Shows one status's list of low-temperature cage records in a vertical RecyclerView, as one page
 * of the parent's tabs. The parent pushes items in through setAdapter, and on each resume this
 * fragment asks the parent, through Callback, to fetch again. Tapping an item opens
 * ActivityLowTempCageManage with that item and this page's status.
 */
package com.telneza.dlvmanager.lowTempCageHistory.manage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.LowTempCageManageAdapter;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.List;

public class FragmentLowTempCageManageDetail extends BaseFragment {

    String TAG = getClass().getName();
    /**
     * Status string read from the arguments; it is sent along with each clicked item.
     */
    String status;
    RecyclerView recyclerView;
    LowTempCageManageAdapter adapter;
    List<DataLowTempCageRecordDetail> data;
    /**
     * The parent sets this right after creating the fragment; when it is null, onResume asks for
     * no refresh.
     */
    private Callback callback;

    public void setCallback(Callback listener) {
        callback = listener;
    }

    /**
     * The status goes into the arguments so onCreate can read it back, also when the fragment is
     * recreated.
     */
    public static FragmentLowTempCageManageDetail newInstance(String status) {
        FragmentLowTempCageManageDetail newFragment = new FragmentLowTempCageManageDetail();

        Bundle bundle = new Bundle();
        bundle.putSerializable("status", status);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: status : " + status);

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            this.status = bundle.getString("status");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: status : " + status);
        super.onResume();

        // Each resume starts a parent refetch, which later calls setAdapter on every page, this
        // one included.
        if (callback != null) {
            callback.refreshData();
        }

        Utils.customLogd(new Gson().toJson(data), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView : " + status);
        // Each call makes a new view and, through setEvents, a new empty adapter; the list is
        // filled again only by the next setAdapter.
        this.rootView = inflater.inflate(R.layout.fragment_low_temp_cage_manage_detail, container, false);

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        setEvents();

        return this.rootView;
    }

    private void setEvents() {
        adapter = new LowTempCageManageAdapter(getContext(), new LowTempCageManageAdapter.Callback() {
            @Override
            public void itemClick(DataLowTempCageRecordDetail data) {
                Intent intent = new Intent(getActivityMain(), ActivityLowTempCageManage.class);
                intent.putExtra("data", data);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * adapter exists only after onCreateView has run, so a call made earlier throws on the null
     * adapter.
     */
    public void setAdapter(List<DataLowTempCageRecordDetail> data) {
        Log.d(TAG, "setAdapter : " + status);
        this.data = data;
        adapter.setData(data);
    }

    /**
     * The parent implements this, and its refreshData refetches from the server.
     */
    public interface Callback {
        void refreshData();
    }
}
