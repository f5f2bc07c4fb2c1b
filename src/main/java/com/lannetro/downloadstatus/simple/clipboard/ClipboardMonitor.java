/*
 * Watches the system clipboard and, when the copied text has a parser in ParserRegistry, shows a
 * floating view that opens the app's home screen at that link. Copies are ignored while the app
 * reports itself in the foreground. One process-wide instance owns a single ClipChangeListener,
 * which reads the clip text and hands it to a shared ClipLinkHandler; the handler builds the deep
 * link, sets the floating view's click action and shows it. startListening registers the listener
 * once and records the caller's id, and only stopListening with that same id removes it, so one
 * caller cannot detach another's registration.
 */
package com.lannetro.downloadstatus.simple.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;


import com.lannetro.downloadstatus.report.DownloadStatsReporter;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.util.ClipboardUtils;
import com.lannetro.downloadstatus.simple.util.FloatingViewHelper;
import com.lannetro.downloadstatus.simple.remote.ParserRegistry;
import com.lannetro.downloadstatus.simple.remote.SourceParser;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NoDoubleClickListener;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 监控剪切板Link事件
 *
 */

public class ClipboardMonitor {
    /**
     * Volatile so a start or stop on one thread is seen by the next check on another; while true
     * it blocks a second registration.
     */
    private volatile boolean listening = false;
    /**
     * Id of the caller that registered the listener, -1 when none; stopListening compares against
     * it before removing anything.
     */
    private volatile int listenerId = -1;
    /**
     * Kept so the very object that was added can later be passed to
     * removePrimaryClipChangedListener; a new one is built on each start that gets past the
     * listening check.
     */
    private ClipboardManager.OnPrimaryClipChangedListener changeListener;
    /**
     * Fetched on first use by getClipboardManager and reused after that.
     */
    private ClipboardManager clipboardManager;
    /**
     * Created once in the constructor with the application context and shared by every listener
     * this monitor builds.
     */
    private ClipLinkHandler linkHandler;

    /**
     * Holder idiom: the JVM initialises INSTANCE once, on the first call to getInstance, without
     * explicit locking.
     */
    private static class SingletonHolder {
        private static final ClipboardMonitor INSTANCE = new ClipboardMonitor();
    }

    private ClipboardMonitor() {
        linkHandler = new ClipLinkHandler(BaseApplication.getInstance());
    }

    public static ClipboardMonitor getInstance() {
        return ClipboardMonitor.SingletonHolder.INSTANCE;
    }

    /**
     * Returns at once if already listening, whatever fromId is, so the first caller's id stays
     * recorded. An exception from registration is only logged, not rethrown.
     */
    public void startListening(int fromId) {
        if (listening) {
            AppLogger.info("ClipboardMonitor", "addPrimaryClipChangedListener hasAddListener");
            return;
        }
        listenerId = fromId;
        listening = true;
        try {
            changeListener = new ClipChangeListener(linkHandler);
            AppLogger.info("ClipboardMonitor", "addPrimaryClipChangedListener");
            getClipboardManager().addPrimaryClipChangedListener(changeListener);
        } catch (Exception ex) {
            AppLogger.info("ClipboardMonitor", "ClipSecurityException", ex);
        }
    }


    /**
     * Does nothing unless a listener exists and fromId equals the id given to startListening; e.g.
     * startListening(3) then stopListening(5) leaves the listener active. The finally block clears
     * the flag and id even when removal throws.
     */
    public void stopListening(int fromId) {
        AppLogger.info("ClipboardMonitor", "removePrimaryClipChangedListener clipChangedListener=" + changeListener);
        if (changeListener != null && fromId == listenerId) {
            try {
                getClipboardManager().removePrimaryClipChangedListener(changeListener);
            } catch (Exception ex) {
                AppLogger.info("ClipboardMonitor", "ClipSecurityException", ex);
            } finally {
                listening = false;
                listenerId = -1;
            }
        }
    }

    /**
     * Goes through the application instance, so the cached manager holds no activity.
     */
    private ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }


    /**
     * Static nested class, so it keeps no reference to the monitor, only to the shared link
     * handler.
     */
    private static class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
        private final ClipLinkHandler linkHandler;

        public ClipChangeListener(ClipLinkHandler linkHandler) {
            this.linkHandler = linkHandler;
        }

        /**
         * Stops early while DeviceUtils.isAppInForeground is true, and on null or empty clip text;
         * any other text goes to the handler, which decides whether it is a supported link.
         */
        @Override
        public void onPrimaryClipChanged() {
            Context context = BaseApplication.getInstance();
            if (DeviceUtils.isAppInForeground(context)) {
                AppLogger.debug("ClipboardMonitor", "onPrimaryClipChanged isForegroundApp");
                return ;
            }
            String text = ClipboardUtils.getClipboardText();
            if (TextUtils.isEmpty(text)) {
                AppLogger.debug("ClipboardMonitor", "onPrimaryClipChanged text isEmpty");
                return;
            }
            linkHandler.handleLink(text);
        }
    }


    /**
     * Turns a supported link into a shown floating view; the view comes from
     * FloatingViewHelper.getInstance, so every copy reuses the same one.
     */
    private static class ClipLinkHandler {
        private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");
        private final Context context;
        private final FloatingViewHelper floatWindow ;

        public ClipLinkHandler(Context context) {
            this.context = context;
            floatWindow = FloatingViewHelper.getInstance();
        }

        /**
         * The whole clip text is treated as the link, and findParser alone decides support; a null
         * parser ends handling with no view shown. Each supported copy replaces the view's url and
         * click action before show is called again.
         */
        public void handleLink( final String url) {

            final SourceParser<List<StatusHistory>> htmlResolver = ParserRegistry.getInstance().findParser(url);
            if (htmlResolver == null) {
                AppLogger.debug("ClipboardMonitor", "htmlResolver == null");
                return;
            }

            // The deep link carries the parser's source type as third_type, for example 3 gives
            // "...&third_type=3", and the link as status_url (the launch screen routes only the uri to home).
            String urlParam = String.format(Locale.ENGLISH, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=%d&status_url=%s", htmlResolver.getSourceType(), Uri.encode(url));
            floatWindow.setUrl(url);
            // The click opens the deep link and also passes the raw, unencoded link as the
            // status_url extra. FLAG_ACTIVITY_NEW_TASK is needed because the context is the
            // application, not an activity; CLEAR_TOP with SINGLE_TOP reuses an existing instance
            // of the target activity, clearing those above it, instead of stacking a new one.
            floatWindow.setClickListener(new NoDoubleClickListener(null) {
                @Override
                protected void onNoDoubleClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlParam));
                    intent.putExtra("status_url",url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    // The click is reported with the raw link after the activity start has been
                    // requested.
                    DownloadStatsReporter.reportDropzoneDownloadClick(url);
                }
            });

            AppLogger.info("ClipboardMonitor", "showFloatDownloadView");
            floatWindow.show();
        }


    }
}
