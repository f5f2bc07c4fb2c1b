/*
 * Zero-argument Kotlin function, with arity 0 passed to Lambda, that the lazy in MvPreferences
 * invokes to create the preference store named "MV" through PrefsProvider; invoke forwards to
 * createPreferences.
 */
package com.lannetro.create.mv;

import com.lannetro.prefs.ISharedPreferences;
import com.lannetro.prefs.PrefsProvider;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
@Metadata
final class PreferencesProvider extends Lambda implements Function0 {
    public static final PreferencesProvider instance = new PreferencesProvider();

    @Override
    public final Object invoke() {
        return createPreferences();
    }

    public final ISharedPreferences createPreferences() {
        return PrefsProvider.getPreferences("MV");
    }

    PreferencesProvider() {
        super(0);
    }
}
