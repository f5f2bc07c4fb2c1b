/*
 * Controls the not-logged-in part of the screen. It inflates, on demand, a layout with a hint, a
 * pulsing login text that sends event code 4, a nested GuideHolder and a nested PreviewHolder that
 * shares the parent view's action button. show() presents the guide and the login prompt with the
 * button hidden. showPreviewState() stops the pulse, hides the guide and the prompt, and shows the
 * preview together with the button. hide() clears the inflated flag, so a later show attaches the
 * login listener again on the layout that is already inflated.
 */
package com.lannetro.downloadstatus.simple.fragment.login;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.EventCallback;
import com.talriza.chat.base.util.NoDoubleClickListener;

public final class NotLoginHolder {
    private final ViewStub viewStub;
    private final AppCompatButton actionButton;
    private final EventCallback callback;
    private boolean inflated;
    private View inflatedView;
    private GuideHolder guideHolder;
    private TextView hintView;
    private TextView loginView;
    private PreviewHolder previewHolder;

    public NotLoginHolder(View parentView, EventCallback onCommonCallbackListener) {
        viewStub = parentView.findViewById(R.id.vs_not_login_layout);
        actionButton = parentView.findViewById(R.id.bt_action);
        callback = onCommonCallbackListener;
    }

    /**
     * On the first call this method ends by calling show(), which calls inflate() again. That
     * nested call only makes the layout visible, because inflated is already set by then.
     */
    private final void inflate() {
        if (inflated) {
            if (null != inflatedView) {
                inflatedView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (viewStub.getParent() != null) {
            inflatedView = viewStub.inflate();
        }
        if (null == guideHolder) {
            guideHolder = new GuideHolder(inflatedView, callback);
        }
        if (null == previewHolder) {
            previewHolder = new PreviewHolder(inflatedView, actionButton, callback);
        }
        hintView = inflatedView.findViewById(R.id.tv_no_login_hint);
        loginView = inflatedView.findViewById(R.id.tv_login);
        if (null != loginView) {
            loginView.setOnClickListener(new NoDoubleClickListener(null) {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (null != callback) {
                        callback.onEvent(4, 0, null);
                    }
                }
            });
        }
        inflated = true;

        show();
    }

    public final void show() {
        // hideActionButton() runs before inflate() so that a preview left over from an earlier
        // preview state is hidden. It does nothing before the first inflation.
        hideActionButton();
        inflate();

        if (null != guideHolder) {
            guideHolder.show();
        }
        if (null != hintView) {
            hintView.setVisibility(View.VISIBLE);
        }
        if (null != loginView) {
            loginView.setVisibility(View.VISIBLE);
        }
        if (null != actionButton) {
            actionButton.setVisibility(View.GONE);
        }

        // Pulses the login text between 100% and 110% of its size around its centre. Each
        // direction takes 1500 ms, and the animation reverses and repeats until stopAnimation()
        // clears it.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        if (null != loginView) {
            loginView.startAnimation(animation);
        }
    }

    /**
     * Clearing the animation only needs loginView, so it happens even before inflation. Hiding the
     * guide waits until the inflated flag is set.
     */
    public final void stopAnimation() {
        if (null != loginView) {
            loginView.clearAnimation();
        }
        if (!inflated) {
            return;
        }
        if (null != guideHolder) {
            guideHolder.hide();
        }
    }

    public final void showPreviewState() {
        // On the first pass inflate() may call show(), which starts the pulse and shows the guide.
        // stopAnimation() therefore has to come after it to undo both.
        inflate();
        stopAnimation();

        if (null != previewHolder) {
            previewHolder.inflate();
        }
        if (null != hintView) {
            hintView.setVisibility(View.GONE);
        }
        if (null != loginView) {
            loginView.setVisibility(View.GONE);
        }
        if (null != actionButton) {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    public final PreviewHolder getPreviewHolder() {
        return previewHolder;
    }

    public final void hideActionButton() {
        if (!inflated) {
            return;
        }
        if (null != actionButton) {
            actionButton.setVisibility(View.GONE);
        }
        if (null != previewHolder) {
            previewHolder.hide();
        }
    }

    public final void hide() {
        if (!inflated) {
            return;
        }
        if (null != inflatedView) {
            inflatedView.setVisibility(View.GONE);
        }
        stopAnimation();
        hideActionButton();

        inflated = false;
    }
}
