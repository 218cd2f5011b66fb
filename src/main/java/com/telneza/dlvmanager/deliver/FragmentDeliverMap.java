/*
 * Shows a map with the last reported GPS position of the car on one delivery order. onCreateView
 * embeds a SupportMapFragment and requests the map; onMapReady sets up the map, starts a zoom
 * animation, fetches the car's position on a worker thread through getDataThread, and attaches the
 * back listeners. The zoom animation ending sets isMapReady, and getDataHandler accepting a
 * successful result sets isAPIReady; both paths call moveCamera, which acts only once both flags
 * are true, so the marker appears whichever finishes last. The GoogleApiClient callbacks do
 * nothing.
 */
package com.telneza.dlvmanager.deliver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultCarGps;
import com.telneza.dlvmanager.utils.Utils;

public class FragmentDeliverMap extends BaseFragment implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	LinearLayout layoutMain;
	ImageView imgBack;//回上一頁
	TextView txtBack,txtTime;

	SupportMapFragment fragmentMap;
	GoogleMap googleMap;
	/**
	 * Zoom used by the first animation in onMapReady; moveCamera then zooms to 15.
	 */
	int mapZoom =12;//地圖缩放级别
	int renewTime = 30*1000;

	/**
	 * The two gates checked by moveCamera; each is set on the main thread by its own callback.
	 */
	boolean isMapReady = false;
	boolean isAPIReady = false;

	DataDlvGet dataDlvGet;

	/**
	 * Stays null when the server sends no lat or lng, so moveCamera falls back to a fixed
	 * coordinate.
	 */
	LatLng carLocation = null;//車子經緯度


	public static FragmentDeliverMap newInstance(DataDlvGet dataDlvGet) {
		FragmentDeliverMap newFragment = new FragmentDeliverMap();
		Bundle bundle = new Bundle();
		bundle.putSerializable("dataDlvGet",dataDlvGet);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			dataDlvGet = (DataDlvGet)args.getSerializable("dataDlvGet");
		}
		// The map fragment is created and attached only on the first inflation; a reused rootView
		// keeps the existing map.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_deliver_map, container, false);

			layoutMain=rootView.findViewById(R.id.layoutMain);
			imgBack=rootView.findViewById(R.id.imgBack);
			txtBack=rootView.findViewById(R.id.txtBack);
			txtTime=rootView.findViewById(R.id.txtTime);
			TextView txtTitle =rootView.findViewById(R.id.txtTitle);

			fragmentMap = SupportMapFragment.newInstance();
			// getMapAsync is requested before the fragment is attached; onMapReady arrives later
			// and drives the rest of the setup.
			fragmentMap.getMapAsync(this);

			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.layoutMap, fragmentMap, "");
			fragmentTransaction.commit();

			txtTitle.setText(dataDlvGet.getOrd_no());

		}


		return rootView;
	}

	/**
	 * Called from onMapReady, so the back listeners are attached once the map has loaded.
	 */
	private void setEvents(){
		layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return ;
				}
				getFragmentManager().popBackStack();
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return ;
				}
				getFragmentManager().popBackStack();

			}
		});
	}

	/**
	 * Receives getCarGps's result; the last GPS time is appended to its label, or the label is
	 * shown alone when the time is null.
	 */
	Handler getDataHandler = new Handler(){
		public void handleMessage(Message msg){
			// Any exception is logged here, e.g. a lat/lng string that Double.parseDouble
			// rejects. The screen then stays without a marker.
			try{
				getActivityMain().endLoading();

				ResultCarGps result = (ResultCarGps)msg.obj;
				if(result==null){
					Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
				}else{
					if(result.isLogout()){
						getActivityMain().logoutProce();
						return ;
					}
					if(result.isStatus() ==false){
						Toast.makeText(getActivity(),result.getMessage() , Toast.LENGTH_SHORT).show();
					}else{
						if(result.getLat()!=null&&result.getLng()!=null){
							carLocation = new LatLng(Double.parseDouble(result.getLat()),Double.parseDouble(result.getLng()));
						}
						if(result.getGpstime()!=null){
							txtTime.setText(getString(R.string.txt_last_gps_time)+result.getGpstime());
						}else{
							txtTime.setText(getString(R.string.txt_last_gps_time));
						}

						// isAPIReady is set even without coordinates, so moveCamera still runs and
						// uses the fallback point.
						isAPIReady = true;
						moveCamera();
					}
				}
			}catch (Exception e){
				Log.e("devtag","getDataHandler failed",e);
			}
		}
	};

	/**
	 * The car's position is requested by the order number and car number from dataDlvGet.
	 */
	private void getDataThread(){
		getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
		new Thread(new Runnable() {
			public void run() {
				HttpAdapter httpAdapter = new HttpAdapter(getActivity());
				ResultBase result = httpAdapter.getCarGps(dataDlvGet.getOrd_no(),dataDlvGet.getCar_no());

				Message msg = getDataHandler.obtainMessage();
				msg.obj = result;
				getDataHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}


	@Override
	public void onMapReady(GoogleMap map) {//google map
		Log.v("devtag","onMapReady...");
		googleMap = map;

		googleMap.getUiSettings().setRotateGesturesEnabled(false);//禁用旋轉手勢

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false keeps the map's default marker behaviour, showing the title (the
				// car number) and centering on the marker.
				return false;
			}
		});

		googleMap.getUiSettings().setZoomControlsEnabled(false);//       设置是否显示缩放按钮  显示true   不显示false
		googleMap.getUiSettings().setMapToolbarEnabled(false);//	   设置是否显示GoogleMap工具栏

		// isMapReady is set when this animation finishes or is cancelled, so the camera can
		// still move to the car.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(mapZoom), new GoogleMap.CancelableCallback() {
			public void onFinish() {
				isMapReady =true;
				moveCamera();
			}
			public void onCancel() {
				isMapReady =true;
				moveCamera();
			}
		});

		getDataThread();

		setEvents();
	}

	/**
	 * Runs from both the animation callback and getDataHandler; the flag check makes whichever of
	 * them comes second add the marker and move the camera to zoom 15.
	 */
	private void moveCamera(){
		if(isMapReady==false||isAPIReady==false){
			return ;
		}
		if(carLocation!=null){
			googleMap.addMarker(new MarkerOptions()
					.position(carLocation)//設置標記車子位置
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_human))
					.zIndex(1.0f)
					.title(dataDlvGet.getCar_no()));//設置地圖上的圖標

			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(carLocation,15));
		}else{
			// Fixed fallback centre used when the server gave no car position.
			LatLng myLocation = new LatLng(25.059325, 121.525075);
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation,15));
		}
	}
}
