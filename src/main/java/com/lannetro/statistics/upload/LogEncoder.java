package com.lannetro.statistics.upload;

import com.lannetro.statistics.db.entity.AccountRecord;
import com.lannetro.statistics.db.entity.AppInfo;
import com.lannetro.statistics.db.entity.DeviceInfo;
import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.entity.EventRecord2;
import com.lannetro.statistics.db.entity.NetworkInfo2;
import com.lannetro.statistics.network.JsonSerializer;

import proto.EventV1;

/**
 * Turns the stored log rows into the protobuf messages of the upload format (proto.EventV1); null
 * texts and numbers are sent as empty strings and zeros.
 */
public final class LogEncoder {
    private LogEncoder() {
    }

    public static final class JsonUtils {
        private JsonUtils() {
        }

        /**
         * JSON of a map or an @Expose-annotated object; null gives an empty string.
         */
        public static String toJson(Object source) {
            return JsonSerializer.instance.toJson(source);
        }

        /**
         * One event row as a log: the event name and time on the log, the rest in its event info.
         */
        public static EventV1.EncodedLog encode(EventRecord record) {
            EventV1.EventInfo event = EventV1.EventInfo.newBuilder()
                    .setSessionId(text(record.getSessionId()))
                    .setEventNum(number(record.getEventNum()))
                    .setEventDate(number(record.getEventDate()))
                    .setEventPreviousTimestamp(number(record.getEventPreviousTimestamp()))
                    .setEventSource(text(record.getEventSource()))
                    .setEventAnchors(text(record.getEventAnchors()))
                    .setEventObjectId(text(record.getEventObjectId()))
                    .setEventParams(text(record.getEventParams()))
                    .setEventResultSet(text(record.getEventResultSet()))
                    .setEventReferrer(text(record.getEventReferrer()))
                    .setNetType(text(record.getNetType()))
                    .build();
            return EventV1.EncodedLog.newBuilder()
                    .setLogId(record.getId())
                    .setDeviceId(text(record.getDeviceId()))
                    .setTimestamp(number(record.getEventTimestamp()))
                    .setEventName(text(record.getEventName()))
                    .setEventInfo(event)
                    .build();
        }

        public static EventV1.AppInfo toProto(AppInfo app) {
            return EventV1.AppInfo.newBuilder()
                    .setAppId(text(app.getUniqueId()))
                    .setCurrentVersionName(text(app.getCurrentVersionName()))
                    .setFirstVersionName(text(app.getFirstVersionName()))
                    .setPreviousVersionName(text(app.getPreviousVersionName()))
                    .setCurrentInstallSource(text(app.getCurrentInstallSource()))
                    .setFirstInstallSource(text(app.getFirstInstallSource()))
                    .setPreviousInstallSource(text(app.getPreviousInstallSource()))
                    .setPlatform(text(app.getPlatform()))
                    .setEventNum(number(app.getEventNum()))
                    .setUpdateTimestamp(app.getUpdateTimestamp())
                    .build();
        }

        public static EventV1.DeviceInfo toProto(DeviceInfo device) {
            return EventV1.DeviceInfo.newBuilder()
                    .setDeviceId(text(device.getDeviceId()))
                    .setCategory(text(device.getCategory()))
                    .setBrand(text(device.getMobileBrandName()))
                    .setModel(text(device.getMobileModelName()))
                    .setSystem(text(device.getOperatingSystem()))
                    .setSystemVersion(text(device.getOperatingSystemVersion()))
                    .setAdvertisingId(text(device.getAdvertisingId()))
                    .setLanguage(text(device.getLanguage()))
                    .setLimitedAdTracking(number(device.getIsLimitedAdTracking()))
                    .setLimitedNotifications(number(device.getIsLimitedNotifications()))
                    .setLimitedDropZone(number(device.getIsLimitedDropzone()))
                    .setLimitedStorage(number(device.getIsLimitedStorage()))
                    .setEventNum(number(device.getEventNum()))
                    .setUpdateTimestamp(device.getUpdateTimestamp())
                    .build();
        }

        public static EventV1.GeoInfo toProto(NetworkInfo2 geo) {
            return EventV1.GeoInfo.newBuilder()
                    .setIspCode(text(geo.getIspCode()))
                    .setEventNum(number(geo.getEventNum()))
                    .setUpdateTimestamp(geo.getUpdateTimestamp())
                    .build();
        }

        public static EventV1.UserInfo toProto(AccountRecord user) {
            return EventV1.UserInfo.newBuilder()
                    .setUserId(text(user.getAccountId()))
                    .setAccountType(text(user.getAccountType()))
                    .setRegistrationType(text(user.getRegistrationType()))
                    .setVisitorAccountAssociation(text(user.getVisitorAssociation()))
                    .setEventNum(number(user.getEventNum()))
                    .setUpdateTimestamp(user.getUpdateTimestamp())
                    .build();
        }

        public static EventV1.ItemInfo toProto(EventRecord2 item) {
            return EventV1.ItemInfo.newBuilder()
                    .setKey(text(item.getKey()))
                    .setValue(text(item.getValue()))
                    .setEventNum(number(item.getEventNum()))
                    .setUpdateTimestamp(item.getUpdateTimestamp())
                    .build();
        }

        private static String text(String value) {
            return value != null ? value : "";
        }

        private static long number(Long value) {
            return value != null ? value : 0L;
        }
    }
}
