/*
 * Shows the detail rows of one finished check item and lets the user step forward through the
 * remaining items of the same DataCarCheck record. newInstance stores the record and a starting
 * index, onCreate restores both, and setEvents fills the header, the item name and the row list
 * for that index. The next button moves the index forward, swaps the adapter's rows, updates the
 * name and scrolls to the top. On the last item the button reads 完成 and pops the back stack
 * instead. Tapping an abnormal row opens FragmentErrorStackCheckerReport for the item shown at
 * that moment. The index must lie between 0 and size - 1.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.stackerCheck.ErrorStackerCheckDailyAdapter;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.stackManage.stackerCheck.daily.FragmentErrorStackCheckerReport;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 檢查項目明細，可逐項往下一項瀏覽
 * */
public class FragmentErrorStackerCheckMonthlyDetail extends BaseFragment {

    DataCarCheck data;
    /**
     * The current item in getFinishcheckdata(). The next button changes it, and the abnormal-row
     * callback reads it at click time. For example, with 3 items and index 1, one tap moves to 2
     * (the last item, so the label becomes 完成) and a second tap pops.
     */
    int index;

    ImageView imgBack;
    TextView txtTitle;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextView nameTextview;
    TextInputEditText carNoTextInputEditText;
    Button nextButton;
    RecyclerView recyclerView;

    ErrorStackerCheckDailyAdapter adapter;
    String TAG = getClass().getName();

    public static List<DataPhotoList> photoDataList = new ArrayList<>();
    public ArrayList<PhotoEntity> entities = new ArrayList<>();

    // -----------------------------頁面生命週期-----------------------------------//

    public static FragmentErrorStackerCheckMonthlyDetail newInstance(DataCarCheck data,int index) {
        FragmentErrorStackerCheckMonthlyDetail f = new FragmentErrorStackerCheckMonthlyDetail();
        Bundle args = new Bundle();
        args.putSerializable("data",data);
        // Only the starting index goes into the arguments. Advancing later changes the field, not
        // the Bundle.
        args.putInt("index",index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            data = (DataCarCheck) args.getSerializable("data");
            // getInt returns 0 when the key is absent, so a missing index starts at the first
            // item.
            index = args.getInt("index");
        }
        // This is this class's own static list, separate from the one in the list screen, and it
        // is emptied on each create.
        photoDataList.clear();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        Utils.customLogd(new Gson().toJson(data),TAG);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and wired only once, so a return from the report screen keeps the
        // item the user had moved to.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_stacker_check_monthly_detail, container, false);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            nameTextview = rootView.findViewById(R.id.name_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            nextButton = rootView.findViewById(R.id.next_button);

            recyclerView = rootView.findViewById(R.id.recyclerView);

            setEvents();

        }

        return rootView;
    }


    /** 設定事件 */
    private void setEvents() {

       // With a starting index on the last item (for example, size 1 and index 0), the button
       // shows 完成 from the start.
       if(data.getFinishcheckdata().size() -1 == index){
           nextButton.setText("完成");
       }

       nameTextview.setText(data.getFinishcheckdata().get(index).getName());

        txtTitle.setText(data.getCartype());
        LocalSet localSet = new LocalSet(getContext());
        if(  localSet.getDataLogin()!= null
                && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0){
            if(localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null){
                stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            }
        }
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        carNoTextView.setText("車號 : " + data.getCar_no());
        userTextview.setText("檢查人員 : " + data.getReport_by());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
              // On the last item the tap closes the screen instead of advancing.
              if(data.getFinishcheckdata().size() -1 == index){
                  getFragmentManager().popBackStack();
              }else{
                  // The index is incremented before it is read, so the adapter, the name and the
                  // later abnormal clicks all use the new item.
                  index++;
                  adapter.setData(data.getFinishcheckdata().get(index).getDetail());

                  // Checked again after the step, so the label switches to 完成 as soon as the last
                  // item appears.
                  if(data.getFinishcheckdata().size() -1 == index){
                      nextButton.setText("完成");
                  }
                  nameTextview.setText(data.getFinishcheckdata().get(index).getName());
                  // The new rows replace the old ones, so the list starts again at the top.
                  recyclerView.scrollToPosition(0);
              }

            }
        });


        // The adapter is built after the next-button listener is set. That order works because the
        // listener runs only on a tap, when the adapter has already been assigned.
        adapter = new ErrorStackerCheckDailyAdapter(getContext(),data.getFinishcheckdata().get(index).getDetail(), new ErrorStackerCheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int position) {
                // Passes the current index, the tapped row position and the record, so the report
                // refers to the item shown now, not necessarily the starting one.
                addFragmentFromRight(R.id.layoutRoot, FragmentErrorStackCheckerReport.newInstance(index,position,data));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Added once, inside the one-time setup, so the margins do not stack.
        recyclerView.addItemDecoration(new MarginItemDecoration(30,1));
        recyclerView.setAdapter(adapter);
    }




}
