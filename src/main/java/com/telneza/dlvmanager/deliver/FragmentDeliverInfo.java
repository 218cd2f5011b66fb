/*
 * Shows one delivery order as a form, lets the user edit it and posts the changes to the server.
 * onCreateView reads the order and mode flags from the arguments, builds the view once, then runs
 * setCodeArray, setDefData and setEvents in that order: setDefData looks up codes in the arrays
 * that setCodeArray fills, and the save handler reads the indices that both of them leave. Pickers
 * and child fragments write the chosen description into a text view and its position into an index
 * field, and on save codeAt turns each index back into a code. The edit request, and any send-car
 * request after it, run on worker threads and report back through the two Handlers. A successful
 * finish hands the server's copy of the order to the callback and pops the back stack.
 */
package com.telneza.dlvmanager.deliver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.DataDlvInfoDriverData;
import com.telneza.dlvmanager.data.DataDlvInfoStation;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PickerSet;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultDlvEdit;
import com.telneza.dlvmanager.dialog.DialogSendCar;
import com.telneza.dlvmanager.dialog.PickerData;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeliverInfo extends BaseFragment {
    /**
     * Log tag holding the runtime class name, used by Utils.customLogd and Log.d in setCodeArray.
     */
    String TAG = this.getClass().getName();

    /**
     * Receiver set through setOnCallBack. closeFragment calls it only when it is non-null, so a
     * caller that never sets it still gets the back-stack pop, just without an update.
     */
    Callback callback;
    public interface Callback {
        /**
         * Receives dataDlvGet as it stands at close time: the order returned by the edit request,
         * with sn_no replaced when the send-car dialog was confirmed. It may be null when the
         * server's result carried no data.
         */
        void onUpdate(DataDlvGet changgeData);
    }
    public void setOnCallBack (Callback _cb) {
        callback = _cb;
    }

    /**
     * The order on screen. It is read from the arguments, fills the form, carries unchanged values
     * into the save request, and is replaced by the server's result after a successful edit.
     */
    DataDlvGet dataDlvGet;
    /**
     * Parallel arrays built from the temperate list: descriptions for display and codes at the
     * same positions. temperateIdx is the chosen position and stays 0 until setDefData or the
     * picker changes it.
     */
    String[] temperateArray, temperateCDArray;
    int temperateIdx = 0;

    /**
     * Same parallel layout for car types; carTypeArrayIdx indexes both arrays.
     */
    String[] carTypeArray, carTypeCDArray;
    int carTypeArrayIdx = 0;

    /**
     * Same parallel layout for transport modes; trsModeIdx indexes both arrays.
     */
    String[] trsModeArray, trsModeCDArray;
    int trsModeIdx = 0;

    /**
     * Truck companies: names for display and customer numbers as the code sent on save, indexed
     * together by truckCmpIdx.
     */
    String[] truckCmpArray, truckCmpNoArray;
    int truckCmpIdx = 0;

    /**
     * Last driver picked in FragmentDeliverDriver. It is handed back to that picker on the next
     * open and stays null until a pick is made.
     */
    DataDlvInfoDriverData dataDlvInfoDriverData = null;
    /**
     * Stations resolved either by the station picker or by checkStation. pickCust is also passed
     * to the picker and to the delivery-station check, and choosing a new pick station resets
     * dlvCust to null.
     */
    DataDlvInfoStation pickCust = null;
    DataDlvInfoStation dlvCust = null;

    LinearLayout layoutMain, layoutTransfer, layoutOverTimeBill;
    View viewOverTimeBill;
    TextView txtSave;
    ImageView imgBack;
    LinearLayout layoutOptDate;
    View viewLineOptDate;
    TextView txtOptDate;

    ImageView imgOnedayArrive, imgOverTimeBill, imgExchangeCar, imgLastCar;

    TextView txtNightCarryOn_Y, txtNightCarryOn_N, txtNightCarryOn_A;

    EditText editPickCustNo;
    TextView txtPickCustName;
    ImageView imgPickCust;

    EditText editDlvCustNo;
    TextView txtDlvCustName;
    ImageView imgDlvCust;

    EditText editDriver;
    ImageView imgDriver;
    EditText editDriverPhone;
    EditText editCntrNo;
    TextView txtTemperate;
    TextView txtTruckCmp;
    EditText editCarNo;
    TextView txtCarType;
    TextView txtTripsNM;
    TextView txtTripsNo;
    TextView txtTrsMode;
    EditText editSnNo;
    TextView txtDlvStartBy;
    EditText editDlvRemark;
    TextView txtDlvStatus;
    TextView txtDlvTime;
    TextView txtTaskCompleteTime;

    /**
     * True when the logged-in user's station type equals "TRANSFER". It shows the transfer section
     * and decides whether exchange-car, night carry-on and last-car are read from the screen or
     * forced to "N" on save.
     */
    boolean isTransfer;
    /**
     * True when repair_status is present and is not "NON" in any letter case. It shows the date
     * row and makes save send txtOptDate instead of the stored departure date.
     */
    boolean isRepair = false;
    /**
     * isAddNew and canEdit come from the arguments. canEdit alone decides whether setEvents
     * attaches the editing listeners.
     */
    boolean isAddNew = false;
    boolean canEdit = false;

    /**
     * Packs the two flags and the order into the arguments, under the same keys that onCreateView
     * reads back. The order travels as a Serializable.
     */
    public static FragmentDeliverInfo newInstance(boolean isAddNew, boolean canEdit, DataDlvGet dataDlvGet) {
        FragmentDeliverInfo newFragment = new FragmentDeliverInfo();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isAddNew", isAddNew);
        bundle.putBoolean("canEdit", canEdit);
        bundle.putSerializable("dataDlvGet", dataDlvGet);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public void onPause() {
        // Calls Utils.setKeyborak with false on editDlvCustNo, then lets the base class run its
        // pause handling.
        Utils.setKeyborak(getActivity(), false, editDlvCustNo);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read on every call, even when the view is reused. A missing key falls back
        // to false, and a missing bundle leaves the fields at their defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isAddNew = bundle.getBoolean("isAddNew", false);
            canEdit = bundle.getBoolean("canEdit", false);
            dataDlvGet = (DataDlvGet)bundle.getSerializable("dataDlvGet");
        }

        // rootView is kept across calls, so inflation, view lookups, visibility rules and the
        // three setup steps run only the first time. Any later call returns the same view with
        // whatever the user had entered.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_deliver_info, container, false);

            layoutMain = rootView.findViewById(R.id.layoutMain);
            layoutTransfer = rootView.findViewById(R.id.layoutTransfer);
            layoutOverTimeBill = rootView.findViewById(R.id.layoutOverTimeBill);
            viewOverTimeBill = rootView.findViewById(R.id.viewOverTimeBill);

            txtSave = rootView.findViewById(R.id.txtSave);
            imgBack = rootView.findViewById(R.id.imgBack);

            layoutOptDate = rootView.findViewById(R.id.layoutOptDate);
            viewLineOptDate = rootView.findViewById(R.id.viewLineOptDate);
            txtOptDate = rootView.findViewById(R.id.txtOptDate);
            imgOnedayArrive  = rootView.findViewById(R.id.imgOnedayArrive);
            imgOverTimeBill = rootView.findViewById(R.id.imgOverTimeBill);
            imgExchangeCar = rootView.findViewById(R.id.imgExchangeCar);
            imgLastCar = rootView.findViewById(R.id.imgLastCar);

            txtNightCarryOn_Y = rootView.findViewById(R.id.txtNightCarryOn_Y);
            txtNightCarryOn_N = rootView.findViewById(R.id.txtNightCarryOn_N);
            txtNightCarryOn_A = rootView.findViewById(R.id.txtNightCarryOn_A);

            editPickCustNo = rootView.findViewById(R.id.editPickCustNo);
            txtPickCustName = rootView.findViewById(R.id.txtPickCustName);
            imgPickCust = rootView.findViewById(R.id.imgPickCust);

            editDlvCustNo = rootView.findViewById(R.id.editDlvCustNo);
            txtDlvCustName = rootView.findViewById(R.id.txtDlvCustName);
            imgDlvCust = rootView.findViewById(R.id.imgDlvCust);

            editDriver = rootView.findViewById(R.id.editDriver);
            imgDriver = rootView.findViewById(R.id.imgDriver);
            editDriverPhone = rootView.findViewById(R.id.editDriverPhone);
            editCntrNo = rootView.findViewById(R.id.editCntrNo);
            txtTemperate = rootView.findViewById(R.id.txtTemperate);
            txtTruckCmp = rootView.findViewById(R.id.txtTruckCmp);
            editCarNo = rootView.findViewById(R.id.editCarNo);
            txtCarType = rootView.findViewById(R.id.txtCarType);
            txtTripsNM = rootView.findViewById(R.id.txtTripsNM);
            txtTripsNo = rootView.findViewById(R.id.txtTripsNo);
            txtTrsMode = rootView.findViewById(R.id.txtTrsMode);
            editSnNo = rootView.findViewById(R.id.editSnNo);
            txtDlvStartBy = rootView.findViewById(R.id.txtDlvStartBy);
            editDlvRemark = rootView.findViewById(R.id.editDlvRemark);

            txtDlvStatus = rootView.findViewById(R.id.txtDlvStatus);
            txtDlvTime = rootView.findViewById(R.id.txtDlvTime);
            txtTaskCompleteTime = rootView.findViewById(R.id.txtTaskCompleteTime);

            // A null repair_status or "NON" (e.g. "non" or "Non") means not a repair; any other
            // value marks the order as a repair.
            if (dataDlvGet.getRepair_status() != null && !dataDlvGet.getRepair_status().equalsIgnoreCase("NON")) {
                isRepair = true;
            } else {
                isRepair = false;
            }

            // The departure-date row and its divider belong only to repairs, which are the only
            // case where save reads txtOptDate.
            if (!isRepair) {
                layoutOptDate.setVisibility(View.GONE);
                viewLineOptDate.setVisibility(View.GONE);
            }

            LocalSet localSet = new LocalSet(getContext());
            // The station type comes from the stored login and the comparison is case-sensitive;
            // the same type is checked against "STATION" further down.
            isTransfer = localSet.getDataLogin().getOriginal().getUserstation_type().equals("TRANSFER");

            // Non-transfer users lose the transfer and overtime-bill sections. Transfer users
            // start with the "N" night carry-on option selected, which setDefData then resets from
            // the order.
            if (!isTransfer) {
                layoutTransfer.setVisibility(View.GONE);
                layoutOverTimeBill.setVisibility(View.GONE);
                viewOverTimeBill.setVisibility(View.GONE);
            } else {
                txtNightCarryOn_N.setSelected(true);
            }

            // Mode rules: new orders and editable orders both show save, and a "STATION" user in
            // either mode cannot change the pick station (picker button hidden, number field
            // disabled). Read-only orders hide save and the three image pickers and disable all
            // eight text inputs.
            if (isAddNew) {
                txtSave.setVisibility(View.VISIBLE);

                if (localSet.getDataLogin().getOriginal().getUserstation_type().equals("STATION")) {
                    imgPickCust.setVisibility(View.GONE);
                    editPickCustNo.setEnabled(false);
                }

            } else {
                if (canEdit) {

                    if (localSet.getDataLogin().getOriginal().getUserstation_type().equals("STATION")) {
                        imgPickCust.setVisibility(View.GONE);
                        editPickCustNo.setEnabled(false);
                    }

                    txtSave.setVisibility(View.VISIBLE);
                } else {
                    txtSave.setVisibility(View.GONE);
                    imgPickCust.setVisibility(View.GONE);
                    imgDlvCust.setVisibility(View.GONE);
                    imgDriver.setVisibility(View.GONE);

                    editPickCustNo.setEnabled(false);
                    editDlvCustNo.setEnabled(false);
                    editDriver.setEnabled(false);
                    editDriverPhone.setEnabled(false);
                    editCntrNo.setEnabled(false);
                    editCarNo.setEnabled(false);
                    editSnNo.setEnabled(false);
                    editDlvRemark.setEnabled(false);
                }
            }

            // Order matters: setDefData searches the arrays that setCodeArray builds, and the save
            // handler registered by setEvents reads the indices both of them set.
            setCodeArray();
            setDefData();
            setEvents();
        }

        return rootView;
    }

    /**
     * Turns the cached create-info lists from PickerSet into parallel description and code arrays
     * for the pickers. A null list gives empty arrays, so later loops and codeAt still work; with
     * an empty array, codeAt sends the order's own code.
     */
    private void setCodeArray() {
        PickerSet pickerSet = new PickerSet(getContext());

        {
            // Debug dump of the truck list as JSON, passed through Utils.customLogd.
            Utils.customLogd(new Gson().toJson(pickerSet.getResultCreateDlvInfo().getTruck()), TAG);
        }

        if (pickerSet.getResultCreateDlvInfo().getTemperate() != null) {
            temperateArray = new String[pickerSet.getResultCreateDlvInfo().getTemperate().size()];
            temperateCDArray = new String[pickerSet.getResultCreateDlvInfo().getTemperate().size()];
            for (int i = 0; i < pickerSet.getResultCreateDlvInfo().getTemperate().size(); i++) {
                temperateArray[i] = pickerSet.getResultCreateDlvInfo().getTemperate().get(i).getCd_descp();
                temperateCDArray[i] = pickerSet.getResultCreateDlvInfo().getTemperate().get(i).getCd();
            }
        } else {
            temperateArray = new String[0];
            temperateCDArray = new String[0];
        }

        // Shows the first temperate description as a default. setDefData overwrites it with the
        // order's temperate_desc, or with "" when that is null.
        if (temperateArray.length > 0) {
            txtTemperate.setText(temperateArray[0]);
        }

        if (pickerSet.getResultCreateDlvInfo().getCartype() != null) {
            carTypeArray = new String[pickerSet.getResultCreateDlvInfo().getCartype().size()];
            carTypeCDArray = new String[pickerSet.getResultCreateDlvInfo().getCartype().size()];
            for (int i = 0; i < pickerSet.getResultCreateDlvInfo().getCartype().size(); i++) {
                carTypeArray[i] = pickerSet.getResultCreateDlvInfo().getCartype().get(i).getCd_descp();
                carTypeCDArray[i] = pickerSet.getResultCreateDlvInfo().getCartype().get(i).getCd();
            }
        } else {
            carTypeArray = new String[0];
            carTypeCDArray = new String[0];
        }

        if (pickerSet.getResultCreateDlvInfo().getTrsmod() != null) {
            trsModeArray = new String[pickerSet.getResultCreateDlvInfo().getTrsmod().size()];
            trsModeCDArray = new String[pickerSet.getResultCreateDlvInfo().getTrsmod().size()];
            for (int i = 0; i < pickerSet.getResultCreateDlvInfo().getTrsmod().size(); i++) {
                trsModeArray[i] = pickerSet.getResultCreateDlvInfo().getTrsmod().get(i).getCd_descp();
                trsModeCDArray[i] = pickerSet.getResultCreateDlvInfo().getTrsmod().get(i).getCd();
            }
        } else {
            trsModeArray = new String[0];
            trsModeCDArray = new String[0];
        }

        // Truck companies use cname as the label and cust_no as the code, unlike the other three
        // lists, which use cd_descp and cd.
        if (pickerSet.getResultCreateDlvInfo().getTruck() != null) {
            Log.d(TAG, "pickerSet.getResultCreateDlvInfo().getTruck() != null: ");
            truckCmpArray = new String[pickerSet.getResultCreateDlvInfo().getTruck().size()];
            truckCmpNoArray = new String[pickerSet.getResultCreateDlvInfo().getTruck().size()];
            for (int i = 0; i < pickerSet.getResultCreateDlvInfo().getTruck().size(); i++) {
                truckCmpArray[i] = pickerSet.getResultCreateDlvInfo().getTruck().get(i).getCname();
                truckCmpNoArray[i] = pickerSet.getResultCreateDlvInfo().getTruck().get(i).getCust_no();
            }
        } else {
            truckCmpArray = new String[0];
            truckCmpNoArray = new String[0];
        }
    }

    /**
     * Drivers from the create-info cache, searched by getDriverPhone. After setDefData the list is
     * never null; it is empty when the cache holds none.
     */
    List<DataDlvInfoDriverData> driverList;
    /**
     * Fills every field from dataDlvGet, mapping null to "". It then sets the toggles and finds
     * each picker index by matching the order's code against the matching code array.
     */
    private void setDefData() {
        PickerSet pickerSet = new PickerSet(getContext());

        if (pickerSet.getResultCreateDlvInfo() != null && pickerSet.getResultCreateDlvInfo().getDriverdata() != null) {
            driverList = pickerSet.getResultCreateDlvInfo().getDriverdata();
        } else {
            driverList = new ArrayList<>();
        }

        txtOptDate.setText(dataDlvGet.getDeparture_date() == null ? "" : dataDlvGet.getDeparture_date());
        editPickCustNo.setText(dataDlvGet.getPick_cust_no() == null ? "" : dataDlvGet.getPick_cust_no());
        txtPickCustName.setText(dataDlvGet.getPick_cust_nm() == null ? "" : dataDlvGet.getPick_cust_nm());
        editDlvCustNo.setText(dataDlvGet.getDlv_cust_no() == null ? "" : dataDlvGet.getDlv_cust_no());
        txtDlvCustName.setText(dataDlvGet.getDlv_cust_nm() == null ? "" : dataDlvGet.getDlv_cust_nm());
        editDriver.setText(dataDlvGet.getDriver() == null ? "" : dataDlvGet.getDriver());
        editDriverPhone.setText(dataDlvGet.getPhone() == null ? "" : dataDlvGet.getPhone());
        editCntrNo.setText(dataDlvGet.getCntr_no() == null ? "" : dataDlvGet.getCntr_no());
        txtTemperate.setText(dataDlvGet.getTemperate_desc() == null ? "" : dataDlvGet.getTemperate_desc());
        txtTruckCmp.setText(dataDlvGet.getTruck_cmp_nm() == null ? "" : dataDlvGet.getTruck_cmp_nm());
        editCarNo.setText(dataDlvGet.getCar_no() == null ? "" : dataDlvGet.getCar_no());
        txtCarType.setText(dataDlvGet.getCar_type() == null ? "" : dataDlvGet.getCar_type());
        txtTripsNM.setText(dataDlvGet.getTrips_nm() == null ? "" : dataDlvGet.getTrips_nm());
        txtTripsNo.setText(dataDlvGet.getTrips_no() == null ? "" : dataDlvGet.getTrips_no());
        txtTrsMode.setText(dataDlvGet.getTrs_mode_desc() == null ? "" : dataDlvGet.getTrs_mode_desc());
        editSnNo.setText(dataDlvGet.getSn_no() == null ? "" : dataDlvGet.getSn_no());
        txtDlvStartBy.setText(dataDlvGet.getStart_by() == null ? "" : dataDlvGet.getStart_by());
        editDlvRemark.setText(dataDlvGet.getRemark() == null ? "" : dataDlvGet.getRemark());

        txtDlvStatus.setText(dataDlvGet.getStatus_desc() == null ? "" : dataDlvGet.getStatus_desc());
        txtDlvTime.setText(dataDlvGet.getDeparture_time() == null ? "" : dataDlvGet.getDeparture_time());
        txtTaskCompleteTime.setText(dataDlvGet.getFinish_date() == null ? "" : dataDlvGet.getFinish_date());

        // Each flag is selected only for exactly "Y"; null or any other value leaves it off.
        imgExchangeCar.setSelected(dataDlvGet.getExchangecar() == null ? false : dataDlvGet.getExchangecar().equals("Y"));
        imgOnedayArrive.setSelected(dataDlvGet.getOneday_arrive() == null ? false : dataDlvGet.getOneday_arrive().equals("Y"));
        imgOverTimeBill.setSelected(dataDlvGet.getOvertimebill() == null ? false : dataDlvGet.getOvertimebill().equals("Y"));
        imgLastCar.setSelected(dataDlvGet.getLastcar() == null ? false : dataDlvGet.getLastcar().equals("Y"));

        // Night carry-on: "Y" or "A" selects that option, and anything else, including null,
        // selects "N". Only "N" is cleared first, which undoes the default set in onCreateView.
        txtNightCarryOn_N.setSelected(false);
        if (dataDlvGet.getNightcarryon() != null) {
            if (dataDlvGet.getNightcarryon().equals("Y")) {
                txtNightCarryOn_Y.setSelected(true);
            } else if (dataDlvGet.getNightcarryon().equals("A")) {
                txtNightCarryOn_A.setSelected(true);
            } else {
                txtNightCarryOn_N.setSelected(true);
            }
        } else {
            txtNightCarryOn_N.setSelected(true);
        }

        // Index search keeps the first position whose code equals the order's. With no match the
        // index keeps its value (0 on the first build), and the label stays the order's
        // description.
        if (dataDlvGet.getTemperate() != null) {
            for (int i = 0; i < temperateCDArray.length; i++) {
                if (dataDlvGet.getTemperate().equals(temperateCDArray[i])) {
                    temperateIdx = i;
                    break;
                }
            }
        }

        // The car-type label starts as the raw car_type code and is replaced by its description
        // once the code is found. For example, a car_type equal to carTypeCDArray[2] shows
        // carTypeArray[2] and sets carTypeArrayIdx to 2.
        if (dataDlvGet.getCar_type() != null) {
            for (int i = 0; i < carTypeCDArray.length; i++) {
                if (dataDlvGet.getCar_type().equals(carTypeCDArray[i])) {
                    carTypeArrayIdx = i;
                    txtCarType.setText(carTypeArray[i]);
                    break;
                }
            }
        }

        if (dataDlvGet.getTrs_mode() != null) {
            for (int i = 0; i < trsModeCDArray.length; i++) {
                if (dataDlvGet.getTrs_mode().equals(trsModeCDArray[i])) {
                    trsModeIdx = i;
                    break;
                }
            }
        }

        // Truck company is matched by cust_no; its label was already set from truck_cmp_nm above.
        if (dataDlvGet.getTruck_cmp_no() != null) {
            for (int i = 0; i < truckCmpNoArray.length; i++) {
                if (dataDlvGet.getTruck_cmp_no().equals(truckCmpNoArray[i])) {
                    truckCmpIdx = i;
                    break;
                }
            }
        }
    }

    private void setEvents() {

        // Registering a listener makes layoutMain clickable, so taps on its empty area are
        // consumed by it.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only editable orders get these listeners. Otherwise just the back button responds, and
        // the picker text views stay inert.
        if (canEdit) {
            // When focus leaves the driver field, the phone is refilled from driverList by exact
            // name match. An unknown name blanks the phone field.
            editDriver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        editDriverPhone.setText(getDriverPhone(editDriver.getText().toString()));
                    }
                }
            });

            txtTemperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when Utils.isFastDoubleClick() is true; the same guard opens
                    // every click handler in this method.
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    showTempDialog();
                }
            });

            imgPickCust.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // true opens the station picker for the pick station; the delivery button
                    // below passes false.
                    showCustSelect(true);
                }
            });

            imgDlvCust.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    showCustSelect(false);
                }
            });

            txtTruckCmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    showTruckCmpDialog();
                }
            });

            txtCarType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    showCarTypeDialog();
                }
            });

            txtTrsMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    showTrsModeDialog();
                }
            });

            // Opens the driver list; the chosen driver's name and phone overwrite both fields.
            imgDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    showDriverSelect();
                }
            });

            imgOnedayArrive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // The four toggles keep their state in the view's selected flag, which save
                    // reads back as "Y" or "N".
                    imgOnedayArrive.setSelected(!imgOnedayArrive.isSelected());
                }
            });

            imgOverTimeBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    imgOverTimeBill.setSelected(!imgOverTimeBill.isSelected());
                }
            });

            imgExchangeCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    imgExchangeCar.setSelected(!imgExchangeCar.isSelected());
                }
            });

            imgLastCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    imgLastCar.setSelected(!imgLastCar.isSelected());
                }
            });

            // All three options share nightCarryOnClick, which keeps exactly one of them selected.
            txtNightCarryOn_Y.setOnClickListener(nightCarryOnClick);
            txtNightCarryOn_N.setOnClickListener(nightCarryOnClick);
            txtNightCarryOn_A.setOnClickListener(nightCarryOnClick);

            txtSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }

                    // checkStation runs first, and because of short-circuit evaluation checkTxt
                    // runs only once both stations resolve. checkStation also refreshes pickCust,
                    // dlvCust and the two displayed names.
                    if (!checkStation() || !checkTxt()) {
                        return;
                    }

                    // A fresh object holds only what the edit request sends. Order number, status,
                    // departure time and start_by are copied from the order; the rest comes from
                    // the screen.
                    DataDlvGet sendData = new DataDlvGet();
                    sendData.setOrd_no(dataDlvGet.getOrd_no());
                    sendData.setStatus(dataDlvGet.getStatus());

                    // Only repairs take the date from the screen; other orders resend the stored
                    // departure date unchanged.
                    if (isRepair) {
                        sendData.setDeparture_date(txtOptDate.getText().toString());
                    } else {
                        sendData.setDeparture_date(dataDlvGet.getDeparture_date());
                    }

                    // codeAt maps each picker index to its code, or keeps the order's code when
                    // the index is past the array's end. For example, index 0 on an empty truck
                    // list sends dataDlvGet's truck_cmp_no.
                    sendData.setTruck_cmp_no(codeAt(truckCmpNoArray, truckCmpIdx, dataDlvGet.getTruck_cmp_no()));
                    sendData.setCar_no(editCarNo.getText().toString());
                    sendData.setDriver(editDriver.getText().toString());
                    sendData.setPhone(editDriverPhone.getText().toString());
                    sendData.setCar_type(codeAt(carTypeCDArray, carTypeArrayIdx, dataDlvGet.getCar_type()));
                    sendData.setCntr_no(editCntrNo.getText().toString());
                    sendData.setTemperate(codeAt(temperateCDArray, temperateIdx, dataDlvGet.getTemperate()));

                    sendData.setTrs_mode(codeAt(trsModeCDArray, trsModeIdx, dataDlvGet.getTrs_mode()));

                    sendData.setPick_cust_no(editPickCustNo.getText().toString());
                    sendData.setDlv_cust_no(editDlvCustNo.getText().toString());
                    sendData.setSn_no(editSnNo.getText().toString());
                    sendData.setOneday_arrive(imgOnedayArrive.isSelected() ? "Y" : "N");
                    sendData.setOvertimebill(imgOverTimeBill.isSelected() ? "Y" : "N");
                    sendData.setRemark(editDlvRemark.getText().toString());

                    sendData.setDeparture_time(dataDlvGet.getDeparture_time());
                    sendData.setStart_by(dataDlvGet.getStart_by());

                    if (isTransfer) {
                        sendData.setExchangecar(imgExchangeCar.isSelected() ? "Y" : "N");
                        // Night carry-on is checked in the order A, then N, then Y; if none is
                        // selected, "" is sent.
                        sendData.setNightcarryon(txtNightCarryOn_A.isSelected() ? "A" : (txtNightCarryOn_N.isSelected() ? "N" : (txtNightCarryOn_Y.isSelected() ? "Y" : "")));
                        sendData.setLastcar(imgLastCar.isSelected() ? "Y" : "N");
                    } else {
                        // Non-transfer users always send "N" for the three transfer flags,
                        // whatever the hidden toggles hold.
                        sendData.setExchangecar("N");
                        sendData.setNightcarryon("N");
                        sendData.setLastcar("N");
                    }

                    // Validation passed; the request goes out on a worker thread and its outcome
                    // is handled in sendDataHandler.
                    sendDataThread(sendData);
                }
            });
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // Back only pops the fragment and does not call the callback, so unsaved edits are
                // dropped.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Required fields are checked in the order driver, phone, truck company, car number, car type;
     * the first empty one shows its hint toast and stops the save. Truck company and car type are
     * read from the displayed text, so a description filled in from the order counts as present.
     */
    private boolean checkTxt() {
        if (editDriver.getText().toString().length() == 0) {
            Toast.makeText(getContext(), R.string.txt_hint_driver, Toast.LENGTH_LONG).show();
            return false;
        } else if (editDriverPhone.getText().toString().length() == 0) {
            Toast.makeText(getContext(), R.string.txt_hint_driver_phone, Toast.LENGTH_LONG).show();
            return false;
        } else if (txtTruckCmp.getText().toString().length() == 0) {
            Toast.makeText(getContext(), R.string.txt_hint_truck_cmp, Toast.LENGTH_LONG).show();
            return false;
        } else if (editCarNo.getText().toString().length() == 0) {
            Toast.makeText(getContext(), R.string.msg_car_no_required, Toast.LENGTH_LONG).show();
            return false;
        } else if (txtCarType.getText().toString().length() == 0) {
            Toast.makeText(getContext(), R.string.txt_hint_car_type, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Both station numbers must be non-empty before each is resolved through Utils.checkStation. A
     * null result shows the error toast, then focuses and selects the offending field. The pick
     * station resolves first, so the delivery check receives the freshly resolved pickCust.
     */
    private boolean checkStation() {
        if (editPickCustNo.getText().toString().length() == 0) {
            Toast.makeText(getContext(), R.string.msg_pick_cust_no_required, Toast.LENGTH_LONG).show();
            return false;
        } else if (editDlvCustNo.getText().toString().length() == 0) {
            Toast.makeText(getContext(), R.string.msg_dlv_cust_no_required, Toast.LENGTH_LONG).show();
            return false;
        }

        DataDlvInfoStation tmp = Utils.checkStation(getContext(), editPickCustNo.getText().toString(), true, pickCust);
        if (tmp == null) {
            Toast.makeText(getContext(), R.string.msg_station_select_error, Toast.LENGTH_LONG).show();
            editPickCustNo.requestFocus();
            editPickCustNo.selectAll();

            return false;
        }
        pickCust = tmp;
        txtPickCustName.setText(tmp.getCname());

        tmp = Utils.checkStation(getContext(), editDlvCustNo.getText().toString(), false, pickCust);
        if (tmp == null) {
            Toast.makeText(getContext(), R.string.msg_station_select_error, Toast.LENGTH_LONG).show();
            editDlvCustNo.requestFocus();
            editDlvCustNo.selectAll();

            return false;
        }
        dlvCust = tmp;
        txtDlvCustName.setText(tmp.getCname());

        return true;
    }

    /**
     * Opens the station list seeded with pickCust. The callback stores the choice, and a
     * pick-station choice also clears dlvCust, which the posted Runnable uses to decide which pair
     * of fields to write. For example, a new pick station fills the pick number and name and
     * blanks both delivery fields.
     */
    private void showCustSelect(final boolean isPick) {
        final FragmentDeliverStation f = FragmentDeliverStation.newInstance(isPick, pickCust);
        f.setOnCallBack(new FragmentDeliverStation.Callback() {
            @Override
            public void onSelect(final DataDlvInfoStation dataDlvInfoStation) {
                if (isPick) {
                    pickCust = dataDlvInfoStation;
                    dlvCust = null;
                } else {
                    dlvCust = dataDlvInfoStation;
                }

                // The field writes are posted to editDlvCustNo, so they run later from its message
                // queue rather than inside the child's callback. The branch reads dlvCust at that
                // later time.
                editDlvCustNo.post(new Runnable() {
                    @Override
                    public void run() {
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

        addFragmentFromRight(R.id.layoutLogin, f);
    }

    /**
     * Opens the driver picker seeded with the last pick. The selection is stored and, in a
     * Runnable posted to editDriver, fills the name and phone fields, mapping null to "".
     */
    private void showDriverSelect() {
        final FragmentDeliverDriver f = FragmentDeliverDriver.newInstance(dataDlvInfoDriverData);
        f.setOnCallBack(new FragmentDeliverDriver.Callback() {
            @Override
            public void onSelect(final DataDlvInfoDriverData _dataDlvInfoDriverData) {
                dataDlvInfoDriverData = _dataDlvInfoDriverData;
                editDriver.post(new Runnable() {
                    @Override
                    public void run() {
                        editDriver.setText(dataDlvInfoDriverData.getName() == null ? "" :dataDlvInfoDriverData.getName());
                        editDriverPhone.setText(dataDlvInfoDriverData.getPhone() == null ? "" : dataDlvInfoDriverData.getPhone());
                    }
                });
            }
        });

        addFragmentFromRight(R.id.layoutLogin, f);
    }

    /**
     * The loading indicator starts on the calling thread while dlvedit runs on a new thread. Its
     * result, which may be null, reaches sendDataHandler as msg.obj.
     */
    private void sendDataThread(final DataDlvGet sendData) {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultDlvEdit result = httpAdapter.dlvedit(sendData);
                Message message = sendDataHandler.obtainMessage();
                message.obj = result;
                sendDataHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that created the fragment, not on the worker. It hides loading first, then handles four
     * cases: null gives the network error toast, logout calls logoutProce, a false status shows
     * the server message, and anything else takes the success path.
     */
    Handler sendDataHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            getActivityMain().endLoading();

            ResultDlvEdit result = (ResultDlvEdit) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else if (result.isLogout()) {
                getActivityMain().logoutProce();
            } else if (!result.isStatus()) {
                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                // dataDlvGet is replaced before the sn_flag check, so both closeFragment and the
                // send-car dialog work with the server's copy.
                dataDlvGet = result.getData();

                // An sn_flag of "Y" (case-insensitive) asks for the send-car step before closing.
                // Any other value, or none, closes at once.
                if (result.getData() != null && result.getData().getSn_flag() != null && result.getData().getSn_flag().equalsIgnoreCase("Y")) {
                    showSendCarDialog(dataDlvGet.getOrd_no(), dataDlvGet.getSn_no());
                } else {
                    closeFragment();
                }
            }
        }
    };

    /**
     * The callback fires before the pop, while dataDlvGet holds the final state.
     */
    private void closeFragment() {

        if (callback != null) {
            callback.onUpdate(dataDlvGet);
        }

        getFragmentManager().popBackStack();
    }

    /**
     * Opens the picker on the current index. On completion the text and the index are updated
     * together so they stay aligned; for example, with two entries, choosing 1 shows
     * temperateArray[1], and save then sends temperateCDArray[1].
     */
    private void showTempDialog() {
        final PickerData pickerData = PickerData.newInstance(getString(R.string.txt_select), temperateArray, temperateIdx);
        pickerData.setOnCallBack(new PickerData.Callback() {
            @Override
            public void onCompleteClick(int idx) {
                txtTemperate.setText(temperateArray[idx]);
                temperateIdx = idx;
            }
        });

        pickerData.show(getFragmentManager(), pickerData.getClass().getName());
    }

    /**
     * Same picker pattern for truck companies; the chosen index later maps to truckCmpNoArray on
     * save.
     */
    private void showTruckCmpDialog() {
        final PickerData pickerData = PickerData.newInstance(getString(R.string.txt_select), truckCmpArray, truckCmpIdx);
        pickerData.setOnCallBack(new PickerData.Callback() {
            @Override
            public void onCompleteClick(int idx) {
                txtTruckCmp.setText(truckCmpArray[idx]);
                truckCmpIdx = idx;
            }
        });

        pickerData.show(getFragmentManager(), pickerData.getClass().getName());
    }

    /**
     * Same picker pattern for car types; the index later maps to carTypeCDArray.
     */
    private void showCarTypeDialog() {
        final PickerData pickerData = PickerData.newInstance(getString(R.string.txt_select), carTypeArray, carTypeArrayIdx);
        pickerData.setOnCallBack(new PickerData.Callback() {
            @Override
            public void onCompleteClick(int idx) {
                txtCarType.setText(carTypeArray[idx]);
                carTypeArrayIdx = idx;;
            }
        });

        pickerData.show(getFragmentManager(), pickerData.getClass().getName());
    }

    /**
     * Same picker pattern for transport modes; the index later maps to trsModeCDArray.
     */
    private void showTrsModeDialog() {
        final PickerData pickerData = PickerData.newInstance(getString(R.string.txt_select), trsModeArray, trsModeIdx);
        pickerData.setOnCallBack(new PickerData.Callback() {
            @Override
            public void onCompleteClick(int idx) {
                txtTrsMode.setText(trsModeArray[idx]);
                trsModeIdx = idx;
            }
        });

        pickerData.show(getFragmentManager(), pickerData.getClass().getName());
    }

    /**
     * Send-car dialog seeded with the order's sn_no. Confirm starts sendCarThread with the number
     * the dialog returns and records it in dataDlvGet; the fragment closes only when
     * sendCarHandler sees success, so a failed request keeps it open. Cancel closes at once and
     * passes the edited order as the server returned it.
     */
    private void showSendCarDialog(final String ord_no, final String sn_no) {
        new DialogSendCar(getActivity(), sn_no, new DialogSendCar.DailogMessageCallBack() {
            @Override
            public void onConfirm(String sn_no) {
                sendCarThread(ord_no, sn_no);
                dataDlvGet.setSn_no(sn_no);
            }

            @Override
            public void onCancel() {
                closeFragment();
            }
        }, null, false).show();
    }

    /**
     * Same threading pattern as sendDataThread, calling sendCar with the order number and the
     * confirmed sn_no.
     */
    private void sendCarThread(final String ord_no, final String sn_no) {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultBase result = httpAdapter.sendCar(ord_no, sn_no);
                Message message = sendCarHandler.obtainMessage();
                message.obj = result;
                sendCarHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same four-way result handling as sendDataHandler; on success it closes and passes along
     * dataDlvGet with the confirmed sn_no.
     */
    Handler sendCarHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            getActivityMain().endLoading();

            ResultBase result = (ResultBase) msg.obj;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else if (result.isLogout()) {
                getActivityMain().logoutProce();
            } else if (!result.isStatus()) {
                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                closeFragment();
            }
        }
    };

    /**
     * Linear scan of driverList that returns the phone of the first exact name match, or "" when
     * nothing matches or the list is empty.
     */
    private String getDriverPhone(String driver) {
        for (DataDlvInfoDriverData item : driverList) {
            if (item.getName().equals(driver)) {
                return item.getPhone();
            }
        }

        return "";
    }

    /**
     * Returns codes[idx] when idx is below the array length, else the fallback; for example, codes
     * of length 0 with idx 0 give the fallback.
     */
    private String codeAt(String[] codes, int idx, String fallback) {
        return idx < codes.length ? codes[idx] : fallback;
    }

    // Night carry-on options act as a single choice: only the clicked one stays selected
    View.OnClickListener nightCarryOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }

            // Clearing all three before selecting v leaves exactly one option selected, even when
            // v was already the selected one.
            txtNightCarryOn_Y.setSelected(false);
            txtNightCarryOn_N.setSelected(false);
            txtNightCarryOn_A.setSelected(false);

            v.setSelected(true);
        }
    };

}
