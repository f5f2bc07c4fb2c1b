/*
 * Password input widget that masks its text by default; a tap on the hide/show area toggles
 * between masked and plain text. Each change is checked as the user types. Non-alphanumeric input
 * shows an error, and text longer than 18 characters is cut to 18 with a length error. The static
 * isValidLength and isValidStrength give the submit-time rules, and getPassword returns the text
 * either plain or hashed. An optional external TextWatcher receives every change after the
 * built-in check.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.net.UseOkHttp;

import java.util.regex.Pattern;

public class PhonePwdUI extends FrameLayout implements View.OnClickListener {

    private View topLayout;
    private EditText pwdEdit;
    private ImageView toggleIcon;

    private View errorLayout;
    private TextView errorTips;

    /**
     * Letters and digits only, at any length, including empty.
     */
    private static final Pattern alnumPattern = Pattern.compile("^[0-9a-zA-Z]*$");
    /**
     * Letters and digits, 6 to 18 characters.
     */
    private static final Pattern lengthPattern = Pattern.compile("^[0-9a-zA-Z]{6,18}$");
    /**
     * Same 6 to 18 rule, but the lookaheads reject text that is all digits or all letters:
     * "abc123" passes, while "abcdef" and "123456" fail.
     */
    private static final Pattern strengthPattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$");

    public PhonePwdUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.me_login_widget_phone_pwd, this);

        topLayout = findViewById(R.id.top_layout);
        pwdEdit = findViewById(R.id.pwd_et);
        toggleIcon = findViewById(R.id.hide_show_pwd);
        errorLayout = findViewById(R.id.error_layout);
        errorTips = findViewById(R.id.error_tips);

        findViewById(R.id.hide_show_layout).setOnClickListener(this);

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != externalWatcher) {
                    externalWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText inside validateInput re-enters this method synchronously. Pasting 19
                // letters sets 18; the nested call sees 18 and hides the error, and the external
                // watcher is told of the 18-character text. The outer call then shows the length
                // error, and that error stays.
                validateInput(s.toString());
                if (null != externalWatcher) {
                    externalWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != externalWatcher) {
                    externalWatcher.afterTextChanged(s);
                }
            }
        });

        // Starts masked; the toggle and showPassword compare against these shared singleton
        // instances.
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void toggleVisibility() {
        // Compared by identity, so any state other than plain text, including masked, switches to
        // plain.
        if (pwdEdit.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            toggleIcon.setImageResource(R.mipmap.hide_pwd);
        } else {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            toggleIcon.setImageResource(R.mipmap.show_pwd);
        }

        // Puts the cursor back at the end of the text after the transformation changes.
        pwdEdit.setSelection(pwdEdit.getText().length());
    }

    private TextWatcher externalWatcher;

    public void setTextWatcher(TextWatcher textWatcher) {
        this.externalWatcher = textWatcher;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        if (null != pwdEdit) {
            pwdEdit.setOnFocusChangeListener(listener);
        }
    }

    public EditText getEditView() {
        return pwdEdit;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hide_show_layout) {
            toggleVisibility();
        }
    }

    public void showPassword() {
        // Only switches to plain text; calling it while the text is already shown changes nothing.
        if (pwdEdit.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            toggleIcon.setImageResource(R.mipmap.show_pwd);
        }
    }

    public boolean isErrorShown() {
        return errorLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null only when the EditText is missing. With needHash set, the text goes through
     * UseOkHttp.getStringMD5.
     */
    public String getPassword(boolean needHash) {
        if (null == pwdEdit) {
            return null;
        }
        return needHash ? UseOkHttp.getStringMD5(pwdEdit.getText().toString()) : pwdEdit.getText().toString();
    }

    /**
     * A null password is ignored instead of clearing the field.
     */
    public void setPwd(String pwd) {
        if (null != pwd && null != pwdEdit) {
            pwdEdit.setText(pwd);
        }
    }

    public void setHint(String hint) {
        if (null == hint) {
            hint = "";
        }
        pwdEdit.setHint(hint);
    }

    private void showErrorTip(int errorResId) {
        errorLayout.setVisibility(View.VISIBLE);
        errorTips.setText(errorResId);
    }

    public void hideErrorTip() {
        errorTips.setText("");
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Checks only the allowed characters and the 18-character upper limit. A password that is too
     * short shows no error here; the static checks below cover that. Invalid characters are left
     * in the field.
     */
    private void validateInput(String input) {
        if (null == input) {
            return;
        }
        if (alnumPattern.matcher(input).matches()) {
            if (input.length() > 18) {
                pwdEdit.setText(input.substring(0, 18));
                pwdEdit.setSelection(18);
                showErrorTip(R.string.me_login_pls_enter_length);
            } else {
                hideErrorTip();
            }
        } else {
            showErrorTip(R.string.me_sign_up_letters_and_numbers);
        }
    }

    public static boolean isValidLength(String pwd) {
        if (null == pwd) {
            return false;
        }
        return lengthPattern.matcher(pwd).matches();
    }

    public static boolean isValidStrength(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        return strengthPattern.matcher(pwd).matches();
    }

    /**
     * Null or empty text hides the error layout; any other text shows it.
     */
    public void setError(String err) {
        if (!TextUtils.isEmpty(err)) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        errorTips.setText(err == null ? "" : err);
    }

    public void requestInputFocus() {
        if (null != pwdEdit) {
            // Posted so that the focus request runs later from the EditText's queue, not within
            // the caller's pass.
            pwdEdit.post(() -> focusEditText());
        }
    }

    private void focusEditText() {
        pwdEdit.requestFocus();
    }
}
