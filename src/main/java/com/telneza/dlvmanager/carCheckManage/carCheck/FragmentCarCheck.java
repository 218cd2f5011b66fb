/*
 * Lets a user pick a car number and a driver, then asks the server to check that car and opens one
 * of two detail fragments depending on the reply. On creation it fetches the car list, the driver
 * list and a default car number, each on its own thread. Each result comes back through its own
 * Handler and fills the lists behind two filtering dropdowns under the text fields. A successful
 * check also starts a background sync: the server's list of items with update timestamps is walked
 * one index at a time against a local database table, and each item whose stored timestamp differs
 * or is missing is fetched again, cached in the item table, and its timestamp recorded. The
 * isShowListPopupWindow flag is cleared around text set in code, so the dropdowns open only for
 * text the user types.
 */
package com.telneza.dlvmanager.carCheckManage.carCheck;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataDriver;
import com.telneza.dlvmanager.data.carCheck.ResultCarCheck;
import com.telneza.dlvmanager.data.carCheck.ResultDefaultCarNo;
import com.telneza.dlvmanager.data.carCheck.ResultDriverList;
import com.telneza.dlvmanager.data.carList.ResultCarList;
import com.telneza.dlvmanager.data.finalUpdate.DataFinalUpdate;
import com.telneza.dlvmanager.data.finalUpdate.DataFinalUpdateDetail;
import com.telneza.dlvmanager.data.finalUpdate.ResultFinalUpdate;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.ResultItem;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.FinalUpdateDetailEntity;
import com.telneza.dlvmanager.database.ItemEntity;
import com.telneza.dlvmanager.dialog.DialogMessage;
import com.telneza.dlvmanager.utils.Utils;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentCarCheck extends BaseFragment {

    /**
     * Static, so the driver chosen by the last successful search is shared by every instance and
     * stays readable by class name. getCarCheckItemThread sends it to the server together with the
     * car number.
     */
    public static DataDriver selectedDriver;

    /**
     * Log tag built from the runtime class name, so a subclass would log under its own name.
     */
    String TAG = getClass().getName();

    TextView stationKeyTextView;
    TextView dateTextView;
    /**
     * Car number field. Its watcher filters carList, and its trimmed value is what the check and
     * the sync send to the server.
     */
    TextInputEditText carNoTextInputEditText;
    TextInputEditText userTextInputEditText;
    TextInputEditText driverTextInputEditText;
    Button sameButton;
    Button searchButton;
    ImageView imgBack;

    /**
     * Dropdowns anchored under the car and driver fields. They are created in setEvents, so they
     * stay null until that has run.
     */
    private ListPopupWindow listPopupWindowForCarNo;
    private ListPopupWindow listPopupWindowForDriver;

    /**
     * Gate for the two TextWatchers. It starts false, turns true in onResume, and is set false
     * around each setText made in code, so filling a field does not open a dropdown. It is left
     * false after a successful check.
     */
    private boolean isShowListPopupWindow = false;

    /**
     * Full car numbers from the server, replaced as a whole by getCarListHandler. carTempList
     * holds the matches currently shown, so a click position indexes into it.
     */
    private List<String> carList = new ArrayList<>();
    private List<String> carTempList = new ArrayList<>();

    /**
     * Full driver list from the server, and the filtered subset currently shown in the driver
     * dropdown, indexed by click position.
     */
    private List<DataDriver> driverList = new ArrayList<>();
    private List<DataDriver> driverTempList = new ArrayList<>();

    /**
     * Takes no arguments; all data is fetched after the view is created.
     */
    public static FragmentCarCheck newInstance() {
        FragmentCarCheck newFragment = new FragmentCarCheck();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and the fetches started only the first time. When the fragment
        // returns from the back stack, the same rootView inherited from BaseFragment is returned,
        // which keeps the typed text and the listeners.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_car_check, container, false);
            this.imgBack = (ImageView) this.rootView.findViewById(R.id.imgBack);
            this.stationKeyTextView = (TextView) this.rootView.findViewById(R.id.station_key_textview);
            this.dateTextView = (TextView) this.rootView.findViewById(R.id.date_textview);
            this.carNoTextInputEditText = (TextInputEditText) this.rootView.findViewById(R.id.car_no_textinputedittext);
            this.userTextInputEditText = (TextInputEditText) this.rootView.findViewById(R.id.user_textinputedittext);
            this.driverTextInputEditText = (TextInputEditText) this.rootView.findViewById(R.id.driver_textinputedittext);
            this.sameButton = (Button) this.rootView.findViewById(R.id.same_button);
            this.searchButton = (Button) this.rootView.findViewById(R.id.search_button);


            // The three requests run on separate threads and may finish in any order. Only the
            // default-car-number request shows the loading indicator, but every handler calls
            // endLoading, so the indicator closes when the first of the three replies arrives.
            this.getCarListThread(false);
            this.getDriverListThread(false);
            this.getDefaultCarNoOrStackerNo(true);
            // Listeners are attached after the fetches start. This is fine because the replies
            // arrive as Handler messages, which the main thread handles only after onCreateView
            // returns.
            this.setEvents();
        }
        return this.rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is only turned on here, so text changes made before the fragment is resumed
        // open no dropdown.
        this.isShowListPopupWindow = true;
    }

    /**
     * Fills the header fields from saved login data, then wires the buttons and both dropdowns. It
     * runs once, from the first onCreateView.
     */
    private void setEvents() {

        // Every level of the saved login data is null-checked, and only the first entry of its
        // data list is used.
        LocalSet localSet = new LocalSet(getContext());

        if (localSet.getDataLogin() != null
                && localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0) {
            if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
                this.stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            }

            // The user field ends up as email/name. With no email the first setText is skipped and
            // the text becomes "/" plus the name, because the empty field concatenates as an empty
            // string. With no name it is just the email.
            if (localSet.getDataLogin().getOriginal().getData().get(0).getEmail() != null) {
                this.userTextInputEditText.setText(localSet.getDataLogin().getOriginal().getData().get(0).getEmail());
            }

            if (localSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
                this.userTextInputEditText.setText(
                        this.userTextInputEditText.getText() + "/" + localSet.getDataLogin().getOriginal().getData().get(0).getName()
                );
            }
        }

        // Uses the device's default time zone and locale. The date is formatted once, when the
        // listeners are set up, and is not refreshed.
        this.dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        this.imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when Utils.isFastDoubleClick reports a repeat tap; each button
                // here has the same guard.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        this.sameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Copies the user field into the driver field. The driver watcher then runs and,
                // if that field has focus, filters drivers by the copied text.
                driverTextInputEditText.setText(userTextInputEditText.getText().toString());
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // Upper-cases the car number with the flag off, so this setText does not reopen
                // the car dropdown.
                isShowListPopupWindow = false;
                carNoTextInputEditText.setText(carNoTextInputEditText.getText().toString().toUpperCase());
                isShowListPopupWindow = true;

                // Picks the driver whose toString() equals the trimmed driver text exactly; if
                // several match, the last one in driverList wins. While driverList is still empty,
                // as before getDriverListHandler fills it, every search ends in the error toast.
                DataDriver target = null;
                for (DataDriver i : driverList) {
                    if (i.toString().equals(driverTextInputEditText.getText().toString().trim())) {
                        target = i;
                    }
                }

                if (target == null) {
                    Toast.makeText(getActivity(), "駕駛人員有誤", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored in the static field before the thread starts, because
                // getCarCheckItemThread reads it from there.
                selectedDriver = target;
                getCarCheckItemThread(true);
            }
        });

        // Built here rather than in a field initializer because it needs getContext() and the
        // anchor view.
        this.listPopupWindowForCarNo = new ListPopupWindow(
                getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForCarNo.setAnchorView(carNoTextInputEditText);
        listPopupWindowForCarNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // carTempList.get(i) is read before setText runs. setText then re-runs the
                // watcher, which refilters and may reopen the popup with a new carTempList. The
                // clear and dismiss that follow close it again, so they must come after setText.
                carNoTextInputEditText.setText(carTempList.get(i));
                carTempList.clear();
                listPopupWindowForCarNo.dismiss();
            }
        });
        this.carNoTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: ");
                if (isShowListPopupWindow && carNoTextInputEditText.isFocused()) {
                    showListPopUpWindowForCarNo();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.listPopupWindowForDriver = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForDriver.setAnchorView(driverTextInputEditText);
        this.listPopupWindowForDriver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");

                // A null code or name becomes an empty string. For example, a driver with code
                // "D01" and no name is written as "D01/".
                String driver_cd = "";
                if (driverTempList.get(i).getDriver_cd() == null) {
                    driver_cd = "";
                } else {
                    driver_cd = driverTempList.get(i).getDriver_cd();
                }

                String driver_name = "";
                if (driverTempList.get(i).getDriver_name() != null) {
                    driver_name = driverTempList.get(i).getDriver_name();
                }

                // Same order as in the car popup: setText triggers the watcher, and the clear and
                // dismiss that follow close whatever it reopened.
                driverTextInputEditText.setText(driver_cd + "/" + driver_name);
                driverTempList.clear();
                listPopupWindowForDriver.dismiss();
            }
        });
        this.driverTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: ");
                if (isShowListPopupWindow && driverTextInputEditText.isFocused()) {
                    showListPopUpWindowForDriver();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Runs on every qualifying keystroke. Each call builds a new filtered list and sets a new
     * ArrayAdapter rather than notifying the old one.
     */
    private void showListPopUpWindowForCarNo() {
        carTempList = getCarNo(carNoTextInputEditText.getText().toString().trim());

        ArrayAdapter<String> adapterConType = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, carTempList);
        listPopupWindowForCarNo.setAdapter(adapterConType);
        // An empty match list, including the one returned for an empty field, hides the popup
        // instead of showing an empty one.
        if (carTempList.size() > 0) {
            listPopupWindowForCarNo.show();
        } else {
            listPopupWindowForCarNo.dismiss();
        }
    }

    /**
     * Case-insensitive substring match over carList, and empty input returns no matches rather
     * than the whole list. For carList ["AB-123", "xb-9"], input "b" matches both entries, while
     * "12" matches only "AB-123".
     */
    private List<String> getCarNo(String carNo) {
        List<String> temp = new ArrayList<>();

        if (carNo.length() == 0) {
            return temp;
        }

        for (String i : carList) {
            if (i.toUpperCase().contains(carNo.toUpperCase())) {
                temp.add(i);
            }
        }
        return temp;
    }


    private void showListPopUpWindowForDriver() {
        driverTempList = getDriverList(driverTextInputEditText.getText().toString().trim());

        // ArrayAdapter shows each DataDriver through its toString(), the same text the search
        // button compares against.
        ArrayAdapter<DataDriver> adapterConType = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, driverTempList);
        listPopupWindowForDriver.setAdapter(adapterConType);
        if (driverTempList.size() > 0) {
            listPopupWindowForDriver.show();
        } else {
            listPopupWindowForDriver.dismiss();
        }
    }

    /**
     * A driver matches when the input, ignoring case, is contained in either its code or its name;
     * a null field skips that test. Empty input returns an empty list.
     */
    private List<DataDriver> getDriverList(String driver) {
        List<DataDriver> temp = new ArrayList<>();

        if (driver.length() == 0) {
            return temp;
        }

        for (DataDriver i : driverList) {
            if (
                    (i.getDriver_cd() != null && i.getDriver_cd().toUpperCase().contains(driver.toUpperCase())) ||
                            (i.getDriver_name() != null && i.getDriver_name().toUpperCase().contains(driver.toUpperCase()))) {
                temp.add(i);
            }
        }
        return temp;
    }

    /**
     * Shows an error-titled dialog with the message padded by blank lines. No cancel text is
     * passed and both callbacks do nothing.
     */
    private void showMsgDialog(String message) {

        String confirm = getResources().getString(R.string.txt_confirm);
        String title = getString(R.string.msg_title_error);
        String msg1 = message;
        String msg = "\n" + msg1 + "\n";
        String cancel = null;

        DialogMessage dialog = new DialogMessage(getActivity(), title, msg, confirm, cancel, new DialogMessage.DailogMessageCallBack() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        }, null);
        dialog.show();
    }

    /**
     * The HTTP call runs on a new plain thread, and its result, null included, is posted as
     * msg.obj to getCarListHandler, which handles it on that handler's Looper. The other request
     * methods below follow the same pattern.
     */
    private void getCarListThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultCarList resultCarList = httpAdapter.getCarList();

                Message msg = getCarListHandler.obtainMessage();
                msg.obj = resultCarList;
                getCarListHandler.sendMessage(msg);

            }
        }).start();
    }

    private void getDriverListThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultDriverList resultDriverList = httpAdapter.getDriverList();

                Message msg = getDriverListHandler.obtainMessage();
                msg.obj = resultDriverList;
                getDriverListHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Sends the "car" argument; the reply's number is written into the car field by
     * getDefaultCarNoHandler.
     */
    private void getDefaultCarNoOrStackerNo(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultDefaultCarNo ResultDefaultCarNo = httpAdapter.getDefaultCarNoOrStackerNo("car");

                Message msg = getDefaultCarNoHandler.obtainMessage();
                msg.obj = ResultDefaultCarNo;
                getDefaultCarNoHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * The search button always asks for the loading indicator, and getCarCheckItemHandler ends it.
     */
    private void getCarCheckItemThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // The car number is read from the field, and selectedDriver from the static field,
                // when the thread runs rather than at the click.
                ResultCarCheck resultCarCheck = httpAdapter.getCarCheckItem(carNoTextInputEditText.getText().toString().trim(), selectedDriver);

                Message msg = getCarCheckItemHandler.obtainMessage();
                msg.obj = resultCarCheck;
                getCarCheckItemHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Shows no loading indicator, and its handler reports nothing to the user; the reply only
     * drives the local sync.
     */
    private void getFinalUpdateThread(String carNo) {
        Log.d(TAG, "getFinalUpdate: carNo : " + carNo);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());
                ResultFinalUpdate resultFinalUpdate = httpAdapter.getFinalUpdate(carNo);

                Message msg = getFinalUpdateHandler.obtainMessage();
                msg.obj = resultFinalUpdate;
                getFinalUpdateHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Overwrites the shared data field before fetching. Both data and index travel in the message,
     * so each reply is matched to its own item even when several fetches are running at once.
     */
    private void getItemDataThread(final DataFinalUpdate data, final int index) {
        this.data = data;
        Log.d(TAG, "getItemDataThread: ");

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());

                // The item to fetch is the list entry at index; index must be within
                // data.getAllitem().
                ResultItem resultItem = httpAdapter.getItemData(data.getAllitem().get(index));

                Message msg = getItemDataHandler.obtainMessage();
                msg.obj = new Object[]{resultItem, data};
                msg.arg1 = index;
                getItemDataHandler.sendMessage(msg);

            }
        }).start();

    }

    /**
     * Starts the walk at index 0. The only caller passes a list already checked to be non-empty,
     * since index 0 is read without a bounds check.
     */
    private void checkFinalUpdate(final DataFinalUpdate data) {
        Log.d(TAG, "checkFinalUpdate: ");
        _getFinalUpdateDetail(data, 0);
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment. The reply handlers share one shape: null means a network failure and shows a
     * toast, logout runs the logout flow, a false status shows the server message, and otherwise
     * the data is stored. Exceptions, such as a null data body, are only logged.
     */
    Handler getCarListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                final ResultCarList resultCarList = (ResultCarList) msg.obj;

                if (resultCarList == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {

                    if (resultCarList.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }

                    if (!resultCarList.isStatus()) {
                        Toast.makeText(getActivity(), resultCarList.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultCarList.getMessage());
                    } else {
                        // Replaces the list outright, so anything typed before this reply arrives
                        // finds no matches.
                        carList = resultCarList.getData().getCar();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler getDriverListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                final ResultDriverList resultDriverList = (ResultDriverList) msg.obj;

                if (resultDriverList == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {

                    if (resultDriverList.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }

                    if (!resultDriverList.isStatus()) {
                        Toast.makeText(getActivity(), resultDriverList.getMessage(), Toast.LENGTH_SHORT).show();

                        Log.d(TAG, "handleMessage: " + resultDriverList.getMessage());

                    } else {
                        // driverList is replaced, and later searches compare against this new
                        // list.
                        driverList = resultDriverList.getData();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler getDefaultCarNoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                final ResultDefaultCarNo resultDefaultCarNo = (ResultDefaultCarNo) msg.obj;

                if (resultDefaultCarNo == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {

                    if (resultDefaultCarNo.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }

                    if (!resultDefaultCarNo.isStatus()) {
                        Toast.makeText(getActivity(), resultDefaultCarNo.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultDefaultCarNo.getMessage());
                    } else {

                        // Writes the default with the flag off, so it does not open the car
                        // dropdown.
                        isShowListPopupWindow = false;
                        carNoTextInputEditText.setText(resultDefaultCarNo.getData().getNo());
                        isShowListPopupWindow = true;
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler getCarCheckItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                final ResultCarCheck resultCarCheck = (ResultCarCheck) msg.obj;

                if (resultCarCheck == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {

                    if (resultCarCheck.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }

                    if (!resultCarCheck.isStatus()) {
                        // A failed check is shown in a dialog rather than a toast.
                        showMsgDialog(resultCarCheck.getMessage());

                        Log.d(TAG, "handleMessage: " + resultCarCheck.getMessage());
                    } else {

                        // Dropdowns stay suppressed until onResume sets the flag again, because
                        // the detail fragment now sits over this one.
                        isShowListPopupWindow = false;
                        // The sync starts alongside opening the next screen and uses the same
                        // trimmed car number.
                        getFinalUpdateThread(carNoTextInputEditText.getText().toString().trim());
                        // getShowcheckview picks the screen: true opens FragmentCarCheckDetail and
                        // false opens FragmentErrorCarCheckDetail. Both receive the check data and
                        // the car number.
                        if (resultCarCheck.getData().getShowcheckview()) {
                            addFragmentFromRight(R.id.layoutRoot, FragmentCarCheckDetail.newInstance(resultCarCheck.getData(), carNoTextInputEditText.getText().toString().trim()));
                        } else {
                            addFragmentFromRight(R.id.layoutRoot, FragmentErrorCarCheckDetail.newInstance(resultCarCheck.getData(), carNoTextInputEditText.getText().toString().trim()));
                        }

                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Runs silently: a null reply, a logout or a false status ends the sync with no toast and no
     * logout. The walk starts only when the item list is non-empty.
     */
    Handler getFinalUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                final ResultFinalUpdate resultFinalUpdate = (ResultFinalUpdate) msg.obj;

                if (resultFinalUpdate != null) {

                    if (resultFinalUpdate.isLogout()) {
                        return;
                    }

                    if (!resultFinalUpdate.isStatus()) {
                        Log.d(TAG, "handleMessage: " + resultFinalUpdate.getMessage());
                    } else {

                        if (resultFinalUpdate.getData() != null &&
                                resultFinalUpdate.getData().getAllitem() != null &&
                                resultFinalUpdate.getData().getAllitem().size() > 0) {
                            checkFinalUpdate(resultFinalUpdate.getData());
                        }

                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Set by getItemDataThread and again from each item result, and read by _deleteItemByCode
     * together with the index carried in msg.arg1, so that index must point into this object's
     * getAllitem().
     */
    DataFinalUpdate data;

    /**
     * Handles one item reply. A null result, a logout or a false status stops here for that item
     * only; other items in the walk are unaffected.
     */
    Handler getItemDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                final Object[] result = (Object[]) msg.obj;
                final ResultItem resultItem = (ResultItem) result[0];

                if (resultItem != null) {

                    if (resultItem.isLogout()) {
                        return;
                    }

                    if (!resultItem.isStatus()) {
                        Log.d(TAG, "handleMessage: " + resultItem.getMessage());
                    } else {
                        // Must be set before _deleteItemByCode, which reads this field rather than
                        // a parameter. Both calls then use the index from arg1, which points into
                        // this same list.
                        data = (DataFinalUpdate) result[1];
                        _deleteItemByCode(resultItem.getData(), msg.arg1);
                        _saveFinalUpdateDetail(data, msg.arg1);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * The insert runs on the io scheduler and reports on the main thread. A failure is only logged
     * and nothing retries it.
     */
    private void _insertFinalUpdateDetail(FinalUpdateDetailEntity entity) {

        Log.d(TAG, "_insertFinalUpdateDetail: ");

        AppDatabase.getInstance(getContext())
                .getFinalUpdateDetailDao()
                .insertFinalUpdateDetailEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_insertFinalUpdateDetail onComplete : " + new Gson().toJson(entity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Same scheduling as the insert. The entity passed in comes from a lookup, so it updates an
     * existing row.
     */
    private void _updateFinalUpdateDetail(FinalUpdateDetailEntity entity) {

        Log.d(TAG, "_updateFinalUpdateDetail: ");

        AppDatabase.getInstance(getContext())
                .getFinalUpdateDetailDao()
                .updateFinalUpdateDetailEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_updateFinalUpdateDetail onComplete : " + new Gson().toJson(entity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Checks one item and then recurses to the next, so the lookups run one after another: the
     * next index starts only once this lookup reports success or error. Item fetches triggered
     * along the way run alongside the walk. For a list of three items, indices 0, 1 and 2 are
     * looked up, and the walk stops when nextIndex reaches 3.
     */
    private void _getFinalUpdateDetail(final DataFinalUpdate data, final int index) {

        Log.d(TAG, "_getFinalUpdateDetail: index : " + index);

        // A new thread is started for each index, but it only builds and subscribes the query. The
        // query itself runs on Schedulers.io, and its callbacks run on the main thread.
        new Thread(new Runnable() {
            public void run() {

                final int nextIndex = index + 1;

                // Looks up the tracking row by the item's code and the list's type.
                AppDatabase.getInstance(getContext())
                        .getFinalUpdateDetailDao()
                        .getFinalUpdateDetailEntityByCodeAndType(data.getAllitem().get(index).getCode(), data.getType())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<FinalUpdateDetailEntity>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(FinalUpdateDetailEntity entity) {

                                Log.d(TAG, "_getFinalUpdateDetail onSuccess index : " + index + new Gson().toJson(entity));

                                // A stored row whose update_at equals the server's causes no
                                // fetch. Any difference, earlier or later, refetches the item; the
                                // server's timestamp is saved once that fetch succeeds.
                                if (!entity.getUpdate_at().equals(data.getAllitem().get(index).getUpdate_at())) {
                                    getItemDataThread(data, index);
                                }

                                // Stops when nextIndex equals the list size, which is read again
                                // at each step from the same data object.
                                if (nextIndex != data.getAllitem().size()) {
                                    _getFinalUpdateDetail(data, nextIndex);
                                }

                            }

                            // Reached for any lookup failure, a missing row included. The item is
                            // fetched, its tracking row is written once that fetch succeeds, and
                            // the walk still moves on to the next index.
                            @Override
                            public void onError(Throwable e) {

                                getItemDataThread(data, index);

                                if (nextIndex != data.getAllitem().size()) {
                                    _getFinalUpdateDetail(data, nextIndex);
                                }

                            }

                        });

            }
        }).start();
    }

    /**
     * Replaces the cached item: it deletes rows matching the item's code and the list's type
     * description, and inserts the fresh row only after that delete completes. A failed delete
     * therefore leaves the old rows in place and inserts nothing.
     */
    private void _deleteItemByCode(final DataItem dataItem, final int index) {
        // Copies the shared field at call time, so a later overwrite by another reply cannot
        // change which list this delete and insert use.
        final DataFinalUpdate data = this.data;
        Log.d(TAG, "Enter into _deleteItemByCode code : " + data.getAllitem().get(index).getCode());

        new Thread(new Runnable() {
            public void run() {
                AppDatabase.getInstance(getContext())
                        .getItemDao()
                        .deleteItemByCodeAndTypeDesc(data.getAllitem().get(index).getCode(), data.getType_descp())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");

                                ItemEntity entity = new ItemEntity();
                                entity.setCode(data.getAllitem().get(index).getCode());
                                entity.setType(data.getType());
                                entity.setType_desc(data.getType_descp());
                                // The item itself is stored as Gson JSON. category comes from the
                                // list entry's own type, while type and type_desc come from the
                                // list.
                                entity.setItem(new Gson().toJson(dataItem));
                                entity.setCategory(data.getAllitem().get(index).getType());

                                _insertItem(entity);


                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                            }
                        });
            }
        }).start();

    }

    /**
     * Records the server's update_at, so the next walk finds matching timestamps and skips the
     * item. An existing row gets the new timestamp; a lookup error instead creates a row with
     * code, relation, timestamp and type. This does not wait for the item delete and insert, so
     * the timestamp is saved whatever their outcome.
     */
    private void _saveFinalUpdateDetail(final DataFinalUpdate data, final int index) {
        AppDatabase.getInstance(getContext())
                .getFinalUpdateDetailDao()
                .getFinalUpdateDetailEntityByCodeAndType(data.getAllitem().get(index).getCode(), data.getType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FinalUpdateDetailEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FinalUpdateDetailEntity entity) {
                        // Only the timestamp changes; the row's other fields keep their stored
                        // values.
                        entity.setUpdate_at(data.getAllitem().get(index).getUpdate_at());
                        _updateFinalUpdateDetail(entity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        FinalUpdateDetailEntity entity = new FinalUpdateDetailEntity();
                        entity.setCode(data.getAllitem().get(index).getCode());
                        entity.setRelation(data.getAllitem().get(index).getRelation());
                        entity.setUpdate_at(data.getAllitem().get(index).getUpdate_at());
                        entity.setType(data.getType());
                        _insertFinalUpdateDetail(entity);
                    }
                });
    }

    /**
     * A failed insert is only logged, and the delete that ran before it is not undone.
     */
    private void _insertItem(ItemEntity entity) {
        Log.d(TAG, "_insertItem: " + entity.toString());
        AppDatabase.getInstance(getContext())
                .getItemDao()
                .insertItemEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "_insertItem: onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }


}
