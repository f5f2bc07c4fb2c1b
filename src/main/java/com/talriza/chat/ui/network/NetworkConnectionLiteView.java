/*
 * Shows a one-line network tip where the whole text, plus an optional retry phrase, is one
 * clickable span, with a close button that hides the view. The tip text comes from the layout
 * attribute or from setText, and buildTipsText attaches the span to it. The child views exist only
 * when the constructor got attributes. A click on the text goes to the listener set through
 * setmOnClickListener; with none set, it opens system settings, but only while the network type is
 * "none".
 */
package com.talriza.chat.ui.network;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannetro.status.R;
import com.talriza.chat.AppResourceIds;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.util2.CommonUtils;

public class NetworkConnectionLiteView extends FrameLayout implements View.OnClickListener{

    private View rootView;
    private TextView tipsTextView;
    /**
     * When non-null, this listener takes every click on the tip text instead of the built-in
     * settings behaviour.
     */
    private View.OnClickListener retryClickListener;
    private SpannableStringBuilder tipsText;
    /**
     * Read only when the text is built, so it must be set before setText is called; nothing in
     * this class sets it back to false.
     */
    private boolean showRetry = false;

    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.retryClickListener = mOnClickListener;
    }
    private ClickableSpan connectionSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (retryClickListener == null) {
                Context context = getContext();
                if (TextUtils.equals(NetworkUtils.getNetworkType(context), "none")) {
                    EventReporter.reportEventDefault(100081);
                    CommonUtils.openSystemSettings(context);
                }
            } else {
                retryClickListener.onClick(widget);
            }

        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {

        }
    };

    public NetworkConnectionLiteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkConnectionLiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppResourceIds.Styleable.NetworkLiteView, defStyleAttr, 0);

        // Walks only the attributes actually given; index 0 of the styleable array is taken as the
        // tip text.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    String text = typedArray.getString(attr);
                    tipsText = buildTipsText(text);
                    break;
            }
        }
        typedArray.recycle();

        // With null attrs nothing is inflated and tipsTextView stays null, so setText only stores
        // the built text and getTipsView returns null.
        if (attrs != null) {
            initViews();
        }
    }

    // 构建可点击的文本
    private SpannableStringBuilder buildTipsText(String text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder tipsText = new SpannableStringBuilder(text);
        String connectionStr = getResources().getString(R.string.empty);
        if (showRetry) {
            connectionStr = getResources().getString(R.string.click_to_retry);
        }
        // The span covers the tip and the appended phrase. For example, a 10-character tip plus a
        // 5-character retry phrase gives a span from 0 to 15.
        int spanEndIndex = text.length() + connectionStr.length();

        tipsText.append(connectionStr);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted later at the end join the clickable span.
        tipsText.setSpan(connectionSpan, 0, spanEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return tipsText;
    }

    // 设置文本
    public void setText(int res) {
        String text = getResources().getString(res);
        setText(text);
    }

    public View getTipsView() {
        return tipsTextView;
    }

    // 设置文本
    public void setText(String text) {
        tipsText = buildTipsText(text);
        if (tipsTextView != null) {
            tipsTextView.setText(tipsText);
        }
    }

    public void setNormalText(int res) {
        // Set first because buildTipsText reads it, so the retry phrase is appended to this text
        // and to every later text.
        showRetry = true;
        setText(res);
    }

    // 初始化View元素
    private void initViews() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_network_error_lite, this);
        }
        rootView.findViewById(R.id.close_connection_lite).setOnClickListener(this);
        tipsTextView = rootView.findViewById(R.id.connection_lite_tips);
        // LinkMovementMethod is what routes touches on the ClickableSpan to its onClick.
        tipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsTextView.setText(tipsText);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {
        // Drops a click that DeviceUtils.isFastDoubleClick reports as a repeat within its 1000
        // window.
        if (DeviceUtils.isFastDoubleClick(v, 1000)) return;
        Context context = getContext();

        if (v.getId() == R.id.close_connection_lite) {
            // GONE also frees the view's layout space, and nothing in this class shows it again.
            setVisibility(View.GONE);
        }
    }
}
