/*
 * Uses a ContentProvider as a cross-process call channel. A caller queries a path under this app's
 * authority, passes its payload in the selection string, and reads any answer from the extras of
 * the returned empty cursor. onCreate registers the paths in a static UriMatcher. query then
 * dispatches on the match to feed a push intent to a receiver, rebroadcast token or push data
 * inside the app's package, return the device id, or start a sync.
 */
package com.melvirex.sdk.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melvirex.sdk.log.PushLogger;
import com.transsion.push.broadcast.FCMMessageReceiver;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.SyncManager;

import java.util.Map;

public class MainProcessProvider extends ContentProvider {
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Cached after the first getAuthority call and shared by all callers.
     */
    public static String authority;

    private static final int ON_TUI_PUSH_RECEIVED = 6;
    private static final int ON_NEW_TOKEN = 7;
    private static final int ON_PUSH_RECEIVED = 8;
    private static final int GET_DEVICE_ID = 9;
    private static final int DO_SYNC = 10;

    /**
     * Example: the package com.example.app yields com.example.app.MainProcessProvider.
     */
    public static String getAuthority(Context context) {
        if (authority == null) {
            authority = context.getPackageName() + ".MainProcessProvider";
        }

        return authority;
    }

    public MainProcessProvider() {
    }

    @Override
    public boolean onCreate() {
        // Matching works only after onCreate registers these paths; each path maps to one of the
        // codes above, and query switches on that code.
        uriMatcher.addURI(getAuthority(getContext()), "onTuiPushReceived", ON_TUI_PUSH_RECEIVED);
        uriMatcher.addURI(getAuthority(getContext()), "onNewToken", ON_NEW_TOKEN);
        uriMatcher.addURI(getAuthority(getContext()), "onPushReceived", ON_PUSH_RECEIVED);
        uriMatcher.addURI(getAuthority(getContext()), "getDeviceId", GET_DEVICE_ID);
        uriMatcher.addURI(getAuthority(getContext()), "doSync", DO_SYNC);
        return true;
    }

    /**
     * Insert, update, delete and getType are not used as data operations and just return 0 or
     * null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle extras = new Bundle();
        // An unknown path gives NO_MATCH, skips every case, and still returns a cursor whose
        // extras are empty.
        int match = uriMatcher.match(uri);

        switch (match) {
            //Tui Push
            case ON_TUI_PUSH_RECEIVED:
                // The selection JSON becomes intent extras, and the receiver's onReceive is called
                // directly in this process instead of through a broadcast.
                FCMMessageReceiver receiver = new FCMMessageReceiver();
                Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
                fillBundle(selection, extras);
                intent.putExtras(extras);
                receiver.onReceive(getContext(), intent);
                break;

            //Push服务返回新的 Token
            case ON_NEW_TOKEN:
                PushLogger.debug("MainProcessProvider", "ACTION_MESSAGE_SERVICE_ON_NEW_TOKEN");
                Intent newTokenIntent = new Intent("com.galviza.lannetro.ACTION_MESSAGE_SERVICE_ON_NEW_TOKEN");
                // setPackage limits delivery to receivers in this app's own package.
                newTokenIntent.setPackage(getContext().getPackageName());
                newTokenIntent.putExtra("EXTRA_TOKEN", selection);
                getContext().sendBroadcast(newTokenIntent);
                break;

            //接收到Push消息
            case ON_PUSH_RECEIVED:
                PushLogger.debug("MainProcessProvider", "ACTION_PUSH_RECEIVED");
                Intent pushReceivedIntent = new Intent("com.galviza.lannetro.ACTION_PUSH_RECEIVED");
                pushReceivedIntent.setPackage(getContext().getPackageName());
                pushReceivedIntent.putExtra("EXTRA_PUSH_DATA", selection);
                getContext().sendBroadcast(pushReceivedIntent);
                break;

            case GET_DEVICE_ID:
                // The id travels back in the extras under KEY_DEVICE_ID; the caller reads it with
                // getExtras on the cursor.
                extras.putString("KEY_DEVICE_ID", VshowApplication.deviceInfo.getDeviceid());
                break;

            case DO_SYNC:
                PushLogger.debug("MainProcessProvider", "doSync");
                SyncManager.getInstance().doSync();
                break;
        }

        return new BundleCursor(extras);
    }

    /**
     * selection must be a JSON object; Gson parses the values untyped, so numbers arrive as Double
     * and booleans as Boolean, and both are skipped. Example: {"a":"x","n":1} copies only a.
     */
    private void fillBundle(String selection, Bundle bundle) {
        Gson gson = new Gson();
        Map<String, Object> value = gson.fromJson(selection, Map.class);
        for (String key : value.keySet()) {
            Object o = value.get(key);
            if (o instanceof String) {
                bundle.putString(key, (String) o);
            }
        }
    }

    /**
     * A cursor with no columns and no rows whose only job is to carry the extras Bundle back to
     * the caller.
     */
    public static class BundleCursor extends MatrixCursor {
        public Bundle extras;

        public BundleCursor(Bundle extras) {
            super(new String[0], 0);
            this.extras = extras;
        }


        @Override
        public Bundle getExtras() {
            return extras;
        }

        /**
         * respond replaces the stored extras with the caller's Bundle and hands that same Bundle
         * back.
         */
        @Override
        public Bundle respond(Bundle extras) {
            this.extras = extras;
            return extras;
        }
    }
}
