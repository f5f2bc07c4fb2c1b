/*
 * Manages two dialogs for a profile edit screen. One is a bottom sheet with three option rows,
 * relabelled for either gender or picture source. The other is a save dialog that can show a
 * failure message with a single OK button. Both dialogs are built once in the constructor, and
 * every button click comes back through onClick, which forwards it to the EditDialogListener and
 * then dismisses. Lifecycle callbacks keep a resumed flag that gates every show call.
 */
package com.talriza.chat.me.edit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lannetro.status.R;

public class EditDialogManager implements View.OnClickListener, LifecycleObserver {
    private BottomSheetDialog bottomSheetDialog;
    private Activity context;
    private int dialogType;
    private TextView firstOptionView;
    private EditDialogListener listener;
    private TextView okView;
    private Dialog saveDialog;
    private TextView secondOptionView;
    private TextView thirdOptionView;
    private TextView titleView;
    private View yesLayout;
    private TextView contentView;
    /**
     * Starts false, becomes true when an ON_RESUME reaches this observer, and becomes false again
     * on ON_PAUSE. While it is false, the show methods still relabel the views but do not display
     * anything, so a request made while paused is dropped rather than queued.
     */
    private boolean resumed;

    public interface EditDialogListener {
        void onCancel();

        void onOptionSelected(int dialogType, int position, String text);

        void onYesClick();

        void onOkClick();
    }

    public EditDialogManager(Activity activity, EditDialogListener listener) {
        this.context = activity;
        this.listener = listener;
        // Both dialogs and all their views are built here, so the show methods and onClick can use
        // the fields without null checks.
        initSaveDialog();
        initGenderDialog();
    }

    private void initSaveDialog() {
        this.saveDialog = new Dialog(this.context);
        this.saveDialog.setContentView(R.layout.me_dialog_edit_save);
        this.titleView = (TextView) this.saveDialog.findViewById(R.id.tv_title);
        this.contentView = (TextView) this.saveDialog.findViewById(R.id.tv_content);
        this.okView = (TextView) this.saveDialog.findViewById(R.id.tv_ok);
        TextView yesView = (TextView) this.saveDialog.findViewById(R.id.tv_yes);
        TextView noView = (TextView) this.saveDialog.findViewById(R.id.tv_no);
        this.yesLayout = this.saveDialog.findViewById(R.id.ll_yes);
        this.okView.setOnClickListener(this);
        yesView.setOnClickListener(this);
        noView.setOnClickListener(this);
    }

    /**
     * Stores the type that onClick reports with each option. A value of 10 shows the gender sheet
     * and 20 the picture-source sheet; any other value only stores the type.
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
        if (10 == dialogType) {
            showGenderDialog();
        } else if (20 == dialogType) {
            showPictureSourceDialog();
        }
    }

    /**
     * When called directly, this leaves dialogType unchanged, so option clicks report whichever
     * type was set last, or 0 if none was set.
     */
    public void showGenderDialog() {
        this.firstOptionView.setText(R.string.female);
        this.secondOptionView.setText(R.string.male);
        this.thirdOptionView.setText(R.string.cancel);
        if (this.resumed) {
            this.bottomSheetDialog.show();
        }
    }

    private void initGenderDialog() {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_edit_gender, null);
        this.firstOptionView = (TextView) contentView.findViewById(R.id.tv_first);
        this.secondOptionView = (TextView) contentView.findViewById(R.id.tv_second);
        this.thirdOptionView = (TextView) contentView.findViewById(R.id.tv_third);
        this.firstOptionView.setOnClickListener(this);
        this.secondOptionView.setOnClickListener(this);
        this.thirdOptionView.setOnClickListener(this);
        this.bottomSheetDialog = new BottomSheetDialog(this.context, R.style.BottomDialog);
        this.bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        this.bottomSheetDialog.setContentView(contentView);
    }

    public void showPictureSourceDialog() {
        this.firstOptionView.setText(R.string.choose_form_gallery);
        this.secondOptionView.setText(R.string.take_picture);
        this.thirdOptionView.setText(R.string.cancel);
        if (this.resumed) {
            this.bottomSheetDialog.show();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // tv_third, the Cancel row, has no case here, so its click only reaches the dismiss below
        // and the listener is not told.
        switch (v.getId()) {
            case R.id.tv_first:
                if (this.listener != null) {
                    // Sends the current type, position 0 and the shown label; for example, on the
                    // gender sheet this is (10, 0, the female text).
                    this.listener.onOptionSelected(this.dialogType, 0, this.firstOptionView.getText().toString());
                    break;
                }
                break;
            case R.id.tv_second:
                if (this.listener != null) {
                    this.listener.onOptionSelected(this.dialogType, 1, this.secondOptionView.getText().toString());
                    break;
                }
                break;
            case R.id.tv_no:
                if (this.listener != null) {
                    this.listener.onCancel();
                }
                this.saveDialog.dismiss();
                break;
            case R.id.tv_ok:
                if (this.listener != null) {
                    this.listener.onOkClick();
                }
                this.saveDialog.dismiss();
                break;
            case R.id.tv_yes:
                if (this.listener != null) {
                    this.listener.onYesClick();
                }
                this.saveDialog.dismiss();
                break;
        }
        // Runs after every click, including the save-dialog buttons; dismissing a dialog that is
        // not showing has no visible effect.
        this.bottomSheetDialog.dismiss();
    }

    public void showSaveFailed(int code, String msg) {
        this.titleView.setText(R.string.me_edit_save_failed);
        this.titleView.setVisibility(0);
        // Uses the stock failure text when msg is null or empty, or when code is -99 even if msg
        // has text. For example, (-99, "x") shows the stock text, while (5, "x") shows "x".
        if (TextUtils.isEmpty(msg) || code == -99) {
            this.contentView.setText(R.string.me_edit_save_failed_tips);
        } else {
            this.contentView.setText(msg);
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so the single OK button replaces the yes/no row.
        // Nothing here makes that row visible again.
        this.okView.setVisibility(0);
        this.yesLayout.setVisibility(8);
        if (this.resumed) {
            this.saveDialog.show();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner source) {
        this.resumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner source) {
        this.resumed = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onLifecycleChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
}
