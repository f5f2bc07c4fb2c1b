/*
 * Rating prompt shown as a dialog. It reads a trigger type from its arguments, sizes its window on
 * start, and reports each outcome as an analytics event tagged with that type. Closing reports a
 * cancel. The rate button plays a click animation and then, depending on the chosen score, shows a
 * tip, or closes and opens settings or the Play Store page. The dismissHandled flag links
 * dismissDialog to onDismiss so that a close is reported only once.
 */
package com.talriza.chat.base.score.guide;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseRootFragment;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.util2.ViewAnimator;
import com.talriza.chat.widget.ScoreRatingBar;

import java.util.Objects;

public class ScoreGuideDialog extends BaseRootFragment {
    /**
     * Stays -1 when no argument is given, and reportEvent then sends nothing for any outcome.
     */
    private int triggerType = -1;
    private ImageView closeImage;
    private ScoreRatingBar ratingBar;
    private TextView rateButton;
    private boolean dismissHandled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            triggerType = args.getInt("key_trigger_type", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_fragment_score_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        adjustWindowSize();
    }

    private void adjustWindowSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Fixed 276dp width converted to pixels for the device, with a height that follows
                // the content. The transparent background removes the window's default backdrop
                // behind the layout.
                params.width = DeviceUtils.dipToPx(getContext(), 276);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    private void initViews(View view) {
        if (getDialog() != null) {
            // An outside tap cannot dismiss the dialog, so it cannot report a cancel that way.
            getDialog().setCanceledOnTouchOutside(false);
        }
        closeImage = view.findViewById(R.id.score_guide_close_image);
        ratingBar = view.findViewById(R.id.score_guide_rating_bar);
        rateButton = view.findViewById(R.id.score_guide_rate_btn);
    }

    public void dismissDialog(boolean cancelEvent) {
        // Set before super.dismiss() so the flag is already true when onDismiss runs, and
        // onDismiss skips its own cancel report.
        dismissHandled = true;
        super.dismiss();
        // Passing false, as after a rating, leaves the rating event as the only report.
        if (cancelEvent) {
            reportEvent("cancel");
        }
    }

    @Override
    public void dismiss() {
        // Any plain dismiss() call, including one from the close image, counts as a cancel.
        dismissDialog(true);
    }

    /**
     * This also runs after dismissDialog, which has already reported its event; only other
     * dismissals report a cancel here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!dismissHandled) {
            reportEvent("cancel");
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void bindClickListeners() {
        closeImage.setOnClickListener(this::onCloseClicked);
        rateButton.setOnClickListener(this::startRatingAnimation);
    }

    private void startRatingAnimation(View view) {
        // Passes the fragment's lifecycle, and work continues in onAnimationFinished once the
        // click animation ends.
        ViewAnimator.playClickAnimation(rateButton, getLifecycle(), this::onAnimationFinished);
    }

    private void onAnimationFinished(View view, Animator animation) {
        // Example: index 0 reports "rate" and shows a tip toast while the dialog stays open. Index
        // 3 reports "3", closes without a cancel and opens settings. Index 5 reports "5" and opens
        // the Play Store page.
        int ratedScore = ratingBar.getCurrentIndex();
        reportEvent(ratedScore == 0 ? "rate" : String.valueOf(ratedScore));
        if (ratedScore == 0) {
            showToastRes(R.string.common_score_guide_tip);
        } else {
            dismissDialog(false);
            // Low scores go to feedback in settings, high scores to the store page
            if (ratedScore <= 4) {
                openSettings();
            } else {
                openMarket();
            }
        }
    }

    /**
     * Maps trigger types 1, 2 and 3 to item ids "0", "1" and "2" for event 100186. Any other type,
     * including the default -1, returns without reporting.
     */
    private void reportEvent(String item_type) {
        String item_id;
        switch (triggerType) {
            case 1:
                item_id = "0";
                break;

            case 2:
                item_id = "1";
                break;

            case 3:
                item_id = "2";
                break;

            default:
                return;
        }
        Event1Min event = EventReporter.getInstance().createEvent(100186);
        event.item_id = item_id;
        event.item_type = item_type;
        EventReporter.getInstance().onEventStubFlag(event, false);
    }

    private void openSettings() {
        // Passes the current rating index on to the settings screen.
        SettingsActivity.launchWithScore(getContext(), ratingBar.getCurrentIndex());
    }

    private void openMarket() {
        if (getContext() == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getMarketUrl()));
            // Starts only if some app can handle the view intent, so on a device with no matching
            // handler nothing happens.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("ScoreGuideDialog", "GoogleMarket Intent not found");
        }
    }

    private String getMarketUrl() {
        // requireNonNull throws when the fragment is detached, but openMarket has already returned
        // in that case.
        return "https://play.google.com/store/apps/details?id="
                + Objects.requireNonNull(getContext()).getPackageName();
    }
}
