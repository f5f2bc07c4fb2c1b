/*
 * Hosts a horizontal strip of media slots with a description line, a next button and an optional
 * save checkbox. initViews inflates the layout, binds the child views and wires a MvPickAdapter
 * into the RecyclerView. Callers then supply slot configs with setMediaConfigs, fill slots with
 * addMediaConfig or addUri, and move or read the selection through getters that go to the adapter.
 * The next button background follows how many leading slots hold media. Its label switches between
 * post and post-and-save with the checkbox once a checked-change listener is installed.
 */
package com.talriza.chat.camera.mv.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.edit.widget.SpaceItemDecoration;
import com.talriza.chat.camera.mv.adapter.MvPickAdapter;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.util.ArrayList;
import java.util.List;

@Metadata
public final class PickMediaView extends ConstraintLayout {
    private TextView descTextView;
    private TextView nextBtn;
    private RecyclerView recyclerView;
    private CheckBox saveCheckBox;
    private MvPickAdapter pickImageAdapter;
    /**
     * Used only as the adapter's starting list; setMediaConfigs hands the caller's list to the
     * adapter directly.
     */
    private final List<MvMediaConfig> mediaList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;

    /**
     * Static accessor that the checkbox wrapper below uses to reach nextBtn; it throws
     * UninitializedPropertyAccessException if the field is still null.
     */
    public static final TextView getNextBtn(PickMediaView view) {
        TextView nextBtn = view.nextBtn;
        if (nextBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextBtn");
        }
        return nextBtn;
    }

    public PickMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        initViews(context);
    }

    private void initViews(Context ctx) {
        // Inflating with this as root attaches the layout's children to this view, which is why
        // findViewById below can find them.
        setBackgroundResource(R.drawable.pick_photo_selected_dialog_bg);
        inflate(ctx, R.layout.camera_include_mv_sel_img, this);

        View view = findViewById(R.id.pick_photo_best_tip);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.pick_photo_best_tip)");
        this.descTextView = (TextView) view;

        View view2 = findViewById(R.id.pick_photo_next);
        Intrinsics.checkExpressionValueIsNotNull(view2, "findViewById(R.id.pick_photo_next)");
        this.nextBtn = (TextView) view2;

        View view3 = findViewById(R.id.recycler_view_selected);
        Intrinsics.checkExpressionValueIsNotNull(view3, "findViewById(R.id.recycler_view_selected)");
        this.recyclerView = (RecyclerView) view3;

        View view4 = findViewById(R.id.check_save);
        Intrinsics.checkExpressionValueIsNotNull(view4, "findViewById(R.id.check_save)");

        this.saveCheckBox = (CheckBox) view4;
        // Both values are converted to pixels for the screen density. The adapter receives the
        // 56dp value, and the item decoration spaces items by the 10dp value.
        int dp56 = DeviceUtils.dipToPx(ctx, 56);
        int dp10 = DeviceUtils.dipToPx(ctx, 10);
        this.pickImageAdapter = new MvPickAdapter(ctx, mediaList, dp56);
        // Horizontal, and the list is not reversed.
        this.linearLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);

        // This null check and the ones in later methods throw UninitializedPropertyAccessException
        // with their own label when a view field was never bound.
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }
        LinearLayoutManager linearLayoutManager = this.linearLayoutManager;
        if (linearLayoutManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linearLayoutManager");
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }
        recyclerView2.addItemDecoration(new SpaceItemDecoration(dp10));
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        recyclerView3.setAdapter(mvPickAdapter);
        TextView nextBtn = this.nextBtn;
        if (nextBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextBtn");
        }
        // The button starts with the same background that updateNextButton uses when no slot is
        // filled.
        nextBtn.setBackgroundResource(R.drawable.me_bg_button_enabled);
    }

    /**
     * Item clicks go straight to the adapter; a null listener fails the parameter check.
     */
    public final void setItemClickListener(ItemClickAdapter.OnItemClickListener onItemClickListener) {
        Intrinsics.checkParameterIsNotNull(onItemClickListener, "listener");
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        mvPickAdapter.setOnItemClickListener(onItemClickListener);
    }

    public final void setNextClickListener(OnClickListener onClickListener) {
        Intrinsics.checkParameterIsNotNull(onClickListener, "listener");
        TextView textView = this.nextBtn;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextBtn");
        }
        textView.setOnClickListener(onClickListener);
    }

    /**
     * Calling this makes the save checkbox visible and resets the button label to the plain post
     * text.
     */
    public final void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener  onCheckedChangeListener) {
        Intrinsics.checkParameterIsNotNull(onCheckedChangeListener, "listener");
        TextView textView = this.nextBtn;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextBtn");
        }
        textView.setText(R.string.ugc_edit_post);
        CheckBox checkBox = this.saveCheckBox;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveCheckBox");
        }
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        CheckBox checkBox1 = this.saveCheckBox;
        if (checkBox1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveCheckBox");
        }
        // CompoundButton holds a single checked-change listener, so this wrapper replaces the one
        // just set. It forwards to the caller first, then shows post-and-save when checked and
        // post when unchecked.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                onCheckedChangeListener.onCheckedChanged(compoundButton, checked);
                if (checked) {
                    getNextBtn(PickMediaView.this).setText(R.string.ugc_edit_post_and_save);
                    return;
                }
                getNextBtn(PickMediaView.this).setText(R.string.ugc_edit_post);
            }
        });
        CheckBox checkBox2 = this.saveCheckBox;
        if (checkBox2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveCheckBox");
        }
        checkBox2.setVisibility(View.VISIBLE);
    }

    /**
     * The description is formatted with the number of configs, so passing 3 configs fills the
     * string's argument with 3.
     */
    public final void setMediaConfigs(List<MvMediaConfig> mediaConfig) {
        Intrinsics.checkParameterIsNotNull(mediaConfig, "mediaConfig");
        TextView textView = this.descTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("descTv");
        }
        textView.setText(getResources().getString(R.string.mv_temp_tips_select, mediaConfig.size()));
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        mvPickAdapter.setMediaList(mediaConfig);
        // This runs after the adapter has the new slots, so the count it reads reflects them.
        updateNextButton();
    }

    /**
     * The uri goes to the adapter's updateSelectedPath. The button background is recomputed only
     * in setMediaConfigs and addMediaConfig, not here.
     */
    public final void addUri(Uri uri) {
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        mvPickAdapter.updateSelectedPath(uri);
    }

    public final void addMediaConfig(MvMediaConfig mediaConfig) {
        Intrinsics.checkParameterIsNotNull(mediaConfig, "mediaConfig");
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        mvPickAdapter.setSelectedImage(mediaConfig);
        updateNextButton();
    }

    /**
     * The background depends only on getSelectCount. One or more leading filled slots switch it to
     * the selector drawable, and zero restores the initial background.
     */
    private final void updateNextButton() {
        if (getSelectCount() > 0) {
            TextView textView = this.nextBtn;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nextBtn");
            }
            textView.setBackgroundResource(R.drawable.button_selector);
            return;
        }
        TextView textView = this.nextBtn;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextBtn");
        }
        textView.setBackgroundResource(R.drawable.me_bg_button_enabled);
    }

    public final int getItemCount() {
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        return mvPickAdapter.getItemCount();
    }

    /**
     * The layout manager needs the RecyclerView it lays out; the state argument is passed as null.
     */
    public final void smoothScrollTo(int position) {
        LinearLayoutManager linearLayoutManager = this.linearLayoutManager;
        if (linearLayoutManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linearLayoutManager");
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }
        linearLayoutManager.smoothScrollToPosition(recyclerView, null, position);
    }

    /**
     * Throws instead of returning null when the adapter reports no selected item.
     */
    public final MvMediaConfig getSelectInfo() {
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        MvMediaConfig selectInfo = mvPickAdapter.getSelectedItem();
        Intrinsics.checkExpressionValueIsNotNull(selectInfo, "mPickImageAdapter.selectInfo");
        return selectInfo;
    }

    /**
     * Scrolling is separate; smoothScrollTo brings a position into view.
     */
    public final void selectMediaAt(int i) {
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        // This only moves the adapter's selection to position i.
        mvPickAdapter.setSelectedPosition(i);
    }

    /**
     * Like getSelectInfo, this throws instead of returning null when the adapter has no item at i.
     */
    public final MvMediaConfig getMediaConfig(int i) {
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        MvMediaConfig info = mvPickAdapter.getItem(i);
        Intrinsics.checkExpressionValueIsNotNull(info, "mPickImageAdapter.getInfo(position)");
        return info;
    }

    public final int getSelectPosition() {
        MvPickAdapter mvPickAdapter = this.pickImageAdapter;
        if (mvPickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPickImageAdapter");
        }
        return mvPickAdapter.getSelectedPosition();
    }

    /**
     * Counts filled slots from position 0 onward. Slots filled, empty, filled give 1, not 2. Three
     * filled slots give 3, and an empty adapter gives 0.
     */
    public final int getSelectCount() {
        int count = getItemCount();

        int selectCount = 0;
        for (int i = 0; i < count; i++) {
            SelectableMedia imageInfo = getMediaConfig(i).getImageInfo();
            if (imageInfo == null || imageInfo.getMediaInfo()==null){
                // Counting stops at the first slot without media
                return selectCount;
            }else {
                selectCount += 1;
            }
        }
        return  selectCount;
    }

}
