/*
 * Shows a preview card for one StatusHistory item inside a ViewStub that is inflated on demand,
 * and takes over an action button owned by the enclosing holder. inflate() looks up the card's
 * views, sets the button's text and listener (event code 2) and sets the close icon's listener
 * (event code 3). hide() only clears the flag, so the next inflate() reuses the existing layout
 * and attaches new listeners. bind() fills the card from a history item and clear() resets it;
 * both do nothing until the layout exists.
 */
package com.lannetro.downloadstatus.simple.fragment.login;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.util.CommonUtils;
import com.talriza.chat.base.fragment.EventCallback;
import com.talriza.chat.base.util.NoDoubleClickListener;

public final class PreviewHolder {
    private final ViewStub viewStub;
    private ImageView closeButton;
    private boolean inflated;
    private View inflatedView;
    private final AppCompatButton actionButton;
    private ImageView thumbnail;
    private ImageView mimeTypeIcon;
    private TextView durationView;
    private TextView sizeView;
    private final EventCallback callback;

    /**
     * parentView must contain the preview stub. The action button passed in has its text and click
     * listener replaced on each inflate() call that gets past the early return.
     */
    public PreviewHolder(View parentView, AppCompatButton actionBtnParam, EventCallback onCommonCallbackListener) {
        viewStub = parentView.findViewById(R.id.vs_preview_layout);
        actionButton = actionBtnParam;
        callback = onCommonCallbackListener;
    }

    public final void inflate() {
        if (inflated) {
            if (null != inflatedView) {
                inflatedView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Skipped after hide(), because an inflated ViewStub has already left its parent. In that
        // case the earlier inflatedView is used for the lookups.
        if (viewStub.getParent() != null) {
            inflatedView = viewStub.inflate();
        }
        closeButton = (null == inflatedView) ? null : inflatedView.findViewById(R.id.iv_close);
        thumbnail = (null == inflatedView) ? null : inflatedView.findViewById(R.id.thumbnail);
        mimeTypeIcon = (null == inflatedView) ? null : inflatedView.findViewById(R.id.iv_mime_type);
        durationView = (null == inflatedView) ? null : inflatedView.findViewById(R.id.tv_duration);
        sizeView = (null == inflatedView) ? null : inflatedView.findViewById(R.id.tv_size);
        if (null != closeButton) {
            closeButton.setVisibility(View.VISIBLE);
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

        if (null != closeButton) {
            closeButton.setOnClickListener(new NoDoubleClickListener(null) {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (null != callback) {
                        callback.onEvent(3, 0, null);
                    }
                }
            });
        }

        inflated = true;
        if (null != inflatedView) {
            inflatedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the views and listeners in place and changes only visibility and the flag, so
     * isInflated() reports false afterwards.
     */
    public final void hide() {
        if (!inflated) {
            return;
        }
        if (null != inflatedView) {
            inflatedView.setVisibility(View.GONE);
        }
        inflated = false;
    }

    public final boolean isInflated() {
        return inflated;
    }

    /**
     * Tries inflate() once when the view is missing, and throws NullPointerException if the layout
     * still has no thumbnail. The other three getters follow the same pattern.
     */
    public final ImageView getThumbnail() {
        if (null == thumbnail) {
            inflate();
        }
        if (null == thumbnail) {
            throw new NullPointerException();
        }
        return thumbnail;
    }

    public final ImageView getMimeTypeIcon() {
        if (null == mimeTypeIcon) {
            inflate();
        }
        if (null == mimeTypeIcon) {
            throw new NullPointerException();
        }
        return mimeTypeIcon;
    }

    public final TextView getDurationView() {
        if (null == durationView) {
            inflate();
        }
        if (null == durationView) {
            throw new NullPointerException();
        }
        return durationView;
    }

    public final TextView getSizeView() {
        if (null == sizeView) {
            inflate();
        }
        if (null == sizeView) {
            throw new NullPointerException();
        }
        return sizeView;
    }

    public final void clear() {
        // Returns early before the first inflation, so clearing never inflates the stub.
        if (null == inflatedView) {
            return;
        }
        ImageView thumbnail = getThumbnail();
        ImageView mimeTypeIcon = getMimeTypeIcon();
        TextView durationView = getDurationView();
        TextView sizeView = getSizeView();

        // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
        mimeTypeIcon.setVisibility(View.INVISIBLE);
        thumbnail.setImageResource(R.drawable.bg_default_gray);
        durationView.setText("");
        sizeView.setText("");
    }

    public final void bind(StatusHistory history) {
        if (null == inflatedView || null == history) {
            return;
        }
        ImageView thumbnail = getThumbnail();
        ImageView mimeTypeIcon = getMimeTypeIcon();
        TextView durationView = getDurationView();
        TextView sizeView = getSizeView();

        // The GIF check comes first, so an item that reports both GIF and video gets the GIF icon.
        if (history.isGif()) {
            mimeTypeIcon.setImageResource(R.drawable.status_ic_gif);
            mimeTypeIcon.setVisibility(View.VISIBLE);
        } else if (history.isVideo()) {
            mimeTypeIcon.setImageResource(R.drawable.status_ic_video);
            mimeTypeIcon.setVisibility(View.VISIBLE);
        } else {
            mimeTypeIcon.setVisibility(View.INVISIBLE);
        }
        // A zero duration or size is shown as an empty string instead of a formatted zero; any
        // other value is formatted by CommonUtils.
        durationView.setText((0 == history.getDuration()) ? "" : CommonUtils.formatDuration(history.getDuration()));
        sizeView.setText((0 == history.getFileSize()) ? "" : CommonUtils.formatFileSize(history.getFileSize()));

        assert null !=inflatedView;
        // Glide shows the same gray drawable that clear() uses while the icon path is loading into
        // the thumbnail.
        Glide.with(inflatedView.getContext()).load(history.getIconPath())
                .placeholder(R.drawable.bg_default_gray).into(thumbnail);
    }
}
