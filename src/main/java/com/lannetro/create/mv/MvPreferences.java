/*
 * Wraps the preference store named "MV" for MV bookkeeping: a publish counter, per-MV creation and
 * source paths, and the default unzip folder. The store is created on first use through a Kotlin
 * lazy backed by PreferencesProvider, and every accessor goes through getPreferences. Per-MV keys
 * are the MV id plus a suffix, "_c" for creation paths and "_s" for source paths, so the two kinds
 * never collide for the same id. Missing keys read as 0 or the empty string.
 */
package com.lannetro.create.mv;

import com.lannetro.prefs.ISharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KProperty;
import java.util.Arrays;
import java.util.Locale;

@Metadata
public final class MvPreferences {

    /**
     * Describes the delegated preferences property for Kotlin reflection; index 0 is that
     * property.
     */
    static final KProperty[] delegatedProperties = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MvPreferences.class), "preferences", "getPreferences()Lcom/lannetro/prefs/ISharedPreferences;"))
    };

    public static final MvPreferences instance = new MvPreferences();

    /**
     * LazyKt.lazy with a single argument is synchronized, so the store is created once even when
     * several threads touch it first.
     */
    private static final Lazy preferences = LazyKt.lazy(PreferencesProvider.instance);

    private MvPreferences() {
    }

    public final int getPublishCount() {
        return getPreferences().getInt("mv_publish_count", 0);
    }

    /**
     * Reads and then writes the counter in two separate calls, taking it from n to n+1; with no
     * stored value it becomes 1.
     */
    public final void incrementPublishCount(String creationId) {
        Intrinsics.checkParameterIsNotNull(creationId, "creationId");
        int count = getPreferences().getInt("mv_publish_count", 0);
        getPreferences().putInt("mv_publish_count", ++count);
    }

    public final void putCreationPath(String mvId, String path) {
        Intrinsics.checkParameterIsNotNull(mvId, "mvId");
        Intrinsics.checkParameterIsNotNull(path, "path");
        ISharedPreferences prefs = getPreferences();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        Object[] args = new Object[1];
        Object[] formatArgs = args;
        args[0] = mvId;
        // Locale.US keeps the key format independent of the device locale; for mvId "42" the key
        // is "42_c".
        String key = String.format(locale, "%s_c", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(key, "java.lang.String.format(locale, format, *args)");
        prefs.putString(key, path);
    }

    public final String getCreationPath(String mvId) {
        Intrinsics.checkParameterIsNotNull(mvId, "mvId");
        ISharedPreferences prefs = getPreferences();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        Object[] args = new Object[1];
        Object[] formatArgs = args;
        args[0] = mvId;
        String key = String.format(locale, "%s_c", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(key, "java.lang.String.format(locale, format, *args)");
        // An unknown id returns the empty string, not null.
        return prefs.getString(key, "");
    }

    public final void putSourcePath(String mvId, String path) {
        Intrinsics.checkParameterIsNotNull(mvId, "mvId");
        Intrinsics.checkParameterIsNotNull(path, "path");
        ISharedPreferences prefs = getPreferences();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        Object[] args = new Object[1];
        Object[] formatArgs = args;
        args[0] = mvId;
        // For mvId "42" the key is "42_s", distinct from the creation-path key "42_c".
        String key = String.format(locale, "%s_s", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(key, "java.lang.String.format(locale, format, *args)");
        prefs.putString(key, path);
    }

    public final String getSourcePath(String mvId) {
        Intrinsics.checkParameterIsNotNull(mvId, "mvId");
        ISharedPreferences prefs = getPreferences();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        Object[] args = new Object[1];
        Object[] formatArgs = args;
        args[0] = mvId;
        String key = String.format(locale, "%s_s", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(key, "java.lang.String.format(locale, format, *args)");
        return prefs.getString(key, "");
    }

    public final String getDefaultUnzipPath() {
        // Holds the folder recorded after the default archive is unzipped; OldDefaultFolderCleaner
        // compares it with the current default folder.
        return getPreferences().getString("mv_default_unzip_path", "");
    }

    public final void setDefaultUnzipPath(String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        getPreferences().putString("mv_default_unzip_path", path);
    }

    /**
     * Forces the lazy on the first call, which asks PrefsProvider for the "MV" store; later calls
     * return that same instance.
     */
    public final ISharedPreferences getPreferences() {
        Lazy lazy = preferences;
        KProperty property = delegatedProperties[0];
        return (ISharedPreferences) lazy.getValue();
    }
}
