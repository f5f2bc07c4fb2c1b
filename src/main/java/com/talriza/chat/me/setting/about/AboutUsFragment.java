/*
 * Builds the About Us screen: it shows the client version, opens three legal pages in
 * WebViewActivity when their rows are tapped, and hides a debug path behind repeated taps on the
 * version row. Each link tap first plays ViewAnimator's click animation and acts only in its end
 * callback. There it rechecks that the fragment is still attached and that the network is up. The
 * fifth counted tap on the version row reads a text file from the prebuilt path, shows it in a
 * dialog kept in prebuiltDialog, and calls HttpUtils.setReleaseLogSwitch. The dialog's OK button
 * animates and then dismisses that same dialog.
 */
package com.talriza.chat.me.setting.about;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.ViewAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们
 */
public class AboutUsFragment extends BaseFragment3 implements View.OnClickListener {

    private TextView termsView;

    private TextView privacyView;

    private TextView policyView;

    private LinearLayout versionLayout;
    /**
     * Time of the last counted tap on the version row, in milliseconds since the epoch.
     */
    public long lastClickTime;
    /**
     * Number of counted version-row taps; it is reset only after reaching five, so the taps need
     * not be close together in time to add up.
     */
    public int clickCount = 0;

    /**
     * Kept so dismissDialog can close the dialog created by the latest showPrebuiltDialog call;
     * null until the first one.
     */
    private AlertDialog prebuiltDialog;

    /**
     * Both permissions must be granted for hasStoragePermission to return true; this array is only
     * checked, never requested.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public AboutUsFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment AboutUsFragment.
     */
    public static AboutUsFragment newInstance() {
        AboutUsFragment fragment = new AboutUsFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_st_fragment_about_us, container, false);
        TextView verTv = rootView.findViewById(R.id.tv_name);
        versionLayout = rootView.findViewById(R.id.ll_version);
        versionLayout.setOnClickListener(this);
        // The version string comes from the application's device info, not from the package
        // manager.
        String versonName = VshowApplication.deviceInfo.getClientVersionCode();

        verTv.setText(versonName);

        termsView = rootView.findViewById(R.id.tv_terms);
        // With Linkify.ALL, any URLs, emails or phone numbers in the text become links, on top of
        // the row-level click listener set next.
        termsView.setAutoLinkMask(Linkify.ALL);
        termsView.setOnClickListener(this);

        privacyView = rootView.findViewById(R.id.tv_privacy);
        privacyView.setAutoLinkMask(Linkify.ALL);
        privacyView.setOnClickListener(this);

        policyView = rootView.findViewById(R.id.tv_policy);
        policyView.setAutoLinkMask(Linkify.ALL);
        policyView.setOnClickListener(this);

        return wrapContentView(rootView);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        switch (id){
            case R.id.tv_terms:{
                // The action runs in the animation's end callback, which may fire after the
                // fragment has left its activity, so attachment is checked again inside it.
                ViewAnimator.animateClick(view, getLifecycle(), (v, animation) -> {
                    if (getActivity() != null && isAdded()) {
                        if (!CommonUtils.isNetworkAvailable(getContext())) {
                            showToast(R.string.base_network_unavailable);
                            return;
                        }
                        try {
                            String terms = "https://activity.example/h5/TermsOfService.html";

                            Intent uriIntent =  new Intent(getContext(), WebViewActivity.class);
                            // WebViewActivity reads the page address from the bannerhtmlurl extra;
                            // all three link rows use this same key.
                            uriIntent.putExtra("bannerhtmlurl", terms);

                            startActivity(uriIntent);
                        } catch (ActivityNotFoundException e) {
                            String message = e.getMessage();
                        }
                    }
                });
            }
                break;
            case R.id.tv_privacy:{
                ViewAnimator.animateClick(view, getLifecycle(), (v, animation) -> {
                    if (getActivity() != null && isAdded()) {
                        if (!CommonUtils.isNetworkAvailable(getContext())) {
                            showToast(R.string.base_network_unavailable);
                            return;
                        }
                        try {
                            String terms = "https://activity.example/h5/PrivacyPolicy.html";

                            Intent uriIntent =  new Intent(getContext(), WebViewActivity.class);
                            uriIntent.putExtra("bannerhtmlurl", terms);

                            startActivity(uriIntent);
                        } catch (ActivityNotFoundException e) {
                            String message = e.getMessage();
                        }
                    }
                });
            }
                break;
            case R.id.tv_policy: {
                ViewAnimator.animateClick(view, getLifecycle(), (v, animation) -> {
                    if (getActivity() != null && isAdded()) {
                        if (!CommonUtils.isNetworkAvailable(getContext())) {
                            showToast(R.string.base_network_unavailable);
                            return;
                        }
                        try {
                            String terms = "https://activity.example/h5/Policy.html";

                            Intent uriIntent = new Intent(getContext(), WebViewActivity.class);
                            uriIntent.putExtra("bannerhtmlurl", terms);

                            startActivity(uriIntent);
                        } catch (ActivityNotFoundException e) {
                            String message = e.getMessage();
                        }
                    }
                });
            }
                break;
            case R.id.ll_version:{
                // five taps on the version row show the prebuilt info and switch release logging
                long currentTime = System.currentTimeMillis();
                // Taps arriving within 20 ms of the previous counted tap are ignored and do not
                // advance the count.
                if (currentTime - lastClickTime > 20) {
                    lastClickTime = currentTime;
                    clickCount++;
                }
                if (clickCount >= 5) {
                    // When MonkeyUtils reports monkey mode, the dialog and log switch are skipped,
                    // but the counter is still reset below.
                    if (!MonkeyUtils.isMonkey()) {
                        showPrebuiltFile();
                        HttpUtils.setReleaseLogSwitch();
                    }
                    clickCount = 0;
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order: permission, configured path, attached activity, file existence,
     * non-empty content. Each failure except a missing activity shows its own toast.
     */
    private void showPrebuiltFile() {
        if (hasStoragePermission()) {
            String prebuiltPath = CommonUtils.getPrebuiltPath();
            if (!TextUtils.isEmpty(prebuiltPath)) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The file name is appended directly, so the prebuilt path must already end with a
                // separator; for example, "dir/" gives "dir/com.talriza.chat.txt".
                String filePath = prebuiltPath + "com.talriza.chat.txt";
                File file = new File(filePath);
                if (file.exists()) {
                    String str = FileUtils2.readFileToString(file);
                    if (!TextUtils.isEmpty(str)) {
                        showPrebuiltDialog(str);
                    } else {
                        showToast(R.string.me_prebuilt_content_null);
                    }
                } else {
                    showToast(R.string.me_prebuilt_file_not_exist);
                }
            } else {
                showToast(R.string.me_prebuilt_path_not_exist);
            }
        } else {
            showToast(R.string.me_prebuilt_file_no_permission);
        }
    }

    /**
     * Each call builds a new dialog from the inflated info layout and overwrites prebuiltDialog,
     * so only the latest dialog can be dismissed through that field.
     */
    private void showPrebuiltDialog(String str) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.Theme_Hold_Dialog_Base);

        View viewContainer = View.inflate(getActivity(), R.layout.me_st_dialog_prebuilt_info, null);
        TextView textView = viewContainer.findViewById(R.id.tv_prebuilt_info);
        textView.setText(str);
        // The OK button does not dismiss right away; it plays the click animation first and
        // dismisses when that ends.
        viewContainer.findViewById(R.id.dialog_btn_ok).setOnClickListener(view -> hideDialogWithAnimation(view));
        builder.setView(viewContainer);
        prebuiltDialog = builder.create();
        prebuiltDialog.show();
    }


    private void hideDialogWithAnimation(View actionView) {
        ViewAnimator.animateClick(actionView, getLifecycle(), (v, animation) -> {
            onAnimationEnd(v, animation);
        });

    }

    private void onAnimationEnd(View v, Animator animation) {
        dismissDialog();
    }

    private void dismissDialog() {
        // The isShowing check makes repeated OK taps, or a dialog already closed another way, do
        // nothing.
        if (prebuiltDialog != null && prebuiltDialog.isShowing()) {
            prebuiltDialog.dismiss();
        }
    }

    /**
     * Collects every storage permission not granted to the application context and returns true
     * only when that list is empty. For example, read granted and write denied gives a one-entry
     * list and false.
     */
    private boolean hasStoragePermission() {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : STORAGE_PERMISSIONS) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(VshowApplication.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        return permissionsToRequest.isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A fixed class name and page id identify this screen to the base fragment.
     */
    @Override
    public String getClsName() {
        return "AboutUsFragment";
    }

    @Override
    public int getPageId() {
        return 76;
    }

    @Override
    public int logPageType() {
        return 0;
    }
}
