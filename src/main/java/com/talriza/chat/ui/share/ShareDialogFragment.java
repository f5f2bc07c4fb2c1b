/*
 * Shows a bottom-anchored share sheet built from a JSON payload and sends each button to a share
 * target through ShareManager. onCreate parses the arguments written by newInstance into shareData
 * and keeps the caller's request code. Facebook, WhatsApp and copy-link taps first ask the server
 * for a short URL and fall back to the long one if that fails. Instagram instead downloads a file
 * behind a progress dialog and shares the file. Outcomes reach the ShareResultListener through
 * notifyShareResult, which also dismisses the sheet, as -1 for success, 0 for cancel and 1 for
 * failure.
 */
package com.talriza.chat.ui.share;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseRootFragment;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.TransferCallback;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.SimpleResponse;
import com.talriza.chat.ui.dialog.DownloadProgressDialog;
import com.talriza.chat.util2.ViewAnimator;

import java.io.File;
import java.lang.reflect.Type;

/**
 * A bottom-sheet style fragment that handles its own button clicks and reports results back
 * through an optional listener.
 */
public class ShareDialogFragment extends BaseRootFragment implements View.OnClickListener {

    public interface ShareResultListener {
        void handleShareResult(int requestCode, int resultCode);
    }

    /**
     * The caller's request code. It is sent back as the first argument of handleShareResult and
     * used as the request code when WhatsApp and Instagram are started for a result.
     */
    private int resultCode = 0;
    private ShareDataBase shareData = null;
    private ShareResultListener resultListener = null;

    /**
     * At most one progress dialog is held at a time. Every path that replaces or finishes it
     * dismisses it and sets the field to null, onDestroy included.
     */
    DownloadProgressDialog downloadDialog = null;

    /**
     * Returns null for null or empty JSON, so callers must check before showing. The argument keys
     * written here must match the ones read in onCreate.
     */
    public static ShareDialogFragment newInstance(String dataJson, int resultCode) {
        if (TextUtils.isEmpty(dataJson)) {
            LannetroLog.logError("share data is null");
            return null;
        }
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("request_share_json_data", dataJson);
        args.putInt("request_share_target_result_code", resultCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
        if (getArguments() != null) {
            String dataJson = getArguments().getString("request_share_json_data");
            // The fallback reads four keys that newInstance never writes. When parsing yields
            // null, those fields stay null unless the arguments were filled in some other way.
            shareData = (ShareDataBase) JsonUtils.fromJson(dataJson, (Type) ShareDataBase.class);
            if (shareData == null) {
                shareData = new ShareDataBase();
                shareData.setDescription(getArguments().getString("request_share_desc"));
                shareData.setPictureUrl(getArguments().getString("request_share_cover"));
                shareData.setShareUrl(getArguments().getString("request_share_url"));
                shareData.setTitle(getArguments().getString("request_share_title"));
            }
            resultCode = getArguments().getInt("request_share_target_result_code");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow == null) {
            return;
        }
        // A transparent window background lets the layout's own shape show. The sheet is pinned to
        // the bottom at full screen width, and the content behind it is dimmed to 70%.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        dialogWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = DeviceUtils.getScreenWidth(getContext());
        lp.dimAmount = 0.7f;

        dialogWindow.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_h5, container, false);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.share_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.share_facebook).setOnClickListener(this);
        view.findViewById(R.id.share_instagram).setOnClickListener(this);
        view.findViewById(R.id.share_copy_link).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadDialog != null) {
            downloadDialog.dismissDialog(true);
            downloadDialog = null;
        }
    }

    public void setShareResultListener(ShareResultListener listener) {
        resultListener = listener;
    }

    /**
     * The sheet is dismissed first, and then the listener gets the stored request code and the
     * result value.
     */
    private void notifyShareResult(int shareResult) {
        dismiss();
        if (resultListener != null) {
            resultListener.handleShareResult(resultCode, shareResult);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            //1=facebook, 2=copy link, 4=whatsapp
            case R.id.share_facebook:
                // The tapped view is animated through ViewAnimator, tied to this fragment's
                // lifecycle. The share starts from the handler it calls back with the view and an
                // Animator, not directly in onClick.
                ViewAnimator.animateClick(v, getLifecycle(), this::onFacebookShareClick);
                break;
            case R.id.share_whatsapp:
                ViewAnimator.animateClick(v, getLifecycle(), this::onWhatsappShareClick);
                break;
            case R.id.share_copy_link:
                ViewAnimator.animateClick(v, getLifecycle(), this::onCopyLinkClick);
                break;
            case R.id.share_instagram:
                // Instagram skips the click animation and passes the picture URL to the download
                // as its source.
                downloadVideoForShare(shareData.getPictureUrl());
                break;
            default:
                break;
        }
    }

    private void onFacebookShareClick(View v, Animator ani) {
        fetchShortUrlAndShare(1);

    }

    private void onWhatsappShareClick(View v, Animator ani) {
        fetchShortUrlAndShare(4);
    }

    private void onCopyLinkClick(View v, Animator ani) {
        fetchShortUrlAndShare(2);
    }

    /**
     * shareId picks both the long URL variant from shareData and, later, the branch in
     * shareByTarget. A null shareData makes the tap do nothing.
     */
    private void fetchShortUrlAndShare(int shareId) {
        if (shareData == null) {
            return;
        }
        UseOkHttp useOkHttp =  new UseOkHttp();
        String longShareUrl = shareData.getShareUrl(shareId);
        // The lambda captures shareId and the long URL so the response handler can fall back to
        // the long URL without looking it up again.
        useOkHttp.getShortShareUrl(longShareUrl, shareId, (what, responseCode, originJson, dataJson, requestData) -> {
            onShortUrlResponse(shareId, longShareUrl, what, responseCode, originJson, dataJson, requestData);
        });
    }

    private void onShortUrlResponse(int shareId, String longShareUrl, int what, int responseCode, String originJson, Object dataJson, Object requestData) {
        // A response code of 0 is the only case that tries to parse dataJson as a
        // SimpleResponse<String> and use its data as the short URL. A non-zero code or a failed
        // parse shares the long URL instead.
        if (responseCode == 0) {
            SimpleResponse<String> response = SimpleResponse.fromJson((String) dataJson, String.class);
            if (response != null) {
                shareByTarget(shareId, response.getData());
                return;
            }
        }
        shareByTarget(shareId, longShareUrl);
    }

    private void shareByTarget(int shareId, String shareUrl) {
        if (shareData == null) {
            return;
        }
        // The network callback can arrive after the fragment has detached. Without a context no
        // share is attempted.
        if (getContext() == null) {
            return;
        }

        // Only ids 1, 2 and 4 are handled. Any other id does nothing.
        switch (shareId) {
            case 1: // facebook
                boolean facebookResult2 = ShareManager.getInstance().shareLinkToFacebook(this, shareData.getTitle(), shareData.getDescription(),
                        shareData.getPictureUrl(), shareUrl, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                notifyShareResult(-1); // FragmentActivity.RESULT_OK
                            }

                            @Override
                            public void onCancel() {
                                notifyShareResult(0); // FragmentActivity.RESULT_CANCELED
                            }

                            @Override
                            public void onError(FacebookException error) {
                                showToastRes(R.string.synchronous_fb_tips);
                                notifyShareResult(1);
                            }
                        });
                // The event item codes do not follow shareId: Facebook reports "1", copy reports
                // "4" and WhatsApp reports "2". Each report carries the long URL, not the
                // shortened one.
                EventReporter.reportEventWithItem(100064, "1", shareData.getShareUrl(shareId));
                // The result sent here depends only on whether the Facebook dialog was shown: true
                // maps to -1 and false to 1.
                notifyShareResult(facebookResult2 ? -1 : 1);
                break;
            case 2: //copy
                ShareManager.getInstance().copyLinkToClipboard(getContext(), shareUrl);
                showToastRes(R.string.copy_link_success);
                EventReporter.reportEventWithItem(100064, "4", shareData.getShareUrl(shareId));
                // Copying the link dismisses the sheet directly, so the listener is not told about
                // it.
                dismiss();
                break;
            case 4: // whatsapp
                boolean whatsappResult = ShareManager.getInstance().shareTextToWhatsApp(getActivity(), shareUrl, shareData.getTitle(), resultCode);
                EventReporter.reportEventWithItem(100064, "2", shareData.getShareUrl(shareId));
                // shareTextToWhatsApp returns true once WhatsApp is installed, which is then
                // reported as -1.
                notifyShareResult(whatsappResult ? -1 : 1);
                break;
        }
    }

    public void downloadVideoForShare(String videoUrl) {
        // The download callbacks drive the dialog. onTaskUpdate opens it, onProgress updates it,
        // and onCode or onFile close it.
        FileDownloadManager.getInstance().download(videoUrl, new TransferCallback() {

            @Override
            public void onTaskUpdate(AsyncTask task) {
                // Any earlier dialog is closed before one is made for the new task, so two
                // progress dialogs never stack.
                if (downloadDialog != null) {
                    downloadDialog.dismissDialog(true);
                    downloadDialog = null;
                }

                downloadDialog = new DownloadProgressDialog();
                Bundle args = new Bundle();
                args.putString("video_cover_url", videoUrl);
                downloadDialog.setArguments(args);
                downloadDialog.setTask(task);
                downloadDialog.show(getFragmentManager(), "DownloadProgressDialog");
            }

            @Override
            public void onProgress(long soFar, long total, long speed) {
                if (downloadDialog != null) {
                    // The progress is shown as a whole percentage, for example 512 of 2048 bytes
                    // gives 512*100/2048 = 25. An unknown or zero total shows 0 instead of
                    // dividing by zero.
                    downloadDialog.setProgress(total > 0 ? (int) (soFar * 100 / total) : 0);
                }
            }

            @Override
            public void onCode(int errorCode) {
                LannetroLog.logInfo("FileDownloadManager error " + errorCode);
                // Code 5 shows the network-blocked message, and every other code shows the
                // network-unavailable message.
                if (errorCode == 5) {
                    showToastRes(R.string.network_blocked);
                } else if (errorCode == 4) {
                    showToastRes(R.string.base_network_unavailable);
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
                if (downloadDialog != null) {
                    downloadDialog.dismissDialog(true);
                    downloadDialog = null;
                }
            }

            @Override
            public void onFile(File file) {
                LannetroLog.logInfo("FileDownloadManager done");
                if (downloadDialog != null) {
                    downloadDialog.dismissDialog(true);
                    downloadDialog = null;
                }
                // The dialog is closed before this check, so it does not stay open when the
                // fragment has already detached.
                if (getContext() == null) { //activity context
                    return;
                }
                // The share title goes to Instagram as the intent text, and the call's return
                // value becomes -1 or 1.
                boolean result = ShareManager.getInstance().shareFileToInstagram(getActivity(), shareData.getTitle(),
                        file, resultCode);
                notifyShareResult(result ? -1 : 1);// FragmentActivity.RESULT_OK on success
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged, so the listener is not notified from here.
        LannetroLog.logInfo("ShareTargetFragment handle requestCode=" + requestCode + ", requestCode=" + resultCode);
    }
}
