/*
 * Scans QR codes that describe a delivery arrival, validates them, and reports the arrival to the
 * server with the device location. The camera scanner and location updates run between onResume
 * and onPause. handleResult stops the camera and passes the text to prossQRcode, which checks the
 * format and checksum and compares the station field with the logged-in station from LocalSet.
 * Depending on the dialog button chosen, the fragment restarts scanning, hands the order to the
 * Callback, or runs sendDataThread, whose background HTTP result returns to sendDataHandler on the
 * UI thread. locationNow is filled by locationListener, and scan_ord_no is set by the latest scan;
 * both are read later by dialog and handler code.
 */
package com.telneza.dlvmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.dialog.DialogMessage;
import com.telneza.dlvmanager.dialog.DialogSuccessStation;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FragmentQRCodeScan extends BaseFragment  implements ZXingScannerView.ResultHandler {

    /**
     * Implemented by the host. onGoDeliverDetail opens order details for an order number and
     * station code, where the station code is an empty string after a successful arrival post;
     * onBackPressed lets the host react to leaving the scanner.
     */
    public interface Callback{
        void onGoDeliverDetail(String orderId, String station_cd);
        void onBackPressed();
    }

    /**
     * May be null, and every use is guarded, so events are dropped until setOnCallBack is called.
     */
    Callback callback;

    public void setOnCallBack(Callback callback){
        this.callback = callback;
    }

    LinearLayout layoutMain;
    ImageView imgBack;

    ZXingScannerView qrCodeScanner;

    /**
     * Latest fix from either provider; it stays null until the first update, and while it is null,
     * confirming arrival shows a GPS failure toast instead of sending.
     */
    Location locationNow = null;
    LocationManager locationManager = null;

    public static FragmentQRCodeScan newInstance() {
        FragmentQRCodeScan newFragment = new FragmentQRCodeScan();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept across view re-creation, so views, scanner settings and listeners are
        // bound once per fragment instance.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qrcode_scan, container, false);

            layoutMain = rootView.findViewById(R.id.layoutMain);

            imgBack = rootView.findViewById(R.id.imgBack);

            qrCodeScanner = rootView.findViewById(R.id.qrCodeScanner);

            locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            // GPS must be enabled: otherwise the fragment notifies the host and pops itself
            // without configuring the scanner or its click handlers.
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                Toast.makeText(getContext(), R.string.msg_gps_disable, Toast.LENGTH_LONG).show();
                if(callback!=null){
                    callback.onBackPressed();
                }
                getFragmentManager().popBackStack();
            }else {
                setScannerProperties();
                setEvents();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("dlvlog", "openQRCodeScan...");

        // Location updates and the camera start together each time the fragment becomes visible
        // and are released in onPause, so neither is held while another screen is in front.
        addRequestLocationUpdates();
        openQRCodeScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("dlvlog", "stopCamera...");
        qrCodeScanner.stopCamera();
        removeRequestLocationUpdates();
    }

    private void setScannerProperties(){
        // Restricting formats to QR_CODE means other barcode types are never decoded or delivered
        // to handleResult.
        List<BarcodeFormat> barcodeList = new ArrayList<BarcodeFormat>();
        barcodeList.add(BarcodeFormat.QR_CODE);
        qrCodeScanner.setFormats(barcodeList);
        qrCodeScanner.setAutoFocus(true);
        qrCodeScanner.setLaserColor(getResources().getColor(R.color.colorAccent));
        qrCodeScanner.setMaskColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Used both on resume and to resume scanning after a dialog, because handleResult stops the
     * camera after each scan; the handler is re-attached every time the camera starts.
     */
    private void openQRCodeScan(){
        qrCodeScanner.startCamera();
        qrCodeScanner.setResultHandler(this);
    }

    private void setEvents(){
        // Giving the root layout a click listener makes it clickable, so taps on empty areas are
        // consumed here instead of reaching views beneath the fragment.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void handleResult(Result result) {
        // The camera is stopped before processing so that one code yields one result; the dialog
        // and network paths that stay on this screen restart it through openQRCodeScan.
        qrCodeScanner.stopCamera();
        if( result != null){
            prossQRcode(result.getText());
        }
        else{
            // A null result is treated as the text "Null", which contains no dot and therefore
            // fails the first format check.
            prossQRcode("Null");
        }
    }

    /**
     * Expects the text payload.checksum, where checksum is the hex MD5 of payload, compared
     * case-insensitively, and payload has four dash-separated fields: enable flag, order number,
     * station code and TS flag. For example, "1-A123-ST01-0" followed by a dot and its MD5 passes
     * validation, then goes to the success dialog if ST01 is this device's station or to the error
     * dialog otherwise. Every failed check shows the same error dialog and returns false.
     */
    private boolean prossQRcode(String qrcode){
        Log.v("dlvlog", "qrcode=" + qrcode);
        // A dot inside any field produces more than two parts, so the code is rejected.
        String tmp[] = qrcode.split("\\.");
        Log.v("dlvlog", "tmp.length=" + tmp.length);
        if(tmp.length != 2) {
            showMsgDialog(getString(R.string.msg_qrcode_error));
            return false;
        }

        String md5 = Utils.md5(tmp[0]).toLowerCase();
        Log.v("dlvlog", "md5=" + md5);
        if(!md5.equals(tmp[1].toLowerCase())) {
            showMsgDialog(getString(R.string.msg_qrcode_error));
            return false;
        }

        // Fields may not contain dashes: an order number with a dash changes the count from four
        // and fails.
        String tmp1[] = tmp[0].split("-");
        Log.v("dlvlog", "tmp1.length=" + tmp1.length);
        if(tmp1.length != 4) {
            showMsgDialog(getString(R.string.msg_qrcode_error));
            return false;
        }

        String sendcarEnabled = tmp1[0];
        // Stored in a field rather than a local so sendDataHandler can report this order after the
        // network call completes.
        scan_ord_no = tmp1[1];
        String stationCd = tmp1[2];
        String TS_FLAG = tmp1[3];
        Log.v("dlvlog", "sendcarEnabled=" + sendcarEnabled);
        Log.v("dlvlog", "ordNo=" + scan_ord_no);
        Log.v("dlvlog", "stationCd=" + stationCd);
        // Only codes whose first field is exactly "1" are accepted.
        if(!sendcarEnabled.equals("1")) {
            showMsgDialog(getString(R.string.msg_qrcode_error));
            return false;
        }

        LocalSet localSet = new LocalSet(getContext());
        // The first entry of the stored login data stands for this device's station; its s_key
        // must equal the scanned station code for the success path.
        String key_station = ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key();
        if(key_station.equals(stationCd)){
            String relay_by = "";
            // relay_by stays an empty string when the stored name is null.
            if (((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName() != null) {
                relay_by = ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName();
            }
            showStationSuccessDialog(scan_ord_no, stationCd, relay_by, TS_FLAG);

        }else {
            // A station mismatch still lets the user continue to the order details through the
            // error dialog.
            showStationErrorDialog(scan_ord_no, stationCd);
        }
        return true;
    }

    /**
     * Error dialog with null as the cancel text; confirming resumes scanning.
     */
    private void showMsgDialog(String message){
        String strConfirm = getResources().getString(R.string.txt_confirm);
        String strCancel = null;
        String strTitle = getString(R.string.msg_title_error);
        String strMessage = "\n" + message + "\n";
        DialogMessage dlg = new DialogMessage(
                getActivity(), strTitle, strMessage,
                strConfirm, strCancel, new DialogMessage.DailogMessageCallBack() {
            @Override
            public void onConfirm() {
                openQRCodeScan();
            }

            @Override
            public void onCancel() {

            }
        }, null
        );
        dlg.show();
    }

    /**
     * Yes opens order details for the scanned order and station; No resumes scanning.
     */
    private void showStationErrorDialog(final String ordNo, final String stationCD){
        String strConfirm = getResources().getString(R.string.txt_yes);
        String strCancel = getResources().getString(R.string.txt_no);
        String strTitle = getString(R.string.msg_station_error_title);
        String strMessage = "\n" + getString(R.string.msg_station_error_body) + "\n";
        DialogMessage dlg = new DialogMessage(
                getActivity(), strTitle, strMessage,
                strConfirm, strCancel, new DialogMessage.DailogMessageCallBack() {
            @Override
            public void onConfirm() {
                if(callback!=null){
                    callback.onGoDeliverDetail(ordNo, stationCD);
                }
            }

            @Override
            public void onCancel() {
                openQRCodeScan();
            }
        }, null
        );
        dlg.show();
    }

    private void showStationSuccessDialog(final String ordNo, final String stationCD, final String relay_by, String TS_FLAG){
        String strConfirm = getResources().getString(R.string.txt_confirm);
        String strNewStation = null;
        // The add-station option is offered only when the code's TS flag is "1"; otherwise null is
        // passed as its label.
        if(TS_FLAG!=null && TS_FLAG.equals("1")){
            strNewStation = getResources().getString(R.string.txt_add_station);
        }
        String strCancel = getResources().getString(R.string.txt_cancel);
        String strTitle = getString(R.string.msg_station_success_title);
        String strMessage = "\n" + getString(R.string.msg_station_success_body) + "\n";
        DialogSuccessStation dlg = new DialogSuccessStation(
                getActivity(), strTitle, strMessage,
                strConfirm, strNewStation, strCancel, new DialogSuccessStation.DailogSuccessStationCallBack() {
            @Override
            public void onConfirm() {
                // Arrival is posted only when a location is known; latitude and longitude are sent
                // as decimal strings built from the doubles.
                if(locationNow!=null) {
                    String Lat = "" + locationNow.getLatitude();
                    String Lng = "" + locationNow.getLongitude();
                    sendDataThread(ordNo, stationCD, relay_by, Lat, Lng);
                }else {
                    Toast.makeText(getContext(), R.string.msg_gps_fail, Toast.LENGTH_LONG).show();
                    openQRCodeScan();
                }
            }
            @Override
            public void onNewStation() {
                if(callback!=null){
                    callback.onGoDeliverDetail(ordNo, stationCD);
                }
            }
            @Override
            public void onCancel() {
                openQRCodeScan();
            }
        }, null
        );
        dlg.show();
    }

    private void sendDataThread(final String ord_no, final String station_cd, final String relay_by, final String Lat, final String Lng){
        // The loading indicator opened here is closed in sendDataHandler on every outcome.
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request runs off the UI thread. Its ResultBase, which may be null, is passed
                // through sendDataHandler so that the UI work happens on that handler's thread.
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.detailArrive(ord_no, station_cd, relay_by, Lat, Lng);
                Message msg = sendDataHandler.obtainMessage();
                msg.obj = result;
                sendDataHandler.sendMessage(msg);
            }
        }).start();
    }

    String scan_ord_no = "";
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment, where it shows toasts and calls the callback. A null result means
     * the request failed and scanning restarts; isLogout triggers a logout; a false status shows
     * the server message and rescans; success opens details for scan_ord_no with an empty station
     * code.
     */
    Handler sendDataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            getActivityMain().endLoading();
            ResultBase result = (ResultBase)msg.obj;

            if(result == null){
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                openQRCodeScan();
            }else if(result.isLogout()){
                getActivityMain().logoutProce();
            }else {

                if(!result.isStatus()){
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    openQRCodeScan();
                }else {
                    if(callback!=null){
                        callback.onGoDeliverDetail(scan_ord_no, "");
                    }
                }
            }
        }
    };

    LocationListener locationListener = new LocationListener(){

        @Override
        public void onLocationChanged(Location location) {
            Log.v("dlvlog", "onLocationChanged..." + location.getLatitude() + "," + location.getLongitude());
            // Updates from the network and GPS providers overwrite each other, so the most recent
            // fix wins regardless of its source.
            locationNow = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {


        }

        @Override
        public void onProviderEnabled(String provider) {


        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Updates are registered only when both fine and coarse location permissions are granted;
     * otherwise nothing happens and locationNow keeps its old value. A zero interval and zero
     * distance ask both providers for every update they produce.
     */
    public void addRequestLocationUpdates(){
        if ( ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
        }
        else if(locationManager != null){
            Log.v("dlvlog", "addRequestLocationUpdates...");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Uses the same permission check as registration before removing the shared listener.
     */
    private void removeRequestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }else if(locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Notifies the host of the back press and returns false to the code that dispatches back
     * presses to this fragment.
     */
    @Override
    public boolean onBackPressed() {
        if(callback!=null){
            callback.onBackPressed();
        }
        return false;
    }
}
