/*
 * Shows a bottom sheet that offers two publish choices: 0 for the everyone row and 1 for the me
 * row. Companion.newInstance stores the current choice under "publish_auth" in the arguments. When
 * the view is created, the matching check mark is shown and both rows get click handlers. A tap
 * moves the check mark, reports 0 or 1 to the listener given through setClickListener, and
 * dismisses the dialog. onActivityCreated turns the dialog window into a full-width,
 * bottom-aligned, transparent sheet with its own animation.
 */
package com.talriza.chat.camera.recorder.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseRootFragment;

import java.util.HashMap;

public final class PublishAuthDialogFragment extends BaseRootFragment {

    /**
     * Static holder for the factory; its private constructor leaves the Companion field as the
     * only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns a new fragment whose arguments hold publishAuth under "publish_auth";
         * initAuthState reads the value back once the view exists.
         */
        public final PublishAuthDialogFragment newInstance(int publishAuth) {
            PublishAuthDialogFragment publishAuthDialogFragment = new PublishAuthDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("publish_auth", publishAuth);
            publishAuthDialogFragment.setArguments(bundle);
            return publishAuthDialogFragment;
        }
    }

    /**
     * Receives 0 when the everyone row is tapped and 1 when the me row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int publishAuth);
    }

    public static final Companion Companion = new Companion();
    private View everyoneContainer;
    private View everyoneSymbol;
    private OnItemClickListener clickListener;
    private View meContainer;
    private View meSymbol;
    /**
     * The choice read from the arguments; it is null when none was passed, and then no check mark
     * is preselected.
     */
    private Integer publishAuth;
    /**
     * Cleared through clearViewCache whenever the view is destroyed; a null map is skipped.
     */
    private HashMap cachedViews;


    @Override
    protected String getClsName() {
        return "PublishAuthDialogFragment";
    }


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No title: the dialog requests it when it is made, before its content is set.
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * The layout is inflated against the container so it gets that container's layout params, but
     * it is not attached, because the fragment framework attaches the returned view itself.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return LayoutInflater.from(getContext()).inflate(R.layout.camera_dialog_publish_auth, viewGroup, false);
    }

    /**
     * Runs after the dialog exists. Each step fetches the dialog and its window afresh and quietly
     * skips when either is null, so a fragment without a dialog gets no window styling at all.
     */
    public void onActivityCreated(Bundle bundle) {
        Window backgroundWindow;
        Window paddingWindow;
        Window gravityWindow;
        Window layoutWindow;
        super.onActivityCreated(bundle);
        Dialog paddingDialog = getDialog();
        if (!(paddingDialog == null || (paddingWindow = paddingDialog.getWindow()) == null)) {
            // Removing the decor padding lets the layout reach the edges of the window.
            View decorView = paddingWindow.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
            }
        }
        Dialog layoutDialog = getDialog();
        if (!(layoutDialog == null || (layoutWindow = layoutDialog.getWindow()) == null)) {
            // MATCH_PARENT width and WRAP_CONTENT height, so the sheet spans the screen width.
            layoutWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Dialog gravityDialog = getDialog();
        if (!(gravityDialog == null || (gravityWindow = gravityDialog.getWindow()) == null)) {
            // Gravity.BOTTOM pins the sheet to the bottom edge.
            gravityWindow.setGravity(Gravity.BOTTOM);
        }
        Dialog backgroundDialog = getDialog();
        if (!(backgroundDialog == null || (backgroundWindow = backgroundDialog.getWindow()) == null)) {
            // A fully transparent colour, so only the layout's own background shows.
            backgroundWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Dialog animationDialog = getDialog();
        Window animationWindow = animationDialog != null ? animationDialog.getWindow() : null;
        if (animationWindow != null) {
            // Enter and exit animations come from the BottomDialogAnimation style.
            animationWindow.setWindowAnimations(R.style.BottomDialogAnimation);
        }
    }


    /**
     * The views are looked up first because initAuthState and initClickListeners both read these
     * fields.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.everyoneContainer = view.findViewById(R.id.camera_dialog_auth_everyone_container);
        this.meContainer = view.findViewById(R.id.camera_dialog_auth_me_container);
        this.everyoneSymbol = view.findViewById(R.id.camera_dialog_auth_everyone_symbol);
        this.meSymbol = view.findViewById(R.id.camera_dialog_auth_me_symbol);
        initAuthState();
        initClickListeners();
    }

    /**
     * Reads the choice from the arguments and shows the matching check mark. It only ever makes
     * one mark visible and never hides the other, so any value other than 0 or 1, or no value,
     * leaves both marks as the layout defines them.
     */
    private final void initAuthState() {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey("publish_auth")) {
                Bundle arguments2 = getArguments();
                this.publishAuth = arguments2 != null ? Integer.valueOf(arguments2.getInt("publish_auth")) : null;
            }
        }
        Integer num = this.publishAuth;
        if (num != null) {
            num.intValue();
            Integer num2 = this.publishAuth;
            // For example, arguments holding publish_auth = 1 skip this branch, and meSymbol is
            // shown below.
            if (num2 != null && num2.intValue() == 0) {
                View everyoneSymbol = this.everyoneSymbol;
                if (everyoneSymbol != null) {
                    everyoneSymbol.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            if (num2 != null && num2.intValue() == 1) {
                View meSymbol = this.meSymbol;
                if (meSymbol != null) {
                    meSymbol.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each row sets its own mark visible and the other mark gone, reports its value, then closes
     * the dialog.
     */
    private final void initClickListeners() {
        View everyoneContainer = this.everyoneContainer;
        if (everyoneContainer != null) {
            // The two check marks always stay exclusive once either is tapped.
            everyoneContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    View everyoneSymbol = PublishAuthDialogFragment.this.everyoneSymbol;
                    if (everyoneSymbol != null) {
                        everyoneSymbol.setVisibility(View.VISIBLE);
                    }
                    View meSymbol = PublishAuthDialogFragment.this.meSymbol;
                    if (meSymbol != null) {
                        meSymbol.setVisibility(View.GONE);
                    }
                    OnItemClickListener listener = PublishAuthDialogFragment.this.clickListener;
                    if (listener != null) {
                        // The listener hears about the choice before dismiss() is called; a listener set
                        // after a tap does not get that choice.
                        listener.onItemClick(0);
                    }
                    PublishAuthDialogFragment.this.dismiss();
                }
            });
        }
        View meContainer = this.meContainer;
        if (meContainer != null) {
            // Mirrors the everyone row with the visibilities swapped, and it reports 1.
            meContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    View everyoneSymbol = PublishAuthDialogFragment.this.everyoneSymbol;
                    if (everyoneSymbol != null) {
                        everyoneSymbol.setVisibility(View.GONE);
                    }
                    View meSymbol = PublishAuthDialogFragment.this.meSymbol;
                    if (meSymbol != null) {
                        meSymbol.setVisibility(View.VISIBLE);
                    }
                    OnItemClickListener listener = PublishAuthDialogFragment.this.clickListener;
                    if (listener != null) {
                        listener.onItemClick(1);
                    }
                    PublishAuthDialogFragment.this.dismiss();
                }
            });
        }
    }

    /**
     * The listener can be set at any time before a tap; with no listener, a tap only updates the
     * marks and dismisses.
     */
    public final void setClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }
    public void clearViewCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * The view cache is emptied together with the view hierarchy, so cached entries do not outlive
     * the views.
     */
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
