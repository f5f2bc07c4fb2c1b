/*
 * A FrameLayout that inflates into itself either a network-error layout or an empty-state layout,
 * each styled by bit flags in viewStyle. switchLayout shows the empty layout only when
 * emptyViewEnable is set and the network is available; otherwise it shows the error layout.
 * promptView being non-null marks that the error layout is current. Each show method reuses the
 * children already inflated when they belong to its own layout, and otherwise clears them and
 * inflates its layout. Clicks open network settings, call the OnRefreshListener, or navigate to
 * the home tab.
 */
package com.talriza.chat.base.net;

import com.talriza.chat.base.util.NetworkUtils;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talriza.chat.base.AppResources;
import com.talriza.chat.base.cache.DrawableCache;
import com.talriza.chat.base.util.DensityUtil2;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.widget.AppEmptyView;

public class NetworkConnectionErrorView extends FrameLayout implements View.OnClickListener{

    /**
     * Bit flags. The default of 1 selects the error variant with the visible action button and the
     * camera prompt.
     */
    private int viewStyle = 1;
    /**
     * inflate with a parent attaches the layout and returns the parent, so this field ends up
     * holding this view itself. findViewById through it searches the inflated children.
     */
    private View inflatedView;
    /**
     * Set only while the error layout is shown; showEmptyView nulls it.
     */
    private TextView promptView;
    private boolean emptyViewEnable = false;
    public NetworkConnectionErrorView(Context context) {
        this(context,null);
    }

    public NetworkConnectionErrorView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Reads only error_style into viewStyle; action_style is matched but ignored.
     */
    public NetworkConnectionErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.ResStyleable.NetworkConnectionErrorView,defStyle,0);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if(attr == AppResources.ResStyleable.NetworkConnectionErrorView_error_style){
                viewStyle = a.getInt(attr, viewStyle);
            } else if(attr == AppResources.ResStyleable.NetworkConnectionErrorView_action_style){

            }
        }
        a.recycle();
        // Only XML-inflated instances build a layout here. emptyViewEnable is still false at this
        // point, so that layout is always the error one. Instances created in code show nothing
        // until setViewStyle.
        if(attrs != null){
            switchLayout();
        }
    }

    public void setViewStyle(int style) {
        viewStyle = style;
        switchLayout();
    }

    /**
     * Does not relayout by itself; it takes effect on the next setViewStyle.
     */
    public void setEmptyViewEnable(boolean enable) {
        emptyViewEnable = enable;
    }

    private void switchLayout() {
        if (emptyViewEnable && DeviceUtils.isNetworkAvailable()) {
            showEmptyView();
        } else {
            showNetworkError();
        }
    }

    /**
     * Custom prompt text. When set, it overrides the default prompt that showNetworkError picks
     * for the style.
     */
    private String text;

    public void setText(int resId) {
        setText(getResources().getString(resId));
    }

    /**
     * Stored even while the empty layout is shown, so it is applied when the error layout is next
     * built.
     */
    public void setText(String text){
        this.text = text;
        if(promptView != null){
            promptView.setText(text);
        }

    }

    private void showEmptyView() {
        // Coming from the error layout: the old children are cleared and the promptView marker is
        // dropped before the empty layout is inflated.
        if ((inflatedView != null && promptView != null)) {
            removeAllViews();
            promptView = null;
            inflatedView = LayoutInflater.from(getContext()).inflate(AppResources.ResLayout.fragment_empty_video, this);
        } else if (inflatedView == null) {
            inflatedView = LayoutInflater.from(getContext()).inflate(AppResources.ResLayout.fragment_empty_video, this);
        }
        setVisibility(VISIBLE);
        AppEmptyView emptyView = null;
        // inflatedView is this view, not an AppEmptyView, so in practice the findViewById branch
        // supplies the empty view.
        if (inflatedView instanceof AppEmptyView) {
            emptyView = (AppEmptyView)inflatedView;
        } else if (inflatedView != null) {
            emptyView = inflatedView.findViewById(AppResources.ResId.app_empty_view);
        }

        if (emptyView == null) {
            return;
        }

        emptyView.setOnClickListener(v -> onRetryClicked(v));
        // When both flags are set, 0x80 takes precedence over 0x100.
        if ((viewStyle & 0x80) == 0x80) {
            emptyView.hideIcon();
            emptyView.setEmptyType(1);
            ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams)layoutParams).topMargin = getContext()
                        .getResources()
                        .getDimensionPixelOffset(AppResources.ResDimen.base_empty_top_margin_b);
            }
        } else if ((viewStyle & 0x100) == 0x100) {
            emptyView.hideIcon();
            emptyView.setEmptyTextColor(AppResources.ColorRes.black);
            emptyView.setEmptyTextBottomMargin(AppResources.ResDimen.commen_empty_txt_bottom_margin);
            emptyView.setEmptyType(0);
        }
    }

    private OnRefreshListener refreshListener;

    private void onRetryClicked(View view) {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void showNetworkError(){
        // Coming from the empty layout, the children are replaced. When the error layout is
        // already shown, its existing views are restyled in place.
        if(inflatedView != null && promptView == null){
            removeAllViews();
            inflatedView = LayoutInflater.from(getContext()).inflate(AppResources.ResLayout.fragment_network_error_2, this);
        }else if(inflatedView == null){
            inflatedView = LayoutInflater.from(getContext()).inflate(AppResources.ResLayout.fragment_network_error_2, this);
        }
        View retry = inflatedView.findViewById(AppResources.ResId.retry_connect);
        Button makeBn = inflatedView.findViewById(AppResources.ResId.make_video);
        makeBn.setText(AppResources.CommonErrorType.make_videos);
        promptView = inflatedView.findViewById(AppResources.ResId.network_error_prompt);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.ResDimen.net_layout_def_txt_size));
        TextView errorContent = inflatedView.findViewById(AppResources.ResId.network_error_content);
        errorContent.setText(AppResources.CommonErrorType.no_internet);

        // Flags are tested in the order 2, 4, 8, 1, then 0x10 or 0x20, and only the first match
        // applies. Example: viewStyle 3 takes the 2 branch and gets no camera prompt, yet its 1
        // bit still adds the drawable below.
        int resId = 0;
        if((viewStyle & 2) == 2){
            errorContent.setVisibility(VISIBLE);
            makeBn.setVisibility(GONE);
            resId = AppResources.CommonErrorType.try_connect_prompt;
            promptView.setTextColor(getResources().getColor(AppResources.ColorRes.white_60_p));
        }else if((viewStyle & 4) == 4) {
            errorContent.setVisibility(GONE);
        } else if ((viewStyle & 8) == 8) {
            errorContent.setVisibility(GONE);
            promptView.setTextColor(getResources().getColor(AppResources.ColorRes.black_60_p));
        } else if ((viewStyle & 1) == 1) {
            makeBn.setVisibility(VISIBLE);
            resId = AppResources.CommonErrorType.launch_camera_prompt;
        } else if ((viewStyle & 0x10) == 0x10
                || ((viewStyle & 0x20) == 0x20)){
            makeBn.setVisibility(VISIBLE);
            if ((viewStyle & 0x20) == 0x20) {
                makeBn.setText(AppResources.CommonErrorType.refresh);
            } else {
                makeBn.setText(AppResources.CommonErrorType.retry);
            }
            retry.setVisibility(GONE);
            resId = AppResources.CommonErrorType.try_connect_prompt;
            promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.ResDimen.recorder_router_net_layout_txt_size));
            errorContent.setVisibility(VISIBLE);
            errorContent.setText(AppResources.CommonErrorType.network_error);
            errorContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Custom text wins over the style's prompt. With neither set, the prompt keeps whatever
        // text it already had.
        if (text != null) {
            promptView.setText(text);
        } else if (resId != 0) {
            promptView.setText(resId);
        }

        // Tested separately from the branch above, so either bit alone is enough to add the top
        // drawable.
        if ((viewStyle & 2) == 2
                || (viewStyle & 1) == 1) {
            errorContent.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableCache.getInstance().getDrawable2(getContext(), AppResources.ResDrawable.img_default_load_failed), null, null);
        }

        retry.setOnClickListener(this);
        makeBn.setOnClickListener(this);

        // The casts rely on the layout placing these views inside a LinearLayout. Margins come
        // from DensityUtil2.scale using fixed reference numbers and the current screen width or
        // height.
        LinearLayout.LayoutParams promptvp_ = (LinearLayout.LayoutParams) promptView.getLayoutParams();
        int promptM = DensityUtil2.scale(40, 375, DeviceUtils.getScreenWidth(getContext()));
        promptvp_.setMarginStart(promptM);
        promptvp_.setMarginEnd(promptM);
        promptView.setLayoutParams(promptvp_);

        int makeP_t = DensityUtil2.scale(28, 925, DeviceUtils.getScreenHeight(getContext()));
        int tryP_t = DensityUtil2.scale(36, 925, DeviceUtils.getScreenHeight(getContext()));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeBn.getLayoutParams();
        lp.setMargins(0, makeP_t, 0, 0);
        makeBn.setLayoutParams(lp);

        LinearLayout.LayoutParams tryP = (LinearLayout.LayoutParams) retry.getLayoutParams();
        tryP.setMargins(0, tryP_t, 0, 0);
        retry.setLayoutParams(tryP);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onClick(View view) {
        // Repeated clicks within 1000 ms on the same view are dropped.
        if(DeviceUtils.isFastDoubleClick(view, 1000)){
            return;
        }
        Context context = getContext();
        int id = view.getId();
        if (id == AppResources.ResId.retry_connect) {
            retryConnect(context);
        } else if (id == AppResources.ResId.make_video) {
            // Example: viewStyle 0x30 gives (0x30 & 0xF) == 0 and (0x30 & 0x30) != 0, so the
            // button retries. viewStyle 0x11 has the low bit set, so the button navigates to the
            // home tab instead.
            if ((viewStyle & 0xF) == 0 && (viewStyle & 0x30) != 0) {
                retryConnect(context);
            } else {
                ARouter.getInstance().build("/home/home_tab").withInt("home_type", 3).navigation();
            }
        }
    }

    private void retryConnect(Context context){
        // With no network, the user is sent to system settings and no refresh happens.
        if(TextUtils.equals(NetworkUtils.getNetworkType(context),"none")){
            com.talriza.chat.base.util.NetworkUtils.openNetworkSettings(context);
        } else {
            if(refreshListener != null){
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * The listener is shared by the retry click on the error layout and the click on the empty
     * view.
     */
    public void setLoadingListener(OnRefreshListener listener){
        refreshListener = listener;
    }

    public interface OnRefreshListener{
        void onRefresh();
    }

}
