/*
 * Defines the fixed set of notification layouts that a push can request through its style key.
 * Each layout pairs the key with a hidden flag and the StyleProvider class that renders it. The
 * instances live as constants in the nested StyleConstants interface. fromKey looks a key up in a
 * map that registerStyles fills on first use, and any empty or unknown key falls back to
 * STYLE_MINUS_1. getCategory sorts keys into six numeric groups, 0 to 5, with 0 for every key not
 * listed.
 */
package com.melvirex.sdk.model;

import android.text.TextUtils;

import com.melvirex.sdk.notification.StyleProvider;
import com.melvirex.sdk.notification.style.AllTextStyle;
import com.melvirex.sdk.notification.style.BigLandscapeStyle;
import com.melvirex.sdk.notification.style.CommonStyle;
import com.melvirex.sdk.notification.style.EmptyStyle;
import com.melvirex.sdk.notification.style.FacebookFriendStyle;
import com.melvirex.sdk.notification.style.FloatStyle;
import com.melvirex.sdk.notification.style.FloatingNpStyle;
import com.melvirex.sdk.notification.style.FourPicStyle;
import com.melvirex.sdk.notification.style.GradientChangeStyle;
import com.melvirex.sdk.notification.style.InstagramFriendStyle;
import com.melvirex.sdk.notification.style.InstagramNoLoginStyle;
import com.melvirex.sdk.notification.style.MultiHeadStyle;
import com.melvirex.sdk.notification.style.NoPicStyle;
import com.melvirex.sdk.notification.style.StatusPermanentDefault;
import com.melvirex.sdk.notification.style.TextOnlyNotification;
import com.melvirex.sdk.notification.style.ThreePicNotification;
import com.melvirex.sdk.notification.style.TwitterFriendStyle;
import com.melvirex.sdk.notification.style.TwoLeftNotification;
import com.melvirex.sdk.notification.style.TwoRightNotification;
import com.melvirex.sdk.notification.style.WhatsAppStatus;
import com.melvirex.sdk.notification.style.WidthLeftNotification;
import com.melvirex.sdk.notification.style.WidthRightNotification;

import java.util.HashMap;
import java.util.Map;

public final class PushStyle {

    private final String key;
    private final boolean hidden;
    private final Class<? extends StyleProvider> handlerClass;

    /**
     * Puts all 22 constants into REGISTRY under their own keys. A new style needs both a constant
     * below and an entry here; otherwise fromKey returns STYLE_MINUS_1 for its key.
     */
    private static void registerStyles() {
        PushStyle.REGISTRY.put("-1", StyleConstants.STYLE_MINUS_1);
        PushStyle.REGISTRY.put("0", StyleConstants.STYLE_0);
        PushStyle.REGISTRY.put("1", StyleConstants.STYLE_1);
        PushStyle.REGISTRY.put("2", StyleConstants.STYLE_2);
        PushStyle.REGISTRY.put("3", StyleConstants.STYLE_3);
        PushStyle.REGISTRY.put("4", StyleConstants.STYLE_4);
        PushStyle.REGISTRY.put("5", StyleConstants.STYLE_5);
        PushStyle.REGISTRY.put("6", StyleConstants.STYLE_6);
        PushStyle.REGISTRY.put("7", StyleConstants.STYLE_7);
        PushStyle.REGISTRY.put("8", StyleConstants.STYLE_8);
        PushStyle.REGISTRY.put("9", StyleConstants.STYLE_9);
        PushStyle.REGISTRY.put("20", StyleConstants.STYLE_20);
        PushStyle.REGISTRY.put("21", StyleConstants.STYLE_21);
        PushStyle.REGISTRY.put("22", StyleConstants.STYLE_22);
        PushStyle.REGISTRY.put("23", StyleConstants.STYLE_23);
        PushStyle.REGISTRY.put("24", StyleConstants.STYLE_24);
        PushStyle.REGISTRY.put("25", StyleConstants.STYLE_25);
        PushStyle.REGISTRY.put("26", StyleConstants.STYLE_26);
        PushStyle.REGISTRY.put("27", StyleConstants.STYLE_27);
        PushStyle.REGISTRY.put("29", StyleConstants.STYLE_29);
        PushStyle.REGISTRY.put("28", StyleConstants.STYLE_28);
        PushStyle.REGISTRY.put("30", StyleConstants.STYLE_30);

    }

    /**
     * Private, so the StyleConstants fields hold the only instances.
     */
    private PushStyle(String key, boolean hidden, Class<? extends StyleProvider> handler) {
        this.key = key;
        this.hidden = hidden;
        handlerClass = handler;
    }

    public String getKey() {
        return key;
    }

    /**
     * Styles 1 to 9 and 20 are created hidden and report false here; all others report true.
     */
    public boolean isVisible() {
        return !hidden;
    }

    public Class<? extends StyleProvider> getHandlerClass() {
        return handlerClass;
    }

    public int getCategory() {
        // Example: key "6" gives 3, "25" gives 5, and "0", "-1" or "21" fall to the default 0.
        switch (getKey()) {
            case "1":
            case "4":
            case "5":
            case "8":
            case "20":
            case "22":
                return 1;
            case "2":
            case "3":
            case "9":
                return 2;
            case "6":
                return 3;
            case "7":
                return 4;
            case "25":
                return 5;
            default:
                return 0;
        }
    }


    public static PushStyle fromKey(String key) {
        // Empty keys return the fallback without touching the registry.
        if (TextUtils.isEmpty(key)) {
            return StyleConstants.STYLE_MINUS_1;
        }
        // The map is filled on the first lookup of a non-empty key. Once filled it is never
        // emptied, so registration runs once.
        if (REGISTRY.isEmpty()) {
            registerStyles();
        }
        PushStyle style = REGISTRY.get(key);
        // Unknown keys, such as "10" or "31", fall back to STYLE_MINUS_1.
        if (style == null) {
            return StyleConstants.STYLE_MINUS_1;
        }

        return style;
    }

    /**
     * Maps each style key to its constant. Although declared after the methods, it is initialised
     * during class loading, before any fromKey call can run.
     */
    private static final Map<String, PushStyle> REGISTRY = new HashMap<>();

    /**
     * Because these are interface fields, each one is implicitly public, static and final.
     */
    public interface StyleConstants {

        /**
         * STYLE_MINUS_1 doubles as the value fromKey returns for empty or unknown keys.
         */
        PushStyle STYLE_MINUS_1 = new PushStyle("-1", false, EmptyStyle.EmptyFactory.class);
        PushStyle STYLE_0 = new PushStyle("0", false, NoPicStyle.NoPicFactory.class);
        PushStyle STYLE_1 = new PushStyle("1", true, GradientChangeStyle.GradientChangeFactory.class);
        PushStyle STYLE_2 = new PushStyle("2", true, TwoLeftNotification.Factory.class);
        PushStyle STYLE_3 = new PushStyle("3", true, TwoRightNotification.Factory.class);
        PushStyle STYLE_4 = new PushStyle("4", true, WidthLeftNotification.Factory.class);
        PushStyle STYLE_5 = new PushStyle("5", true, WidthRightNotification.Factory.class);
        PushStyle STYLE_6 = new PushStyle("6", true, ThreePicNotification.Factory.class);
        PushStyle STYLE_7 = new PushStyle("7", true, FourPicStyle.FourPicFactory.class);
        PushStyle STYLE_8 = new PushStyle("8", true, BigLandscapeStyle.BigLandscapeFactory.class);
        PushStyle STYLE_9 = new PushStyle("9", true, MultiHeadStyle.MultiHeadFactory.class);
        PushStyle STYLE_20 = new PushStyle("20", true, CommonStyle.CommonFactory.class);
        PushStyle STYLE_21 = new PushStyle("21", false, TextOnlyNotification.Factory.class);
        PushStyle STYLE_22 = new PushStyle("22", false, FloatStyle.FloatFactory.class);
        PushStyle STYLE_23 = new PushStyle("23", false, StatusPermanentDefault.Factory.class);
        PushStyle STYLE_24 = new PushStyle("24", false, AllTextStyle.AllTextFactory.class);

        PushStyle STYLE_25 = new PushStyle("25", false, InstagramFriendStyle.InstagramFriendFactory.class);
        PushStyle STYLE_26 = new PushStyle("26", false, FacebookFriendStyle.FacebookFriendFactory.class);
        PushStyle STYLE_27 = new PushStyle("27", false, TwitterFriendStyle.TwitterFriendFactory.class);

        /**
         * Declared and registered with 29 before 28; the order has no effect, because lookup is by
         * key.
         */
        PushStyle STYLE_29 = new PushStyle("29", false, InstagramNoLoginStyle.InstagramNoLoginFactory.class);
        PushStyle STYLE_28 = new PushStyle("28", false, WhatsAppStatus.Factory.class);
        PushStyle STYLE_30 = new PushStyle("30", false, FloatingNpStyle.FloatingNpFactory.class);
    }
}
