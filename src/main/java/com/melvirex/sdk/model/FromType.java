/*
 * A closed set of five message origins, each pairing a numeric code string with a name. fromName
 * turns the payload's name into one of them and falls back to STATION for empty or unrecognised
 * names.
 */
package com.melvirex.sdk.model;

import android.text.TextUtils;

public final class FromType {

    public static final FromType RECOMMEND_FCM = new FromType("1", "rec_fcm");
    public static final FromType STATION = new FromType("2", "station");
    public static final FromType CMS = new FromType("3", "cms");
    public static final FromType OS = new FromType("4", "os");
    public static final FromType LOCAL = new FromType("5", "local");

    public static FromType fromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return STATION;
        }

        switch (name) {
            case "rec_fcm":
                return RECOMMEND_FCM;
            case "cms":
                return CMS;
            case "station":
                return STATION;
            case "os":
                return OS;
            case "local":
                return LOCAL;
            // Unknown names such as "push" also map to STATION.
            default:
                return STATION;
        }
    }

    private final String value;
    private final String name;

    /**
     * The private constructor keeps the five constants as the only instances, which is why the is*
     * checks compare references.
     */
    private FromType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public boolean isCms() {
        return this == CMS;
    }

    public boolean isStation() {
        return this == STATION;
    }

    public boolean isLocal() {
        return this == LOCAL;
    }
}
