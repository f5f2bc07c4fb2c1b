/*
 * Singleton facade that forwards the public SDK calls to a StatisticsCore engine and supplies the
 * per-event context that StatisticsEvent reads when it is constructed. getEngine creates the
 * engine whenever the field is null, so forwarding methods reach an engine even before init, while
 * destroy releases the engine and clears the field. Events added through add(StatisticsEvent) pass
 * through the registered interceptors in insertion order before they are saved. Interceptors live
 * in a lazily created copy-on-write set, held statically for the whole process and kept across
 * destroy.
 */
package com.lannetro.statistics.open;

import com.lannetro.statistics.db.entity.EventRecord2;

import android.content.Context;

import androidx.annotation.Keep;

import com.lannetro.statistics.db.entity.AccountRecord;
import com.lannetro.statistics.upload.JsonUtils;
import com.lannetro.statistics.upload.StatisticsCore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 统计sdk
 */
public final class StatisticsSdk implements IStatisticsSdk {
    /**
     * Overwritten from the context on each init call; static, so it is readable without the
     * instance.
     */
    public static String packageName;

    public static final StatisticsSdk INSTANCE = new StatisticsSdk();
    private static StatisticsCore engine;

    private static String channel = "google";

    public final String getChannel() {
        return channel;
    }

    /**
     * Stored statically, so the value outlives destroy.
     */
    public final void setChannel(String channel) {
        StatisticsSdk.channel = channel;
    }

    private StatisticsSdk() {

    }

    /**
     * Builds a new engine whenever the field is null, meaning on first use and after destroy, and
     * then returns the field.
     */
    private final StatisticsCore getEngine() {
        if (null == engine) {
            engine = new StatisticsCore();
        }
        return engine;
    }

    @Override
    public void init(Context context, String versionName) {
        // Requires a non-null context; the package name is captured before the engine is
        // initialized.
        packageName = context.getPackageName();
        StatisticsCore engine = getEngine();
        if (engine != null) engine.init(context, versionName);
    }

    @Override
    public void destroy() {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.release();
        // With the field cleared, the next SDK call, including the getters StatisticsEvent uses,
        // creates a new engine that has not gone through init.
        StatisticsSdk.engine = null;
    }

    @Override
    public void add(AccountRecord userInfo) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.saveUser(userInfo);
    }

    @Override
    public void add(EventRecord2 itemInfo) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.saveItem(itemInfo);
    }

    @Override
    public void update(AccountRecord userInfo) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.updateUser(userInfo);
    }

    @Override
    public void deleteUser(String userId) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.deleteUser(userId);
    }

    @Override
    public AccountRecord query(String userId) {
        StatisticsCore engine = getEngine();
        return engine != null ? engine.findUser(userId) : null;
    }

    @Override
    public List<AccountRecord> query() {
        StatisticsCore engine = getEngine();
        return engine != null ? engine.queryAllUsers() : null;
    }

    @Override
    public void delete(EventRecord2 itemInfo) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.updateItem(itemInfo);
    }

    @Override
    public List<EventRecord2> queryItem(String key) {
        StatisticsCore engine = getEngine();
        return engine != null ? engine.queryItems(key) : null;
    }

    @Override
    public void add(StatisticsEvent event) {
        // Each interceptor receives the previous one's return value, so a null returned by one is
        // passed to the rest and then to saveEvent. Iteration runs over a snapshot, so adding or
        // removing interceptors during the loop does not affect this event.
        if (!getInterceptors().isEmpty()) {
            for (EventInterceptor interceptor : getInterceptors()) {
                event = interceptor.intercept(event);
            }
        }
        StatisticsCore engine = getEngine();
        if (engine != null) engine.saveEvent(event);
    }

    @Override
    public void updateNetwork(String netType) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.onNetTypeChanged(netType);
    }

    @Override
    public void updateAdjustTimeDiff(long offset) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.setLogTimeDiff(offset);
    }

    @Override
    public void updateSessionId() {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.newSession();
    }

    @Override
    public void sessionTimeOut() {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.clearSession();
    }

    @Override
    public void loginSuccess(String userID, String sessionType, String registrationMethod, String visitorAccountAssociate) {
        StatisticsCore engine = getEngine();
        if (engine != null)
            engine.saveUserInfo(userID, sessionType, registrationMethod, visitorAccountAssociate);
    }

    @Override
    public void bindSuccess(String userID, String visitorAccountAssociation) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.bindVisitor(userID, visitorAccountAssociation);
    }

    @Override
    public void logout() {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.clearUser();
    }

    @Override
    public void reportEvent() {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.flushCache();
    }

    @Override
    public void updateDeviceInfo(Context context) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.refreshDeviceInfoAsync(context);
    }

    /**
     * Property metadata for the lazy delegate; getInterceptors reads it, but only the lazy value
     * is used.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StatisticsSdk.class), "mInterceptorList", "getMInterceptorList()Ljava/util/concurrent/CopyOnWriteArraySet;"))
    };
    /**
     * Created on first access via InterceptorSetFactory; Kotlin's default lazy mode is
     * synchronized, so all threads get the same set.
     */
    private static final Lazy interceptorsLazy = LazyKt.lazy(InterceptorSetFactory.INSTANCE);

    private CopyOnWriteArraySet<EventInterceptor> getInterceptors() {
        Lazy lazyInterceptor = interceptorsLazy;
        KProperty property = delegatedProperties[0];
        return (CopyOnWriteArraySet<EventInterceptor>) lazyInterceptor.getValue();
    }


    @Override
    public boolean addInterceptor(EventInterceptor interceptor) {
        // Returns false if an equal interceptor is already registered, leaving the set unchanged.
        return getInterceptors().add(interceptor);
    }

    @Override
    public boolean removeInterceptor(EventInterceptor interceptor) {
        // Returns false when the interceptor was never added or has already been removed.
        return getInterceptors().remove(interceptor);
    }

    public final String getDeviceId() {
        StatisticsCore engine = getEngine();
        return engine != null ? engine.getDeviceId() : null;
    }


    public final String getSessionId() {
        StatisticsCore engine = getEngine();
        String sessionId = null;
        if (engine != null) {
            sessionId = engine.getSessionId();
        }
        // Yields "" instead of null, so a new event's session id is never null.
        return sessionId != null ? sessionId : "";
    }


    /**
     * Increments the engine's counter and writes the new value back through setEventId, e.g. a
     * counter at 41 yields 42 for both. Without a counter the result is 0, and 0 is still written
     * back.
     */
    public final long nextEventNum() {
        StatisticsCore engine = getEngine();
        AtomicLong counter = null;
        if (engine != null) {
            counter = engine.getEventIdCounter();
        }
        long count = counter != null ? counter.addAndGet(1) : 0;
        engine = getEngine();
        if (engine != null) {
            engine.setEventId(count);
        }
        return count;
    }


    public final long getAdjustTimeDiff() {
        StatisticsCore engine = getEngine();
        // StatisticsEvent adds this value to System.currentTimeMillis to build its timestamp.
        return engine != null ? engine.getDeviceIdAndLogTime() : 0L;
    }


    public final String getNetType() {
        StatisticsCore engine = getEngine();
        return engine != null ? engine.getNetType() : null;
    }

    /**
     * Keep preserves this entry point from code shrinking; conversion is delegated to JsonUtils,
     * as it is in toMap.
     */
    @Keep
    public final String toJson(HashMap<String, String> source) {
        return JsonUtils.INSTANCE.toJson(source);
    }

    @Keep
    public final HashMap<String, String> toMap(String source) {
        return JsonUtils.INSTANCE.toMap(source);
    }

    public final void resetUserState() {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.refreshSession();
    }

    /**
     * Returns the core's current page id, falling back to "0" when there is none.
     */
    public final String getCurrentPageId() {
        StatisticsCore engine = getEngine();
        String pageId = null;
        if (engine != null) {
            pageId = engine.getCurrentPageId();
        }
        return pageId != null ? pageId : "0";
    }

    /**
     * Asks the engine for the previous page id stored under key, returning "0" when there is none,
     * the same fallback getCurrentPageId uses.
     */
    public final String getStoredValue(String key) {
        StatisticsCore engine = getEngine();
        String previousPageId = null;
        if (engine != null) {
            previousPageId = engine.getPreviousPageId(key);
        }
        return previousPageId != null ? previousPageId : "0";
    }


    /**
     * PageTracker calls this only after its own null and isTrackable checks and after recording
     * the start time.
     */
    public void onPageStart(PageTrackable page) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.onPageStart(page);
    }


    /**
     * PageTracker calls this after it has sent any page-view event and reset its times.
     */
    public void onPageEnd(PageTrackable page) {
        StatisticsCore engine = getEngine();
        if (engine != null) engine.onPageEnd(page);
    }
}
