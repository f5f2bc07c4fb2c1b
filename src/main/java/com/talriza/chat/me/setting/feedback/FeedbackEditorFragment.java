/*
 * Full-screen feedback form: the user types a description and an optional account, attaches images
 * and submits through FeedbackPresenter. Picked images go through WebpImageTask, whose result
 * arrives in onImagesPicked and fills imageAdapter. Submitting sends the text, the adapter's
 * files, the HelperInfo type and scoreValue. In score mode, created by newScoreInstance, a
 * suggestion row opens SuggestionFragment, and its onItemSelected choice sets the type. The
 * presenter replies through onDone or onError; success clears the images, shows a toast and closes
 * the screen after two seconds, and onDestroy cancels both that pending close and any running
 * image task.
 */
package com.talriza.chat.me.setting.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.fragment.BasePresenterDialogFragment;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.setting.common.WebpImageTask;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.feedback.adapter.FeedbackSnapshotAdapter;
import com.talriza.chat.me.setting.feedback.adapter.SuggestionAdapter;
import com.talriza.chat.me.setting.feedback.protocol.FeedbackStatusListener;
import com.talriza.chat.me.setting.feedback.protocol.SnapshotTouchListener;
import com.talriza.chat.me.setting.feedback.protocol.impl.FeedbackPresenter;

import java.io.File;
import java.util.Map;

public class FeedbackEditorFragment extends BasePresenterDialogFragment
        implements View.OnClickListener, DataCallback2, ErrorCallback,
        SuggestionAdapter.OnItemSelectedListener, FeedbackStatusListener, SnapshotTouchListener.TapCallback {

    /**
     * Shared by the image grid, its touch listener and submit, which reads the attached files from
     * it.
     */
    private final FeedbackSnapshotAdapter imageAdapter = new FeedbackSnapshotAdapter(3);

    /**
     * Created lazily in onFinished for the delayed close; onDestroy clears its messages.
     */
    private Handler handler = null;
    /**
     * Non-null while an image conversion runs; onAddClick refuses new picks until onImagesPicked
     * resets it.
     */
    private WebpImageTask uploadTask = null;

    //事件数据对象
    private HelperInfo helperInfo;
    /**
     * 判断此状态是否来自意见反馈。
     */
    private boolean scoreFeedback = false;

    /**
     * Code of the last suggestion picked, -1 until one is chosen; passed back to
     * SuggestionFragment when the picker reopens.
     */
    private int helperType = -1;
    /**
     * Stays -1 with no arguments. newInstance with a non-null info gives 0, because getInt returns
     * 0 for a missing key; only newScoreInstance supplies a real score.
     */
    private int scoreValue = -1;

    private View submitButton;
    private EditText accountInput;
    private EditText descriptionInput;
    private RadioGroup typeGroup;
    private TextView suggestionContent;
    private ConstraintLayout suggestionContainer;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit is enabled only while the description is non-empty; the account text is not
            // checked.
            if (s.length() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    public static FeedbackEditorFragment newInstance(HelperInfo info) {
        FeedbackEditorFragment fragment = new FeedbackEditorFragment();
        // With a null info no arguments are set, leaving helperInfo null and scoreFeedback false,
        // so submit does nothing.
        if (info != null) {
            Bundle args = new Bundle();
            args.putSerializable("Metadata", info);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public static FeedbackEditorFragment newScoreInstance(boolean feedback, int value) {
        FeedbackEditorFragment fragment = new FeedbackEditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("score_feedback", feedback);
        args.putInt("score_value", value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // newFeedbackPresenter is protected and can be overridden, but submitFeedback casts
        // presenter to FeedbackPresenter, so any override must return one.
        return newFeedbackPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            helperInfo = (HelperInfo) args.getSerializable("Metadata");
            scoreFeedback = args.getBoolean("score_feedback", false);
            scoreValue = args.getInt("score_value");
        }

        setFullScreen(true);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again in score mode, the toolbar title is set back to
        // the feedback title.
        if (!hidden) {
            if (scoreFeedback) {
                setToolbarTitle(getString(R.string.me_setting_feedback));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_st_fragment_feedback_editor, container, false);
        initBaseView(view);
        initViews(view);
        initTouch(view);
        return wrapContentView(view);
    }

    private void initViews(View view) {
        // submit
        submitButton = view.findViewById(R.id.submit_feedback);
        submitButton.setOnClickListener(this);

        typeGroup = view.findViewById(R.id.feedback_type_group);

        // input
        accountInput = view.findViewById(R.id.feedback_account);

        descriptionInput = view.findViewById(R.id.feedback_description);
        descriptionInput.addTextChangedListener(textWatcher);
        // image
        RecyclerView imageList = view.findViewById(R.id.feedback_editor_images);
        imageList.setAdapter(imageAdapter);
        imageList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Taps on the image grid are interpreted by SnapshotTouchListener, with this fragment as
        // its TapCallback.
        imageList.addOnItemTouchListener(new SnapshotTouchListener(getContext(), imageAdapter, FeedbackEditorFragment.this));
        imageList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // suggestion
        if (scoreFeedback) {
            initSuggestion(view);
        }
    }

    private void initSuggestion(View view) {
        suggestionContent = view.findViewById(R.id.feedback_suggestion_content);
        suggestionContainer = view.findViewById(R.id.feedback_suggestion_container);
        suggestionContainer.setVisibility(View.VISIBLE);
        suggestionContainer.setOnClickListener(this::openSuggestionDetail);

        setToolbarTitle(getString(R.string.me_setting_feedback));
    }

    private void openSuggestionDetail(View view) {
        // helperType carries the current selection into the picker, and setListener routes the
        // choice back to onItemSelected.
        SuggestionFragment fragment = SuggestionFragment.newInstance(helperType);
        fragment.setListener(this);
        addFragment(fragment, R.id.activity_settings_content_layout);
    }

    private void initTouch(View view) {
        view.setOnTouchListener(this::onTouch);
    }

    /**
     * On the first touch of a gesture, hides the soft keyboard if a focused view has a window
     * token. It always returns false, so the touch is never consumed.
     */
    private boolean onTouch(final View v, MotionEvent event) {
        if (getActivity() == null) {
            v.performClick();
            return false;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } else {
            v.performClick();
            return false;
        }
        return false;
    }

    private void setToolbarTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) {
            TextView view = activity.findViewById(R.id.toolbar_title);
            if (view != null) {
                view.setText(title);
            }
        }
    }

    @Override
    public String getClsName() {
        return "FeedbackEditorFragment";
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_feedback) {
            submit();
        }
    }

    private void submit() {
        if (scoreFeedback) {
            // Score feedback can be sent without a chosen category, using type 0; the plain editor
            // needs helperInfo and otherwise ignores the tap.
            submitFeedback(helperInfo == null ? 0 : helperInfo.getType());
        } else {
            if (helperInfo != null) {
                submitFeedback(helperInfo.getType());
            }
        }
    }

    private void submitFeedback(int inform_type) {
        ((FeedbackPresenter) presenter).submitFeedback(inform_type, descriptionInput.getText().toString(),
                accountInput.getText().toString(),
                imageAdapter.getFiles(), scoreValue);
        // The loading dialog stays up until onFinished, onError or onSubmitError dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onAddClick() {
        // check if already in progress
        if (uploadTask != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // 10001 is the request code that onActivityResult matches.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result first: a cancelled pick, or an OK result with no data, leaves the
        // form unchanged.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                break;
            case Activity.RESULT_OK:
                // Stop the current task if we have...
                if (uploadTask != null) {
                    // Cancels any task left over from an earlier pick before a new one starts.
                    uploadTask.cancel(true);
                }
                //Do we have data? or not?
                if (data != null) {
                    switch (requestCode) {
                        case 10001:
                            // This is a pick image.
                            Uri uri = data.getData();
                            // A Uri already in the adapter is ignored, so the same image is not
                            // attached twice; only one Uri per pick is read.
                            if (imageAdapter.isUriUnique(uri)) {
                                showLoadingDialog();
                                // onImagesPicked runs on the main thread from onPostExecute, and
                                // only if this fragment is still reachable.
                                uploadTask = new WebpImageTask(FeedbackEditorFragment.this, this::onImagesPicked);
                                uploadTask.execute(uri);
                            }
                            break;
                    }
                }
                break;
            default:
        }
    }

    @Deprecated
    @Override
    public void onSubmitError(int errorCode, String erroMsg) {
        // toast the message
        showToastMessage(erroMsg);
        // dismiss the loading dialog
        dismissLoadingDialog();
    }

    @Override
    public void onFinished() {
        // clear the lists
        imageAdapter.deleteAllFiles();
        dismissLoadingDialog();
        showToast(R.string.feedback_submitted);

        if (handler == null) {
            handler = new Handler();
        }
        // After 2000 ms the screen closes through goBack; removing the handler's messages in
        // onDestroy stops this if the fragment is destroyed first.
        handler.postDelayed(() -> FeedbackEditorFragment.this.goBack(), 2000);
    }

    private void goBack() {
        dismissLoadingDialog();
        if (getActivity() != null) {
            // Closes through the activity's own back handling.
            getActivity().onBackPressed();
        }
    }

    void onImagesPicked(Map<Uri, File> map) {
        // Cleared first, so a new pick is allowed even when the map is null.
        uploadTask = null;
        dismissLoadingDialog();
        if (map == null) {
            return;
        }
        for (Map.Entry<Uri, File> entry : map.entrySet()) {
            // Adds each converted file together with the Uri it came from; Uris that failed are
            // absent from the map and add nothing.
            imageAdapter.addImage(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public void onDone(Object result) {
        // The raw DataCallback2 delivers an Object, which is cast to BaseResponse here; its
        // content is never inspected, so any reply counts as success.
        onSubmitResponse((BaseResponse) result);
    }

    public void onSubmitResponse(BaseResponse entity) {
        onFinished();
    }

    @Override
    public void onError(int code, String errMsg) {
        // Leaves the form and the attached images untouched; only the loading dialog closes.
        showToastMessage(errMsg);
        // dismiss the loading dialog
        dismissLoadingDialog();
    }

    protected FeedbackPresenter newFeedbackPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    public void onItemSelected(HelperInfo info, int code) {
        // Stores the chosen info, whose type submit sends, and the code, which is reused when the
        // picker reopens.
        helperInfo = info;
        helperType = code;
        if (suggestionContent != null) {
            suggestionContent.setText(info.getDescription());
        }
    }
}
