/*
 * Lets the signed-in user edit their cached profile (avatar, name, gender, birthday, bio and
 * LannetroID) and bind a phone number. initView copies the cached AfUserInfo into the form and
 * into the original* fields. On save, readInputs snapshots the form into the new* fields,
 * saveProfile validates them and sends one editProfile request, and its success handler writes
 * only the changed values back into the cache and posts a profile-update event. The avatar changes
 * on its own path: a camera or gallery result (request codes 1 and 2, the same codes used for the
 * permission requests) gives a URI, ClipPhotoDialog crops it, and the cropped file is uploaded at
 * once, with the returned URL kept in newAvatarUrl until the profile is saved. profileType from
 * the intent picks the normal form (0), the sign-up layout (1) or a mode that focuses the ID field
 * (2).
 */
package com.talriza.chat.me.edit;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSONObject;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DensityUtil2;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.edit.dialog.EditDialogManager;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.recommend.popular.viewmodel.PermissionViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.SelectionList;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.ui.customview.SoftKeyboardObserver;
import com.talriza.chat.util2.ClipPhotoDialog;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.KeyboardUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.ViewAnimator;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.widget.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements View.OnClickListener for every tappable view and View.OnTouchListener to record
 * whether the bio field got the last press. It also implements
 * EditDialogManager.EditDialogListener, which receives the gender and avatar-source choices.
 */
public class ProfileEditorActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        EditDialogManager.EditDialogListener {

    private ImageView ivBack;
    private TextView tvDone;
    private CircleImageView avatarView;

    private ImageView ivVip;
    private EditText etName;
    private TextView tvGender;
    private TextView tvBirthday;
    private EditText etBio;

    private TextView tvBioLength;

    private ScrollView scrollView;

    private View phoneLayout;
    private TextView phoneBindTv;
    private View bindPhoneArrow;
    private TextView tvPhone;

    /**
     * Used only by the name watcher, which shows a toast when the text is exactly this long.
     */
    final int maxNameLength = 16;
    /**
     * Used by the same kind of watcher on the ID field, and also caps the cursor position set in
     * mode 2.
     */
    final int maxIdLength = 16;
    private View lannetroIdLayout;
    private EditText etId;
    private TextView tvLannetroTips;

    /**
     * Recycled and cleared in onDestroy if set.
     */
    private Bitmap avatarBitmap;
    private AfUserInfo userInfo;

    /**
     * Local path of the chosen or cropped avatar image. It is set from the camera file, from the
     * gallery lookup, or from the cropped file after upload, and is sent with the profile-update
     * event.
     */
    private String avatarPath;
    /**
     * MediaStore entry used as the camera output when no FileProvider URI could be made on API
     * above 28; when set, onActivityResult hands it to the cropper.
     */
    private Uri cameraUri;
    /**
     * cameraTempFile is the camera output file, and the previous one is deleted each time the
     * camera opens. pendingFile is deleted in onDestroy if set.
     */
    private File cameraTempFile, pendingFile;
    /**
     * True while the crop dialog is open; getPageId switches between its two page ids on this
     * flag.
     */
    private boolean avatarUploading;
    private EditDialogManager editDialogManager;

    /**
     * Sends both the avatar upload and the profile edit request.
     */
    private UseOkHttp uploadClient;

    /**
     * Starts equal to the original ID and is refreshed from the field by readInputs.
     */
    private String newLannetroId;
    private String originalLannetroId;

    private com.bigkoo.pickerview.view.TimePickerView birthdayPicker;

    private PermissionViewModel viewModel;

    // Values read from the inputs, compared with the original profile values
    private String newName, newGender, newBirthday, newBio;
    /**
     * Snapshot of the cached profile taken in initView. hasChanges and the save success handler
     * compare against these values.
     */
    private String originalName, originalGender, originalBirthday, originalBio;
    /**
     * avatarUrl is the cached avatar. newAvatarUrl starts equal to it and takes the URL returned
     * by an avatar upload, so hasChanges sees a new avatar before the profile is saved.
     */
    private String avatarUrl, newAvatarUrl;
    /**
     * Read from the PROFILE_TYPE extra, default 0. Value 1 switches to the sign-up layout and
     * skips the empty-name check and the unsaved-changes prompt; value 2 focuses the ID field.
     */
    private int profileType = 0;
    /**
     * Set on each ACTION_DOWN seen by onTouch: true for the bio field, false for the name field.
     * adjustScrollPosition scrolls only while this is true.
     */
    private boolean bioTouched;
    /**
     * First keyboard height reported, used as the base scroll offset in the sign-up layout; it
     * stays 0 until the keyboard is shown.
     */
    private int bioScrollY = 0;
    private boolean autoScrollEnabled = true;

    /**
     * Starts the editor with the gotoBioEdit flag, so scheduleBioFocus focuses the bio field and
     * fakes a tap on it.
     */
    public static void startBioEdit(Context context){
        Intent intent = new Intent(context, ProfileEditorActivity.class);
        intent.putExtra("gotoBioEdit",true);
        context.startActivity(intent);
    }

    /**
     * profileType is read here because applySignUpLayout and the mode-2 branch of initView both
     * branch on it. The permission view model's result is routed to handlePermissionState, which
     * shows the denial dialog.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.me_activity_edit);
        setTranslucentStatus(true);

        uploadClient = new UseOkHttp();
        readProfileType(getIntent());

        viewModel = ViewModelProviders.of(this).get(PermissionViewModel.class);
        viewModel.getPermissionResult().observe(this, this::handlePermissionState);
    }

    /**
     * Looks up all views, routes their clicks to onClick, and routes presses on the name and bio
     * fields to onTouch. applySignUpLayout must follow the lookups, since it hides and shows views
     * found here, including tvDone.
     */
    @Override
    protected void initListener(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back);
        tvDone = findViewById(R.id.tv_done);
        avatarView = findViewById(R.id.civ_user_head);
        ivVip = findViewById(R.id.iv_vip);
        etName = findViewById(R.id.et_name);
        tvGender = findViewById(R.id.tv_gender);
        tvBirthday = findViewById(R.id.tv_brith);
        etBio = findViewById(R.id.et_bio);
        tvBioLength = findViewById(R.id.tv_bio_length);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        phoneBindTv = findViewById(R.id.phone_bind_tv);
        bindPhoneArrow = findViewById(R.id.bind_phone_arrow);
        tvPhone = findViewById(R.id.tv_phone);
        phoneLayout = findViewById(R.id.tv_phone_layout);
        lannetroIdLayout = findViewById(R.id.rl_lannetro_id);
        etId = findViewById(R.id.et_id);
        tvLannetroTips = findViewById(R.id.tv_lannetro_tips);

        bindClickListener(ivBack);
        bindClickListener(tvDone);
        bindClickListener(avatarView);
        bindClickListener(etName);
        bindClickListener(tvGender);
        bindClickListener(tvBirthday);
        bindClickListener(etBio);
        bindClickListener(etId);
        etName.setOnTouchListener(this);
        etBio.setOnTouchListener(this);

        initDialogManager();
        applySignUpLayout();

        scheduleBioFocus();
    }

    /**
     * Acts only when the gotoBioEdit extra is present and true, as startBioEdit sets it.
     */
    private void scheduleBioFocus() {
        if(getIntent().hasExtra("gotoBioEdit") &&
                getIntent().getBooleanExtra("gotoBioEdit", false)) {
            etBio.requestFocus();
            etBio.postDelayed(this::simulateBioTap, 50);
        }
    }

    /**
     * Sends a down event and then an up event at (0,0) to the bio field. Dispatching them also
     * runs the field's OnTouchListener, so onTouch sets bioTouched to true as if the user had
     * pressed it.
     */
    private void simulateBioTap() {
        etBio.dispatchTouchEvent(
                MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        0f,
                        0f,
                        0));

        etBio.dispatchTouchEvent(
                MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP,
                        0f,
                        0f,
                        0));
    }

    /**
     * In sign-up mode the name and phone rows are hidden, and the header Done button is replaced
     * by a visible save button whose click also goes to onClick.
     */
    private void applySignUpLayout() {
        if(profileType == 1) {
            scrollView.setBackgroundResource(R.drawable.bg_login);
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.me_sign_up);

            findViewById(R.id.name_layout).setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);

            View saveBtn = findViewById(R.id.save_btn);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);
            tvDone.setVisibility(View.GONE);
        }
    }

    /**
     * The activity is passed as the manager's listener, so gender and avatar-source choices come
     * back through onOptionSelected.
     */
    private void initDialogManager() {
        editDialogManager = new EditDialogManager(this, this);
        // The dialog manager follows this activity's lifecycle
        getLifecycle().addObserver(editDialogManager);
    }

    /**
     * Defers adjustScrollPosition to a later turn of the ScrollView's message queue instead of
     * running it inside the text or keyboard callback.
     */
    private void postScrollAdjust() {
        scrollView.post(this::adjustScrollPosition);
    }

    /**
     * Scrolls only while the last press was on the bio field. In sign-up mode the target is
     * bioScrollY minus 210 dp, plus however far the content (child height + 27 dp) overflows the
     * viewport. For example, with 1 dp = 1 px, bioScrollY 800, child 900 and scroll height 700:
     * 927 > 700, so the target is 800 − 210 + 227 = 817. In other modes it scrolls by the view
     * height, and ScrollView clamps that to the bottom.
     */
    private void adjustScrollPosition() {
        if(bioTouched) {
            if (profileType == 1) {
                final int statusBarOffset = DensityUtil2.dipToPx(210.0F);
                int bottomPadding = DensityUtil2.dipToPx(27.0F);
                final int scrollHeight = scrollView.getHeight();

                // Adds the content height to the 27 dp padding; without a child, only the padding
                // is compared with the viewport.
                if (scrollView.getChildAt(0) != null)
                    bottomPadding += scrollView.getChildAt(0).getHeight();

                if (bottomPadding > scrollHeight)
                    scrollView.smoothScrollTo(0, bioScrollY - statusBarOffset + (bottomPadding - scrollHeight));
                else
                    scrollView.smoothScrollTo(0, bioScrollY - statusBarOffset);
            } else {
                scrollView.smoothScrollTo(0, scrollView.getHeight());
            }
        }
    }

    private void bindClickListener(View view) {
        view.setOnClickListener(this);
    }

    /**
     * Fills the form from CacheManager's cached user info and records the original values, so the
     * cache must hold a user when this runs. It also builds the birthday picker, installs the text
     * watchers and keyboard observer, and in mode 2 moves focus to the ID field.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(Bundle savedInstanceState) {
        userInfo = CacheManager.getInstance().getUserInfo();

        avatarUrl = userInfo.getAvatarUrl();
        newAvatarUrl = avatarUrl;
        originalName = userInfo.getName();
        originalBirthday = userInfo.getBirthday();
        originalBio = userInfo.getUser_bio();
        originalLannetroId = userInfo.lannetro_id;
        newLannetroId = originalLannetroId;

        GlideUtil.loadAvatar(avatarView, avatarUrl);

        if (userInfo.isVIP())
            ivVip.setBackgroundResource(R.drawable.ic_v);

        etName.setText(originalName);

        // With edit status 0 the ID row is shown with its tips at full height and the field stays
        // editable. Any other status disables the field and shrinks the tips to 1 px. The save
        // success handler sets status 1 after an ID change.
        if (userInfo.getEdit_status() == 0) {
            lannetroIdLayout.setVisibility(View.VISIBLE);
            etId.setText(originalLannetroId);
            tvLannetroTips.setText(R.string.edit_vskitid_tips);
            ViewGroup.LayoutParams layoutParams = tvLannetroTips.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvLannetroTips.setLayoutParams(layoutParams);
        } else {
            etId.setText(originalLannetroId);
            etId.setEnabled(false);
            tvLannetroTips.setText(R.string.empty);
            ViewGroup.LayoutParams layoutParams = tvLannetroTips.getLayoutParams();
            layoutParams.height = 1;
            tvLannetroTips.setLayoutParams(layoutParams);
        }

        etName.setSelection(etName.length());

        // If the profile is neither female nor male, originalGender stays null and the gender text
        // keeps its layout value.
        if (userInfo.isFemale()) {
            tvGender.setText(R.string.female);
            originalGender = "F";
        } else if (userInfo.isMale()) {
            tvGender.setText(R.string.male);
            originalGender = "M";
        }

        // With a phone on file it shows +pcc+phone and hides the arrow. Otherwise the row becomes
        // clickable, and onClick opens phone check from it.
        if (!TextUtils.isEmpty(userInfo.phone)) {
            tvPhone.setText(getFullPhoneNumber());
            phoneBindTv.setText(R.string.me_login_phone);
            bindPhoneArrow.setVisibility(View.GONE);
        } else {
            phoneBindTv.setText(R.string.phone_bind);
            bindPhoneArrow.setVisibility(View.VISIBLE);
            tvPhone.setText("");
            bindClickListener(phoneLayout);
        }

        tvBirthday.setText(originalBirthday);
        etBio.setText(originalBio);
        // The cursor moves to the end only when the bio has at most 120 chars, the counter's
        // limit; a longer bio keeps the default selection.
        if (originalBio.length() <= 120)
            etBio.setSelection(originalBio.length());

        // Birthdays range from 1 January 1900 (Calendar months are zero based) up to the current
        // moment.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);

        // setLabel blanks all six wheel labels so no unit text appears. The picked date goes to
        // onBirthdaySelected.
        birthdayPicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, this::onBirthdaySelected).setRangDate(startDate, Calendar.getInstance()).setOutSideColor(getResources().getColor(R.color.black_20_p)).setLabel("", "", "", "", "", "").build();

        // An empty birthday starts the picker at today. Otherwise the value is parsed as
        // yyyy-MM-dd (for example 1995-04-30); on a parse failure the picker's date is not set
        // here.
        if (TextUtils.isEmpty(originalBirthday)) {
            birthdayPicker.setDate(Calendar.getInstance());
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = formatter.parse(originalBirthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                birthdayPicker.setDate(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Warn when the name reaches its maximum length
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the length becomes exactly 16, so it toasts each time the text
                // reaches that length, not while it stays there.
                if (s.length() == maxNameLength)
                    showToast(R.string.me_edit_toast_name);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Show the bio length counter
        etBio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any bio edit shows the counter as n/120. In sign-up mode the scroll is adjusted
                // only once a keyboard height is known (bioScrollY > 0); other modes always
                // adjust.
                tvBioLength.setVisibility(View.VISIBLE);
                if(bioScrollY > 0 || profileType != 1)
                    postScrollAdjust();
                tvBioLength.setText(s.length() + "/120");

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == maxIdLength)
                    showToast(R.string.me_edit_toast_maxid);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Scroll the form when the soft keyboard appears
        SoftKeyboardObserver.observe(ProfileEditorActivity.this, new SoftKeyboardObserver.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Only the first reported height is stored, so later height changes don't move the
                // sign-up scroll base.
                if(bioScrollY <= 0)
                    bioScrollY = keyboardHeight;
                postScrollAdjust();
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {

            }
        });

        // In mode 2 the name field takes no focus from touch until its first touch, when
        // onNameTouch allows it again, so the ID field keeps focus. That listener replaces onTouch
        // for the name field, so name presses no longer clear bioTouched in this mode. The cursor
        // goes to the end of the ID (at most 16), and the keyboard opens 50 ms later.
        if (profileType == 2) {
            etName.setFocusableInTouchMode(false);
            etName.setOnTouchListener(this::onNameTouch);

            etId.requestFocus();
            etId.setSelection(Math.min(etId.length(), maxIdLength));
            etId.postDelayed(this::showIdKeyboard, 50);
        }
    }

    /**
     * Writes the picked date as yyyy-MM-dd into the birthday text, which readInputs later reads
     * back as newBirthday.
     */
    private void onBirthdaySelected(Date date, View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = formatter.format(calendar.getTime());
        tvBirthday.setText(dateStr);
    }

    /**
     * Returns false so the touch still gets the field's normal handling once focus is allowed
     * again.
     */
    private boolean onNameTouch(View view, MotionEvent motionEvent) {
        etName.setFocusableInTouchMode(true);
        return false;
    }

    private void showIdKeyboard() {
        KeyboardUtils.showKeyboard(etId);
    }

    /**
     * Puts the country code before the number and adds a leading + if missing; for example, pcc
     * "44" and phone "7000" give "+447000".
     */
    private String getFullPhoneNumber() {
        String phone = userInfo.pcc + userInfo.phone;
        if (!phone.startsWith("+"))
            phone = "+" + phone;

        return  phone;
    }

    /**
     * Clicks that DeviceUtils.isFastDoubleClick flags for the 1800 ms window are ignored. Back and
     * the sign-up save button act only when their click animation ends. The phone row starts phone
     * check with request code 10, whose result reaches onPhoneBound.
     */
    public void onClick(View view) {
        if(!DeviceUtils.isFastDoubleClick(view, 1800))
        {
            switch (view.getId()) {
                case R.id.civ_user_head:
                    showAvatarPicker();
                    break;
                case R.id.et_name:
                    onNameClicked();
                    break;
                case R.id.tv_brith:
                    showBirthdayPicker();
                    break;
                case R.id.tv_gender:
                    showGenderPicker();
                    break;
                case R.id.et_bio:
                    onBioClicked();
                    break;
                case R.id.iv_back:
                    ViewAnimator.playClickAnimation(ivBack, getLifecycle(),
                            (v_0, animation) -> onBackAnimationEnd(v_0, animation));
                    break;
                case R.id.tv_done:
                    onDoneClicked();
                    break;
                case R.id.save_btn:
                    ViewAnimator.playClickAnimation(view, getLifecycle(),
                            (v_1, animation_1) -> onSaveAnimationEnd(v_1, animation_1));
                    break;
                case R.id.tv_phone_layout: {
                    if (userInfo != null && TextUtils.isEmpty(userInfo.phone))
                        PhoneCheckActivity.startPhoneCheck(this, 10, 2);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void onSaveAnimationEnd(View v, Animator animation) {
        submitAfterAnimation();
    }

    private void onBackAnimationEnd(View v, Animator animation) {
        onBackPressed();
    }

    private void onNameClicked() {

    }

    private void onBioClicked() {

    }

    private void submitAfterAnimation() {
        saveProfile();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public void onOkClick() {

    }

    /**
     * A yes answer in the manager's dialog closes the editor without saving.
     */
    @Override
    public void onYesClick() {
        finish();
    }

    /**
     * Returns a different page id while the crop dialog is open; uploadAvatar ends and restarts
     * the statistics page around each change of avatarUploading.
     */
    @Override
    public int getPageId() {
        return avatarUploading ? 72 : 70;
    }

    /**
     * Each picker first hides the keyboard from all three editable fields.
     */
    private void showBirthdayPicker() {
        KeyboardUtils.hideKeyboard(etName);
        KeyboardUtils.hideKeyboard(etBio);
        KeyboardUtils.hideKeyboard(etId);
        birthdayPicker.show();
    }

    private void showGenderPicker() {
        KeyboardUtils.hideKeyboard(etName);
        KeyboardUtils.hideKeyboard(etBio);
        KeyboardUtils.hideKeyboard(etId);
        // Dialog type 10 is the gender list; the chosen label comes back through onOptionSelected.
        editDialogManager.setDialogType(10);
    }

    private void showAvatarPicker() {
        KeyboardUtils.hideKeyboard(etName);
        KeyboardUtils.hideKeyboard(etBio);
        KeyboardUtils.hideKeyboard(etId);
        // Dialog type 20 is the avatar source list, where option 0 opens the gallery and 1 the
        // camera.
        editDialogManager.setDialogType(20);
    }

    /**
     * Ignored in sign-up mode, which saves through the save button. Without a network connection
     * it offers the system settings and sends nothing.
     */
    private void onDoneClicked() {
        if(profileType == 1)
            return;
        if (!CommonUtils.isNetworkConnected(VshowApplication.getInstance())) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.showMessageById(this, 0, R.string.me_edit_save_networkerr_tips, R.string.cancel, R.string.check_internet, AutoPlayStrings.fragmentsNotified, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onRightClick() {
                    CommonUtils.openSystemSettings(getApplicationContext());
                    dialog.dismiss();
                }

                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }
            });
            dialog.styleRightButton();
            dialog.show();
            return;
        }

        saveProfile();
    }

    /**
     * readInputs must run first, then the empty-name check (outside sign-up), then the ID length
     * and character rules. Any failure shows a toast and returns before the progress dialog or the
     * request, and an empty name restores the original name in the field.
     */
    private void saveProfile() {
        KeyboardUtils.hideKeyboard(etName);
        KeyboardUtils.hideKeyboard(etBio);
        KeyboardUtils.hideKeyboard(etId);

        readInputs();

        if (profileType != 1 && TextUtils.isEmpty(newName)) {
            showToast(R.string.edit_toast_name_null);
            etName.setText(originalName);
            return;
        }

        // A LannetroID shorter than two characters is rejected before any request is sent.
        // maxIdLength only triggers a toast when the text reaches exactly 16 characters; this code
        // does not cap the length.
        if (TextUtils.isEmpty(newLannetroId) || newLannetroId.length() < 2) {
            showToast(R.string.me_edit_toast_vskitid);
            // Writes the trimmed value back, so leading and trailing spaces disappear from the
            // field.
            etId.setText(newLannetroId);
            return;
        }
        // Accepts letters, digits, underscore, dot and slash in any number; for example "ab_1.x"
        // passes and "ab-1" fails.
        if (!newLannetroId.matches("^[0-9a-zA-Z_/./]*$")) {
            showToast(R.string.lannetro_id_letters_and_numbers);
            return;
        }

        showProgressDialog();
        // The stored login name and avatar are read before the request, so the success handler
        // compares against the values at send time.
        String loginName = UserPreferences.getInstance().getString("login_name", "");
        String loginHead = UserPreferences.getInstance().getString("login_head", "");
        // A null or empty bio is sent as an empty string; newGender is sent as F, M or the raw
        // label text.
        uploadClient.editProfile(newAvatarUrl, newName, newGender, newBirthday, TextUtils.isEmpty(newBio) ? "" : newBio, newLannetroId, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);

                // Success writes back only the fields that differ. Avatar and name are compared
                // with the stored login values and also update those preferences; the others are
                // compared with the originals from initView. A changed ID also sets edit status 1,
                // which disables the ID field the next time initView runs.
                if (!TextUtils.equals(loginHead, newAvatarUrl)) {
                    UserPreferences.getInstance().putString("login_head", newAvatarUrl);
                    userInfo.setAvatarUrl(newAvatarUrl);
                    userInfo.setSmallAvatarUrl(newAvatarUrl);
                }

                if (!TextUtils.equals(loginName, newName)) {
                    UserPreferences.getInstance().putString("login_name", newName);
                    userInfo.name = newName;
                }

                if (!TextUtils.equals(originalBio, newBio))
                    userInfo.setUser_bio(newBio);

                if (!TextUtils.equals(originalBirthday, newBirthday))
                    userInfo.setBirthday(newBirthday);

                if (!TextUtils.equals(originalGender, newGender))
                    userInfo.setGender(newGender);

                if (!originalLannetroId.equals(newLannetroId)) {
                    userInfo.lannetro_id = newLannetroId;
                    userInfo.setEdit_status(1);
                }

                // Store the updated user info and notify listeners about the change
                CacheManager.getInstance().setUserInfo(userInfo);
                // The event carries the local avatar path, which is still null if no avatar was
                // picked in this session.
                de.greenrobot.event.EventBus.getDefault().post(RequestParams.forProfileUpdate(avatarPath));
                finish();
                dismissAllDialog();
            }

            @Override
            public void onError(int errCode, String errMessage) {
                super.onError(errCode, errMessage);
                // Code 210211 shows the ID-taken toast, −99 the network toast, and any other code
                // the dialog manager's save-failed dialog. The progress dialog is dismissed in
                // every case.
                if (errCode == 210211) {
                    showToast(R.string.me_edit_id_has_been_taken);
                } else if (errCode == -99) {
                    showToast(R.string.base_network_unavailable);
                } else {
                    editDialogManager.showSaveFailed(errCode, errMessage);
                }
                dismissAllDialog();
            }
        });
    }

    // Reads the current values of all input fields
    private void readInputs() {
        newName = etName.getText().toString().trim();
        newGender = tvGender.getText().toString().trim();
        newBirthday = tvBirthday.getText().toString().trim();
        newBio = etBio.getText().toString().trim();
        newLannetroId = etId.getText().toString().trim();

        // Maps the gender label back to F or M by comparing it with the localized strings; any
        // other text is kept as shown.
        if (getResources().getString(R.string.female).equals(newGender)) {
            newGender = "F";
        } else if (getResources().getString(R.string.male).equals(newGender)) {
            newGender = "M";
        }
    }

    /**
     * True when any of the six values differs from its original. readInputs must run first, as
     * onBackPressedSupport does.
     */
    private boolean hasChanges() {
        return !originalName.equals(newName) || !newBio.equals(originalBio) || !newBirthday.equals(originalBirthday) || !newGender.equals(originalGender) || !avatarUrl.equals(newAvatarUrl) || !originalLannetroId.equals(newLannetroId);
    }

    @Override
    public void onCancel() {

    }

    /**
     * For type 10 the label is shown as is and converted to F or M only in readInputs. For type
     * 20, which 1 asks for the camera permission and 0 opens the gallery; other values do nothing.
     */
    @Override
    public void onOptionSelected(int dialogType, int which, String selectedValue) {
        if (dialogType == 10) {
            tvGender.setText(selectedValue);
        } else if (dialogType == 20) {
            if (which == 1) {
                requestCameraPermission();
            } else if (which == 0) {
                openGallery();
            }
        }
    }

    /**
     * Outside sign-up mode, unsaved changes trigger a confirm dialog before leaving. Otherwise the
     * keyboard is hidden and finish runs 50 ms later on a Handler for the current thread's looper.
     */
    @Override
    public void onBackPressedSupport() {
        readInputs();
        if (hasChanges() && profileType != 1) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.showMessageById(this, 0, R.string.edit_unsaved_tips, R.string.no, R.string.yes, AutoPlayStrings.refreshWhat, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            KeyboardUtils.hideKeyboard(etName);
            KeyboardUtils.hideKeyboard(etBio);
            KeyboardUtils.hideKeyboard(etId);
            new Handler().postDelayed(this::closeAfterDelay, 50);
        }
    }

    private void closeAfterDelay() {
        finish();
    }

    /**
     * Under the MonkeyUtils.isMonkey check it continues only if the camera permission is already
     * held. The camera opens at once when PermissionUtils.requestPermission returns true;
     * otherwise a grant for request code 1 opens it from onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (MonkeyUtils.isMonkey()) {
            if (!PermissionUtils.hasPermission(getApplicationContext(), PermissionUtils.CAMERA_PERMISSION)) {
                return;
            }
        }

        if (PermissionUtils.requestPermission(this, PermissionUtils.CAMERA_PERMISSION, 1))
            openCamera();
    }

    /**
     * Opens the camera to take a new avatar photo.
     */
    public void openCamera() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        Uri photoUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileUtils2.createLannetroDirs();
        if (isExternalStorageMounted()) {
            if (cameraTempFile != null) {
                // The previous capture file is deleted before a new name is made.
                deleteRecursively(cameraTempFile);
            }

            // The name is "temp" followed by the current millis, with a .jpg suffix, in the shared
            // image directory.
            String filename = "temp" + System.currentTimeMillis();
            cameraTempFile = new File(FileUtils2.imageDir, filename + ".jpg");

            if (currentApiVersion < 24) {
                photoUri = Uri.fromFile(cameraTempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                try {
                    photoUri = FileProvider.getUriForFile(ProfileEditorActivity.this, getPackageName() + ".fileprovider", cameraTempFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (photoUri == null && currentApiVersion > 28) {
                    // Fall back to a MediaStore entry when no file provider URI is available
                    cameraTempFile = null;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                    contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpg");
                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    cameraUri = photoUri;
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                }

                // These run on every API 24+ path, so in the MediaStore fallback they set
                // EXTRA_OUTPUT again to the same URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the gallery to pick a new avatar image.
     */
    public void openGallery() {
        if (MonkeyUtils.isMonkey()) {
            if (!PermissionUtils.hasPermission(getApplicationContext(), PermissionUtils.CAMERA_PERMISSION)) {
                return;
            }
        }

        if (PermissionUtils.requestPermission(this, PermissionUtils.STORAGE_PERMISSION, 2))
            launchGalleryIntent();
    }

    private void launchGalleryIntent() {
        FileUtils2.createLannetroDirs();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(intent, 2);
    }

    /**
     * Reads the image path from the picked content URI.
     *
     * @param data result intent of the picker
     */
    private void extractPathFromIntent(Intent data) {
        Uri originalUri = data.getData();
        // Reads the DATA column of the returned URI, which gives null without storage permission.
        avatarPath = queryDataPath(originalUri, null);
    }

    /**
     * Resolves the image path of a picked URI, including document and cloud provider URIs.
     *
     * @param data result intent of the picker
     */
    @TargetApi(19)
    private void resolveDocumentPath(Intent data) throws Exception {
        Uri uri = data.getData();
        LannetroLog.logDebugWithPrefix("uri=intent.getData :", uri + "");
        String path = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String _id_EXTERNAL_CONTENT_URI = DocumentsContract.getDocumentId(uri);

            LannetroLog.logDebugWithPrefix("getDocumentId(uri) :", _id_EXTERNAL_CONTENT_URI + "");

            LannetroLog.logDebugWithPrefix("uri.getAuthority() :", uri.getAuthority() + "");

            // Media document ids have the form type:number; the part after the colon selects the
            // row in the external images table.
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String selection = "_id=" + _id_EXTERNAL_CONTENT_URI.split(":")[1];
                path = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download documents are looked up by appending the numeric id to the public
                // downloads URI. A non-numeric id throws NumberFormatException, which
                // onActivityResult catches.
                Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(_id_EXTERNAL_CONTENT_URI));
                path = queryDataPath(downloadUri, null);
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                path = CommonUtils.getFilePathFromUri(this, uri);
                if (TextUtils.isEmpty(path)) {
                    LannetroLog.logError("unknown intent " + data.toString());
                }
            } else if (uri.getAuthority().startsWith("com.google.android.apps.docs.storage")) {
                // Cloud documents have no local path, so copy them into a file
                File file = copyUriToFile(VshowApplication.getInstance(), uri);
                path = file.getAbsolutePath();
            } else if (uri.getAuthority().startsWith("com.google.android.apps.photos")) {
                File file = copyUriToFile(VshowApplication.getInstance(), uri);
                path = file.getAbsolutePath();
            } else {
                LannetroLog.logError("unknown intent " + data.toString());
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            path = queryDataPath(uri, null);
            if(TextUtils.isEmpty(path)){
                if (uri.getAuthority().startsWith("com.google.android.apps.docs.storage")) {
                    File file = copyUriToFile(VshowApplication.getInstance(), uri);
                    path = file.getAbsolutePath();
                } else if (uri.getAuthority().startsWith("com.google.android.apps.photos")) {
                    File file = copyUriToFile(VshowApplication.getInstance(), uri);
                    path = file.getAbsolutePath();
                }
            }
        }
        // Always overwrites avatarPath, with null when nothing resolved; onActivityResult then
        // logs instead of uploading.
        avatarPath = path;
    }

    /**
     * Copies the stream into the image directory under the provider's display name, overwriting
     * any file with that name. The name is cut to its last path segment and rejected if empty, "."
     * or "..", so the target is always a direct child of the image directory.
     */
    public static File copyUriToFile(Context context, Uri uri) throws Exception {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        // available() may be 0 or smaller than the content, so use a minimum buffer size
        byte[] b = new byte[Math.max(inputStream.available(), 8192)];

        String displayName = new File(getDisplayName(context, uri)).getName();
        if (TextUtils.isEmpty(displayName) || ".".equals(displayName) || "..".equals(displayName)) {
            inputStream.close();
            throw new IOException("Invalid display name: " + displayName);
        }
        File tempFile = getTempFile(displayName);

        BufferedInputStream bis = new BufferedInputStream(inputStream);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile, false));

        // Copies in buffer-sized chunks until read returns −1.
        int len = bis.read(b);
        while (len != -1) {
            bos.write(b, 0, len);
            len = bis.read(b);
        }
        bos.flush();
        bos.close();
        bis.close();
        return tempFile;
    }

    /**
     * For content URIs it prefers OpenableColumns.DISPLAY_NAME from the provider. Otherwise it
     * takes the last segment of the URI path, so /docs/a/pic.jpg gives pic.jpg.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (displayName == null) {
            displayName = uri.getPath();
            int index = displayName.lastIndexOf('/');
            if (index != -1) {
                displayName = displayName.substring(index + 1);
            }
        }
        return displayName;
    }

    /**
     * The name is used as is, so two picks with the same display name share one file.
     */
    public static File getTempFile(String displayName) {
        return new File(FileUtils2.imageDir, displayName);
    }

    /**
     * Queries the file path column of the given content URI.
     *
     * @param uri content URI to query
     * @param selection optional selection clause
     * @return the file path, or null if it can't be read
     */
    private String queryDataPath(Uri uri, String selection) {
        String text = null;
        // Without storage permission no query runs and null is returned; with a row, only the
        // first one is read.
        if (PermissionUtils.hasStoragePermission(this)) {
            Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
            if (null == cursor) {
                return text;
            }
            if (cursor.moveToFirst()) {
                try {
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    text = cursor.getString(idx);
                } catch (IllegalStateException e) {
                    LannetroLog.logException(e);
                }
            }
            cursor.close();
        }

        return text;
    }

    /**
     * Only profileType is refreshed here; views already set up for the previous mode stay as they
     * are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readProfileType(intent);
    }

    /**
     * A missing extra gives 0.
     */
    private void readProfileType(Intent intent) {
        if(intent != null) {
            profileType = intent.getIntExtra("PROFILE_TYPE", 0);
        }
    }

    /**
     * Codes 1 and 2 match openCamera and launchGalleryIntent, and 10 matches the phone check
     * started from onClick. Camera or gallery results that are not RESULT_OK do nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        switch (requestCode) {
            case 1: {
                if(resultCode == RESULT_OK) {
                    // Whichever output openCamera left set, the temp file or the MediaStore URI,
                    // is handed to the cropper.
                    if (cameraTempFile != null && !TextUtils.isEmpty(cameraTempFile.getPath())) {
                        avatarPath = cameraTempFile.getPath();
                        File target = new File(avatarPath);
                        try {
                            uploadAvatar(Uri.fromFile(target));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    if(cameraUri != null){
                        try {
                            uploadAvatar(cameraUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LannetroLog.logInfoWithTag("tag", "\u62cd\u7167\u56fe\u7247\u8def\u5f84>>>>" + cameraTempFile);
                }
            }
            break;
            case 2: {
                if(resultCode == RESULT_OK) {
                    // Above API 19 the document-aware resolver is used. If it throws before
                    // assigning, avatarPath keeps its previous value.
                    if (Build.VERSION.SDK_INT > 19) {
                        try {
                            resolveDocumentPath(resultIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        extractPathFromIntent(resultIntent);
                    }
                    if (avatarPath != null) {
                        File target = new File(avatarPath);
                        try {
                            uploadAvatar(Uri.fromFile(target));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        LannetroLog.logError("head image path is null");
                    }
                }
            }
            break;
            case 10:
                onPhoneBound(resultIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the crop dialog on the URI, and a file is uploaded with type 1 only after a crop. The
     * data field of the JSON response becomes newAvatarUrl, which saveProfile later sends. The
     * crop dialog is released after both success and failure.
     */
    private void uploadAvatar(Uri uri) {
        // The page is ended and restarted around each change of avatarUploading, so the start call
        // sees the new id from getPageId.
        if(statistics != null) {
            statistics.onPageEnd(this);
            avatarUploading = true;
            statistics.onPageStart(this);
        }
        ClipPhotoDialog.getInstance().showClipDialog(uri, avatarView, getApplicationContext(), new ClipPhotoDialog.ClipCallback() {
            @Override
            public void onClipped(final File file, final Bitmap bitmap) {
                if(statistics != null) {
                    statistics.onPageEnd(ProfileEditorActivity.this);
                    avatarUploading = false;
                    statistics.onPageStart(ProfileEditorActivity.this);
                }
                // A null cropped file means nothing is uploaded and no progress dialog is shown.
                if (null != file) {
                    showProgressDialog();

                    uploadClient.uploadImage(file, 1, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            super.onSuccess(body);
                            JSONObject obj = JSONObject.parseObject(body);
                            newAvatarUrl = obj.getString("data");
                            avatarPath = file.getAbsolutePath();
                            DeviceUtils.displayLocalImage(avatarPath, ProfileEditorActivity.this, avatarView);
                            dismissAllDialog();
                            ClipPhotoDialog.getInstance().release();
                        }

                        @Override
                        public void onError(int errCode, String errMessage) {
                            super.onError(errCode, errMessage);
                            showToast(R.string.upload_fail);
                            dismissAllDialog();
                            ClipPhotoDialog.getInstance().release();
                        }
                    });
                }
            }
        });
    }

    /**
     * Any non-null result counts as a bound phone: it re-reads the cached user and shows its
     * number. The row keeps its click listener, but onClick ignores it once a phone is set.
     */
    private void onPhoneBound(Intent data){
        if(data != null){
            Toast.makeText(getApplicationContext(), R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
            userInfo = CacheManager.getInstance().getUserInfo();
            tvPhone.setText(getFullPhoneNumber());
            bindPhoneArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Grants for codes 1 and 2 resume the camera or gallery. Any denial goes to the view model,
     * whose result reaches handlePermissionState, and exceptions here are only printed.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (PermissionUtils.allGranted(grantResults)) {
                switch (requestCode) {
                    case 1: {
                        openCamera();
                        break;
                    }
                    case 2: {
                        launchGalleryIntent();
                        break;
                    }
                    default:
                        break;
                }
            } else {
                if (viewModel != null)
                    viewModel.onPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the denial dialog from the first permission named and the list's count as the type.
     * Both rationale outcomes call the same dialog, and the boolean decides between asking again
     * and opening app settings.
     */
    private void handlePermissionState(SelectionList selectionList) {
        if (selectionList == null)
            return;

        if (!PermissionUtils.allGranted(selectionList.ids)) {
            String permission = selectionList.names.length > 0 ? selectionList.names[0] : "";
            boolean success = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            if (!success) {
                showPermissionDeniedDialog(this, selectionList.count, success);
            } else {
                showPermissionDeniedDialog(this, selectionList.count, success);
            }
        }
    }

    /**
     * Shows a dialog explaining that a required permission was denied.
     *
     * @param activity the host activity
     * @param type 1 for the camera, 2 for the photo library
     * @param para whether the permission can still be requested directly
     */
    private void showPermissionDeniedDialog(final Activity activity, final int type, final boolean para) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        final String settingsStr = "\"" + activity.getString(R.string.system_settings) + "\"";
        final String appName = "\"" + activity.getString(com.lannetro.status.R.string.app_name) + "\"";

        // Any type other than 1 or 2 gives an empty message.
        String permissionDeniedMsg = type == 1 ? activity.getString(R.string.permission_deny_take_photo, settingsStr, appName) : type == 2 ? activity.getString(R.string.permission_deny_select_photo, settingsStr, appName) : "";

        final boolean canRequestAgain = para;
        final int Type = type;

        dialog.showMessage(activity, 0, permissionDeniedMsg, R.string.cancel, R.string.setting, AutoPlayStrings.fragmentsNotified, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onRightClick() {
                if (!canRequestAgain) {
                    // The system won't ask again, so open the app settings
                    PermissionUtils.openAppSettingsForResult(activity, 14);
                } else {
                    // Asks again with the type as the request code, so a grant returns to
                    // onRequestPermissionsResult as 1 (camera) or 2 (gallery).
                    if (Type == 1) {
                        PermissionUtils.requestPermission(activity, PermissionUtils.CAMERA_PERMISSION, type);
                    } else if (Type == 2) {
                        PermissionUtils.requestPermission(activity, PermissionUtils.STORAGE_PERMISSION, type);
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onLeftClick() {
                dialog.dismiss();

            }
        });
        dialog.styleRightButton();
        dialog.show();
    }

    /**
     * Recycles the avatar bitmap and deletes pendingFile, each only if set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        if (pendingFile != null) {
            deleteRecursively(pendingFile);
        }
    }

    /**
     * Deletes depth first, files before their now-empty directory; a path that doesn't exist is
     * ignored.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else {
            // Delete each file inside this directory
            for (File subFile : file.listFiles()) {
                deleteRecursively(subFile);
            }
            file.delete();
        }
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount returns false.
     */
    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Registered for the name and bio fields; each press records which field was pressed last.
     * Returning false keeps normal focus and cursor handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int id = view.getId();
            if (id == R.id.et_bio) {
                bioTouched = true;
            } else {
                bioTouched = false;
            }

        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
