/*
 * Static helpers for an Android chat app. They cover screen metrics and dp conversion, system bar
 * sizes, click throttling, storage directories, video time labels, deep-link target URLs, local
 * image display with EXIF rotation and a few device checks. Several screen helpers share one
 * lazily cached displayMetrics taken from the first Context they see. The click throttle keeps one
 * global id-and-time pair for all callers. buildTargetUrl writes a launch_pkg query parameter that
 * getAppLaunchTarget reads back and stripLaunchPkg removes. displayLocalImage decodes and
 * downsamples a bitmap before applyExifRotation rotates and shows it.
 */
package com.talriza.chat.base.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.talriza.chat.base.AppResources;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.constants.UrlConstants;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DeviceUtils {
    public static boolean enabled = false;
    /**
     * Cached in pixels after the first lookup in getStatusBarHeight; 0 means not yet resolved, so
     * the resource lookup runs again until it yields a positive size.
     */
    private static int statusBarHeight;
    /**
     * Looked up once by vibrate from the first Context passed in, then reused for every later
     * call.
     */
    private static Vibrator vibrator;
    private static long lastTime;
    /**
     * Shared by every caller of isFastClick with lastViewId, so a click on any other id starts a
     * new throttle window.
     */
    private static long lastViewClickTime;
    private static int lastViewId;
    /**
     * Filled from the first Context given to a width, height or dip helper and never reset here,
     * so later calls reuse that object whatever Context they pass.
     */
    public static DisplayMetrics displayMetrics;
    /**
     * Replaced with a fresh object on each real-size call, so it holds the metrics from the most
     * recent call only.
     */
    public static DisplayMetrics realDisplayMetrics;
    private static int cachedCount;

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns false while the keyguard restricts input. Otherwise it finds this process's pid
     * among the running processes and returns true only for IMPORTANCE_FOREGROUND. A null process
     * list or a missing pid also gives false, and the result is logged before returning.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isFg = false;
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (!myKM.inKeyguardRestrictedInputMode()) { // 锁屏时为true，非锁屏时为false
            if (!DeviceUtils.isLollipopOrLater()) {
                SystemClock.sleep(10);
            }
            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
                    if (app.pid == myPid) {
                        // Only the exact foreground level counts; visible, service and lower
                        // importance levels all report false.
                        isFg = app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                        break;
                    }
                }
            }
        }
        LannetroLog.logDebugWithPrefix("isForeground", String.valueOf(isFg));
        return isFg;
    }

    /**
     * A ratio above 1 is clamped to the full width; otherwise the product is truncated, e.g. width
     * 1080 with per 0.5 gives 540 and with 0.33 gives 356.
     */
    public static int getScreenWidthByRatio(Context context, float per) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return (int) (per > 1 ? displayMetrics.widthPixels : displayMetrics.widthPixels * per);
    }

    public static int getScreenWidth(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.heightPixels;
    }

    /**
     * 判断是否是窄屏手机
     */
    public static boolean isNarrowScreen(Context context) {
        // The float cast avoids integer division. A 1080x1920 screen gives 0.5625, which equals
        // 9/16 and so counts as narrow, as does any taller screen.
        float percent = (float) getScreenWidth(context) / getScreenHeight(context);
        return percent <= 9.f / 16;
    }

    /**
     * Unlike getScreenWidth, this uses getRealMetrics on the activity's display and refreshes
     * realDisplayMetrics on every call instead of using the cache.
     */
    public static int getRealScreenWidth(Activity activity) {
        realDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        return realDisplayMetrics.widthPixels;
    }

    /**
     * Real display height minus getNavigationBarHeight, which is 0 when hasNavigationBar says
     * there is no bar, e.g. 2400 - 126 = 2274.
     */
    public static int getUsableScreenHeight(Activity activity) {
        realDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int navigationBarHeight = getNavigationBarHeight(activity);
        return realHeight - navigationBarHeight;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10 dip at
     * density 2.75 gives 27.5 + 0.5, which becomes 28.
     */
    public static int dipToPx(Context context, int dip) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return (int) (dip * displayMetrics.density + 0.5);
    }

    public static int dipToPx(Context context, float dip) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return (int) (dip * displayMetrics.density + 0.5);
    }

    /**
     * A null context returns 0 without caching. When the framework has no status_bar_height
     * dimension, the app's own default dimension is used and an exception is logged. The first
     * size found is then cached for all later calls.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            LannetroLog.logError("context is null");
            return 0;
        }
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        // getIdentifier returns 0 when the named resource does not exist, so only a positive id is
        // a real system dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            resourceId = AppResources.ResDimen.default_status_bar_height;
            LannetroLog.logException(new Throwable("can not get status_bar_height"));
        }
        statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Reports low memory only when available, total and threshold memory are all positive and
     * total memory is below the fixed byte constant. Below Jelly Bean, total memory falls back to
     * available memory. Any exception is logged and gives false.
     */
    public static boolean isLowMemoryPhone(Context context) {
        boolean low = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            if (manager == null) {
                return false;
            }
            manager.getMemoryInfo(info);
            long availMem = info.availMem;
            long totalMem;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                totalMem = info.totalMem;
            } else {
                totalMem = info.availMem;
            }
            long threshold = info.threshold;
            if (totalMem > 0 && availMem > 0 && threshold > 0) {
                low = totalMem < 1927143424L;
            }
            // Logged at error level for every device, with the system lowMemory flag and the
            // computed result side by side.
            LannetroLog.logErrorWithPrefix("isLowMemoryPhone", "内存信息：" + String.format("{availMem=%d, totalMem=%d, threshold=%d, result=%b, result=%b}", availMem, totalMem, threshold, info.lowMemory, low));
        } catch (Exception e) {
            LannetroLog.logErrorWithPrefix("isLowMemoryPhone", "Exception:" + e);
        }
        return low;
    }

    public static boolean isHoneycombOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * A linear scan over the varargs; an empty list gives false.
     */
    public static boolean containsInt(int value, int... values) {
        for (int i : values) {
            if (value == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares with TextUtils.equals, so a null value matches a null entry; an empty list gives
     * false.
     */
    public static boolean containsString(String value, String... values) {
        for (String s : values) {
            if (TextUtils.equals(value, s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when hasNavigationBar is false or the framework has no navigation_bar_height
     * dimension; otherwise the system size in pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Starts from the framework's config_showNavigationBar flag. A property value of "1" forces
     * false and "0" forces true; with neither, a huawei manufacturer forces false. Without that
     * config resource, a missing permanent menu key is taken to mean a bar is shown.
     */
    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNavigationBar = rs.getBoolean(id);
            String navBarOverride = getNavBarOverride();
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                hasNavigationBar = false;
            }
            return hasNavigationBar;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    // 读取系统属性 qemu.hw.mainkeys，用于覆盖导航栏配置
    private static String getNavBarOverride() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Method m = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                return (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * A null view maps to id -1, so all null-view calls share one throttle slot.
     */
    public static boolean isFastDoubleClick(View v, long offsetMS) {
        int viewId = v != null ? v.getId() : -1;
        return isFastClick(viewId, offsetMS);
    }

    /**
     * A new id records the time and returns false. The same id within offsetMS returns true
     * without refreshing the time, so the window runs from the last accepted click. With offset
     * 500 and clicks at 0, 300 and 600 ms, the results are false, true, false. An id of 0 on the
     * very first call matches the initial field but is compared with time 0, so it still returns
     * false.
     */
    public static boolean isFastClick(int id, long offsetMS) {
        if (lastViewId != id) {
            lastViewId = id;
            lastViewClickTime = System.currentTimeMillis();
            return false;
        }
        if (System.currentTimeMillis() - lastViewClickTime <= offsetMS) {
            return true;
        } else {
            lastViewId = id;
            lastViewClickTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * Empty text or highlight yields an empty spannable, not the text. Only the first occurrence
     * is coloured, widened by startOffset before and endOffset after. For "hello world" with
     * "world" and offsets 1 and 0, the span covers indices 5 to 11, " world". Color.parseColor
     * throws on an unrecognised colour string.
     */
    public static SpannableString highlightText(String text, String highlight, String color, int startOffset, int endOffset) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlight)) {
            return new SpannableString("");
        }
        SpannableString content = new SpannableString(text);
        //找到要高亮去的字符串
        int start = text.indexOf(highlight);
        if (start < 0) {
            return content;
        }
        int end = start + highlight.length();
        start = start - startOffset;
        end = end + endOffset;
        // Negative offsets can shrink the window to nothing; then the text is returned without a
        // span.
        if (start >= end) {
            return content;
        }
        content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return content;
    }

    /**
     * 判断是否有文件读写权限
     */
    public static boolean hasStoragePermission(Context context) {
        // checkCallingOrSelfPermission also passes when only this app holds the permission, not
        // just an IPC caller.
        int result = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取外部存储目录
     */
    public static File getCameraDirectory(Context context) {
        // Uses DCIM/Camera under the external storage root only when storage is mounted and the
        // write permission is granted. The mkdirs result is not checked, so the returned directory
        // may not exist. In other cases it falls back to getAppFilesDir with external preferred.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            String path = Environment.getExternalStorageDirectory()
                    + File.separator
                    + Environment.DIRECTORY_DCIM
                    + File.separator
                    + "Camera";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
        return getAppFilesDir(context, true);
    }

    /**
     * Tries the external app files directory first, only when preferred, mounted, permitted and
     * creatable. It then falls back to getFilesDir and, if that is null, to a data path built from
     * the package name.
     */
    public static File getAppFilesDir(Context context, boolean preferExternal) {
        File root = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            root = getExternalAppFilesDir(context);
        }
        if (root == null) {
            root = context.getFilesDir();
            if (root == null) {
                String path = "/data/data/" + context.getPackageName() + "/files/";
                root = new File(path);
            }
        }
        return root;
    }

    /**
     * Builds Android/data/<package>/files under the external root by hand. Returns null only when
     * the directory is missing and cannot be created. The .nomedia marker is added only on
     * creation, and a failure to create it is ignored.
     */
    private static File getExternalAppFilesDir(Context context) {
        File androidDir = new File(Environment.getExternalStorageDirectory(), "Android");
        File dataDir = new File(androidDir, "data");
        File appDir = new File(new File(dataDir, context.getPackageName()), "files");
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                return null;
            }
            try {
                new File(appDir, ".nomedia").createNewFile();
            } catch (IOException ignored) {
            }
        }
        return appDir;
    }

    //设置视频长度
    public static void setDurationText(TextView txtDuration, int progress) {
        String time;
        if (progress == 0) {
            return;
        } else if (progress > 2000 && progress < 3000) {
            time = String.format("%02d:%02d", 0, 2);
            txtDuration.setText(String.format(time));
            return;
        } else if (progress > 4000 && progress < 5000) {
            time = String.format("%02d:%02d", 0, 4);
            txtDuration.setText(String.format(time));
            return;
        }
        int seconds = Math.round(progress / 1000f);
        int mins = seconds / 60;
        int sec = seconds % 60;
        time = String.format("%02d:%02d", mins, sec);
        txtDuration.setText(String.format(time));
    }

    //设置视频进度(当前位置/最大长度)
    public static void setProgressText(TextView txtProgress, int progress, int duration) {
        String time;
        int secondsDuration = Math.round(duration / 1000f);
        int minsDuration = secondsDuration / 60;
        int secDuration = secondsDuration % 60;
        if (progress == 0) {
            time = String.format("%02d:%02d", 0, 0);
            time += " / " + String.format("%02d:%02d", minsDuration, secDuration);
            txtProgress.setText(String.format(time));
            return;
        }

        int seconds = Math.round(progress / 1000f);
        int mins = seconds / 60;
        int sec = seconds % 60;
        time = String.format("%02d:%02d", mins, sec);
        time += " / " + String.format("%02d:%02d", minsDuration, secDuration);
        txtProgress.setText(String.format(time));
    }

    /**
     * 判断uri是否满足我们应用做链接识别
     */
    public static boolean isSupportedUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String schemeUri = uri.getScheme();
        String hostUri = uri.getHost();
        if (schemeUri == null || hostUri == null) {
            return false;
        }
        boolean inScheme = false;
        for (String scheme : UrlConstants.SCHEMES) {
            if (TextUtils.equals(scheme, schemeUri)) {
                inScheme = true;
                break;
            }
        }
        boolean inHost = false;
        for (String host : UrlConstants.HOSTS) {
            if (TextUtils.equals(host, hostUri)) {
                inHost = true;
                break;
            }
        }
        return inScheme && inHost;
    }

    // 判断Activity 显示状态
    public static boolean isLifecycleResumed(Lifecycle lifecycle) {
        if (lifecycle == null) {
            return true;
        }
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * A zero maximum means the screen size. Portrait images target 72% of maxWidth and others 92%,
     * height follows the aspect ratio and is capped at 72% of maxHeight with width recomputed. For
     * 1000x2000 in 1080x1920, width 777 gives height 1554, which is capped to 1382, so the result
     * is 691x1382.
     */
    public static int[] calculateScaledSize(int width, int height, int maxWidth, int maxHeight) {
        if (maxWidth == 0) {
            maxWidth = DeviceUtils.getScreenWidth(BaseApplication.getInstance().getApplicationContext());
        }
        if (maxHeight == 0) {
            maxHeight = DeviceUtils.getScreenHeight(BaseApplication.getInstance().getApplicationContext());
        }
        float ratio = (width * 1.0f) / (height * 1.0f);
        int scaleWidth;
        if (ratio < 1) {
            scaleWidth = (int) (maxWidth * 0.72f);
        } else {
            scaleWidth = (int) (maxWidth * 0.92f);
        }
        int scaleHeight = (int) (scaleWidth / ratio);
        int maxCalculateHeight = (int) (maxHeight * 0.72f);
        if (scaleHeight > maxCalculateHeight) {
            scaleHeight = maxCalculateHeight;
            scaleWidth = (int) (scaleHeight * ratio);
        }

        return new int[]{scaleWidth, scaleHeight};
    }

    /**
     * 添加视图paddingTop
     */
    public static void addStatusBarPadding(ViewGroup viewGroup) {
        // Adds the status bar height to the existing top padding, so each call adds it again.
        if (viewGroup != null) {
            viewGroup.setPadding(
                    viewGroup.getPaddingStart(), viewGroup.getPaddingTop() + DeviceUtils.getStatusBarHeight(viewGroup.getContext()),
                    viewGroup.getPaddingEnd(), viewGroup.getPaddingBottom()
            );
        }
    }

    /**
     * Reflectively calls the two-argument SystemProperties.get with an empty default. It returns
     * "" when the class or method is missing, when access is denied or when the call throws. The
     * receiver argument is ignored because the method is static.
     */
    public static String getSimoSupport() {
        String str = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            try {
                str = (String) method.invoke(clz, "sys.skyroam.support.simo", "");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
        }

        return str;
    }

    /**
     * Same reflective lookup as getSimoSupport for a different property key, with the same
     * empty-string fallbacks.
     */
    public static String getVsimStatus() {
        String str = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            try {
                str = (String) method.invoke(clz, "sys.skyroam.vsim.status", "");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
        }
        return str;
    }

    /**
     * An empty target gives null; otherwise the string is parsed and resolved by
     * getAppLaunchTarget.
     */
    public static String getDeepLinkTarget(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        Uri uri = Uri.parse(target);
        return getAppLaunchTarget(uri);
    }

    /**
     * For an android-app URI the host is the package, as built by buildTargetUrl. Otherwise it
     * returns the value of the first query name containing launch_pkg as a substring, or null when
     * none does. A name such as x_launch_pkg also matches.
     */
    public static String getAppLaunchTarget(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "android-app")) {
            return uri.getHost();
        } else {
            Set<String> params = uri.getQueryParameterNames();
            if (params == null) {
                return null;
            }
            String launchTarget = null;
            for (String key : params) {
                if (key == null) {
                    continue;
                }
                if (key.contains(getLaunchPkgKey())) {
                    launchTarget = uri.getQueryParameter(key);
                    break;
                }
            }

            return launchTarget;
        }
    }

    /**
     * The one key shared by buildTargetUrl, getAppLaunchTarget and stripLaunchPkg, so all three
     * agree.
     */
    private static String getLaunchPkgKey() {
        return "launch_pkg";
    }

    public static String buildTargetUrl(Intent intent, String launchPkg) {
        Uri data = intent.getData();
        // A null data URI becomes "", which counts as empty and falls through to the extras.
        String targetUrl = data == null ? "" : data.getQueryParameter("target_url");
        if (TextUtils.isEmpty(targetUrl)) {
            // 本地跳转
            Bundle extras = intent.getExtras();
            // 走默认行为url
            boolean hasUrl = false;
            String internalLocal = "";
            if (extras != null) {
                Object obj = extras.get("target_url");
                // Only a non-empty String is accepted; a target_url of any other type is ignored.
                if (obj instanceof String && !TextUtils.isEmpty((String) obj)) {
                    try {
                        internalLocal = (String) obj;
                        hasUrl = true;
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            if (!hasUrl) {
                // For an http or lannetro data URI each non-null extra except browser_fallback_url is
                // appended; the first gets "?" unless the URI already has a query.
                StringBuilder sb = new StringBuilder(data == null ? "" : data.toString());
                if (sb.toString().startsWith("http") || sb.toString().startsWith("lannetro")) {
                    if (extras != null) {
                        Set<String> keys = extras.keySet();
                        int startIndex = 0;
                        for (String key : keys) {
                            if ("browser_fallback_url".equals(key)) {
                                continue;
                            }
                            if (extras.get(key) != null) {
                                // startIndex counts only extras that are actually appended, so "?"
                                // is considered for the first non-null, non-fallback extra alone.
                                if (startIndex++ == 0 && sb.indexOf("?") < 0) {
                                    sb.append("?");
                                } else {
                                    sb.append("&");
                                }
                                sb.append(key);
                                sb.append("=");
                                sb.append(extras.get(key));
                            }
                        }
                    }
                    targetUrl = sb.toString();
                } else {
                    String browserUrl = intent.getStringExtra("browser_fallback_url");
                    // A fallback URL is used only when it starts with http or lannetro; otherwise the
                    // result is internalLocal, which is "" here.
                    if (TextUtils.isEmpty(browserUrl) || !browserUrl.startsWith("http") && !browserUrl.startsWith("lannetro")) {
                        targetUrl = internalLocal;
                    } else {
                        targetUrl = browserUrl;
                    }
                }
            } else {
                // A target_url extra takes precedence over rebuilding the data URI.
                targetUrl = internalLocal;
            }
        }
        // 优先走指定App
        if (!TextUtils.isEmpty(launchPkg)) {
            if (!TextUtils.isEmpty(targetUrl)) {
                // When a target exists the package is appended after "&" (or "?" when the target
                // has no query), reusing a trailing "&" if present; with no target an android-app
                // URI naming the package is built instead.
                if (!targetUrl.endsWith("&")) {
                    StringBuilder sb = new StringBuilder(targetUrl);
                    sb.append(targetUrl.contains("?") ? "&" : "?")
                            .append(getLaunchPkgKey())
                            .append("=")
                            .append(launchPkg);
                    targetUrl = sb.toString();
                } else {
                    StringBuilder sb = new StringBuilder(targetUrl);
                    sb.append(getLaunchPkgKey())
                            .append("=")
                            .append(launchPkg);
                    targetUrl = sb.toString();
                }
            } else {
                // getAppLaunchTarget reads this form back through its host, and stripLaunchPkg
                // returns null for it.
                targetUrl = new Uri.Builder().scheme("android-app").authority(launchPkg).build().toString();
            }
        }
        return targetUrl;
    }

    /**
     * An empty string gives null; otherwise it is parsed and handled by the Uri overload.
     */
    public static String stripLaunchPkg(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return stripLaunchPkg(uri);
    }

    public static String stripLaunchPkg(Uri uri) {
        if (uri == null) {
            return null;
        }
        String url = uri.toString();
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "android-app")) {
            return null;
        } else {
            String launchPkg = uri.getQueryParameter(getLaunchPkgKey());
            if (!TextUtils.isEmpty(launchPkg)) {
                if (url.contains("&" + getLaunchPkgKey() + "=" + launchPkg)) {
                    url = uri.toString().replace("&" + getLaunchPkgKey() + "=" + launchPkg, "");
                } else if (url.contains("?" + getLaunchPkgKey() + "=" + launchPkg)) {
                    url = uri.toString().replace("?" + getLaunchPkgKey() + "=" + launchPkg, "?");
                }
            }

            return url;
        }
    }

    /**
     * Returns silently for an empty path or a null context or view. If decoding the path throws,
     * including when decodeFile yields null and compressAndDownsample fails on it, newer versions
     * retry the path as a content URI through FileUtils2.decodeBitmap. A bitmap still null leaves
     * the view untouched.
     */
    public static void displayLocalImage(String imagePath, Context context, ImageView imageView) {
        //获取图片的exif信息
        if (TextUtils.isEmpty(imagePath) || context == null ||
            imageView == null) {
            return;
        }
        Bitmap bitmap = null;
        //按指定大小显示图片
        try {
            Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath);
            bitmap = compressAndDownsample(sourceBitmap);
        } catch (Exception e) {
            try {
                //这里下面的代码是针对Android 10以上的处理
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    bitmap = FileUtils2.decodeBitmap(context, Uri.parse(imagePath));
                    bitmap = compressAndDownsample(bitmap);
                }
            } catch (Exception ex) {
            }
        }

        // The EXIF orientation is read from the original path, but the rotation is applied to the
        // downsampled bitmap.
        applyExifRotation(imagePath, context, bitmap, imageView);
    }

    //获取旋转角度然后旋转图片
    private static void applyExifRotation(String imagePath, Context context, Bitmap bitmap, ImageView imageView) {
        LannetroLog.logInfoWithTag("tag", ">>>>>>>>>>>>>开始");
        LannetroLog.logInfoWithTag("tag", "》》》》》》》》》》》》》》》" + imagePath);
        try {
            ExifInterface exif;
            try {
                exif = new ExifInterface(imagePath);
            } catch (Exception e) {
                //这里的是针对Android 10以上系统处理的
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(imagePath), "r");
                    exif = new ExifInterface(pfd.getFileDescriptor());
                } else {
                    exif = null;
                }
            }

            LannetroLog.logInfoWithTag("tag", "exif》》》》》》》》》》》》》》》" + exif);
            int rotation = 0;
            if (exif != null) {
                //判断照片的方向，根据照片方向处理旋转角度
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                }
            }
            //旋转图片
            if (rotation != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Creates a new filtered bitmap; for 90 or 270 degrees the width and height swap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //压缩和下采样
    private static Bitmap compressAndDownsample(Bitmap sourceBitmap) {
        //压缩
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        if (bos.toByteArray().length / 1024 > 1024) {
            bos.reset();
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        }
        //加载- 转化为Bitmap
        ByteArrayInputStream isBm = new ByteArrayInputStream(bos.toByteArray());
        //对 BitmapFactory 进行配置
        BitmapFactory.Options options = new BitmapFactory.Options();
        //只解码边界，获取图片宽高
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated.
        BitmapFactory.decodeStream(isBm, null, options);
        options.inJustDecodeBounds = false;
        int be = 1;
        if (options.outWidth > options.outHeight && options.outWidth > 480f) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (options.outWidth / 480f);
        } else if (options.outWidth < options.outHeight && options.outHeight > 800f) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (options.outHeight / 800f);
        }
        if (be <= 0) {
            be = 1;
        }

        options.inSampleSize = be;
        // RGB_565 uses two bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        //再次解码
        ByteArrayInputStream isBm1 = new ByteArrayInputStream(bos.toByteArray());
        return BitmapFactory.decodeStream(isBm1, null, options);
    }

    /**
     * A null context falls back to the BaseApplication singleton; otherwise the application
     * context is returned.
     */
    public static Context getAppContext(Context ctx) {
        if (ctx == null) {
            return BaseApplication.getInstance().getApplicationContext();

        }
        return ctx.getApplicationContext();
    }

    /**
     * Synchronized so the lazy service lookup and the vibrate call run one caller at a time; the
     * context is used only on the first call.
     */
    public static synchronized void vibrate(Context context, int milliseconds) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(milliseconds);
    }

    /**
     * Returns the end value only when the start parsed as 0, e.g. "0-1023/4096" gives 1023 and
     * "100-199/4096" gives 0. Input without a dash or slash leaves both values 0, so it gives 0.
     */
    public static long getRangeValue(String range) {
        long[] ret = parseRangeValues(range);
        if (ret[0] != 0) {
            return 0;
        }
        return ret[1];
    }

    /**
     * Reads "start-end/total" from the text before the first slash. An unparsable part becomes -1.
     * For "500-/1000" the split drops the empty tail, so reading the end throws and is caught,
     * giving [500, -1]. Without a slash or dash, the result stays [0, 0].
     */
    public static long[] parseRangeValues(String range) {
        long[] ret = new long[]{0, 0};
        if (range != null && range.contains("/")) {
            String rangeValue = range.split("/")[0];
            if (rangeValue.contains("-")) {
                String[] values = rangeValue.split("-");
                try {
                    ret[0] = Long.parseLong(values[0]);
                } catch (Exception e) {
                    ret[0] = -1;
                }
                try {
                    ret[1] = Long.parseLong(values[1]);
                } catch (Exception e) {
                    ret[1] = -1;
                }
            }
        }
        return ret;
    }

    /**
     * Only the exact type string "none" counts as offline; any other value reports a network.
     */
    public static boolean isNetworkAvailable() {
        return !"none".equals(NetworkUtils.getNetworkType(BaseApplication.getInstance().getApplicationContext()));
    }

    /**
     * Two nulls are equal and null against a list is not; otherwise List.equals compares elements
     * in order.
     */
    public static boolean isSameList(List<String> list1, List<String> list2) {
        if (list1 == null) {
            return list2 == null;
        }
        return list1.equals(list2);
    }

    /**
     * Enabling sets layout-fullscreen with a light status bar on API 23 and later and does nothing
     * below it. Disabling sets layout-fullscreen with layout-stable on every version. Both replace
     * all earlier visibility flags.
     */
    public static void setFullScreen(Activity activity, boolean isEnabled) {
        View decorView = activity.getWindow().getDecorView();
        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= 23) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Float division against 9/16. A zero height gives infinity or NaN, both of which compare
     * false.
     */
    public static boolean isNarrowRatio(int width, int height) {
        return width * 1.0f / height <= (9.f / 16);
    }
}
