/*
 * Lets a user file or edit an error report for one delivery cage stop by picking an error kind
 * from a server list, writing a remark and managing a grid of photos. onCreateView starts
 * getDataThread, which fetches the error kinds and then the stop's saved report on a worker
 * thread; getDataHandler then fills the kind, the remark and workList and builds the grid through
 * setAdapter. Photos added from the camera or album carry a Bitmap, while removing a photo that
 * has a URL queues it in delPhotoList. Save runs sendDataThread, which posts the report, uploads
 * and deletes photos, and lets sendDataHandler close the screen on success.
 */
package com.telneza.dlvmanager.deliver;

import android.graphics.Bitmap;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.Callback.InterfaceCameraCallBack;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.PhotoListAdapter;
import com.telneza.dlvmanager.data.DataDlvCageDetail;
import com.telneza.dlvmanager.data.DataError;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultErrorData;
import com.telneza.dlvmanager.data.ResultImgGet;
import com.telneza.dlvmanager.dialog.DialogCamera;
import com.telneza.dlvmanager.dialog.DialogMessage;
import com.telneza.dlvmanager.dialog.PickerData;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.FragmentPhotoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FragmentDeliverErrorReport extends BaseFragment {
	LinearLayout layoutMain;
	TextView txtErrorKind,txtSave;
	EditText editContent;
	ImageView imgBack;//回上一頁
	RecyclerView recyclerView;


	/**
	 * Parallel to errorCDArray: the same index gives a kind's description here and its code there,
	 * both filled by setCodeArray.
	 */
	String[] errorArray;
	String[] errorCDArray;
	/**
	 * Index into both kind arrays; it is only sent when txtErrorKind is non-empty, which happens
	 * only where errorIdx is set too.
	 */
	int errorIdx=0;//預設的異常類別

	/**
	 * Replaced by the server's image list in getDataHandler; entries appended later by
	 * addBmpToWorkList are the ones holding a Bitmap.
	 */
	List<DataPhoto> workList;
	PhotoListAdapter workAD;

	String dlvID = "";
	DataDlvCageDetail dataDlvCageDetail;

	/**
	 * Server photos the user removed, deleted by id in sendDataThread only after the report
	 * succeeds.
	 */
	List<DataPhoto> delPhotoList = new ArrayList<>();

	/**
	 * The cage detail travels as a Serializable argument and is read back in onCreateView.
	 */
	public static FragmentDeliverErrorReport newInstance(String dlvID, DataDlvCageDetail dataDlvCageDetail) {
		FragmentDeliverErrorReport newFragment = new FragmentDeliverErrorReport();

		Bundle bundle = new Bundle();
		bundle.putString("dlvID", dlvID);
		bundle.putSerializable("dataDlvCageDetail",dataDlvCageDetail);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard tied to editContent before the fragment pauses.
		Utils.setKeyborak(getActivity(),false,editContent);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			dlvID=args.getString("dlvID","");
			dataDlvCageDetail=(DataDlvCageDetail)args.getSerializable("dataDlvCageDetail");
		}

		// Views, fetch and listeners are set up only on the first creation, so returning to a kept
		// rootView neither refetches nor resets edits.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_deliver_error_report, container, false);
			layoutMain=rootView.findViewById(R.id.layoutMain);
			txtErrorKind=rootView.findViewById(R.id.txtErrorKind);
			txtSave=rootView.findViewById(R.id.txtSave);
			editContent=rootView.findViewById(R.id.editContent);
			imgBack=rootView.findViewById(R.id.imgBack);
			recyclerView=rootView.findViewById(R.id.recyclerView);

			GridLayoutManager mgr = new GridLayoutManager(getActivity(), 3);

			//設定給RecyclerView
			recyclerView.setLayoutManager(mgr);

			getDataThread();

			setEvents();
		}
		return rootView;
	}

	private void setEvents(){
		// The empty listener makes the root layout clickable, so taps on its blank areas are
		// consumed rather than passing to views beneath this fragment.
		layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		//異常類別選取
		txtErrorKind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Utils.isFastDoubleClick()){
					return ;
				}
				showErrorDialog();
			}
		});

		//儲存
		txtSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Utils.isFastDoubleClick()){
					return ;
				}
				// Only the kind is required; an empty remark is sent as an empty string.
				if(checkTxt()==false){
					return ;
				}

				String id=""+dataDlvCageDetail.getId();
				String station_cd=dataDlvCageDetail.getStation_cd();
				// For kinds [A,B,C] with C picked, errorIdx is 2 and both errorCDArray[2] and
				// errorArray[2] are sent.
				String error_cd=errorCDArray[errorIdx];
				String error_nm=errorArray[errorIdx];
				String error_remark=editContent.getText().toString();
				sendDataThread(id,station_cd,error_cd,error_nm,error_remark);
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});

	}

	private boolean checkTxt(){
		if(txtErrorKind.getText().toString().length()==0){
			Toast.makeText(getContext(),R.string.txt_hint_error_kind, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	//異常類別選取
	private void showErrorDialog(){
		// The picker opens on the current errorIdx, which may have been preset from the saved
		// report.
		PickerData pickerData = PickerData.newInstance(getString(R.string.txt_select),errorArray,errorIdx);
		pickerData.setOnCallBack(new PickerData.Callback() {
			@Override
			public void onCompleteClick(int idx) {
				txtErrorKind.setText(errorArray[idx]);
				errorIdx=idx;
			}
		});
		pickerData.show(getFragmentManager(), pickerData.getClass().getName());
	}

	//顯示開啟照相或選取相簿dialog
	private void showCamreaDialog(){
		DialogCamera dialogCamera=new DialogCamera();
		dialogCamera.setOnCallBack(new DialogCamera.Callback() {
			@Override
			public void onCameraClick() {
				getActivityMain().getCamera(new InterfaceCameraCallBack() {
					@Override
					public void onCameraComplete(List<String> photoList) {
						// Each returned path is loaded through Utils.reSize(s,2048) and appended;
						// the grid is refreshed once after the whole batch.
						for(String s:photoList){
							Bitmap bmImg = Utils.reSize(s,2048);
							addBmpToWorkList(bmImg);
						}
						setAdapter();
					}
				});
			}

			@Override
			public void onAlbumClick() {
				// The album request asks for five minus the photos already listed, e.g. three
				// listed gives two.
				int imgCount = 5-workList.size();
				getActivityMain().getAlbum(imgCount, new InterfaceCameraCallBack() {
					@Override
					public void onCameraComplete(List<String> photoList) {
						for(String s:photoList){
							Bitmap bmImg = Utils.reSize(s,2048);
							addBmpToWorkList(bmImg);
						}
						setAdapter();
					}
				});
			}
		});
		dialogCamera.show(getFragmentManager(), dialogCamera.getClass().getName());
	}

	/**
	 * A null list yields empty arrays, so the lookup loop in getDataHandler runs zero times
	 * instead of reading null.
	 */
	private void setCodeArray(List<DataError> errList){
		if(errList!=null){
			errorArray = new String[errList.size()];
			errorCDArray = new String[errList.size()];
			for(int m=0;m<errList.size();m++){
				errorArray[m]=errList.get(m).getCd_descp();
				errorCDArray[m]=errList.get(m).getCd();
			}
		}else{
			errorArray = new String[0];
			errorCDArray = new String[0];
		}
	}

	private void addBmpToWorkList(Bitmap bmp){
		DataPhoto dataPhoto = new DataPhoto();
		// A timestamp plus a random UUID keeps names distinct even for several photos added in the
		// same millisecond.
		dataPhoto.setFn(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date())+ UUID.randomUUID().toString()+".png");
		dataPhoto.setBitmap(bmp);
		// The new id is one more than the last entry's id, not the largest; with ids [4,7] the
		// next is 8, and an empty list starts at 1.
		if(workList.size()==0){
			dataPhoto.setId(1);
		}else {
			dataPhoto.setId(workList.get(workList.size()-1).getId()+1);
		}
		Log.v("devtag","dataPhoto="+dataPhoto.getId());
		workList.add(dataPhoto);
	}



	/**
	 * Receives getDataThread's result; a null or failed result shows a message and leaves the
	 * screen, since there is nothing to edit.
	 */
	Handler getDataHandler = new Handler(){
		public void handleMessage(Message msg){
			getActivityMain().endLoading();

			ResultImgGet result = (ResultImgGet)msg.obj;
			if(result==null){
				Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
				getFragmentManager().popBackStack();
			}else{
				if(result.isStatus() ==false){
					Toast.makeText(getActivity(),result.getMessage() , Toast.LENGTH_SHORT).show();
					getFragmentManager().popBackStack();
				}else{
					// The saved code is matched case-insensitively; with no match, errorIdx stays
					// 0 and the kind field stays empty, so save is blocked until one is picked.
					if(result.getError_cd()!=null){
						//預設異常類別
						for(int c=0;c<errorCDArray.length;c++){
							if(errorCDArray[c].equalsIgnoreCase(result.getError_cd())){
								errorIdx=c;
								txtErrorKind.setText(errorArray[c]);
								break;
							}
						}
					}
					if(result.getError_remark()!=null){
						editContent.setText(result.getError_remark());
					}
					workList=result.getImgdata();
					setAdapter();
				}

			}
		}
	};

	/**
	 * The loading indicator opened here is closed by getDataHandler whatever the result.
	 */
	private void getDataThread(){
		getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
		new Thread(new Runnable() {
			public void run() {
				HttpAdapter httpAdapter = new HttpAdapter(getActivity());
				ResultErrorData resultErrData=httpAdapter.getErrorData();

				// The codes are filled on the worker thread before imgGet, so the arrays exist
				// before getDataHandler reads them. A failed kinds request is handed on as a null
				// result, which getDataHandler shows as a network error.
				ResultImgGet result = null;
				if(resultErrData != null){
					setCodeArray(resultErrData.getData());
					// The saved report is looked up by the cage's order number and station code.
					result = httpAdapter.imgGet(dataDlvCageDetail.getOrd_no(),dataDlvCageDetail.getStation_cd());
				}

				Message msg = getDataHandler.obtainMessage();
				msg.obj = result;
				getDataHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The adapter is built once; later calls only notify it that workList has changed.
	 */
	private void setAdapter(){
		if(workAD==null){
			workAD = new PhotoListAdapter(workList, new PhotoListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(final int position) {
					// A position past the last photo is the add cell, which opens the camera or
					// album choice.
					if(position>=workList.size()){
						showCamreaDialog();
					}else{
						FragmentPhotoView f = FragmentPhotoView.newInstance(workList.get(position),false);
						f.setOnCallBack(new FragmentPhotoView.Callback() {
							@Override
							public void onDelete(DataPhoto pataPhoto) {
								workList.remove(pataPhoto);
								workAD.notifyDataSetChanged();
							}
						});
						// The photo view is shown in the R.id.layoutLogin container; its delete
						// callback removes the photo and refreshes the grid.
						addFragmentFromRight(R.id.layoutLogin, f);
					}
				}

				@Override
				public void onItemLongClick(int position) {
					// Long-pressing the add cell does nothing.
					if(position<workList.size()){
						showDeletePhotoDialog(position);
					}
				}

			});
			recyclerView.setAdapter(workAD);
		}else{
			workAD.notifyDataSetChanged();
		}
	}

	/**
	 * Logout is checked before status so a logged-out session goes to logoutProce; only success
	 * leaves the screen, and failures keep the user's input.
	 */
	Handler sendDataHandler = new Handler(){
		public void handleMessage(Message msg){
			getActivityMain().endLoading();

			ResultBase result = (ResultBase)msg.obj;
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
					getFragmentManager().popBackStack();
				}

			}
		}
	};

	/**
	 * The report is sent first; only if it succeeds are newly added photos uploaded, then removed
	 * server photos deleted. Only the report's result reaches sendDataHandler.
	 */
	private void sendDataThread(final String id, final String station_cd, final String error_cd,final String error_nm,final String error_remark){
		getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
		new Thread(new Runnable() {
			public void run() {
				HttpAdapter httpAdapter = new HttpAdapter(getActivity());
				ResultBase result = httpAdapter.errorReport(id,error_cd,error_nm,error_remark);

				if(result!=null&&result.isStatus()){
				// Only entries with a Bitmap, i.e. those added on this screen, are uploaded under
				// dlvID and the station code.
				for(DataPhoto item:workList){
					if(item.getBitmap()!=null){
						httpAdapter.uploadimg(dlvID,station_cd,item);
					}
				}
				for(DataPhoto item:delPhotoList){
					httpAdapter.delImg(""+item.getId());
				}
				}

				Message msg = sendDataHandler.obtainMessage();
				msg.obj = result;
				sendDataHandler.sendMessage(msg);
			}
		}).start();
	}

	//是否刪除照片
	private void showDeletePhotoDialog(final int position){
		String strConfirm = getResources().getString(R.string.txt_confirm);
		String strCancel = getResources().getString(R.string.txt_cancel);
		String str_title = getString(R.string.txt_delete_photo);
		String message = "\n" + getString(R.string.msg_are_you_sure) + "\n";

		DialogMessage dialogMessage = new DialogMessage(getActivity(), str_title, message,
				strConfirm, strCancel, new DialogMessage.DailogMessageCallBack() {
			@Override
			public void onConfirm() {
				// Only photos with a non-empty URL go to delPhotoList; photos added on this screen
				// are simply dropped from the list.
				if(workList.get(position).getUrl()!=null&&workList.get(position).getUrl().length()>0){
					delPhotoList.add(workList.get(position));
				}
				workList.remove(position);
				workAD.notifyDataSetChanged();
			}

			@Override
			public void onCancel() {

			}

		}, null);
		dialogMessage.show();
	}

}
