/*
 * Collects a reason for each attendance date still left unexplained, sometimes together with a
 * signature, and hands a JSON payload to a listener for sending. The view moves between four
 * panes: an alert pane, a form with date and reason dropdowns, a full-screen landscape signature
 * pane, and a result pane. The alert pane is shown when FragmentLogin.showAlert is true, and
 * bindView then resets that flag to false. The host calls setOnConfirmListener, receives onSend
 * payloads, and answers with uploadSuccess, unconfirmedSuccess or setImage, while onCancel reports
 * that the dialog closed. The dialog is not cancelable until one of these paths dismisses it.
 */
package com.telneza.dlvmanager.statementDialog;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.telneza.dlvmanager.FragmentLogin;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.StatementDialogAdapter;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.employeeAttendanceStatement.DataEmployeeAttendanceStatement;
import com.telneza.dlvmanager.data.employeeAttendanceStatement.ResultEmployeeAttendanceStatementList;
import com.telneza.dlvmanager.utils.Utils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StatementDialogFragment extends DialogFragment implements View.OnClickListener {
    private String TAG = "MessageDialogFragment";
    private ConstraintLayout firstLayout, signatureLayout;
    private LinearLayout secondLayout, thirdLayout;
    private Button confirmButton;
    private Button clearButton;
    private Button sendButton;
    private Button send2Button;
    private Button alertButton;
    private TextView alertTextView;
    private TextView noteTextView;
    private TextView daysTextView;
    private TextView remainTextView;//剩餘次數
    private AutoCompleteTextView workDateTextView;
    private AutoCompleteTextView reasonTextView;
    private TextView contentTextView;
    /**
     * Result read from the arguments. getData holds the unfilled dates, getData2 feeds the reason
     * dropdown, and getData3 supplies the alert text, the note and the remaining count.
     */
    private ResultEmployeeAttendanceStatementList data;
    private SignaturePad signaturePad;
    private ImageView signatureImageView;
    private OnConfirmListener onConfirmListener;
    /**
     * Date item whose id goes into every payload.
     */
    private DataEmployeeAttendanceStatement selectedData;

    public StatementDialogFragment() {
    }

    public static StatementDialogFragment newInstance(ResultEmployeeAttendanceStatementList data) {
        StatementDialogFragment fragment = new StatementDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCancelable(false) means back presses and outside touches do not close the dialog.
        data = (ResultEmployeeAttendanceStatementList) getArguments().getSerializable("data");
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_statement, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so the window stays full height while the signature pane is
        // visible, for example after the activity changes orientation, and otherwise wraps its
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                signatureLayout.getVisibility() == View.VISIBLE ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView(View view) {
        signatureLayout = view.findViewById(R.id.signature_layout);
        firstLayout = view.findViewById(R.id.first_layout);
        secondLayout = view.findViewById(R.id.second_layout);
        thirdLayout = view.findViewById(R.id.third_layout);
        signatureImageView = view.findViewById(R.id.signature_imageview);
        signaturePad = view.findViewById(R.id.signature_pad);
        daysTextView = view.findViewById(R.id.days_textview);
        remainTextView = view.findViewById(R.id.remain_textview);
        workDateTextView = view.findViewById(R.id.work_date_textview);
        alertTextView = view.findViewById(R.id.alert_textview);
        noteTextView = view.findViewById(R.id.note_textview);
        reasonTextView = view.findViewById(R.id.reason_textview);
        contentTextView = view.findViewById(R.id.content_textview);
        alertButton = view.findViewById(R.id.alert_button);
        sendButton = view.findViewById(R.id.send_button);
        clearButton = view.findViewById(R.id.clear_button);
        send2Button = view.findViewById(R.id.send2_button);
        confirmButton = view.findViewById(R.id.confirm_button);
    }

    private void bindView() {
        alertTextView.setMovementMethod(new ScrollingMovementMethod());
        noteTextView.setMovementMethod(new ScrollingMovementMethod());
        // bindView requires getData() to be non-empty, because its first item is read as the
        // default date. daysTextView shows the list's size as the number of unfilled days.
        alertTextView.setText(data.getData3().getAlert());
        daysTextView.setText("還剩餘" + data.getData().size() + "天未填寫");
        remainTextView.setText("點選「待確認」剩餘次數：" + data.getData3().getRemain());
        noteTextView.setText(data.getData3().getNote());
        workDateTextView.setText(data.getData().get(0).getWork_date());
        // The first date is selected by default. selectedData changes when an item is picked
        // from the dropdown, and is matched again against the shown text before sending.
        selectedData = data.getData().get(0);
        ArrayAdapter<DataEmployeeAttendanceStatement> adapter = new ArrayAdapter<>(getContext(), R.layout.auto_complete_layout,
                data.getData());
        workDateTextView.setAdapter(adapter);
        workDateTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View arg1, int pos, long id) {
                selectedData = (DataEmployeeAttendanceStatement) parent.getItemAtPosition(pos);
            }
        });
        // The remaining count goes to the reason adapter as well as to remainTextView.
        StatementDialogAdapter adapter2 = new StatementDialogAdapter(getContext(), data.getData2(), data.getData3().getRemain());
        reasonTextView.setAdapter(adapter2);
        // Clicking either dropdown field opens its list through onClick.
        workDateTextView.setOnClickListener(this);
        reasonTextView.setOnClickListener(this);
        alertButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        send2Button.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Exactly one of the alert and form panes starts visible. Clearing the static flag keeps
        // later dialogs from opening on the alert pane until something sets it again.
        firstLayout.setVisibility(FragmentLogin.showAlert ? View.VISIBLE : View.GONE);
        secondLayout.setVisibility(!FragmentLogin.showAlert ? View.VISIBLE : View.GONE);
        FragmentLogin.showAlert = false;
    }

    /**
     * The host calls this after a signed send succeeds. It returns to portrait, shrinks the window
     * to its content, and shows the result pane with the date and reason taken from result. It
     * also clears the pad and the preview image so a later signature starts empty.
     */
    public void uploadSuccess(DataEmployeeAttendanceStatement result) {
        Log.d(TAG, "uploadSuccess: ");
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondLayout.setVisibility(View.GONE);
        signatureLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.VISIBLE);
        signaturePad.clear();
        contentTextView.setText("出勤日" + result.getWork_date() + "\n逾時下班原因\n" + result.getReason());
        signatureImageView.setImageBitmap(null);
    }

    /**
     * The host calls this after a send with the 待確認 reason. It closes the dialog and reports
     * onCancel to the listener.
     */
    public void unconfirmedSuccess() {
        setCancelable(true);
        dismiss();
        if (onConfirmListener != null) {
            onConfirmListener.onCancel();
        }
    }

    /**
     * Shows a bitmap supplied by the host in the signature preview.
     */
    public void setImage(Bitmap bitmap) {
        signatureImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // A recreated dialog has no listener to send through, and FragmentMain shows a new one, so
        // a touch closes it.
        if (onConfirmListener == null) {
            setCancelable(true);
            dismiss();
            return;
        }
        switch (view.getId()) {
            // Button on the result pane that closes the dialog and reports onCancel.
            case R.id.confirm_button:
                setCancelable(true);
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onCancel();
                }
                break;
            // Leaves the alert pane for the form.
            case R.id.alert_button:
                firstLayout.setVisibility(View.GONE);
                secondLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.clear_button:
                signaturePad.clear();
                break;
            case R.id.send2_button:
                if (onConfirmListener != null) {
                    // An empty pad shows a toast and sends nothing.
                    if (signaturePad.isEmpty()) {
                        Toast.makeText(getContext(), "請簽名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Payload for a signed reason: the date id, the transparent signature as a PNG
                    // string, the reason text, and a file name. The file name is a formatted
                    // timestamp plus a random UUID, so each upload gets a distinct name. If a put
                    // throws, the stack trace is printed and the partly filled object is still
                    // passed to onSend.
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("id", selectedData.getId());
                        jsonObj.put("img", Utils.Bitmap2StringPNG(signaturePad.getTransparentSignatureBitmap()));
                        jsonObj.put("item_desc", reasonTextView.getText().toString().trim());
                        jsonObj.put("fileName", PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onConfirmListener.onSend(jsonObj);
                }
                break;
            case R.id.send_button:
                if (workDateTextView.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "請選擇出勤日", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed text is matched against each item's string form, which is the text the
                // dropdown shows, checking selectedData first. For example, if the user picks one
                // date and then types another listed date, the loop finds the second item and it
                // replaces selectedData. Text that matches no item gets the same toast as an empty
                // field.
                String typedDate = workDateTextView.getText().toString().trim();
                DataEmployeeAttendanceStatement matchedData = null;
                if (typedDate.equals(String.valueOf(selectedData).trim())) {
                    matchedData = selectedData;
                } else {
                    for (DataEmployeeAttendanceStatement item : data.getData()) {
                        if (typedDate.equals(String.valueOf(item).trim())) {
                            matchedData = item;
                            break;
                        }
                    }
                }
                if (matchedData == null) {
                    Toast.makeText(getContext(), "請選擇出勤日", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedData = matchedData;
                if (reasonTextView.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "請選擇逾時下班原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This reason skips the signature: only the id and the reason are sent, and the
                // form stays on screen until the host replies.
                if (reasonTextView.getText().toString().trim().equals("待確認")) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("id", selectedData.getId());
                        jsonObj.put("item_desc", reasonTextView.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (onConfirmListener != null) {
                        onConfirmListener.onSend(jsonObj);
                    }
                    break;
                }
                // Switch to landscape full-screen for signing
                secondLayout.setVisibility(View.GONE);
                // Any other reason moves on to the signature pane. The window is made full screen
                // here, and onResume keeps it that way while this pane is visible.
                signatureLayout.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                break;
            case R.id.work_date_textview:
                // Tapping a field opens its dropdown without the user having to type.
                workDateTextView.showDropDown();
                break;
            case R.id.reason_textview:
                reasonTextView.showDropDown();
                break;
            default:
                break;
        }
    }

    /**
     * onSend receives the payload to upload, and onCancel reports that the dialog has closed.
     */
    public interface OnConfirmListener {
        void onCancel();
        void onSend(JSONObject jsonObject);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
