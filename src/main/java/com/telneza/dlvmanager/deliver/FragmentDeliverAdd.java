/*
 * Screen for entering one delivery record: it pre-fills the pickup station from the saved login
 * data, checks the typed station numbers, then sends the form to the server on a background
 * thread. The isRepair argument adds a required date row, and a user station type of "TRANSFER"
 * shows extra transfer options. Otherwise those options stay hidden and the pickup number is
 * locked. The station picker and the save checks both write the shared pickCust and dlvCust
 * fields. A successful save pops this screen and hands the returned data to the registered
 * Callback.
 */
package com.telneza.dlvmanager.deliver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.DataDlvInfoStation;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultDlvStore;
import com.telneza.dlvmanager.dialog.PickerDate;
import com.telneza.dlvmanager.utils.Utils;

public class FragmentDeliverAdd extends BaseFragment{

    LinearLayout layoutMain;

    TextView txtSave, txtOptDate;
    LinearLayout layoutOptDate, layoutTransfer, layoutOverTimeBill;
    View viewLineOptDate, viewOverTimeBill;
    ImageView imgPickCust, imgDlvCust, imgOnedayArrive, imgBack, imgOverTimeBill, imgExchangeCar, imgLastCar;
    EditText editPickCustNo, editDlvCustNo, editCarNo, editCntrNo;
    TextView txtPickCustName, txtDlvCustName;
    TextView txtNightCarryOn_Y, txtNightCarryOn_N, txtNightCarryOn_A;

    /**
     * Set in onCreateView from the login's user station type. It decides whether the transfer-only
     * rows are shown and whether their three flags are read at save time.
     */
    boolean isTransfer;
    /**
     * Set through setOnCallBack; the send handler checks it for null before using it.
     */
    Callback callback;
    /**
     * Holds the login station at first, then any station picked in the list or found by checkTxt.
     * checkTxt passes it to Utils.checkStation when it looks up the delivery station.
     */
    DataDlvInfoStation pickCust = null;
    /**
     * Cleared whenever a new pickup station is picked, so a delivery chosen for an earlier pickup
     * is not kept.
     */
    DataDlvInfoStation dlvCust = null;
    boolean isRepair = false;

    public FragmentDeliverAdd() {
    }

    /**
     * The flag goes into the arguments Bundle instead of a field, so onCreateView can read it back
     * when the framework recreates the fragment.
     */
    public static FragmentDeliverAdd newInstance(boolean isRepair){
        FragmentDeliverAdd f = new FragmentDeliverAdd();
        Bundle args = new Bundle();
        args.putBoolean("isRepair", isRepair);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard that may be open over the delivery number field before the
        // screen leaves the foreground.
        Utils.setKeyborak(getActivity(), false, editDlvCustNo);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read on every call, before the cached-view check, so isRepair is set
        // even when rootView is reused.
        Bundle args = getArguments();
        if(args != null){
            isRepair = args.getBoolean("isRepair", false);
        }
        // rootView is kept between calls, so views are looked up and listeners attached only once.
        // Entered values survive a trip through the back stack.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_deliver_add, container, false);

            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            layoutTransfer = (LinearLayout) rootView.findViewById(R.id.layoutTransfer);
            layoutOverTimeBill = (LinearLayout) rootView.findViewById(R.id.layoutOverTimeBill);
            viewOverTimeBill = rootView.findViewById(R.id.viewOverTimeBill);
            txtSave = (TextView) rootView.findViewById(R.id.txtSave);
            layoutOptDate = (LinearLayout) rootView.findViewById(R.id.layoutOptDate);
            viewLineOptDate = rootView.findViewById(R.id.viewLineOptDate);
            txtOptDate = (TextView) rootView.findViewById(R.id.txtOptDate);
            imgPickCust = (ImageView) rootView.findViewById(R.id.imgPickCust);
            imgDlvCust = (ImageView) rootView.findViewById(R.id.imgDlvCust);
            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            imgOnedayArrive = (ImageView) rootView.findViewById(R.id.imgOnedayArrive);
            imgOverTimeBill = (ImageView) rootView.findViewById(R.id.imgOverTimeBill);
            txtPickCustName = (TextView) rootView.findViewById(R.id.txtPickCustName);
            txtDlvCustName = (TextView) rootView.findViewById(R.id.txtDlvCustName);
            editPickCustNo = (EditText) rootView.findViewById(R.id.editPickCustNo);
            editDlvCustNo = (EditText) rootView.findViewById(R.id.editDlvCustNo);
            editCarNo = (EditText) rootView.findViewById(R.id.editCarNo);
            editCntrNo = (EditText) rootView.findViewById(R.id.editCntrNo);
            imgExchangeCar = (ImageView) rootView.findViewById(R.id.imgExchangeCar);
            imgLastCar = (ImageView) rootView.findViewById(R.id.imgLastCar);
            txtNightCarryOn_Y = (TextView) rootView.findViewById(R.id.txtNightCarryOn_Y);
            txtNightCarryOn_N = (TextView) rootView.findViewById(R.id.txtNightCarryOn_N);
            txtNightCarryOn_A = (TextView) rootView.findViewById(R.id.txtNightCarryOn_A);

            // The departure date row is only used when recording a repair.
            if(!isRepair){
                layoutOptDate.setVisibility(View.GONE);
                viewLineOptDate.setVisibility(View.GONE);
            }

            LocalSet localSet = new LocalSet(getContext());
            pickCust = new DataDlvInfoStation();
            // Takes the station name and key from the first entry of the login's original data;
            // there must be at least one entry. A null name or key leaves that field blank.
            if(((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getStation_nm() != null){
                pickCust.setCname(((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getStation_nm());
                txtPickCustName.setText(pickCust.getCname());
            }
            if(((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key() != null){
                pickCust.setCust_no(((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key());
                editPickCustNo.setText(pickCust.getCust_no());
            }
            // Non-transfer users get no transfer rows, no overtime row and no pickup picker. Their
            // pickup number cannot be edited, so it stays the login station.
            isTransfer = localSet.getDataLogin().getOriginal().getUserstation_type().equals("TRANSFER");
            if(!isTransfer){
                layoutTransfer.setVisibility(View.GONE);
                layoutOverTimeBill.setVisibility(View.GONE);
                viewOverTimeBill.setVisibility(View.GONE);
                imgPickCust.setVisibility(View.GONE);
                editPickCustNo.setEnabled(false);
            }else{
                // Transfer users start with "N" selected. Because nightCarryOnClick keeps exactly
                // one option selected, save always finds a value.
                txtNightCarryOn_N.setSelected(true);
            }

            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        // Registering a listener makes the layout clickable, so taps on its empty areas are
        // consumed here instead of reaching views underneath.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtOptDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops a quick repeat tap, so only one picker dialog opens.
                if (!Utils.isFastDoubleClick()) {
                    showPickerDate(getString(R.string.txt_opt_date), txtOptDate);
                }
            }
        });

        imgPickCust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    showCustSelect(true);
                }
            }
        });

        imgDlvCust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    showCustSelect(false);
                }
            }
        });

        imgOnedayArrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // The selected state of this image is the stored yes/no value; save reads it
                    // as "Y" or "N".
                    imgOnedayArrive.setSelected(!imgOnedayArrive.isSelected());
                }
            }
        });

        imgOverTimeBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    imgOverTimeBill.setSelected(!imgOverTimeBill.isSelected());
                }
            }
        });

        imgExchangeCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    imgExchangeCar.setSelected(!imgExchangeCar.isSelected());
                }
            }
        });

        imgLastCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    imgLastCar.setSelected(!imgLastCar.isSelected());
                }
            }
        });

        txtNightCarryOn_Y.setOnClickListener(nightCarryOnClick);
        txtNightCarryOn_N.setOnClickListener(nightCarryOnClick);
        txtNightCarryOn_A.setOnClickListener(nightCarryOnClick);

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs checkStation first, then the fuller checkTxt; either one stops the save
                // after showing its own message.
                if(!Utils.isFastDoubleClick()){
                    if(!checkStation()){
                        return;
                    }
                    if (!checkTxt()) {
                        return;
                    }

                    String departure_date = txtOptDate.getText().toString().trim();
                    String pick_cust_no = editPickCustNo.getText().toString().trim();
                    String dlv_cust_no = editDlvCustNo.getText().toString().trim();
                    String car_no = editCarNo.getText().toString().trim();
                    String cntr_no = editCntrNo.getText().toString().trim();
                    // Each toggle image becomes "Y" when selected and "N" when not.
                    String oneday_arrive = imgOnedayArrive.isSelected() ? "Y" : "N";
                    String overtimebill = imgOverTimeBill.isSelected() ? "Y" : "N";
                    // Repair mode sends "N" as the repair status; a normal delivery sends "NON".
                    String repair_status = isRepair ? "N" : "NON";

                    // For non-transfer users these three stay "N", whatever state their hidden
                    // widgets are in.
                    String exchangecar = "N";
                    String nightcarryon = "N";
                    String lastcar = "N";
                    if(isTransfer){
                        exchangecar = imgExchangeCar.isSelected() ? "Y" : "N";
                        if(txtNightCarryOn_Y.isSelected()){
                            nightcarryon = "Y";
                        }else if(txtNightCarryOn_N.isSelected()){
                            nightcarryon = "N";
                        }else if(txtNightCarryOn_A.isSelected()){
                            nightcarryon = "A";
                        }
                        lastcar = imgLastCar.isSelected() ? "Y" : "N";
                    }

                    sendDataThread(pick_cust_no, car_no, exchangecar, nightcarryon,
                                   lastcar, cntr_no, dlv_cust_no, oneday_arrive,
                                   overtimebill, repair_status, departure_date);
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back without saving; the entered values are dropped with the fragment.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Checks run in a fixed order: repair date (repair mode only), pickup number, delivery number,
     * pickup lookup, delivery lookup, car number. The first failure shows a toast and returns
     * false. A successful lookup replaces pickCust or dlvCust and refreshes the shown name.
     * Example: a valid pickup with an unknown delivery number updates pickCust and its name, then
     * focuses and selects the delivery field.
     */
    private boolean checkTxt() {
        if(isRepair){
            if(txtOptDate.getText().toString().length() == 0){
                Toast.makeText(getContext(), R.string.txt_hint_opt_date, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if(editPickCustNo.getText().toString().length() == 0){
            Toast.makeText(getContext(), R.string.msg_pick_cust_no_required, Toast.LENGTH_LONG).show();
            return false;
        }
        if(editDlvCustNo.getText().toString().length() == 0){
            Toast.makeText(getContext(), R.string.msg_dlv_cust_no_required, Toast.LENGTH_LONG).show();
            return false;
        }
        // The true argument marks this as the pickup lookup, with the current pickCust passed in.
        DataDlvInfoStation tmp = Utils.checkStation(getContext(), editPickCustNo.getText().toString(), true, pickCust);
        if(tmp == null){
            Toast.makeText(getContext(), R.string.msg_station_select_error, Toast.LENGTH_LONG).show();
            editPickCustNo.requestFocus();
            editPickCustNo.selectAll();
            return false;
        }else{
            pickCust = tmp;
            txtPickCustName.setText(pickCust.getCname());
        }
        // Looks up the delivery station with the pickup station that was just resolved.
        tmp = Utils.checkStation(getContext(), editDlvCustNo.getText().toString(), false, pickCust);
        if(tmp == null){
            Toast.makeText(getContext(), R.string.msg_station_select_error, Toast.LENGTH_LONG).show();
            editDlvCustNo.requestFocus();
            editDlvCustNo.selectAll();
            return false;
        }else{
            dlvCust = tmp;
            txtDlvCustName.setText(dlvCust.getCname());
        }
        if(editCarNo.getText().toString().length() == 0){
            Toast.makeText(getContext(), R.string.msg_car_no_required, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * A first, lighter check on the delivery number alone: it looks it up with no pickup station.
     * Only the shown name is updated here; dlvCust is not stored.
     */
    private boolean checkStation(){
        if(editDlvCustNo.getText().toString().length() == 0){
            Toast.makeText(getContext(), R.string.msg_dlv_cust_no_required, Toast.LENGTH_LONG).show();
            return false;
        }
        DataDlvInfoStation tmp = Utils.checkStation(getContext(), editDlvCustNo.getText().toString(), false, null);
        if(tmp == null){
            Toast.makeText(getContext(), R.string.msg_station_select_error, Toast.LENGTH_LONG).show();
            editDlvCustNo.requestFocus();
            editDlvCustNo.selectAll();
            return false;
        }else{
            txtDlvCustName.setText(tmp.getCname());
        }
        return true;
    }

    /**
     * Shared by the three night carry-on options and makes them act as a radio group. All are
     * cleared, then the tapped one is selected.
     */
    View.OnClickListener nightCarryOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            txtNightCarryOn_Y.setSelected(false);
            txtNightCarryOn_N.setSelected(false);
            txtNightCarryOn_A.setSelected(false);
            v.setSelected(true);
        }
    };

    /**
     * Opens the station list and fills the pickup or delivery side from the chosen station,
     * depending on isPick. Choosing a pickup also clears the delivery choice. The view changes are
     * posted to editDlvCustNo, so they run on the UI thread after the callback returns.
     */
    private void showCustSelect(final boolean isPick) {
        FragmentDeliverStation f = FragmentDeliverStation.newInstance(false, null);
        f.setOnCallBack(new FragmentDeliverStation.Callback() {
            @Override
            public void onSelect(final DataDlvInfoStation dataDlvInfoStation) {
                if (isPick) {
                    pickCust = dataDlvInfoStation;
                    dlvCust = null;
                } else {
                    dlvCust = dataDlvInfoStation;
                }
                editDlvCustNo.post(new Runnable() {
                    @Override
                    public void run() {
                        // dlvCust is null here only when a pickup was just chosen. In that case
                        // the delivery fields are emptied and the pickup fields are filled.
                        if (dlvCust == null) {
                            editDlvCustNo.setText("");
                            txtDlvCustName.setText("");
                            editPickCustNo.setText(dataDlvInfoStation.getCust_no());
                            txtPickCustName.setText(dataDlvInfoStation.getCname());
                        } else {
                            editDlvCustNo.setText(dataDlvInfoStation.getCust_no());
                            txtDlvCustName.setText(dataDlvInfoStation.getCname());
                        }
                    }
                });
            }
        });
        // The list slides in from the right into the layoutLogin container, on top of this screen.
        addFragmentFromRight(R.id.layoutLogin, f);
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. It receives the ResultDlvStore from sendDataThread. It closes the loading dialog,
     * then handles the cases: a null result means a network error, a logout result starts the
     * logout, a false status shows the server message, and success closes the screen.
     */
    Handler sendDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getActivityMain().endLoading();
            ResultDlvStore result = (ResultDlvStore) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else {
                if(result.isLogout()){
                    getActivityMain().logoutProce();
                    return;
                }
                if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Pops this screen first, then passes the server's data to the callback, if
                    // one is set.
                    getFragmentManager().popBackStack();
                    if(callback != null){
                        callback.onUpdate(result.getData());
                    }
                }
            }
        }
    };

    /**
     * Shows a loading dialog, then makes the blocking dlvStore request off the UI thread. The
     * result goes to sendDataHandler, which does all screen updates, including closing the dialog.
     */
    private void sendDataThread(final String pick_cust_no,
                                final String car_no,
                                final String exchangecar,
                                final String nightcarryon,
                                final String lastcar,
                                final String cntr_no,
                                final String dlv_cust_no,
                                final String oneday_arrive,
                                final String overtimebill,
                                final String repair_status,
                                final String departure_date) {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultDlvStore result = httpAdapter.dlvStore(
                        pick_cust_no,
                        car_no,
                        exchangecar,
                        nightcarryon,
                        lastcar,
                        cntr_no,
                        dlv_cust_no,
                        oneday_arrive,
                        overtimebill,
                        repair_status,
                        departure_date);
                // obtainMessage takes a Message from the system pool, and sending it queues
                // handleMessage on the handler's thread.
                Message msg = sendDataHandler.obtainMessage();
                msg.obj = result;
                sendDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Opens the date picker with the field's current text as its starting value, and writes the
     * chosen date string back into the same field.
     */
    private void showPickerDate(String title, final TextView txtView){
        PickerDate pickerDate = PickerDate.newInstance(title, txtView.getText().toString());
        pickerDate.setOnCallBack(new PickerDate.Callback() {
            @Override
            public void onCompleteClick(String dt) {
                txtView.setText(dt);
            }
        });
        pickerDate.show(getFragmentManager(), pickerDate.getClass().getName());
    }

    /**
     * Lets the screen that opened this one receive the data from a successful save.
     */
    public interface Callback{
        void onUpdate(DataDlvGet data);
    }

    /**
     * Must be set before the save finishes, or the result is not passed on.
     */
    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }
}
