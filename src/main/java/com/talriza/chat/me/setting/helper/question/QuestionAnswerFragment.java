/*
 * Shows one help question and its answer from a HelperInfo passed in the arguments, and puts the
 * HelperInfo description in the host activity's toolbar title. Two buttons close the flow:
 * "resolved" goes back, and "deny" replaces this screen in the settings content container with a
 * feedback editor that gets the same HelperInfo.
 */
package com.talriza.chat.me.setting.helper.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.feedback.FeedbackEditorFragment;

public class QuestionAnswerFragment extends BaseFragment3 implements View.OnClickListener {

    /**
     * Read from arguments in onCreateView; it stays null when newInstance got null, and then it is
     * also passed on as null to the feedback editor.
     */
    private HelperInfo helperInfo = null;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static QuestionAnswerFragment newInstance(HelperInfo info) {
        QuestionAnswerFragment fragment = new QuestionAnswerFragment();
        // With a null info no arguments bundle is set, so getArguments later returns null.
        if (info != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Metadata", info);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_st_fragment_question_answer, container, false);
        applyWhiteBackground(view);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            titleView = activity.findViewById(R.id.toolbar_title);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            helperInfo = (HelperInfo) bundle.getSerializable("Metadata");
        }
        if (helperInfo != null) {
            if (titleView != null) {
                // The toolbar view belongs to the activity and may be missing, so the title is
                // only set when it was found.
                titleView.setText(helperInfo.getDescription());
            }
            TextView answerView = view.findViewById(R.id.answer_content);
            answerView.setText(helperInfo.getAnswer());

            TextView questionTextView = view.findViewById(R.id.question_content);
            questionTextView.setText(helperInfo.getQuestion());
        } else {
            // The question and answer views keep their layout text in this case, but the buttons
            // are still wired below.
            LannetroLog.logErrorWithPrefix("QAFragment", "mData is null");
        }

        View resolvedView = view.findViewById(R.id.qa_resolved);
        resolvedView.setOnClickListener(this);

        View denyResolvedView = view.findViewById(R.id.qa_deny);
        denyResolvedView.setOnClickListener(this);

        return wrapRootView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qa_resolved:
                // Treats "resolved" as done and leaves through the activity's normal back
                // handling.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.qa_deny:
                FeedbackEditorFragment fragment = FeedbackEditorFragment.newInstance(helperInfo);
                // Replaces the content of the settings container with the feedback editor, which
                // receives the same HelperInfo.
                switchFragment(fragment, R.id.activity_settings_content_layout);
                break;
        }
    }

    @Override
    public String getClsName() {
        return "QuestionAnswerFragment";
    }

    @Override
    public int logPageType() {
        return 0;
    }
}
