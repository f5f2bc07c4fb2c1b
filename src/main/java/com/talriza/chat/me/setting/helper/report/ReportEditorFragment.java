/*
 * A report form: it shows the report reason and tips from a HelperInfo, takes a text description
 * and picked images, and submits them over HTTP. Picked images go through a WebpImageTask on a
 * thread pool, and onImagesSelected adds the results to a three-column grid adapter. The submit
 * request uses this fragment as both success and error callback. Success goes through onDone to
 * onFinished, which deletes the image files, shows a toast and closes the screen after two
 * seconds. The loading dialog is shown during submits and image conversion and dismissed when each
 * one ends. onDestroy cancels a running image task and the pending close.
 */
package com.talriza.chat.me.setting.helper.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.setting.common.WebpImageTask;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.feedback.adapter.FeedbackSnapshotAdapter;
import com.talriza.chat.me.setting.feedback.protocol.FeedbackStatusListener;
import com.talriza.chat.me.setting.feedback.protocol.SnapshotTouchListener;
import com.talriza.chat.me.setting.feedback.protocol.impl.FeedbackPresenter;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.util.Map;

public class ReportEditorFragment extends BasePresenterDialogFragment
        implements View.OnClickListener, DataCallback2, ErrorCallback, FeedbackStatusListener, SnapshotTouchListener.TapCallback {

    /**
     * Holds the picked images and their files; it backs the grid and gives submitReport its file
     * list.
     */
    private final FeedbackSnapshotAdapter imageAdapter = new FeedbackSnapshotAdapter(3);
    private EditText descriptionInput;
    private View submitButton;
    /**
     * Created lazily on the first successful submit, and only used to delay closeScreen.
     */
    private Handler handler = null;
    private HelperInfo helperInfo = null;
    /**
     * Sent with the report as the resource id. It stays "" when there are no arguments, or becomes
     * null when the bundle has no such key.
     */
    private String resourceCreationId = "";
    /**
     * Non-null while an image conversion is running. onAddClick uses this to block a second pick,
     * and onImagesSelected clears it.
     */
    private WebpImageTask uploadTask = null;

    @Override
    protected BasePresenter createPresenter() {
        // Goes through a protected factory so subclasses can supply a different presenter.
        return newFeedbackPresenter();
    }

    //submit接口的返回只走onFinished
    @Override
    public void onDone(Object result) {
        onResponse((BaseResponse) result);
    }

    public static ReportEditorFragment newInstance(HelperInfo info, String resourceCreateId) {
        ReportEditorFragment fragment = new ReportEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resource_creation_id", resourceCreateId);
        bundle.putSerializable("Metadata", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomMode(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are read in onCreate so both values are ready before onCreateView uses
            // helperInfo.
            helperInfo = (HelperInfo) bundle.getSerializable("Metadata");
            resourceCreationId = bundle.getString("resource_creation_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_st_fragment_report_editor, container, false);
        applyWhiteBackground(view);

        submitButton = view.findViewById(R.id.submit_report);
        submitButton.setOnClickListener(this);

        if (helperInfo != null) {
            //拼接标题
            TextView reportReason = view.findViewById(R.id.report_reason);
            // The reason line is built from a string resource with the HelperInfo description
            // filled in. The tips view keeps its layout text when the content is empty.
            reportReason.setText(getString(R.string.me_report_reason, helperInfo.getDescription()));
            if (!TextUtils.isEmpty(helperInfo.getContent())) {
                TextView reportTips = view.findViewById(R.id.report_tips);
                reportTips.setText(helperInfo.getContent());
            }
        }

        descriptionInput = view.findViewById(R.id.report_description);
        // The watcher below keeps the submit button enabled only while the description is not
        // empty.
        descriptionInput.addTextChangedListener(textWatcher);

        RecyclerView imageCapturedRecyclerView = view.findViewById(R.id.report_editor_images);
        imageCapturedRecyclerView.setAdapter(imageAdapter);
        imageCapturedRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Taps on grid items go through SnapshotTouchListener, which calls back onAddClick on this
        // fragment.
        imageCapturedRecyclerView.addOnItemTouchListener(new SnapshotTouchListener(getContext(), imageAdapter, this));
        imageCapturedRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        // Tapping outside the inputs hides the soft keyboard.
        view.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));
        return wrapRootView(view);
    }

    /**
     * Always returns false so the touch is not consumed. When there is no activity or input
     * manager, it only calls performClick for accessibility.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        if (getActivity() == null) {
            v.performClick();
            return false;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            v.performClick();
            return false;
        }
        // Only ACTION_DOWN hides the keyboard, so a single gesture does it once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (null != getActivity().getCurrentFocus()) {
                if (null != getActivity().getCurrentFocus().getWindowToken()) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (uploadTask != null) {
            // Stops a running conversion so onImagesSelected does not run on a destroyed fragment.
            uploadTask.cancel(true);
        }
        if (handler != null) {
            // Drops the delayed closeScreen so it cannot fire after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_report) {
            submitReport();
        }
    }

    /**
     * 使用OkHttp提交举报
     */
    private void submitReport() {
        // Without a HelperInfo there is no report type, so nothing is sent and no loading dialog
        // is shown.
        if (helperInfo == null) {
            LannetroLog.logErrorWithPrefix("ReportEditorFragment", "mHelperInfo is null");
            return;
        }
        // The fragment is passed as both the data and the error callback. The result reaches
        // onDone or onError, and both of those dismiss the dialog shown next.
        new UseOkHttp().submitReport(helperInfo.getType(), descriptionInput.getText().toString(), resourceCreationId, "", imageAdapter.getFiles(), this, this);
        showLoadingDialog();
    }

    @Override
    public void onAddClick() {
        // Ignores the add tap while a conversion is still running.
        if (uploadTask != null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 10001 is the only one onActivityResult handles.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //RESULT_CANCELED==0
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                if (uploadTask != null) {
                    // A conversion still running is cancelled before a new one is started.
                    uploadTask.cancel(true);
                }

                if (data != null) {
                    switch (requestCode) {
                        case 10001: {
                            final Uri uri = data.getData();
                            // A URI already in the adapter is skipped, so picking the same image
                            // twice adds it only once.
                            if (imageAdapter.isUriUnique(uri)) {
                                showLoadingDialog();
                                // Conversion runs on the thread pool, and the result comes back
                                // through onImagesSelected with the dialog shown here still open.
                                uploadTask = new WebpImageTask(this, this::onImagesSelected);
                                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    protected FeedbackPresenter newFeedbackPresenter() {
        return new FeedbackPresenter();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Toggles only when the enabled state does not match the text. Example: typing "a"
            // into an empty field while the button is disabled gives length 1, so the button is
            // enabled; deleting it gives length 0 while enabled, so it is disabled again.
            if ((editable.length() > 0 && !submitButton.isEnabled()) || (editable.length() == 0 && submitButton.isEnabled())) {
                submitButton.setEnabled(!submitButton.isEnabled());
            }
        }
    };


    @Override
    public void onSubmitError(int errorCode, String errorMsg) {
        // -100 stands for a failure with no useful server message, so a generic string is shown;
        // any other code shows the message it came with.
        if (errorCode != -100) {
            showToastMessage(errorMsg);
        } else {
            showToast(R.string.something_wrong);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onFinished() {
        // The local image files are removed once the report has been accepted.
        imageAdapter.deleteAllFiles();
        dismissLoadingDialog();
        showToast(R.string.me_report_submitted);
        if (handler == null) {
            handler = new Handler();
        }
        // The two-second delay leaves time to read the toast before the screen closes.
        handler.postDelayed(this::closeScreen, 2000);
    }

    private void closeScreen() {
        dismissLoadingDialog();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Called when the conversion ends; a null map means nothing was produced. Each entry maps the
     * picked URI to its converted file.
     */
    void onImagesSelected(Map<Uri, File> ret) {
        // Cleared first so the add button works again, even when the result is null.
        uploadTask = null;
        dismissLoadingDialog();

        if (ret == null) {
            return;
        }

        for (Map.Entry<Uri, File> entry : ret.entrySet()) {
            imageAdapter.addImage(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public String getClsName() {
        return "ReportEditorFragment";
    }


    public void onResponse(BaseResponse response) {
        // Any successful response is treated as finished; its content is not checked.
        onFinished();
    }

    @Override
    public void onError(int code, String message) {
        // Same rule as onSubmitError: -100 shows a generic message, and other codes show the given
        // message.
        if (code != -100) {
            showToastMessage(message);
        } else {
            showToast(R.string.something_wrong);
        }
        dismissLoadingDialog();
    }
}
