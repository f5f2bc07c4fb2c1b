/*
 * Holds one push payload as string fields named after the payload keys, and converts between that
 * form and a string map. It can be filled from an incoming map, copied from an existing
 * NotificationModel, or set field by field; getData writes every field back out under the same
 * keys. Identity is the message id alone, so equals and hashCode treat two payloads with the same
 * id as one message whatever their other fields hold.
 */
package com.melvirex.sdk.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class NewStylePushMessage implements Serializable {

    /**
     * Kept fixed so instances serialized earlier still deserialize; changing it makes them fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 8940199405193994740L;

    /**
     * Field names match the map keys used by the map constructor and getData; for example,
     * message_id is read from and written to "message_id".
     */
    protected String message_id;
    protected String title;

    protected String desc;
    protected String type;
    protected String from_type;
    protected String style;
    protected String deeplink;
    protected String image;
    protected String image_size;

    protected String image_list;
    protected String create_time;
    protected String awake_client_type;

    protected String body;

    protected String source;

    protected String duet_video_id;
    protected String userid;
    protected String muiscid;
    protected String activityid;

    protected String html_url;

    protected String chartletid;

    protected String user_id;
    protected String user_name;
    protected String sex;
    protected String id;
    protected String avatar_url;

    protected String receive_id;
    protected String at;

    protected String pageId;

    /**
     * Leaves every field null.
     */
    public NewStylePushMessage() {
    }

    public NewStylePushMessage(Map<String, String> data) {
        // A null or empty map leaves every field null, like the no-argument constructor.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Only these twelve keys are read. Other entries, such as image_list or body, are ignored
        // and their fields stay null.
        this.awake_client_type = data.get("awake_client_type");
        this.deeplink = data.get("deeplink");
        this.desc = data.get("desc");
        this.from_type = data.get("from_type");
        this.image = data.get("image");
        this.image_size = data.get("image_size");
        this.message_id = data.get("message_id");
        this.source = data.get("source");
        this.style = data.get("style");
        this.title = data.get("title");
        this.type = data.get("type");
        this.pageId = data.get("pageId");
    }

    public NewStylePushMessage(NotificationModel model) {
        // A null model yields an all-null message.
        if (model == null) {
            return;
        }
        // Copies the same twelve fields as the map constructor, so image_list, body and the rest
        // stay null.
        this.awake_client_type = model.getAwakeClientType();
        this.deeplink = model.getDeeplink();
        this.desc = model.getDesc();
        // from_type is normalised through FromType, so an empty or unknown value in the source
        // model becomes "station".
        this.from_type = model.getSourceInfo().getName();
        this.image = model.getImage();
        this.image_size = model.getImageSize();
        this.message_id = model.getMessageId();
        // source is the model's own source argument, not the source field of the message it wraps.
        this.source = model.getSource();
        this.style = model.getStyleValue();
        this.title = model.getTitle();
        this.type = model.getType();
        this.pageId = model.getPageId();
    }

    /**
     * The getters and setters are plain field access with no validation, so any value may be null.
     */
    public String getMessage_id() {
        return message_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getFrom_type() {
        return from_type;
    }

    public String getStyle() {
        return style;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getImage() {
        return image;
    }

    public String getImage_size() {
        return image_size;
    }

    public String getImage_list() {
        return image_list;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getAwake_client_type() {
        return awake_client_type;
    }

    public String getBody() {
        return body;
    }

    public String getSource() {
        return source;
    }

    public String getDuet_video_id() {
        return duet_video_id;
    }

    public String getUserid() {
        return userid;
    }

    public String getMuiscid() {
        return muiscid;
    }

    public String getActivityid() {
        return activityid;
    }

    public String getHtml_url() {
        return html_url;
    }

    public String getChartletid() {
        return chartletid;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSex() {
        return sex;
    }

    public String getId() {
        return id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getReceive_id() {
        return receive_id;
    }

    public String getAt() {
        return at;
    }

    /**
     * Setters store values as given, including null or empty strings; nothing is trimmed or
     * checked.
     */
    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_size(String image_size) {
        this.image_size = image_size;
    }

    public void setImage_list(String image_list) {
        this.image_list = image_list;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setAwake_client_type(String awake_client_type) {
        this.awake_client_type = awake_client_type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDuet_video_id(String duet_video_id) {
        this.duet_video_id = duet_video_id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setMuiscid(String muiscid) {
        this.muiscid = muiscid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public void setHtml_url(String html_url) {
        this.html_url = html_url;
    }

    public void setChartletid(String chartletid) {
        this.chartletid = chartletid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setReceive_id(String receive_id) {
        this.receive_id = receive_id;
    }

    public void setAt(String at) {
        this.at = at;
    }

    /**
     * pageId has only this getter; it is set through the two constructors.
     */
    public String getPageId() {
        return pageId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // getClass is used here, so an instance of a subclass never equals a plain
        // NewStylePushMessage.
        if (obj == null || getClass() != obj.getClass()) return false;

        NewStylePushMessage that = (NewStylePushMessage) obj;

        // Two null ids count as equal, matching the null handling in hashCode.
        return message_id != null ? message_id.equals(that.message_id) : that.message_id == null;
    }

    @Override
    public int hashCode() {
        // Hashes only message_id, matching equals, so a HashSet keeps only the first message added
        // for each id.
        return message_id != null ? message_id.hashCode() : 0;
    }

    public Map<String, String> getData() {
        // All 28 fields are written, including nulls, which HashMap accepts, so a message built
        // from a map comes back with extra keys mapped to null.
        Map<String, String> data = new HashMap<>();

        // Example: for a message built from {"title": "Hi"}, the result holds "title" mapped to
        // "Hi" and the other 27 keys mapped to null.
        data.put("message_id", message_id);
        data.put("title", title);
        data.put("desc", desc);
        data.put("type", type);
        data.put("from_type", from_type);
        data.put("style", style);
        data.put("deeplink", deeplink);
        data.put("image", image);
        data.put("image_size", image_size);
        data.put("image_list", image_list);
        data.put("create_time", create_time);
        data.put("awake_client_type", awake_client_type);
        data.put("body", body);
        data.put("source", source);
        data.put("duet_video_id", duet_video_id);
        data.put("userid", userid);
        data.put("muiscid", muiscid);
        data.put("activityid", activityid);
        data.put("html_url", html_url);
        data.put("chartletid", chartletid);
        data.put("user_id", user_id);
        data.put("user_name", user_name);
        data.put("sex", sex);
        data.put("id", id);
        data.put("avatar_url", avatar_url);
        data.put("receive_id", receive_id);
        data.put("at", at);
        data.put("pageId", pageId);

        return data;
    }
}
