/*
 * Gives one way to read a push Intent and its data Uri. String lookups try the Intent extra first
 * and fall back to the Uri query parameter when the extra is null or empty. Int and boolean
 * lookups read only Intent extras and return the default when there is no Intent. The type and
 * source are read once in the constructor, so getType keeps its value after removeType, while
 * getPushType reads the extra live. getExtrasBundle builds the Bundle to pass on, adding
 * resource_creation_id and permanent_data except for three web types.
 */
package com.talriza.chat.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;

/**
 * 推送 Intent 数据 辅助类
 */
public class PushIntentWrapper {

    private final Uri uri;
    private final Intent intent;

    private final String messageType;
    private final String source;

    private int pushType = -1;

    /**
     * Either argument may be null. messageType and source are read here through getStringParam, so
     * both fields must already be assigned.
     */
    private PushIntentWrapper(Uri uri, Intent intent) {
        this.uri = uri;
        this.intent = intent;

        this.messageType = getStringParam("type");
        this.source = getStringParam("source");
    }

    public PushIntentWrapper(Uri uri) {
        this(uri, null);
    }

    /**
     * intent must not be null; its data Uri becomes the fallback source for query parameters.
     */
    public PushIntentWrapper(Intent intent) {
        this(intent.getData(), intent);
    }

    Intent getIntent() {
        return intent;
    }

    Uri getUri() {
        return uri;
    }

    public String getType() {
        return messageType;
    }

    /**
     * Removes only the Intent extra. The cached messageType keeps its value, and
     * getStringParam("type") can still find a "type" query parameter on the Uri.
     */
    void removeType() {
        if (intent != null)
            intent.removeExtra("type");
    }

    /** Reads the push type once before the message is dispatched. */
    void prepare() {
        pushType = getIntParam("push_type", -1);
    }

    public int getPushType() {
        return getIntParam("push_type", -1);
    }

    void removePushType() {
        // Removes only when the extra reads as something other than -1, so an absent extra, or one
        // stored as -1, is left alone.
        if (-1 != getPushType() && intent != null) {
            intent.removeExtra("push_type");
        }
    }

    public String getSource() {
        return source;
    }

    public String getStringParam(String key){
        // An empty extra counts as absent. For example, extra "" with Uri query type=web returns
        // "web"; with no Uri the result is null.
        String value = intent != null ? intent.getStringExtra(key) : null;
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        if (uri != null) {
            return uri.getQueryParameter(key);
        }

        return null;
    }

    /**
     * Ints and booleans have no Uri fallback; a Uri-only wrapper always gets the default.
     */
    private int getIntParam(String key, int defaultValue){
        return intent != null ? intent.getIntExtra(key, defaultValue) : defaultValue;
    }

    private boolean getBoolParam(String key, boolean defaultValue){
        return intent != null ? intent.getBooleanExtra(key, defaultValue) : defaultValue;
    }

    String getMessageId() {
        return getStringParam("extra_message_id");
    }

    public int getNotificationId() {
        return getIntParam("extra_notification_id", -1);
    }

    public PermanentNotification getPermanentNotification() {
        if (intent == null) return null;
        // The cast throws ClassCastException if the extra holds a Serializable of another class.
        return (PermanentNotification) intent.getSerializableExtra("permanent_data");
    }

    public boolean isPermanentNotification() {
        return getBoolParam("extra_permanent_notification", false);
    }

    String getSourceExtra() {
        return getStringParam("extra_source");
    }

    public boolean isBitmap() {
        return getBoolParam("extra_bitmap", false);
    }

    boolean isFromPushSdk() {
        return getBoolParam("extra_from_push_sdk", false);
    }

    public boolean shouldAttachResource() {
        // For example, type "web" with source "123" attaches, and type "web" with no source does
        // not. Any Uri whose last path segment is "player", in any case, attaches whatever the
        // type.
        return (isWebVideoPost() && !TextUtils.isEmpty(source)) || isPlayerLink();
    }

    private boolean isWebVideoPost() {
        return "web_video_post".equals(messageType)|| "web".equals(messageType);
    }

    private boolean isPlayerLink() {
        String lastPathSegment = uri != null ? uri.getLastPathSegment() : null;
        return "player".equalsIgnoreCase(lastPathSegment);
    }

    public Bundle getExtrasBundle() {
        // A missing or empty extras bundle is replaced by a new Bundle, so the method never
        // returns null.
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null || bundle.size() <= 0) {
            bundle = new Bundle();
        }

        String source = getSource();

        // web_activity, web_music and web_duet get the extras back with nothing added.
        if ((!TextUtils.isEmpty(getType()))
                &&(   (getType().equals("web_activity"))
                ||(getType().equals("web_music"))
                ||(getType().equals("web_duet")))
                ) {
            return bundle;
        }

        // An existing resource_creation_id is kept; the cached source is added only when the key
        // is absent and a resource is wanted.
        if (!TextUtils.isEmpty(source) && !bundle.containsKey("resource_creation_id")
                && shouldAttachResource()) {
            bundle.putString("resource_creation_id", source);
        }

        if (!bundle.containsKey("permanent_data")) {
            // Getting here means the Intent has no permanent_data extra, so the key is added with
            // a null value.
            bundle.putSerializable("permanent_data", getPermanentNotification());
        }
        return bundle;
    }

    public boolean shouldInterceptPush(BaseFragment currentFragment, androidx.fragment.app.FragmentActivity currentActivity, Context context) {
        return false;
    }

    String getRecId() {
        return getStringParam("recId");
    }

    String getRecAlg() {
        return getStringParam("recAlg");
    }

    String getCmsTypeHand() {
        return getStringParam("msg_cms_type_hand");
    }

    public boolean isWebPage(){
        // Needs both the web_page type and a non-empty pageId, from the extra or the Uri query.
        return "web_page".equals(getType()) && !TextUtils.isEmpty(getStringParam("pageId"));
    }
}
