/*
 * Keeps a page's logging context, its entry source and path id, in one LogInfoModel and moves it
 * between Intents, Bundles and saved state. A page that opens another writes the entry source and
 * path id into the outgoing Intent or Bundle through LogParams. The opened page calls init to read
 * them back. getPathID returns the stored id or creates one, and saveState and restoreState carry
 * the model across recreation. All instance methods share the single logInfo field.
 */
package com.talriza.chat.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.LogInfoModel;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public final class PageLogDelegate implements PageLogTracker {
    /**
     * Starts as a model with an UNKNOWN entry source, so the getters work before init runs; init
     * and restoreState can swap in another instance.
     */
    private LogInfoModel logInfo = new LogInfoModel(EntryFrom.UNKNOWN);

    /**
     * Stateless helpers reached through the static params field; the private constructor limits
     * creation to this class.
     */
    @Metadata
    public static final class LogParams {
        private LogParams() {
        }

        public final void putComeFromToIntent(Intent intent, EntryFrom logComeFrom) {
            if (intent != null) {
                intent.putExtra("LOG_COME_FROM", (Serializable) logComeFrom);
            }
        }

        public final void putComeFromToBundle(Bundle bundle, EntryFrom logComeFrom) {
            if (bundle != null) {
                bundle.putSerializable("LOG_COME_FROM", (Serializable) logComeFrom);
            }
        }

        public final void putLogInfoToBundle(Bundle bundle, LogInfoModel logInfoModel) {
            if (!(bundle == null || logInfoModel == null)) {
                bundle.putSerializable("LOG_INFO_MODEL", logInfoModel);
            }
        }

        /**
         * Copies the context's path id only when the intent has none yet, so an id already placed
         * there wins. The intent must not be null because hasExtra is called on it.
         */
        public final void putPathIdFromContext(Context context, Intent intent) {
            if (!intent.hasExtra("LOG_PATH_ID")) {
                if (context instanceof PathIdProvider) {
                    PathIdProvider pathIdProvider = (PathIdProvider) context;
                    if (pathIdProvider.hadPathId()) {
                        intent.putExtra("LOG_PATH_ID", pathIdProvider.getPathID());
                    }
                }
            }
        }

        /**
         * Same rule as putPathIdFromContext, with a fragment as the source of the path id.
         */
        public final void putPathIdFromFragment(Fragment fragment, Intent intent) {
            if (!intent.hasExtra("LOG_PATH_ID") && (fragment instanceof PathIdProvider)) {
                PathIdProvider pathIdProvider = (PathIdProvider) fragment;
                if (pathIdProvider.hadPathId()) {
                    intent.putExtra("LOG_PATH_ID", pathIdProvider.getPathID());
                }
            }
        }
    }

    public static final LogParams params = new LogParams();

    @Override
    public void addParam(Intent intent, EntryFrom logComeFrom) {
        params.putComeFromToIntent(intent, logComeFrom);
    }

    @Override
    public void addParam(Bundle bundle, EntryFrom logComeFrom) {
        params.putComeFromToBundle(bundle, logComeFrom);
    }

    @Override
    public void setLogComeFrom(EntryFrom comeFrom) {
        this.logInfo.setLogComeFrom(comeFrom);
    }

    /**
     * Reads the keys in a fixed order. A whole LogInfoModel comes first, then the separate entry
     * source and path id overwrite that model's fields, so values passed on their own beat those
     * inside the model. A null bundle, a missing key or a value of the wrong type leaves the
     * current value unchanged.
     */
    @Override
    public void init(Bundle bundle) {
        Serializable serializable = null;
        Object obj = bundle != null ? bundle.getSerializable("LOG_INFO_MODEL") : null;
        if (obj instanceof LogInfoModel) {
            this.logInfo = (LogInfoModel) obj;
        }
        obj = bundle != null ? bundle.getSerializable("LOG_COME_FROM") : null;
        if (obj instanceof EntryFrom) {
            this.logInfo.setLogComeFrom((EntryFrom) obj);
        }
        if (bundle != null) {
            serializable = bundle.getSerializable("LOG_PATH_ID");
        }
        Object pathId = serializable;
        if (pathId instanceof String) {
            this.logInfo.setLogPathId((String) pathId);
        }
    }

    /**
     * A null intent, or an intent with no extras, reaches init(null), which changes nothing.
     */
    @Override
    public void init(Intent intent) {
        Bundle bundle;
        if (intent != null) {
            bundle = intent.getExtras();
        } else {
            bundle = null;
        }
        init(bundle);
    }

    @Override
    public EntryFrom logComeFrom() {
        return this.logInfo.getLogComeFrom();
    }

    /**
     * Stores a fresh UUID when the current id is null or empty, so repeated calls return the same
     * id until the model is replaced.
     */
    @Override
    public String getPathID() {
        if (!hadPathId()) {
            this.logInfo.setLogPathId(createPathId());
        }
        String logPathId = this.logInfo.getLogPathId();
        if (logPathId == null) {
            logPathId = createPathId();
        }
        return logPathId;
    }

    /**
     * True only for a non-null, non-empty id; the XOR with true negates TextUtils.isEmpty.
     */
    @Override
    public boolean hadPathId() {
        return true ^ TextUtils.isEmpty(this.logInfo.getLogPathId());
    }

    /**
     * Saves the whole model under the key that init and restoreState read, so the entry source and
     * path id come back together.
     */
    @Override
    public void saveState(Bundle bundle) {
        if (bundle != null) {
            bundle.putSerializable("LOG_INFO_MODEL", this.logInfo);
        }
    }

    /**
     * Keeps the current model when the bundle is null or holds no value under the key.
     */
    @Override
    public void restoreState(Bundle bundle) {
        Object serializable;
        if (bundle != null) {
            serializable = bundle.getSerializable("LOG_INFO_MODEL");
        } else {
            serializable = null;
        }
        if (serializable instanceof Serializable) {
            this.logInfo = (LogInfoModel) serializable;
        }
    }

    @Override
    public LogInfoModel getLogInfoModel() {
        return this.logInfo;
    }
}
