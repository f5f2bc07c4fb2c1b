/*
 * Combines a LinkPreviewEditText with a close icon and a parse button into one input widget.
 * initView inflates the layout, binds the three views, attaches one shared click listener to both
 * buttons and adds a text watcher to the input. Tapping parse sets manualParse and calls
 * parseLink; tapping close clears the link and sends an event to the callback set through
 * setCallbackListener, which must be set first. The watcher shows the close icon and widens the
 * input's end padding whenever the text is non-empty.
 */
package com.lannetro.downloadstatus.simple.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.LinkPreviewEditText;
import com.talriza.chat.base.fragment.EventCallback;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NoDoubleClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
@Metadata
public final class StatusPreviewEditView extends ConstraintLayout {

    /**
     * Holds no members; it exists only as a static instance.
     */
    public static final StatusPreviewEditView.Companion companion = new StatusPreviewEditView.Companion(null);
    private LinkPreviewEditText inputEditText;
    private ImageView closeIcon;
    private TextView parseText;
    /**
     * Becomes true when the parse button is tapped; only setManualParse can set it back.
     */
    private boolean manualParse;

    private EventCallback callbackListener;

    /**
     * Shared by the close icon and the parse text; the handler tells them apart by view id.
     */
    private final NoDoubleClickListener clickListener = (NoDoubleClickListener) (new NoDoubleClickListener(null) {
        /**
         * @param view The view which has been clicked.
         */
        @Override
        protected void onNoDoubleClick(View view) {
            Integer clickedId;
            if (view != null) {
                clickedId = view.getId();
            } else {
                clickedId = null;
            }
            // Dispatch by id: tv_parse goes to the else branch, iv_close clears the link and
            // notifies the callback, and a null view or any other id does nothing.
            int targetId = R.id.tv_parse;
            if (clickedId == null || clickedId != targetId) {
                targetId = R.id.iv_close;
                if (clickedId != null && clickedId == targetId) {
                    // clearLink runs before the callback is read, so even if reading the listener
                    // throws, the link has already been cleared.
                    getLinkPreviewEditText().clearLink(true);
                    // This accessor calls Intrinsics.throwUninitializedPropertyAccessException when no listener
                    // was set, so the null check below is reached only if that call returns.
                    EventCallback callback = getCallbackListenerOf(StatusPreviewEditView.this);
                    if (callback != null) {
                        callback.onEvent(3, 0, null);
                        return;
                    }
                }
            } else {
                // The flag is set before parseLink runs, so it already reads true during that call
                // and anything it triggers.
                StatusPreviewEditView.this.setManualParse(true);
                LinkPreviewEditText linkEditText = getLinkPreviewEditText();
                linkEditText.parseLink();
            }
        }
    });

    /**
     * Used by the text watcher; like the other two accessors here, it throws rather than returning
     * null.
     */
    public static final ImageView getCloseIconOf(StatusPreviewEditView view) {
        ImageView icon = view.closeIcon;
        if (icon == null) {
            // Intrinsics.throwUninitializedPropertyAccessException is called with the field's name when
            // the view was never bound, which happens only if initView was skipped.
            Intrinsics.throwUninitializedPropertyAccessException("ivClose");
        }

        return icon;
    }

    public static final LinkPreviewEditText getInputEditTextOf(StatusPreviewEditView view) {
        LinkPreviewEditText editText = view.inputEditText;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linkPreviewEditText");
        }

        return editText;
    }

    /**
     * Read only by the close-icon branch of the click handler.
     */
    public static final EventCallback getCallbackListenerOf(StatusPreviewEditView view) {
        EventCallback callback = view.callbackListener;
        if (callback == null) {
            Intrinsics.throwUninitializedPropertyAccessException("callbackListener");
        }

        return callback;
    }


    public StatusPreviewEditView(Context context, AttributeSet attribute) {
        super(context, attribute);
        // The context is checked with Intrinsics.checkParameterIsNotNull before use; the AttributeSet is not checked.
        Intrinsics.checkParameterIsNotNull(context, "context");
        initView(context);
    }

    public final boolean isManualParse() {
        return this.manualParse;
    }

    public final void setManualParse(boolean manualParse) {
        this.manualParse = manualParse;
    }

    private final void initView(Context context) {
        // Inflates into this view as root so the findViewById calls below search its new children;
        // each result is checked non-null before the cast, so a layout lacking one of the ids
        // fails here.
        LayoutInflater.from(context).inflate(R.layout.status_widget_edit_view, this);
        View foundView = this.findViewById(R.id.et_input_url);
        Intrinsics.checkExpressionValueIsNotNull(foundView, "findViewById(R.id.et_input_url)");
        this.inputEditText = (LinkPreviewEditText) foundView;
        foundView = this.findViewById(R.id.iv_close);
        Intrinsics.checkExpressionValueIsNotNull(foundView, "findViewById(R.id.iv_close)");
        this.closeIcon = (ImageView) foundView;
        foundView = this.findViewById(R.id.tv_parse);
        Intrinsics.checkExpressionValueIsNotNull(foundView, "findViewById(R.id.tv_parse)");
        this.parseText = (TextView) foundView;
        ImageView icon = this.closeIcon;
        // Because the three fields were just assigned from checked lookups, these
        // uninitialized-property throws do not fire on this path.
        if (this.closeIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivClose");
        }

        icon.setOnClickListener((OnClickListener) this.clickListener);
        TextView parseView = this.parseText;
        if (this.parseText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvParse");
        }

        parseView.setOnClickListener((OnClickListener) this.clickListener);
        LinkPreviewEditText editText = this.inputEditText;
        if (this.inputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linkPreviewEditText");
        }

        editText.addTextChangedListener((TextWatcher) (new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                ImageView closeView = getCloseIconOf(StatusPreviewEditView.this);
                boolean isEmpty;
                // Empty means a null or zero-length Editable; the icon then gets 8 (View.GONE),
                // otherwise 0 (View.VISIBLE).
                if (editable == null || editable.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }

                int visibility;
                if (isEmpty) {
                    visibility = 8;
                } else {
                    visibility = 0;
                }

                closeView.setVisibility(visibility);
                if (editable == null || editable.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }

                int paddingDp;
                // End padding is 11dp for empty input and 36dp otherwise, converted to pixels by
                // DeviceUtils.dipToPx, leaving more room at the end while the close icon shows.
                if (isEmpty) {
                    paddingDp = 11;
                } else {
                    paddingDp = 36;
                }

                int paddingEnd = DeviceUtils.dipToPx(getContext(), paddingDp);
                LinkPreviewEditText input = getInputEditTextOf(StatusPreviewEditView.this);
                // Start, top and bottom padding are read back and passed unchanged, so only the
                // end padding changes.
                int paddingStart = getInputEditTextOf(StatusPreviewEditView.this).getPaddingStart();
                int paddingTop = getInputEditTextOf(StatusPreviewEditView.this).getPaddingTop();
                int paddingBottom = getInputEditTextOf(StatusPreviewEditView.this).getPaddingBottom();
                input.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        }));
    }

    public final LinkPreviewEditText getLinkPreviewEditText() {
        LinkPreviewEditText editText = this.inputEditText;
        if (this.inputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linkPreviewEditText");
        }

        return editText;
    }

    /**
     * A null listener throws; a non-null one replaces any earlier listener.
     */
    public final void setCallbackListener(EventCallback listener) {
        Intrinsics.checkParameterIsNotNull(listener, "callbackListener");
        this.callbackListener = listener;
    }

    @Metadata
    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument is ignored; this only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
