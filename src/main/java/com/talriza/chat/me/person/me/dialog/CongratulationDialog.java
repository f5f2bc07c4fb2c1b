/*
 * Dialog fragment that congratulates a user on the likes they have received and reports its
 * display to page statistics. show stores the user name and like count in the arguments.
 * onCreateView formats the count for the default locale into the received_likes string and wires
 * the button to dismiss. A PageTracker records page start or end for one StatPage each time the
 * visible state refreshes, and records page end again when the dialog is dismissed.
 */
package com.talriza.chat.me.person.me.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lannetro.statistics.open.PageTracker;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.BaseRootFragment;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.log.LannetroLog;

import java.text.NumberFormat;
import java.util.Locale;

public class CongratulationDialog extends BaseRootFragment {

    private PageTracker statistics = new PageTracker();

    private static final String TAG = "CongratulationDialog";

    /**
     * Returns null and shows nothing when fm is null or its state is saved. Otherwise it returns
     * the dialog already queued for display.
     */
    public static CongratulationDialog show(FragmentManager fm, String userName, long likeNum) {

        if (fm == null || fm.isStateSaved()) {
            LannetroLog.logErrorWithPrefix(TAG, "fragmentManager is null or isStateSaved");
            return null;
        }

        CongratulationDialog dialog = new CongratulationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("user_name", userName);
        bundle.putLong("likes_number", likeNum);
        dialog.setArguments(bundle);
        dialog.show(fm, "CongratulationDialog");

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog fragDialog = getDialog();
        if (fragDialog != null) {
            fragDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fragDialog.setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The current attributes are written back unchanged. The dim level of 0.2 is
                // applied separately through setDimAmount.
                WindowManager.LayoutParams params = window.getAttributes();
                window.setAttributes(params);
                window.setDimAmount(0.2f);
            }
        }
        View v = inflater.inflate(R.layout.me_congratulation_layout, container, false);

        v.findViewById(R.id.congratulation_button).setOnClickListener(this::onDetailClick);

        if (getArguments() != null) {
            // Defaults apply when a value is missing: 0 likes, and the name "user".
            long likeNum = getArguments().getLong("likes_number", 0);
            String userName = getArguments().getString("user_name", "user");

            TextView likeDetail = v.findViewById(R.id.congratulation_like_detail);
            // Example: 12345 likes in an English locale shows as 12,345, and is inserted together
            // with the name into received_likes.
            likeDetail.setText(getString(R.string.received_likes, userName,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(likeNum)));
        } else {
            LannetroLog.logErrorWithPrefix(TAG, "argument is null");
        }

        return v;
    }

    /**
     * Target of the button's method reference; it dismisses through loadDataSafely.
     */
    private void onDetailClick(View view) {
        loadDataSafely();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void loadDataSafely() {
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Ends the page record on every dismissal, including a touch outside, so a page started in
        // refreshVisibleState is closed.
        super.onDismiss(dialog);
        statistics.onPageEnd(likesDetailEvent);
    }

    @Override
    protected void refreshVisibleState() {

        // Starts the page when visible and ends it when hidden, before the base class refreshes
        // its own state.
        if (isVisibleToUser()) {
            statistics.onPageStart(likesDetailEvent);
        } else {
            statistics.onPageEnd(likesDetailEvent);
        }
        super.refreshVisibleState();

    }
    /**
     * A field initialiser, so it exists before any lifecycle callback uses it even though it is
     * declared last. getPanelId multiplies the page id by 10000 and turns the product into a
     * string, so a page id of 6 would give "60000".
     */
    private final StatPage likesDetailEvent = new AbstractStatPage(
            6,
            "ProfileLikesDetail",
            2
    ) {
        @Override
        public String getPanelId() {
            return getPageId() * 10000 + "";
        }
    };

}
