/*
 * Room entity for the head table and also the object that HeadCache serializes with Gson to
 * compute its content hash. Fields with a bare @Expose carry device, app, network, user and
 * session attributes. _id, scene, rec_id, alg and md5 are marked @Expose(serialize = false,
 * deserialize = false), which Gson applies only when it is configured to exclude fields without
 * the @Expose annotation.
 */
package com.talriza.chat.room.head.table;

import androidx.annotation.Keep;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "head")
@Keep
public class Head {
    /**
     * Stays 0 until the row is inserted. Through nullif in the insert SQL, a 0 makes SQLite
     * generate the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id", index = false)
    @Expose(serialize = false, deserialize = false)
    public long _id;

    @ColumnInfo(name = "imei")
    @Expose
    public String imei;
    @ColumnInfo(name = "imsi")
    @Expose
    public String imsi;
    @ColumnInfo(name = "brand")
    @Expose
    public String brand;
    @ColumnInfo(name = "client_version_code")
    @Expose
    public String client_version_code;
    @ColumnInfo(name = "channel")
    @Expose
    public String channel;
    @ColumnInfo(name = "version_code")
    @Expose
    public String version_code;
    @ColumnInfo(name = "os_version")
    @Expose
    public String os_version;
    /**
     * The database column keeps the capitalized name Model, while the JSON key is model.
     */
    @ColumnInfo(name = "Model")
    @Expose
    @SerializedName("model")
    public String Model;
    @ColumnInfo(name = "net_type")
    @Expose
    public String net_type;
    @ColumnInfo(name = "user_id")
    @Expose
    public String user_id;
    @ColumnInfo(name = "gaid")
    @Expose
    public String gaid;
    @ColumnInfo(name = "deviceid")
    @Expose
    public String deviceid;
    @ColumnInfo(name = "sp_code")
    @Expose
    public String sp_code;


    /**
     * buildHead leaves scene, rec_id and alg unset, so they are null in every Head built there.
     */
    @ColumnInfo(name = "scene", index = false)
    @Expose(serialize = false, deserialize = false)
    public String scene;

    @ColumnInfo(name = "rec_id", index = false)
    @Expose(serialize = false, deserialize = false)
    public String rec_id;

    @ColumnInfo(name = "alg", index = false)
    @Expose(serialize = false, deserialize = false)
    public String alg;


    @ColumnInfo(name = "platform")
    @Expose
    public String platform;
    @ColumnInfo(name = "session_id")
    @Expose
    public String session_id;
    @ColumnInfo(name = "android_id")
    @Expose
    public String android_id;
    @ColumnInfo(name = "system_language")
    @Expose
    public String system_language;
    /**
     * Holds the hash of this object's JSON. HeadCache fills it in after serializing, and rows are
     * looked up by it.
     */
    @ColumnInfo(name = "md5")
    @Expose(serialize = false, deserialize = false)
    public String md5;
}
