/*
 * Runs one page of a multi-page monthly check: each page is an entry of item.getItem(), and its
 * detail rows are listed in a RecyclerView where each row is marked normal or abnormal. onCreate
 * reads the arguments packed by newInstance. onCreateView inflates the layout once and calls
 * setEvents, which fills the header labels, wires the back and next buttons, and binds the
 * adapter. The next button moves index forward only when every row on the current page has both
 * options set; on the last page it pops the back stack. Row choices are written straight into the
 * shared item object, and marking a row normal deletes its records from
 * FragmentStackerCheckMonthly.photoDataList.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.monthly;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.stackerCheck.StackerCheckDailyAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.DataItemLayer1;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
import com.telneza.dlvmanager.data.item.DataItemLayer3;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class FragmentStackerCheckMonthlyDetail extends BaseFragment {
    StackerCheckDailyAdapter adapter;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextView nameTextview;
    TextInputEditText carNoTextInputEditText;
    Button nextButton;
    RecyclerView recyclerView;

    ImageView imgBack;
    TextView txtTitle;

    DataCarCheck data;
    DataItem item;
    /**
     * Zero-based page position in item.getItem(). The next button advances it, but the argument
     * bundle is never updated, so a re-created fragment starts again from the page it was first
     * given.
     */
    int index;
    String TAG = getClass().getName();
    public ArrayList<PhotoEntity> entities = new ArrayList<>();

    /**
     * The bundle keys must match those read in onCreate, and both objects go through
     * putSerializable, so they must be Serializable.
     */
    public static FragmentStackerCheckMonthlyDetail newInstance(
            DataCarCheck data ,
            DataItem item,
            int index
    ) {
        FragmentStackerCheckMonthlyDetail newFragment = new FragmentStackerCheckMonthlyDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putSerializable("item", item);
        bundle.putInt("index", index);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // setEvents dereferences data and item without checks, so the fragment must be built
            // through newInstance.
            data = (DataCarCheck) bundle.getSerializable("data");
            item = (DataItem) bundle.getSerializable("item");
            index = bundle.getInt("index" , 0);
        }
    }
    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        Log.v(TAG, "onResume: gson.toJson(data) : " + new Gson().toJson(data));
        Utils.customLogd(new Gson().toJson(item), TAG);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and wired only once. When the fragment comes back from the back stack,
        // the same view, listeners, adapter and current index are reused, and setEvents is not run
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stacker_check_monthly_detail, container, false);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView) rootView.findViewById(R.id.date_textview);
            carNoTextView = (TextView) rootView.findViewById(R.id.car_no_textview);
            userTextview = (TextView) rootView.findViewById(R.id.user_textview);
            nameTextview = (TextView) rootView.findViewById(R.id.name_textview);
            carNoTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.car_no_textinputedittext);
            nextButton = (Button) rootView.findViewById(R.id.next_button);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        // On the last page the button label changes before any click. For example, with 3 pages
        // and index 2, the check 2 == 3 - 1 is true.
        if(index == item.getItem().size() - 1){
            nextButton.setText( "完成" );
        }
        nameTextview.setText(item.getItem().get(index).getName());
        txtTitle.setText(data.getCartype());

        //站所代號 & 檢查人員
        LocalSet localSet = new LocalSet(getContext());

        // Each link of the login chain may be null, and only the first login record feeds the
        // station key and inspector labels. If any check fails, those labels keep their layout
        // text.
        if (localSet.getDataLogin() != null
                && localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0) {
            if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
                stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            }

            if (localSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
                userTextview.setText("檢查人員 : " + localSet.getDataLogin().getOriginal().getData().get(0).getName());
            }
        }

        // 當天日期
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        // 車牌號碼
        carNoTextView.setText("車號 : " + data.getCar_no());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                //無論在第幾頁都直接回到上一頁
                getFragmentManager().popBackStack();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                Utils.customLogd(new Gson().toJson(item), TAG);

                // Assumes each row has at least two options. If either option's checked value is
                // still null, a toast is shown and index stays the same, so the user stays on the
                // page.
                for (DataItemLayer2 i: item.getItem().get(index).getDetail()) {
                    //確認是否每一項都有點選
                    if (
                            i.getOptions().get(0).getChecked() == null
                                    || i.getOptions().get(1).getChecked() == null
                    ) {
                        Toast.makeText(getActivity(), "每一項都需選擇", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // For example, with 3 pages, indexes 0 and 1 advance. The adapter is rebound to
                // the next page's rows and the list is scrolled back to the top, since the
                // RecyclerView is reused. At index 2 the fragment pops instead.
                if (index == item.getItem().size() - 1) {
                    getFragmentManager().popBackStack();
                } else {
                    ++index;
                    adapter.setData( item.getItem().get(index).getDetail() );
                    if(index == item.getItem().size() - 1){
                        nextButton.setText( "完成" );
                    }
                    nameTextview.setText(item.getItem().get(index).getName());
                    recyclerView.scrollToPosition(0);
                }

            }
        });

        // The adapter is created after the listeners are set but before its first setData. The
        // positions it reports index into the detail list of whichever page index points to at
        // that moment.
        adapter = new StackerCheckDailyAdapter(getContext(), new StackerCheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int position) {
                // Opens the report screen for the tapped row, passing the car's image limit, the
                // current title and the car number. getImglimit() must not be null, because
                // intValue is called on it.
                addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckReport.newInstance(
                        item.getItem().get(index).getDetail().get(position),
                        data.getImglimit().intValue(),
                        txtTitle.getText().toString(),
                        data.getCar_no()
                ));
            }

            @Override
            public void onAbnormalCheck(int position, boolean check) {
                // Options 0 and 1 are always set as an opposite pair, so the null check in the
                // next button passes once a row has been answered either way.
                if (check) { //異常
                    item.getItem().get(index).getDetail().get(position).getOptions().get(0).setChecked( "N" );//不正常
                    item.getItem().get(index).getDetail().get(position).getOptions().get(1).setChecked( "Y" );//有異常
                } else { //正常
                    item.getItem().get(index).getDetail().get(position).getOptions().get(0).setChecked( "Y" );//正常
                    item.getItem().get(index).getDetail().get(position).getOptions().get(1).setChecked( "N" );//沒異常

                    // An Iterator is used so that matching entries can be removed while traversing
                    // the list. Every photo record whose error_id equals this row's id is dropped,
                    // not only the first one.
                    Iterator<DataPhotoList> iterator = FragmentStackerCheckMonthly.photoDataList.iterator();
                    while (iterator.hasNext()) {
                        DataPhotoList temp = iterator.next();
                        if (temp.getError_id().equals(
                                item.getItem().get(index).getDetail().get(position).getId()
                        )) {
                            // 移除此選項的舊異常紀錄
                            iterator.remove();
                        }
                    }

                    // Reset to match the photo records just removed for this row.
                    item.getItem().get(index).getDetail().get(position).setHaveimg("N");
                }
            }
        });

        Utils.customLogd(item.getItem().get(index).getDetail().size() + "", TAG);
        Utils.customLogd(new Gson().toJson(item.getItem().get(index).getDetail()), TAG);

        // Binds the starting page. The margin decoration is added only here, because setEvents
        // runs once per inflated view, so the spacing is not added twice.
        adapter.setData( item.getItem().get(index).getDetail() );
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, RecyclerView.VERTICAL));
        recyclerView.setAdapter( adapter );
    }
}
