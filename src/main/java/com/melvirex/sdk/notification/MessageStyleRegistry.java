/*
 * Maps each PushStyle to a cached StyleProvider and returns that provider's BaseNotificationStyle.
 * A provider is created on first use by reflection from the style's handler class. NoPicFactory is
 * used when creation fails and when the style is null.
 */
package com.melvirex.sdk.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvirex.sdk.model.PushStyle;
import com.melvirex.sdk.notification.style.BaseNotificationStyle;
import com.melvirex.sdk.notification.style.NoPicStyle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class MessageStyleRegistry {

    private volatile ConcurrentMap<PushStyle, StyleProvider> styleMap = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        private static volatile MessageStyleRegistry instance = new MessageStyleRegistry();
    }

    public static MessageStyleRegistry getInstance() {
        return InstanceHolder.instance;
    }

    private MessageStyleRegistry() {

    }

    private void registerStyle(@NonNull PushStyle style, @NonNull StyleProvider provider) {
        styleMap.put(style, provider);
    }

    /**
     * The get and the put are separate steps, so two threads can each create a provider for the
     * same style; the later put replaces the earlier one.
     */
    private StyleProvider getOrCreateStyle(@NonNull PushStyle style) {
        StyleProvider provider = styleMap.get(style);
        if (provider == null) {
            Class<? extends StyleProvider> cls = style.getHandlerClass();
            try {
                // newInstance needs an accessible no-arg constructor. On any failure NoPicFactory
                // is cached for this style, so creation is not tried again.
                provider = cls.newInstance();
            } catch (Exception ex) {
                provider = new NoPicStyle.NoPicFactory();
            }
            registerStyle(style, provider);
        }

        return provider;
    }


    public BaseNotificationStyle buildStyle(@Nullable PushStyle pushStyle) {
        if (pushStyle == null) {
            // A null style is not cached; each call makes a new factory.
            return new NoPicStyle.NoPicFactory().getStyle();
        }

        return getOrCreateStyle(pushStyle).getStyle();

    }
}
