/*
 * Lets the user rename a collected music item: the item arrives as a serializable intent extra,
 * its title fills a 30-character field with a live counter, and the done button sends the trimmed
 * title through the presenter. The presenter answers through showUpdated or showError, and both
 * close the progress dialog. On success the new title is written back to the item, broadcast on
 * EventBus and returned to the caller as the "musicname" result. Leaving with an edited but
 * unsaved title asks for confirmation first. initView relies on musicInfo from initData and on
 * titleEdit from initListener.
 */
package com.talriza.chat.collect.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseUploadActivity;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.common.protocal.MusicTitleEditView;
import com.talriza.chat.collect.common.protocal.impl.MusicTitleEditPresenter;
import com.talriza.chat.request.MusicTitleChangedEvent;
import com.talriza.chat.util2.ViewAnimator;

public class MusicTitleEditActivity extends BaseUploadActivity implements View.OnClickListener,
        MusicTitleEditView {

    private EditText titleEdit;
    private TextView lengthText;
    private ImageView backButton;
    private TextView doneButton;
    private AfMusicColletInfo musicInfo;
    private String newTitle;

    @Override
    protected BasePresenter createPresenter() {
        // The presenter comes from the overridable newPresenter; saveTitle casts it to
        // MusicTitleEditPresenter, so an override must return that type.
        return newPresenter();
    }

    protected MusicTitleEditPresenter newPresenter() {
        return new MusicTitleEditPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.collect_activity_music_title_edit);
        setTranslucentStatus(true);
        // If the extra is missing or of another type, the cast or the title read throws and
        // musicInfo stays null; the screen then shows an empty field and saving sends nothing.
        try {
            musicInfo = (AfMusicColletInfo) getIntent().getSerializableExtra("musiccollectinfo");
            newTitle = musicInfo.title;
        } catch (Exception e) {
            musicInfo = null;
        }
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        doneButton = (TextView) findViewById(R.id.tv_done);
        doneButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.et_title);
        // Caps typed input at 30 characters, matching the "n/30" counter below.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Writes to lengthText, so lengthText has to be found before any text is set on
                // the field.
                lengthText.setText(charSequence.length() + "/30");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        lengthText = (TextView) findViewById(R.id.tv_length);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (musicInfo != null) {
            String s = musicInfo.title;
            // Longer titles are cut to their first 30 characters so the initial text fits the
            // limit; the cursor is then placed at the end.
            if (musicInfo.title.length() > 30) {
                s = musicInfo.title.substring(0, 30);
            }
            titleEdit.setText(s);
            titleEdit.setSelection(s.length());
        }
    }

    @Override
    public void showUpdated() {
        // Runs after the presenter's updateTitle succeeds, so the in-memory item, listeners on
        // EventBus and the calling screen all get the saved title.
        musicInfo.title = newTitle;
        EventBus.getDefault().post(new MusicTitleChangedEvent(musicInfo.music_id, musicInfo.title));
        Intent intent = getIntent();
        intent.putExtra("musicname", newTitle);
        setResult(RESULT_OK, intent);
        dismissAllDialog();
        finish();
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        dismissAllDialog();
        // Code 110000 shows the token-expired message and calls onSetup on the application; -99
        // shows the network message; any other code shows the server's own message.
        if (errorCode == 110000) {
            showToast(R.string.base_token_expired);
            VshowApplication.getInstance().onSetup();
        } else if (errorCode == -99) {
            showToast(R.string.base_network_unavailable);
        } else {
            showToast(errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Both actions run only when the button's press animation ends, and the animation is
            // tied to this activity's lifecycle.
            ViewAnimator.animate(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                @Override
                public void onEndListener(View view, Animator animator) {
                    onBackPressed();
                }
            });
        } else if (id == R.id.tv_done) {
            ViewAnimator.animate(v, getLifecycle(), new ViewAnimator.OnAnimEndListener() {
                @Override
                public void onEndListener(View view, Animator animator) {
                    saveTitle();
                }
            });
        }
    }

    private boolean hasTitleChanged() {
        // Also stores the trimmed text in newTitle as a side effect. Surrounding spaces don't
        // count: with original "Song" and field "Song ", the result is false. With no musicInfo,
        // any non-blank text counts as changed.
        newTitle = titleEdit.getText().toString().trim();
        boolean title = !newTitle.equals(musicInfo == null ? "" : musicInfo.title);
        return title;
    }

    @Override
    public void onBackPressed() {
        if (hasTitleChanged()) {
            showUnsavedDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showUnsavedDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showMessageById(
                this,
                0,
                R.string.edit_unsaved_tips,
                R.string.cancel,
                R.string.confirm,
                AutoPlayStrings.refreshWhat,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onRightClick() {
                        // Confirm discards the edit and calls finish directly, so the unsaved
                        // check in onBackPressed is not run again; cancel only closes the dialog
                        // and keeps the user editing.
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void saveTitle() {
        newTitle = titleEdit.getText().toString().trim();
        // Blank or whitespace-only text is rejected before any request; with no musicInfo nothing
        // is sent.
        if (TextUtils.isEmpty(newTitle)) { //判定用户设置的声音名称是否为空
            showToast(R.string.edit_toast_name_null);
        } else if (musicInfo != null) {
            // The progress dialog stays up until showUpdated or showError dismisses it.
            showProgressDialog();
            ((MusicTitleEditPresenter) presenter).updateTitle(musicInfo.music_id, newTitle);
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }
}
