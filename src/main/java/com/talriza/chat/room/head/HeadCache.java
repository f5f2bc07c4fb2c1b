/*
 * Gives each analytics event a reference to a stored row of device, app, network, user and session
 * attributes, storing each distinct attribute set only once. attachHeadId builds a Head with
 * buildHead, serializes it to JSON and hashes the JSON, then asks HeadDao for a row with that
 * hash. It reuses the id of a matching row and inserts a new row otherwise. The DAO is fixed when
 * the singleton is constructed, and while it is null every method returns its input or null
 * without touching the database.
 */
package com.talriza.chat.room.head;

import android.text.TextUtils;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.room.AppDatabaseHolder;
import com.talriza.chat.room.head.table.Head;
import com.talriza.chat.util2.UserPreferences;

public class HeadCache {

    private static HeadCache instance;
    private final HeadDao headDao;
    private static final Object lock = new Object();

    /**
     * Creates the instance on the first call while holding lock, then hands the same object back
     * on later calls.
     */
    public static HeadCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new HeadCache();
            }
        }
        return instance;
    }

    private HeadCache() {
        // When MonkeyUtils.isMonkey() holds at construction, headDao stays null for the life of
        // the singleton, so no head rows are ever read or written.
        headDao = MonkeyUtils.isMonkey() ? null : AppDatabaseHolder.getInstance().getDatabase().headDao();
    }

    public Event1Min attachHeadId(Event1Min event) {
        if (headDao == null) {
            return event;
        }
        // Two events with the same device fields, user, netType and sessionId give identical JSON
        // and therefore one shared row id.
        Head head = buildHead(VshowApplication.deviceInfo, event);
        String json = JsonUtils.toJson(head);
        // The hash is taken before head.md5 is assigned, so md5 is still null when the JSON is
        // produced.
        String md5 = UseOkHttp.getStringMD5(json);
        head.md5 = md5;

        // Reuse the stored row with the same content hash, otherwise insert a new one.
        long id = headDao.getIdByMd5(md5);
        if (id > 0L) {
            event.headId = id;
        } else {
            id = headDao.insert(head);
            // If the insert does not yield a positive id, event.headId keeps whatever value it
            // already had.
            if (id > 0) {
                event.headId = id;
            }
        }
        return event;
    }

    /**
     * With a null osInfo this returns a Head whose fields are all unset, without consulting the
     * event. A null event is allowed, and then net_type and session_id take their current live
     * values.
     */
    public Head buildHead(OSInfo osInfo, Event1Min event) {
        Head head = new Head();
        if (osInfo == null) {
            return head;
        }
        head.deviceid = osInfo.getDeviceid();
        head.imei = osInfo.getImei();
        head.imsi = osInfo.getImsi();
        head.brand = osInfo.getBrand();
        head.client_version_code = osInfo.getClientVersionCode();
        head.channel = osInfo.getChannel();
        head.os_version = osInfo.getOsVersion();
        // Concatenating with the empty string turns the version code into the String the column
        // stores.
        head.version_code = "" + osInfo.getVersioncode();
        head.Model = osInfo.getModelNumber();
        // A non-empty netType on the event takes priority, so a replayed event keeps the network
        // type it was recorded with.
        head.net_type = event == null || TextUtils.isEmpty(event.netType)
                ? NetworkUtils.getNetType(VshowApplication.getAppContext()) : event.netType;
        head.user_id = UserPreferences.getInstance().getMyUserId();
        head.gaid = osInfo.getgaid();
        head.sp_code = osInfo.getSpCode();
        head.platform = osInfo.getPlatform();
        head.session_id = event == null || TextUtils.isEmpty(event.sessionId)
                ? EventReporter.getInstance().getSessionId() : event.sessionId;
        head.android_id = osInfo.getAndroidId();
        head.system_language = osInfo.getLanguage();
        return head;
    }

    public Head getHeadById(long id) {
        // Returns null in monkey mode, and also when no row has this id.
        return headDao == null ? null : headDao.getById(id);
    }
}
