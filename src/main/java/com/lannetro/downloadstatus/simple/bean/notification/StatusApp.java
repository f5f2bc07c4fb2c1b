/*
 * A closed set of app identifiers, each with a name and an int type. The private constructor means
 * only the six constants exist, and because equals is not overridden, comparing with == is enough.
 */
package com.lannetro.downloadstatus.simple.bean.notification;

public final class StatusApp {

    public static final StatusApp WHATSAPP = new StatusApp("whatsapp", 1);

    public static final StatusApp INSTAGRAM = new StatusApp("instagram", 2);

    public static final StatusApp FACEBOOK = new StatusApp("facebook", 3);

    public static final StatusApp TWITTER = new StatusApp("twitter", 4);

    public static final StatusApp TIKTOK = new StatusApp("tiktok", 5);

    /**
     * Type 10 leaves the values 6 to 9 unassigned between TIKTOK and OTHER.
     */
    public static final StatusApp OTHER = new StatusApp("other", 10);

    private final String name;

    private final int type;

    private StatusApp(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "StatusApp{" +
                "name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
