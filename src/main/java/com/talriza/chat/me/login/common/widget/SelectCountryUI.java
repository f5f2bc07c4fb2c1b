/*
 * Phone-number row with a country selector, showing the chosen country's region and dial code
 * beside a phone EditText. Taps on the arrow, the country area or the code ask the
 * SelectCountryEventViewModel to reload, at most once every two seconds. Each phone text change
 * goes to an optional external TextWatcher and then to the view model as a search key. getCountry
 * rebuilds a Country from the displayed text, so the views themselves hold the selection.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.me.login.selectcountry.SelectCountryEventViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;

public class SelectCountryUI extends LinearLayout implements View.OnClickListener {

    private TextView countryName;
    private TextView countryCode;
    private TextView chooseHint;
    private EditText phoneEdit;
    private SelectCountryEventViewModel viewModel;

    public SelectCountryUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Updates the display only when both region and dial code are non-empty. Otherwise the call is
     * silently ignored and the choose hint stays. On success, focus moves to the phone field.
     */
    public void setCountry(Country country) {
        if (null != country) {
            String name = country.getRegion();
            String code = country.getDialCode();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
                countryName.setText(name);
                countryCode.setText(code);
                chooseHint.setVisibility(View.GONE);
                requestPhoneFocus();
            }
        }
    }

    private void requestPhoneFocus() {
        if (null != phoneEdit) {
            phoneEdit.requestFocus();
        }
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.widget_phone_country, this);

        countryName = findViewById(R.id.phone_country);
        countryCode = findViewById(R.id.phone_country_code);
        chooseHint = findViewById(R.id.tv_choose_country);
        findViewById(R.id.arrow_down).setOnClickListener(this);
        View layout = findViewById(R.id.country_layout);
        phoneEdit = findViewById(R.id.input_edit);

        layout.setOnClickListener(this);
        countryCode.setOnClickListener(this);
        countryCode.setOnClickListener(this);

        // The external watcher runs first; the view model then gets the whole current text as its
        // search key.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != externalWatcher) {
                    externalWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != externalWatcher) {
                    externalWatcher.onTextChanged(s, start, before, count);
                }

                if (null != viewModel) {
                    viewModel.setSearchKey(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != externalWatcher) {
                    externalWatcher.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * Rebuilds a Country from the displayed text, filling only code and region. Returns null when
     * the views are missing, the code is empty, or the name is empty or equals the
     * invalid_country_code string.
     */
    public Country getCountry() {
        if (null == countryCode || null == countryName) {
            return null;
        }
        String code = countryCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String name = countryName.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, getResources().getString(R.string.invalid_country_code))) {
            return null;
        }
        Country country = new Country();
        country.setCode(code);
        country.setRegion(name);
        return country;
    }

    private TextWatcher externalWatcher;

    public void setTextWatcher(TextWatcher textWatcher) {
        this.externalWatcher = textWatcher;
    }

    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes.
     */
    private long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        // Ignore repeated clicks within two seconds
        if (curClickTime - lastClickTime > 2000) {
            // Updated only for accepted clicks. For clicks at 10000, 11500 and 12100 ms, the
            // second is ignored (1500 ms after the first) and the third is accepted (2100 ms after
            // it). The window applies to every view before the id is checked.
            lastClickTime = curClickTime;
            int id = v.getId();
            if (id == R.id.arrow_down || id == R.id.country_layout || id == R.id.phone_country_code) {
                if (null != viewModel) {
                    viewModel.triggerReload();
                }
            }
        }
    }

    public void clearPhone() {
        phoneEdit.setText("");
    }

    public String getPhone() {
        return null == phoneEdit ? null : phoneEdit.getText().toString();
    }

    public void setViewModel(SelectCountryEventViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void reset() {
        clearPhone();
    }

    public void setPhone(String phone) {
        // A null phone is ignored; the cursor moves to the end of the new text.
        if (null != phoneEdit && null != phone) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }
    }

    public void syncPhone(String phone) {
        if (null != phoneEdit) {
            // Skips setText when the text already matches. This avoids firing the watchers and the
            // view model's search key again and leaves the cursor where it is.
            if (!TextUtils.equals(phone, phoneEdit.getText().toString())) {
                setPhone(phone);
            }
        }
    }

    public void focusPhoneDelayed() {
        if (null != phoneEdit) {
            // Posted so that the focus request runs later from the EditText's queue.
            phoneEdit.post(() -> focusPhoneInput());
        }
    }

    private void focusPhoneInput() {
        phoneEdit.requestFocus();
    }
}
