/*
 * Controls the logged-in part of a screen. It inflates, on demand, a layout with a login view, a
 * tab bar with a pager, a logout text and a nested PreviewHolder, and it shares the parent view's
 * action button with that PreviewHolder. showLoginView() and showPreviewState() both go through
 * setup(), which inflates once, attaches listeners that send event codes 5 and 2 to the callback,
 * and then switches between the two states. The hide methods do nothing until setup() has run.
 */
package com.lannetro.downloadstatus.simple.fragment.login;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.EventCallback;
import com.talriza.chat.base.util.NoDoubleClickListener;

public final class LoginHolder {
    private final EventCallback callback;
    private final AppCompatButton actionButton;
    private final ViewStub viewStub;
    private boolean inflated;
    private View inflatedView;
    private View loginView;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private PreviewHolder previewHolder;
    private TextView logoutView;

    public LoginHolder(View parentView, EventCallback onCommonCallbackListener) {
        viewStub = parentView.findViewById(R.id.vs_has_login_layout);
        actionButton = parentView.findViewById(R.id.bt_action);
        callback = onCommonCallbackListener;
    }

    /**
     * hidePager controls whether the pager is visible. It is applied on the first call and on
     * every later call, so switching between the login and preview states updates the pager each
     * time.
     */
    private final void setup(boolean hidePager) {
        if (inflated) {
            if (null != inflatedView) {
                inflatedView.setVisibility(View.VISIBLE);
            }

            if (null != viewPager) {
                viewPager.setVisibility(hidePager ? View.GONE : View.VISIBLE);
            }
            return;
        }

        // After a ViewStub is inflated it is removed from its parent, so after reset() the stub is
        // skipped and the earlier inflatedView is reused for the lookups below.
        if (viewStub.getParent() != null) {
            inflatedView = viewStub.inflate();
        }

        loginView = (null == inflatedView) ? null : inflatedView.findViewById(R.id.ll_has_login_view);
        tabLayout = (null == inflatedView) ? null : inflatedView.findViewById(R.id.tab_ins_user);
        viewPager = (null == inflatedView) ? null : inflatedView.findViewById(R.id.vp_ins_user);
        if (null != viewPager) {
            viewPager.setVisibility(hidePager ? View.GONE : View.VISIBLE);
        }
        // Created only once per holder. The nested holder finds its own stub inside the inflated
        // layout and shares this holder's action button and callback.
        if (null == previewHolder) {
            previewHolder = new PreviewHolder(inflatedView, actionButton, callback);
        }
        if (null != inflatedView) {
            logoutView = (TextView) inflatedView.findViewById(R.id.tv_logout);
        } else {
            logoutView = null;
        }
        if (null != logoutView) {
            logoutView.setAutoLinkMask(Linkify.ALL);
            TextPaint paint = logoutView.getPaint();
            if (null != paint) {
                // setFlags replaces every paint flag, which is why anti-aliasing has to be
                // switched back on in the next line.
                paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                paint.setAntiAlias(true);
            }
            logoutView.setOnClickListener(new NoDoubleClickListener(null) {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (null != callback) {
                        callback.onEvent(5, 0, null);
                    }
                }
            });
        }

        if (null != actionButton) {
            actionButton.setVisibility(View.VISIBLE);
        }
        actionButton.setText(R.string.status_download);
        actionButton.setOnClickListener(new NoDoubleClickListener(null) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (null != callback) {
                    callback.onEvent(2, 0, null);
                }
            }
        });
        inflated = true;

        // Ends every first-time setup in the login view, or with the login view hidden when
        // called from showPreviewState().
        if (hidePager) {
            hideLoginView();
        } else {
            // showLoginView() calls setup(false) again. Because inflated is already true, that
            // nested call only updates visibility and returns.
            showLoginView();
        }
    }

    public final ViewPager2 getViewPager() {
        return viewPager;
    }

    public final TabLayout getTabLayout() {
        return tabLayout;
    }

    public final PreviewHolder getPreviewHolder() {
        return previewHolder;
    }

    /**
     * hidePreviewState() runs first so that the shared action button and the preview are hidden
     * before the login view appears. On the very first call it returns early because nothing has
     * been inflated yet.
     */
    public final void showLoginView() {
        hidePreviewState();
        setup(false);

        if (null != loginView) {
            loginView.setVisibility(View.VISIBLE);
        }
        if (null != actionButton) {
            actionButton.setVisibility(View.GONE);
        }
    }

    public final void hideLoginView() {
        if (!inflated) {
            return;
        }
        if (null != loginView) {
            loginView.setVisibility(View.GONE);
        }
    }

    /**
     * hideLoginView() runs before setup(), so on the first call it returns early and setup() then
     * hides the login view itself.
     */
    public final void showPreviewState() {
        hideLoginView();
        setup(true);

        if (null != previewHolder) {
            previewHolder.inflate();
        }
        // The shared action button is hidden while the login view is showing. It is shown again
        // here so that it can send event code 2.
        if (null != actionButton) {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    public final void hidePreviewState() {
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

    /**
     * Hides everything and clears inflated, so the next show call runs the full setup again and
     * attaches every listener again.
     */
    public final void reset() {
        if (!inflated) {
            return;
        }
        if (null != actionButton) {
            actionButton.setVisibility(View.GONE);
        }
        if (null != inflatedView) {
            inflatedView.setVisibility(View.GONE);
        }
        if (null != previewHolder) {
            previewHolder.hide();
        }
        inflated = false;
    }
}
