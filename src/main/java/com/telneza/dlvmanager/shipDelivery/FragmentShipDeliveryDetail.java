/*
 * Lists the ship-delivery records for one status and type, and opens either a record or a blank
 * new entry in ActivityShipDelivery. It also uploads records that have not yet been uploaded, one
 * at a time. The host's callback is asked to reload the list on every resume, and setAdapter
 * receives the list. The upload is a chain that indexes into the shared createDatas list. For each
 * index a worker thread posts the record to the server. On success the main-thread handler marks
 * the record uploaded. If the reply carries data, it then writes the returned error number to the
 * record's photos and deletes the local row. Only after that does the next index start, and after
 * the last one the host reloads photos and data.
 */
package com.telneza.dlvmanager.shipDelivery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.ShipDeliveryAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.shipDelivery.DataShipDelivery;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.ShipDeliveryEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentShipDeliveryDetail extends BaseFragment {
  /**
   * The tag is the fragment's full class name.
   */
  String TAG = getClass().getName();

  /**
   * A status of "history" hides the add and send buttons. Both status and type are passed on when
   * a record is opened.
   */
  String status;
  String type;

  RecyclerView recyclerView;
  TextView stationKeyTextView;
  LinearLayout buttonLayout;
  Button addButton, sendButton;
  ShipDeliveryAdapter adapter;
  /**
   * Holds the list last given to setAdapter. startSendData uses this same object, so removing
   * items there also removes them from this list.
   */
  ArrayList<DataShipDelivery> data;
  /**
   * Holds the records queued for upload. The chain reads them by index, so the list must keep the
   * same order and size until the last index finishes.
   */
  List<DataShipDelivery> createDatas = new ArrayList<>();

  /**
   * Implemented by the host. refreshData is called on every resume and again after the last record
   * of an upload chain.
   */
  interface Callback {
    void searchByCondition(String inputDateFrom, String inputDateTo, String customer_no, String order_no, String status);
    void refreshData();
  }

  Callback callback;

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  /**
   * Create the fragment through this method: setEvents calls status.equals, which needs the status
   * argument to be non-null.
   */
  public static FragmentShipDeliveryDetail newInstance(String status, String type) {
    FragmentShipDeliveryDetail newFragment = new FragmentShipDeliveryDetail();
    Bundle bundle = new Bundle();
    bundle.putString("status", status);
    bundle.putString("type", type);
    newFragment.setArguments(bundle);
    return newFragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Log.d(TAG, "onCreate: ");
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      status = bundle.getString("status");
      type = bundle.getString("type");
    }
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume: status : " + status);
    super.onResume();
    // Reloads the list each time the fragment resumes, which includes returning from
    // ActivityShipDelivery.
    if (callback != null) {
      callback.refreshData();
    }
    Utils.customLogd(new Gson().toJson(data), TAG);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_ship_delivery_detail, container, false);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
    buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_layout);

    addButton = (Button) rootView.findViewById(R.id.add_button);
    sendButton = (Button) rootView.findViewById(R.id.send_button);

    setEvents();

    return rootView;
  }

  private void setEvents() {
    if (status.equals("history")) {
      buttonLayout.setVisibility(View.GONE);
    }
    LocalSet localSet = new LocalSet(getContext());
    if (localSet.getDataLogin() != null) {
      // Checks every link of the login data, so a missing station key leaves the text view at its
      // layout default.
      if (localSet.getDataLogin().getOriginal() != null
          && localSet.getDataLogin().getOriginal().getData() != null
          && localSet.getDataLogin().getOriginal().getData().size() > 0
          && localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
        stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
      }
    }

    // Tapping a row opens that record in ActivityShipDelivery with this tab's status and type. The
    // record is sent as an intent extra.
    adapter = new ShipDeliveryAdapter(getContext(), new ShipDeliveryAdapter.Callback() {
      @Override
      public void getDetail(DataShipDelivery data) {
        Intent intent;
        intent = new Intent(getActivityMain(), ActivityShipDelivery.class);
        intent.putExtra("status", status);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        startActivity(intent);
      }
    });

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    recyclerView.addItemDecoration(new MarginItemDecoration(0, 1));
    recyclerView.setAdapter(adapter);

    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent;
        intent = new Intent(getActivityMain(), ActivityShipDelivery.class);
        // A status of "new" and no "data" extra opens ActivityShipDelivery without a record.
        intent.putExtra("status", "new");
        intent.putExtra("type", type);
        startActivity(intent);
      }
    });
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;
        startSendData();
      }
    });
  }

  /**
   * If the view is not built yet, the list is only stored. The adapter receives a list only
   * through a later call made after onCreateView.
   */
  public void setAdapter(ArrayList<DataShipDelivery> data) {
    this.data = data;
    if (adapter != null) {
      adapter.setData(data);
    }
  }

  private void startSendData() {
    // Takes the same object as data, not a copy, so the removals below also shrink data.
    createDatas = data;
    if (createDatas != null && createDatas.size() > 0) {
      // Drops items already marked uploaded; an item is marked once the server accepts it, so a
      // second send does not post it again. Example: [uploaded, new, new] leaves two items, sent
      // as index 0 and 1.
      Iterator<DataShipDelivery> iterator = createDatas.iterator();
      while (iterator.hasNext()) {
        DataShipDelivery temp = iterator.next();
        if (temp.isUpload()) {
          iterator.remove();
        }
      }
      // If every item was already uploaded, no request is made and no loading dialog appears.
      if (createDatas.size() > 0) {
        createShipDeliveryDataThread(true, 0);
      }
    }
  }

  /**
   * Rebuilds createDatas from the local database rows that match the logged-in user's name and
   * this type, then starts the same upload chain at index 0.
   */
  private void _getShipDeliveryEntities() {
    Log.d(TAG, "Enter into _getShipDeliveryEntities");
    // createDatas may be the same object as data after a send, so clearing it here empties data
    // too.
    createDatas.clear();

    // If the login record has no name, user keeps its initial value and the query uses that value.
    String user = "";
    LocalSet localSet = new LocalSet(getContext());
    if (localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null
        && localSet.getDataLogin().getOriginal().getData().size() > 0 && localSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
      user = localSet.getDataLogin().getOriginal().getData().get(0).getName();
    }

    // The loading dialog opened here ends in onError, in the zero-row case, or at the end of the
    // chain.
    getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
    AppDatabase.getInstance(getContext())
        .getShipDeliveryDao()
        .getShipDeliveryEntities(user, type)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<List<ShipDeliveryEntity>>() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          @Override
          public void onSuccess(List<ShipDeliveryEntity> shipDeliveryEntities) {
            Log.d(TAG, "Enter into _getShipDeliveryEntities size() : " + shipDeliveryEntities.size());
            for (ShipDeliveryEntity entity : shipDeliveryEntities) {
              createDatas.add(entity._copyToData());
            }
            Log.d(TAG, "Enter into createDatas size() : " + createDatas.size());
            // With no rows there is nothing to send, so the loading dialog is closed here.
            if (createDatas.size() == 0) {
              getActivityMain().endLoading();
            } else {
              createShipDeliveryDataThread(true, 0);
            }
          }

          @Override
          public void onError(Throwable e) {
            Log.d(TAG, "onError: " + e.getMessage());
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            getActivityMain().endLoading();
          }
        });
  }

  /**
   * Every caller passes true, so each step reopens the loading dialog with the loading title.
   */
  private void createShipDeliveryDataThread(final boolean showDialog, final int index) {
    Log.d(TAG, "createShipDeliveryDataThread: index : " + index);
    if (showDialog)
      getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
    // The HTTP call blocks, so it runs on its own thread. Its result goes to the handler, which
    // runs on the thread that built the fragment.
    new Thread(new Runnable() {
      @Override
      public void run() {
        HttpAdapter httpAdapter = new HttpAdapter(getActivity());
        ResultErrorNo result = httpAdapter.createShipDeliveryData(createDatas.get(index));
        Message msg = createShipDeliveryDataHandler.obtainMessage();
        // arg1 carries the index so the handler knows which queued record this result belongs to.
        msg.arg1 = index;
        msg.obj = result;
        createShipDeliveryDataHandler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * A null result means no reply, and a false status is a server rejection. Both show a toast,
   * close the loading dialog and stop the chain, so later records stay unsent until the next send.
   * A logout result is handed to logoutProce instead.
   */
  Handler createShipDeliveryDataHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      try {
        ResultErrorNo result = (ResultErrorNo) msg.obj;
        if (result == null) {
          Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
          getActivityMain().endLoading();
        } else {
          if (result.isLogout()) {
            getActivityMain().logoutProce();
          } else if (!result.isStatus()) {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "handleMessage: " + result.getMessage());
            getActivityMain().endLoading();
          } else {
            // Marking the record uploaded makes the next startSendData drop it, so it is not
            // posted twice.
            createDatas.get(msg.arg1).setUpload(true);
            // The error number from the reply is stored on this record's photos before the local
            // row is removed.
            if (result.getData() != null) {
              _updatePhotoErrorNoByShipDeliveryEntityId(result.getData().getError_no(), msg.arg1);
            }
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "handleMessage: " + e.getMessage(), e);
        if (getActivityMain() != null) {
          getActivityMain().endLoading();
        }
      }
    }
  };

  /**
   * Both completion and error go on to the delete step, so a failed photo update does not stop the
   * upload chain.
   */
  private void _updatePhotoErrorNoByShipDeliveryEntityId(final String errorNo, final int index) {
    Log.d(TAG, "Enter into _updatePhotoErrorNoByShipDeliveryEntityId index : " + index + " error_no : " + errorNo + " entityId : " + createDatas.get(index).getId());
    getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The update runs on the io scheduler, and its result is delivered on the main thread,
        // whichever thread subscribes.
        AppDatabase.getInstance(getContext()).getPhotoDao()
            .updateErrorNoByByEntityId(errorNo, createDatas.get(index).getId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CompletableObserver() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onComplete() {
                Log.d(TAG, "onComplete: ");
                _deleteShipDeliveryEntityById(index);
              }

              @Override
              public void onError(Throwable e) {
                Log.d(TAG, "onError: " + e.getMessage());
                _deleteShipDeliveryEntityById(index);
              }
            });
      }
    }).start();
  }

  /**
   * Deletes the uploaded record's local row by id. Completion and error both advance the chain, so
   * a failed delete does not stop later uploads. For example, with two queued records, index 0
   * starts index 1; at index 1 the test 2 < 2 is false, so the chain finishes.
   */
  public void _deleteShipDeliveryEntityById(final int index) {
    Log.d(TAG, "Enter into _deleteShipDeliveryEntity index : " + index);
    getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
    new Thread(new Runnable() {
      @Override
      public void run() {
        AppDatabase.getInstance(getContext()).getShipDeliveryDao().deleteShipDeliveryById(createDatas.get(index).getId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CompletableObserver() {
              @Override
              public void onSubscribe(Disposable d) {
              }

              @Override
              public void onComplete() {
                Log.d(TAG, "onComplete: ");
                // The size is read again at each step, so it must match the size the chain started
                // with.
                if (index + 1 < createDatas.size()) {
                  createShipDeliveryDataThread(true, index + 1);
                } else {
                  getActivityMain().endLoading();
                  getActivityMain()._getPhotosForShipDeliveryByType(type);
                  // callback must be set by the time an upload chain finishes. It is called here
                  // without the null check used in onResume.
                  callback.refreshData();
                }
              }

              @Override
              public void onError(Throwable e) {
                Log.d(TAG, "onError: " + e.getMessage());
                if (index + 1 < createDatas.size()) {
                  // An error takes the same path as completion, either moving to the next index or
                  // finishing the chain.
                  createShipDeliveryDataThread(true, index + 1);
                } else {
                  getActivityMain().endLoading();
                  getActivityMain()._getPhotosForShipDeliveryByType(type);
                  callback.refreshData();
                }
              }
            });
      }
    }).start();
  }
}
