package com.lannetro.create.mv;

import com.lannetro.storage.ISharedPreferences;
import com.lannetro.storage.PrefsProvider;

import f.Metadata;
import f.f.a.Function0;
import f.f.b.Lambda;

@Metadata
final class PreferencesProvider extends Lambda implements Function0 {
    public static final PreferencesProvider instance = new PreferencesProvider();

    @Override
    public final Object invoke() {
        return createPreferences();
    }

    public final ISharedPreferences createPreferences() {
        // Every MvPreferences entry is stored in the preferences file named "MV".
        return PrefsProvider.getPreferences("MV");
    }

    PreferencesProvider() {
        super(0);
    }
}
