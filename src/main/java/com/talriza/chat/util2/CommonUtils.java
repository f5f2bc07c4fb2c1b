/*
 * Static helpers grouped by topic. The only shared state is the network cache.
 * isNetworkAvailable(context) always queries NetworkUtils and stores the result with its time;
 * setNetworkAvailable and handleNetworkFlag store a result seen elsewhere;
 * isNetworkAvailable(context, maxAgeMs) reads the stored value while it is fresh. Many public
 * methods are aliases that forward to one implementation, so changing the implementation changes
 * every alias. The feed-list helpers return new lists, except sortDraftVideosFirst and the user
 * mergeFollowFlags, which change the list or objects passed in.
 */
package com.talriza.chat.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.facebook.AccessToken;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.me.login.common.api.repository.LoginRepository;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.io.File;
import android.os.Environment;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers: network state, sizes, counts, uris, lists of feed items.
 */
public final class CommonUtils {

    /** Last network state set by the HTTP stack; null until checked. */
    private static volatile Boolean networkAvailable;
    /**
     * Time of the last store on the elapsedRealtime clock, so wall-clock changes don't affect
     * freshness.
     */
    private static volatile long lastNetworkCheck;

    private CommonUtils() {
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        // Always asks NetworkUtils and refreshes the cache, whatever its age.
        boolean available = NetworkUtils.isNetworkAvailable(context);
        networkAvailable = available;
        lastNetworkCheck = SystemClock.elapsedRealtime();
        return available;
    }

    /**
     * Reuses the last result when it is younger than maxAgeMs.
     */
    public static boolean isNetworkAvailable(Context context, long maxAgeMs) {
        // Null means nothing has been stored yet. Example: with maxAgeMs 5000, a store 3000ms ago
        // returns the stored flag, while one 6000ms ago queries again. A maxAgeMs of 0 or less
        // always queries.
        if (networkAvailable != null && SystemClock.elapsedRealtime() - lastNetworkCheck < maxAgeMs) {
            return networkAvailable;
        }
        return isNetworkAvailable(context);
    }

    /**
     * This alias and the two below it skip the cache and always query.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        lastNetworkCheck = SystemClock.elapsedRealtime();
    }

    /**
     * The result is discarded; this only refreshes the cache when it is older than maxAgeMs.
     */
    public static void refreshNetworkState(Context context, long maxAgeMs) {
        isNetworkAvailable(context, maxAgeMs);
    }

    /** Records the network state the HTTP stack saw and returns it. */
    public static boolean handleNetworkFlag(boolean available) {
        setNetworkAvailable(available);
        return available;
    }

    /**
     * A network-level failure (-99: the request did not get through), worth another try; not the
     * client's other failures (-100, -101), such as an answer that does not parse, which repeat.
     */
    public static boolean isErrorCode(int code) {
        return code == -99;
    }

    /**
     * Negative (client-side) codes and 5xx server codes count: 503 and -100 are retryable, 404 is
     * not. This is broader than isErrorCode, which accepts only -99.
     */
    public static boolean isRetryableError(int statusCode) {
        return statusCode < 0 || statusCode >= 500;
    }

    public static void openSystemSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // NEW_TASK lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- apps ----

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; flags 0 ask
            // for basic information only.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppForeground(Context context) {
        // Finds the process named like the package and requires IMPORTANCE_FOREGROUND. A process
        // that is only visible, or not found, counts as false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (TextUtils.equals(info.processName, context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** True once the app has an activity on screen. */
    public static boolean isAppReady(Context context) {
        // context is not read; the answer comes from OnlineStatistics.
        return OnlineStatistics.getInstance().isForeground();
    }

    /**
     * Opens a deep link inside the app (lannetro://com.lannetro.status/...); false when the link is
     * not one of the app's.
     */
    public static boolean handleDeepLink(Activity activity, String url) {
        // Only the scheme is checked. Host and path go to whichever activity in this app filters
        // for the uri.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!"lannetro".equals(uri.getScheme())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits resolution to this app. startActivity throws ActivityNotFoundException
        // when no activity here matches.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        return true;
    }

    /** Opens the uri in the app's web page, with the source as the entry mark. */
    public static void openH5Uri(Context context, Uri uri, String source) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limited to this app's package. The source extra travels with the intent, and NEW_TASK
        // allows a non-activity context.
        intent.setPackage(context.getPackageName());
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 3dp at density 2.625 is 7.875,
        // giving 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int px2dp(Context context, int px) {
        // Same rounding in reverse: 8px at density 2.625 is 3.05, giving 3.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen height below the given y position. */
    public static int getRemainingHeight(Context context, int top) {
        // Negative when top lies below the screen height DeviceUtils reports.
        return DeviceUtils.getScreenHeight(context) - top;
    }

    public static boolean hasNavigationBar(Context context) {
        // Heuristic: no permanent menu key and no hardware back key is taken to mean an on-screen
        // navigation bar.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    // ---- text ----

    public static String formatCount(long count) {
        // All four count formatters forward to NetworkUtils.formatCount and give identical text.
        return NetworkUtils.formatCount(count);
    }

    public static String formatNumber(long count) {
        return NetworkUtils.formatCount(count);
    }

    public static String formatViewCount(long count) {
        return NetworkUtils.formatCount(count);
    }

    public static String formatViewNum(long count) {
        return NetworkUtils.formatCount(count);
    }

    /** Colours each case-insensitive match of keyword in text. */
    public static void highlightKeyword(TextView view, String text, String keyword) {
        if (view == null) {
            return;
        }
        // Empty text or an empty keyword shows the text unmarked.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            view.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        // Searching lowercase copies makes matching case-insensitive; the indices found are
        // applied to the original text's spans.
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        int index;
        while ((index = lower.indexOf(key, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3B5C")), index, index + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming after each match keeps matches from overlapping: keyword aa in aaa colours
            // only 0–2, not 1–3.
            from = index + key.length();
        }
        view.setText(span);
    }

    // ---- images and media ----

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable gives back the bitmap it draws, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, as colour fills do; those are drawn into a
        // 1×1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Palette.Swatch getPreferredIconEntry(Palette palette) {
        if (palette == null) {
            return null;
        }
        // Vibrant swatch first, dominant swatch as fallback; null when the palette has neither.
        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch == null) {
            swatch = palette.getDominantSwatch();
        }
        return swatch;
    }

    /** The file path of a content or file uri, or null. */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A null scheme is treated as a bare file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // Content uris are resolved through the DATA column. Any failure, such as a missing column
        // or denied access, yields null. try-with-resources closes the cursor and also tolerates a
        // null cursor.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getFilePathFromUri(context, uri);
    }

    /** Media duration in ms, or 0 when it cannot be read. */
    public static int getMediaDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing or non-numeric metadata gives 0. release runs in finally, even after a
            // failure.
            return d == null ? 0 : Integer.parseInt(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- colours for placeholders ----

    private static final int[] PLACEHOLDER_COLORS = {
            0xFF2E2E3A, 0xFF3A2E35, 0xFF2E3A36, 0xFF35323A, 0xFF3A372E,
    };

    /**
     * This method and the three below each return a fresh copy, so callers can't change the shared
     * array; context is not read.
     */
    public static int[] getColors(Context context) {
        return PLACEHOLDER_COLORS.clone();
    }

    public static int[] getCoverColors(Context context) {
        return PLACEHOLDER_COLORS.clone();
    }

    public static int[] getHomeAdapterColors(Context context) {
        return PLACEHOLDER_COLORS.clone();
    }

    public static int[] getPlaceholderColors(Context context) {
        return PLACEHOLDER_COLORS.clone();
    }

    /**
     * Always true; context is not read.
     */
    public static boolean isOvalAvatarEnabled(Context context) {
        return true;
    }

    // ---- feed lists ----

    /** The videos whose id is not in idMap. */
    public static List<AfVideoInfo> filterDuplicates(Map<String, String> idMap, List<AfVideoInfo> videos) {
        // Returns a new list and leaves the input unchanged. Null videos are dropped, a null idMap
        // keeps every video, and only map keys are compared with vid.
        List<AfVideoInfo> result = new ArrayList<>();
        if (videos == null) {
            return result;
        }
        for (AfVideoInfo v : videos) {
            if (v != null && (idMap == null || !idMap.containsKey(v.vid))) {
                result.add(v);
            }
        }
        return result;
    }

    /**
     * Identical to filterDuplicates. It overloads the user-list mergeFollowFlags, and the compiler
     * picks between them by argument types.
     */
    public static List<AfVideoInfo> mergeFollowFlags(Map<String, String> idMap, List<AfVideoInfo> videos) {
        return filterDuplicates(idMap, videos);
    }

    /** The creations whose id is not in idMap. */
    public static List<ProfileInfo> filterExisting(Map<String, String> idMap, List<ProfileInfo> items) {
        // Same rules as filterDuplicates, keyed on getCreationId.
        List<ProfileInfo> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (ProfileInfo p : items) {
            if (p != null && (idMap == null || !idMap.containsKey(p.getCreationId()))) {
                result.add(p);
            }
        }
        return result;
    }

    public static List<ProfileInfo> filterNewVideos(Map<String, String> idMap, List<ProfileInfo> items) {
        return filterExisting(idMap, items);
    }

    /** The paging cursor for the next page: the create time of the last item, or 0. */
    public static long getNextPage(List<ProfileInfo> items) {
        // Takes whichever item is last, so the list's order decides which create time becomes the
        // cursor.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.get(items.size() - 1).getCreateTime();
    }

    public static long getNextPageId(List<ProfileInfo> items) {
        return getNextPage(items);
    }

    /**
     * Puts drafts (videos not yet uploaded: no id) first and returns how many there are.
     */
    public static long sortDraftVideosFirst(List<AfVideoInfo> videos) {
        if (videos == null) {
            return 0;
        }
        List<AfVideoInfo> drafts = new ArrayList<>();
        List<AfVideoInfo> others = new ArrayList<>();
        // Stable split: order inside drafts and inside others is kept, null entries go among the
        // others, and a null vid counts as a draft. Example: [A(vid 1), B(empty), C(null vid)]
        // becomes [B, C, A] and returns 2.
        for (AfVideoInfo v : videos) {
            if (v != null && TextUtils.isEmpty(v.vid)) {
                drafts.add(v);
            } else {
                others.add(v);
            }
        }
        // Rewrites the caller's list in place, so that list must support clear and addAll.
        videos.clear();
        videos.addAll(drafts);
        videos.addAll(others);
        return drafts.size();
    }

    /**
     * The remote list with the follow flag of the same user taken from the local cache.
     */
    public static List<AfUserInfo> mergeFollowFlags(List<AfUserInfo> local, List<AfUserInfo> remote) {
        List<AfUserInfo> result = new ArrayList<>();
        if (remote == null) {
            return result;
        }
        // When local holds several entries for one userid, the last one wins.
        Map<String, AfUserInfo> byId = new HashMap<>();
        if (local != null) {
            for (AfUserInfo u : local) {
                if (u != null && u.userid != null) {
                    byId.put(u.userid, u);
                }
            }
        }
        for (AfUserInfo u : remote) {
            if (u == null) {
                continue;
            }
            // Remote objects are changed in place: their follow_flag is overwritten, so the
            // caller's remote items change too. A remote user missing from the cache keeps its own
            // flag.
            AfUserInfo cached = byId.get(u.userid);
            if (cached != null) {
                u.follow_flag = cached.follow_flag;
            }
            result.add(u);
        }
        return result;
    }

    /** The smallest follow time of the list (the paging cursor), or 0 for an empty list. */
    public static long getEarliestFollowTime(List<AfUserInfo> users) {
        long min = 0;
        if (users != null) {
            for (AfUserInfo u : users) {
                // A min of 0 also means nothing found yet, so the search assumes follow times are
                // positive. Example: times 300, 120, 250 give 120.
                if (u != null && (min == 0 || u.follow_time < min)) {
                    min = u.follow_time;
                }
            }
        }
        return min;
    }

    public static long getEarliestCommentTime(List<AfCommentInfo> comments) {
        long min = 0;
        if (comments != null) {
            for (AfCommentInfo c : comments) {
                // Same search over created_time, with the same assumption of positive times.
                if (c != null && (min == 0 || c.created_time < min)) {
                    min = c.created_time;
                }
            }
        }
        return min;
    }

    // ---- accounts and locale ----

    public static String getFacebookUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns an empty string, not null, when the Facebook SDK has no current login.
        return token == null ? "" : token.getUserId();
    }

    public static String getFacebookAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? "" : token.getToken();
    }

    /** 1 male, 2 female, 0 unknown. */
    public static int getGenderCode(String gender) {
        // equalsIgnoreCase lets MALE match as well, and a null gender gives 0.
        if ("male".equalsIgnoreCase(gender)) {
            return 1;
        }
        if ("female".equalsIgnoreCase(gender)) {
            return 2;
        }
        return 0;
    }

    // ---- countries ----

    /**
     * The country of the SIM whose operator code is spCode (matched on the SIM's country), or
     * null.
     */
    public static Country findCountryByCode(String spCode) {
        // spCode is only checked for being non-empty. The match itself compares the SIM's country
        // ISO with each country's ISO code, ignoring case.
        if (TextUtils.isEmpty(spCode)) {
            return null;
        }
        Context context = VshowApplication.getInstance();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        // The country list is loaded again on every call.
        for (Country c : new LoginRepository().loadCountryList(context)) {
            if (iso.equalsIgnoreCase(c.getIsoCode())) {
                return c;
            }
        }
        return null;
    }

    /**
     * The country whose dial code starts the phone number ("+234..."), the longest match first;
     * null when none matches.
     */
    public static Country findCountryByPhonePrefix(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        // The leading plus is stripped. With codes 1 and 12 listed, +1234 picks 12 because the
        // longer code wins; on a tie the first listed country stays.
        String digits = phone.startsWith("+") ? phone.substring(1) : phone;
        Country best = null;
        for (Country c : new LoginRepository().loadCountryList(VshowApplication.getInstance())) {
            String code = c.getCode();
            if (!TextUtils.isEmpty(code) && digits.startsWith(code)
                    && (best == null || code.length() > best.getCode().length())) {
                best = c;
            }
        }
        return best;
    }

    /** True when both entries are of one type and hold the same item. */
    public static boolean isSameCategory(AfCataGroyInfo a, AfCataGroyInfo b) {
        // A null on either side or a different type never matches.
        if (a == null || b == null || a.type != b.type) {
            return false;
        }
        // When both entries carry video_info, only the vid is compared.
        if (a.video_info != null && b.video_info != null) {
            return TextUtils.equals(a.video_info.vid, b.video_info.vid);
        }
        // Otherwise the JSON of the other three infos is compared; TextUtils.equals counts two
        // null strings as equal.
        return TextUtils.equals(JsonUtils.toJson(a.activity_info), JsonUtils.toJson(b.activity_info))
                && TextUtils.equals(JsonUtils.toJson(a.music_info), JsonUtils.toJson(b.music_info))
                && TextUtils.equals(JsonUtils.toJson(a.duet_info), JsonUtils.toJson(b.duet_info));
    }

    /** The folder of files preinstalled with the system image, ending with a separator. */
    public static String getPrebuiltPath() {
        // Environment.getRootDirectory() is the root of the system partition, so this gives its
        // etc folder with a trailing separator.
        return Environment.getRootDirectory().getAbsolutePath() + File.separator + "etc" + File.separator;
    }
}
