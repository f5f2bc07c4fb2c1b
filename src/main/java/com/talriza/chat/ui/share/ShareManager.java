/*
 * Collects share helpers for Facebook, WhatsApp, Instagram, the clipboard and generic apps behind
 * one lazily created singleton. Facebook sharing initializes the SDK once and keeps a single
 * CallbackManager that every later share dialog registers on. WhatsApp and Instagram shares build
 * ACTION_SEND intents aimed at the app's package, check that it is installed or resolvable, and
 * show an install message otherwise. File shares attach the file as a FileProvider content URI
 * under the authority packageName + ".fileprovider" on API 24 and above, and as a file URI below
 * that. shareFileToApp first makes a copy with the suffix some receivers need.
 */
package com.talriza.chat.ui.share;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.download.util.DownloadPaths;
import com.lannetro.status.R;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ShareManager {

    /**
     * Created lazily by getInstance using a double-checked lock on the class object.
     */
    private static ShareManager instance = null;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set on the first Facebook share and kept for the life of the singleton. Every later
     * ShareDialog registers its callback on this same manager.
     */
    private CallbackManager callbackManager = null;

    /**
     * Returns false only for a null context. Once callbackManager exists, later calls return true
     * at once, so the SDK is initialized only on the first call.
     */
    private boolean ensureFacebookInitialized(Context context) {
        if (context == null) {
            return false;
        }
        if (callbackManager != null) {
            return true;
        }
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        return true;
    }

    // handle Facebook share success/failed/canceled callback
    private FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
        }

        @Override
        public void onCancel() {
            LannetroLog.logErrorWithPrefix("ShareVideoMentor", "onCancel.");
        }

        @Override
        public void onError(FacebookException error) {
        }
    };

    /**
     * The fragment must be attached, because the ShareDialog is built on requireActivity. A true
     * result only means the dialog was asked to show. The actual outcome arrives later through the
     * callback.
     */
    public boolean shareLinkToFacebook(Fragment fragment, String shareTitle, String shareText,
                                       String coverUrl, String shareUrl, FacebookCallback<Sharer.Result> callback) {
        if (fragment == null) {
            LannetroLog.logError("Activity is null");
            return false;
        }

        if (!fragment.isAdded()) {
            LannetroLog.logError("Activity is not isAdded");
            return false;
        }

        if (!ensureFacebookInitialized(fragment.getContext())) {
            return false;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle(shareTitle);
        builder.setContentDescription(shareText);
        // Uri.parse is given shareUrl and coverUrl only when they are non-null; a null URL is
        // passed to the builder as null.
        builder.setContentUrl(shareUrl == null ? null : Uri.parse(shareUrl));
        builder.setImageUrl(coverUrl == null ? null : Uri.parse(coverUrl));
        ShareLinkContent sharelinkContent = builder.build();
        ShareDialog shareDialog = new ShareDialog(fragment.requireActivity());
        shareDialog.registerCallback(callbackManager, callback);
        shareDialog.show(sharelinkContent, ShareDialog.Mode.AUTOMATIC);
        return true;
    }

    /**
     * Scans every installed package and compares names without regard to case. A null target
     * always gives false.
     */
    private boolean isPackageInstalled(Context ctx, String targetPkg) {
        boolean result = false;
        List<PackageInfo> infos = ctx.getPackageManager().getInstalledPackages(0);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (targetPkg != null && null != infos.get(i)) {
                    if (targetPkg.equalsIgnoreCase(infos.get(i).packageName)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void copyLinkToClipboard(Context context, String shareUrl) {
        if (context == null) {
            return;
        }
        // A null clipboard service is skipped silently, so nothing is copied and no error is
        // raised.
        ClipData clipData = ClipData.newPlainText("CopyLink", shareUrl);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
    }
    /**
     * These three wrappers send a title and URL to WhatsApp, each with the same fixed request
     * code, 32769.
     */
    public boolean shareMusicCollection(FragmentActivity activity, AfMusicColletInfo collInfo, String shareUrl) {
        return shareTextToWhatsApp(activity, shareUrl, collInfo.title, 32769);
    }

    public boolean shareDuet(FragmentActivity activity, AfDuetInfo duetInfo, String shareUrl) {
        return shareTextToWhatsApp(activity, shareUrl, duetInfo.duet_title, 32769);
    }

    public boolean shareInvest(FragmentActivity activity, AfInvestInfo investInfo, String shareUrl) {
        return shareTextToWhatsApp(activity, shareUrl, investInfo.invest_title, 32769);
    }

    /**
     * Returns false when the activity is null or WhatsApp is missing, with a toast in the second
     * case. Otherwise it returns true, even when an empty shareText leaves no intent to start.
     */
    public boolean shareTextToWhatsApp(FragmentActivity activity, String shareText, String shareTitle, int resultRequestCode) {
        if (activity == null) {
            LannetroLog.logError("activity is destoryed");
            return false;
        }

        String targetPkg = "com.whatsapp";
        if (!isPackageInstalled(activity, targetPkg)) {
            showMessage(activity, R.string.install_whatsapp);
            return false;
        }
        // 指定应用发送
        Intent whatsIntent = buildWhatsAppIntent(shareText, shareTitle);
        if (whatsIntent != null) {
            activity.startActivityForResult(whatsIntent, resultRequestCode);
        }

        return true;
    }

    /**
     * Returns null for empty text. Otherwise it builds a plain-text send locked to WhatsApp,
     * carrying the title as the subject and the text as the body.
     */
    private Intent buildWhatsAppIntent(String shareText, String shareTitle) {
        Intent whatsIntent = null;
        if (!TextUtils.isEmpty(shareText)) {
            whatsIntent = new Intent(Intent.ACTION_SEND);
            whatsIntent.setType("text/plain");
            whatsIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            whatsIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            whatsIntent.setPackage("com.whatsapp");
        }
        return whatsIntent;
    }

    /**
     * Resolution is tried twice: first the named Instagram share handler activity, then any image
     * ACTION_SEND activity inside the Instagram package.
     */
    public boolean shareFileToInstagram(FragmentActivity activity, String shareText, File file, int resultRequestCode) {
        if (activity == null) {
            LannetroLog.logError("context is null");
            return false;
        }
        // To share a picture, use this Intent:
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // set MIME type to an image
        shareIntent.setType("image/*");
        // the content receiving Activity resolves the intent
        shareIntent.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        // check if the intent is resolvable
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(shareIntent, 0);
        if (resolveInfo == null) {
            // not resolvable
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.setType("image/*");
            resolveInfo = activity.getPackageManager().resolveActivity(shareIntent, 0);
        }

        // Both a resolved activity and a file are required. A null file also leads to the
        // install-Instagram message.
        if (resolveInfo != null && file != null) {
            if (!TextUtils.isEmpty(shareText)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            //将本地文件转换为uri，并将待发送内容附到Intent上。
            if (Build.VERSION.SDK_INT < 24) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider",
                        file));
            }

            try {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(shareIntent, resultRequestCode);
                return true;

            } catch (Throwable e) {
                LannetroLog.logErrorWithPrefix("ShareVideoMentor", e.toString());
                return false;
            }
        } else {
            showMessage(activity, R.string.install_instagram);
            LannetroLog.logErrorWithPrefix("ShareVideoMentor", "Instagram not installed");
            return false;
        }
    }

    /**
     * shareType 1 means an image and uses .jpg; any other type uses .mp4. Only the two named
     * packages get a renamed copy, and every other package receives the file unchanged. An
     * existing copy is reused, and if copying fails the original file is returned.
     */
    private File resolveShareFile(File localFile, String packageName, int shareType) {
        String fileSuffix = ".mp4";
        if (shareType == 1) {
            // image suffix .jpg
            fileSuffix = ".jpg";
        }

        if (TextUtils.equals(packageName, "com.whatsapp")) {
            String localPath = localFile.getAbsolutePath();
            if (!localPath.endsWith(fileSuffix)) {
                // For example, a video at /d/clip.tmp becomes /d/clip.mp4, with only the last
                // suffix replaced.
                String newFileName = localPath.substring(0, localPath.lastIndexOf(".")) + fileSuffix;
                File compatFile = new File(newFileName);
                if (!compatFile.exists()) {
                    FileUtils2.copyFile(localPath, newFileName);
                }
                if (compatFile.exists()) {
                    localFile = compatFile;
                }
            }
        } else if (TextUtils.equals(packageName, "com.infinix.xshare")) {
            String infxshare = localFile.getAbsolutePath();
            String infxname = localFile.getName();

            if (!infxshare.endsWith(fileSuffix)) {
                // For /d/clip.tmp the name is clip.tmp, so testsuf is 4 and testlast is 3. This
                // gives the base name clip and the directory prefix /d/.
                int testsuf = infxname.lastIndexOf(".");
                int testlast = infxshare.lastIndexOf(infxname);
                String prifclen = infxname.substring(0, testsuf);
                String prifix = infxshare.substring(0, testlast);
                // For example, /d/clip.tmp becomes /d/Vskitclip.mp4: the directory prefix, then
                // "Lannetro", then the base name without its suffix.
                String newFileName = prifix + "Lannetro" + prifclen + fileSuffix;
                File compatFile = new File(newFileName);
                if (!compatFile.exists()) {
                    FileUtils2.copyFile(infxshare, newFileName);
                }
                if (compatFile.exists()) {
                    localFile = compatFile;
                }
            }
        }
        return localFile;
    }


    public boolean shareFileToApp(FragmentActivity activity, String shareText, File file, String packageName, String className, int shareType) {
        File localFile = resolveShareFile(file, packageName, shareType);
        // The resolved copy, not the original file, is what gets attached to the intent.
        return startShareIntent(activity, shareText, localFile, packageName, className, shareType);
    }

    public boolean startShareIntent(FragmentActivity activity, String shareText, File file, String packageName, String className, int shareType) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage(packageName);

        if (shareType == 1) {
            // image shareType
            shareIntent.setType("image/*");
        } else {
            // video shareType
            shareIntent.setType("video/*");
        }

        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(shareIntent, 0);

        boolean hasClassName = !TextUtils.isEmpty(className);
        if (hasClassName) {
            shareIntent.setComponent(new ComponentName(packageName, className));
        }

        if (resolveInfo != null && file != null) {
            if (!TextUtils.isEmpty(shareText)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }

            // 将发送的本地文件转换为uri，并将待发送内容附到Intent上
            if (Build.VERSION.SDK_INT < 24) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                //判断是否是下载目录下的文件；下载目录下的文件也按照FileProvider（external-path）进行传递，否则接收方无法打开裸路径
                if (file.getAbsolutePath().contains(DownloadPaths.INSTANCE.getDownloadDir())) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".fileprovider", file));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".fileprovider",
                            file));
                }
            }
            try {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // WhatsApp shares go through a system chooser titled "Share video to:", and every
                // other package is started directly.
                if(TextUtils.equals(packageName, "com.whatsapp")){
                    activity.startActivity(Intent.createChooser(shareIntent, "Share video to:"));
                }else{
                    activity.startActivity(shareIntent);
                }
                return true;
            } catch (ActivityNotFoundException activityNotFLogError) {
                // The retry passes a null className, which drops the explicit component. Inside
                // the retry hasClassName is false, so it cannot retry again, and this call returns
                // false whatever the retry does.
                if (hasClassName) {
                    startShareIntent(activity, shareText, file, packageName, null, shareType);
                    return false;
                }
                LannetroLog.logErrorWithPrefix("ShareVideoMentor", activityNotFLogError.toString());
            } catch (Throwable logError) {
                LannetroLog.logErrorWithPrefix("ShareVideoMentor", logError.toString());
                return false;
            }
        } else {
            // An unresolved package or a null file shows the WhatsApp install message for WhatsApp
            // and the Instagram message for every other package. The method then falls through to
            // false.
            if (TextUtils.equals(packageName, "com.whatsapp")) {
                showMessage(activity, R.string.install_whatsapp);
            } else {
                showMessage(activity, R.string.install_instagram);
            }
            LannetroLog.logErrorWithPrefix("ShareVideoMentor", packageName + " not installed");
        }
        return false;
    }

    /**
     * All install and error messages go through ToastHelper with the given activity.
     */
    protected final void showMessage(FragmentActivity activity, int resId) {
        ToastHelper.getInstance().show(activity, resId);
    }
}
