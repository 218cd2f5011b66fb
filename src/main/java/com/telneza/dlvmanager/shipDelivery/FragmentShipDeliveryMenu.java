/*
 * Shows a menu of four shipment categories, with each tile opening a FragmentShipDeliveryRoot
 * created with its own key string, and fetches the photo upload limit in the background.
 * onCreateView inflates the view once, fills the tiles through setButtonByPermission and binds the
 * clicks. onClick then reads the fragment stored at the tile's index in menuList, so the list must
 * be filled before any tile is tapped. Each request runs on a plain thread and posts its result to
 * a Handler, whose handleMessage updates the UI or the static imgLimit. A result flagged as logout
 * sends the activity through its logout process instead.
 */
package com.telneza.dlvmanager.shipDelivery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.imgLimit.ResultImgLimit;
import com.telneza.dlvmanager.data.permission.DataPermission;
import com.telneza.dlvmanager.data.permission.ResultPermission;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentShipDeliveryMenu extends BaseFragment implements View.OnClickListener {
    String TAG = getClass().getName();
    ImageView imgBack, firstImageView, secondImageView, thirdImageView, fourthImageView;
    ConstraintLayout firstLayout, secondLayout, thirdLayout, fourthLayout;
    TextView firstTextView, secondTextView, thirdTextView, fourthTextView;
    /**
     * Each entry maps "task" to the label text, "image" to a mipmap resource id and "fragment" to
     * the Fragment to open. List positions 0 to 3 match the first to fourth tile.
     */
    private List<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();

    /**
     * Static, so every instance shares it and other classes can read it. It stays null until a
     * successful response with non-null data arrives, and keeps its last value after that.
     */
    public static Integer imgLimit; //置放配送上傳照片的數量限制

    public static FragmentShipDeliveryMenu newInstance() {
        FragmentShipDeliveryMenu newFragment = new FragmentShipDeliveryMenu();

        return newFragment;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Requests the limit again each time the screen comes back to the foreground. On first
        // display this runs in addition to the request made in onCreateView.
        getImgLimit(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView persists across view recreation, so inflation, view lookups, tile setup and
        // listener binding happen only the first time. Later calls hand back the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ship_delivery_menu, container, false);
            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            firstLayout = (ConstraintLayout) rootView.findViewById(R.id.first_layout);
            secondLayout = (ConstraintLayout) rootView.findViewById(R.id.second_layout);
            thirdLayout = (ConstraintLayout) rootView.findViewById(R.id.third_layout);
            fourthLayout = (ConstraintLayout) rootView.findViewById(R.id.fourth_layout);
            firstImageView = (ImageView) rootView.findViewById(R.id.first_imageview);
            secondImageView = (ImageView) rootView.findViewById(R.id.second_imageview);
            thirdImageView = (ImageView) rootView.findViewById(R.id.third_imageview);
            fourthImageView = (ImageView) rootView.findViewById(R.id.fourth_imageview);
            firstTextView = (TextView) rootView.findViewById(R.id.first_textview);
            secondTextView = (TextView) rootView.findViewById(R.id.second_textview);
            thirdTextView = (TextView) rootView.findViewById(R.id.third_textview);
            fourthTextView = (TextView) rootView.findViewById(R.id.fourth_textview);

            // Fills menuList and the tile views here, so onClick finds an entry for each visible
            // tile once the view is shown.
            setButtonByPermission(null);
            getImgLimit(false); //呼叫取得配送照片上傳的數量限制
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {            //防呆: 避免連續點擊
                    return;
                }
                // Pops this menu off the fragment manager's back stack, returning to whatever
                // screen added it.
                getFragmentManager().popBackStack();
            }
        });
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tile n (first to fourth) adds the fragment at menuList index n-1 into R.id.layoutRoot.
        // The same Fragment instance stays in that entry until setButtonByPermission rebuilds the
        // list.
        switch (view.getId()) {
            case R.id.first_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(0).get("fragment"));
                break;
            case R.id.second_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(1).get("fragment"));
                break;
            case R.id.third_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(2).get("fragment"));
                break;
            case R.id.fourth_layout:
                addFragmentFromRight(R.id.layoutRoot, (Fragment) menuList.get(3).get("fragment"));
                break;
        }
    }

    /**
     * Starts the loading dialog only when asked. It then calls getPermissionStep2 with
     * "shipdelivery" on a new thread and posts the result to getPermissionHandler.
     */
    private void getPermissionThread(final boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultPermission result = httpAdapter.getPermissionStep2("shipdelivery");
                Message msg = getPermissionHandler.obtainMessage();
                msg.obj = result;
                getPermissionHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. handleMessage therefore runs there and not on the worker thread.
     */
    Handler getPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Ends the loading dialog before looking at the result, whether or not this
                // request started one.
                getActivityMain().endLoading();

                ResultPermission result = (ResultPermission) msg.obj;
                // A null result shows the network error toast. Otherwise logout takes priority
                // over status, a false status shows the server message, and only a true status
                // passes the data on. Any exception is logged and swallowed, and the tiles stay as
                // they were.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                    } else if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        setButtonByPermission(result.getData());
                    }

                }

            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }

        }
    };

    private void setButtonByPermission(List<DataPermission> permission) {
        // Cleared first so that repeated calls rebuild the entries instead of appending after the
        // earlier ones.
        menuList.clear();
        HashMap<String, Object> temp;
        //無單貨件
            temp = new HashMap<>();
            temp.put("task", "無單貨件");
            temp.put("image", R.mipmap.blue_icon_no_order);
            // Each tile gets a fresh FragmentShipDeliveryRoot carrying its own key string, here
            // "noorders"; the next three use "goodsfalult", "misdirected" and "overweight".
            temp.put("fragment", FragmentShipDeliveryRoot.newInstance("noorders"));
            menuList.add(temp);

        //貨故貨件
            temp = new HashMap<>();
            temp.put("task", "貨故貨件");
            temp.put("image", R.mipmap.blue_icon_broken);
            temp.put("fragment", FragmentShipDeliveryRoot.newInstance("goodsfalult"));
            menuList.add(temp);

        //誤轉貨件
            temp = new HashMap<>();
            temp.put("task", "誤轉貨件");
            temp.put("image", R.mipmap.blue_icon_wrong_place);
            temp.put("fragment", FragmentShipDeliveryRoot.newInstance("misdirected"));
            menuList.add(temp);

        //超大超重貨件
            temp = new HashMap<>();
            temp.put("task", "超大超重貨件");
            temp.put("image", R.mipmap.blue_icon_oversize);
            temp.put("fragment", FragmentShipDeliveryRoot.newInstance("overweight"));
            menuList.add(temp);

        // index follows list position, so entry 0 fills the first text and image views, entry 1
        // the second, and so on. Entries past the fourth would be skipped.
        int index = 0;
        for (HashMap<String, Object> map : menuList) {
            switch (index) {
                case 0:
                    firstTextView.setText((String) map.get("task"));
                    firstImageView.setImageResource((Integer) map.get("image"));
                    break;
                case 1:
                    secondTextView.setText((String) map.get("task"));
                    secondImageView.setImageResource((Integer) map.get("image"));
                    break;
                case 2:
                    thirdTextView.setText((String) map.get("task"));
                    thirdImageView.setImageResource((Integer) map.get("image"));
                    break;
                case 3:
                    fourthTextView.setText((String) map.get("task"));
                    fourthImageView.setImageResource((Integer) map.get("image"));
                    break;
            }
            index++;
        }
        // Shows one tile per entry and hides the rest with INVISIBLE, which keeps their space in
        // the layout. The four entries added above make the size 4 here, so all four tiles show.
        switch (menuList.size()) {
            case 0:
                firstLayout.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    //取得配送資料照片數量限制
    private void getImgLimit(final boolean showLoadingDialog) {
        // Follows the same pattern as getPermissionThread but uses getContext(). Both calls in
        // this class pass false, so no dialog is started, although the handler still ends one.
        if (showLoadingDialog) {
            getActivityMain().startLoading(getContext().getResources().getString(R.string.msg_dialog_title_loading));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getContext());
                ResultImgLimit result = httpAdapter.getGoodsDeliveryImgLimit();
                // obtainMessage takes a pooled Message already targeted at this handler, and the
                // result travels in obj.
                Message msg = getImgLimitHandler.obtainMessage();
                msg.obj = result;
                getImgLimitHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    Handler getImgLimitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Skips endLoading when the fragment is no longer attached, since the reply can
                // arrive after the fragment has left its activity.
                if (getActivity() != null) {
                    getActivityMain().endLoading();
                }

                ResultImgLimit result = (ResultImgLimit) msg.obj;
                if (result == null) {
                    Toast.makeText(getContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                    } else if (!result.isStatus()) {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        if (result.getData() != null) {
                            // A missing limit falls back to 5: a response with imglimit null sets
                            // imgLimit to 5, and one with 8 sets 8. A null data block leaves the
                            // previous value untouched.
                            imgLimit = result.getData().getImglimit() == null ? 5 : result.getData().getImglimit();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };
}
