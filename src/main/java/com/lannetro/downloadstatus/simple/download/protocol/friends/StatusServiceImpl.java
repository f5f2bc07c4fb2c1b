/*
 * Records and reads status data for each app type: use time and count, daily open time and count,
 * and show and click times for Doudi rows. Each kind is kept in its own table through its own DAO.
 * init must run before the other database methods, because it sets the three DAO fields they use.
 * None of the getters returns null: an empty list or the entity's EMPTY instance takes the place
 * of a missing result. Each record method queries the latest row off the calling thread, then
 * updates that row, or inserts a new one if the query errors.
 */
package com.lannetro.downloadstatus.simple.download.protocol.friends;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.dao.IStatusDoudiDao;
import com.lannetro.downloadstatus.simple.dao.IStatusOpenedDao;
import com.lannetro.downloadstatus.simple.dao.IStatusUsedDao;
import com.lannetro.downloadstatus.simple.dao.StatusDoudi;
import com.lannetro.downloadstatus.simple.dao.StatusOpened;
import com.lannetro.downloadstatus.simple.dao.StatusUsed;
import com.lannetro.downloadstatus.simple.download.IStatusService;
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.downloadstatus.simple.util.DateUtils;
import com.talriza.chat.base.app.BaseApplication;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleObserver;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this route path, so the instance can be looked up through the ARouter router.
 */
@Route(path = "/status/status_service")
public final class StatusServiceImpl implements IStatusService {
    /**
     * These three DAO fields stay null until init runs. Every method except hasLoginIns,
     * getFakeAvatarId and loadFake5FriendsWithStatus dereferences them.
     */
    private IStatusUsedDao statusUsedDao;
    private IStatusOpenedDao statusOpenedDao;
    private IStatusDoudiDao statusDoudiDao;

    /**
     * The passed context is not used; all three DAOs come from the database built with the
     * application instance.
     */
    @Override
    public void init(Context context) {
        statusUsedDao = AppDatabaseHolder.Companion.getInstance().getDatabase(BaseApplication.getInstance()).statusUsedDao();
        statusOpenedDao = AppDatabaseHolder.Companion.getInstance().getDatabase(BaseApplication.getInstance()).statusOpenedDao();
        statusDoudiDao = AppDatabaseHolder.Companion.getInstance().getDatabase(BaseApplication.getInstance()).statusDoudiDao();
    }

    @Override
    public List<Integer> getUsedList() {
        List<Integer> statusUseds = statusUsedDao.queryAppTypeList();
        // A null from the DAO is replaced with a new empty list, so callers can iterate without a
        // null check.
        return statusUseds != null ? statusUseds : new ArrayList<Integer>();
    }

    @Override
    public List<StatusUsed> getUsedListByOrder() {
        List<StatusUsed> statusUseds = statusUsedDao.queryListOrderByTimeDesc();
        return statusUseds != null ? statusUseds : new ArrayList<StatusUsed>();
    }

    @Override
    public List<StatusDoudi> getDoudiNotifyListByOrder() {
        List<StatusDoudi> statusDoudis = statusDoudiDao.queryListOrderByTimeDesc();
        return statusDoudis != null ? statusDoudis : new ArrayList<StatusDoudi>();
    }

    @Override
    public StatusDoudi getDoudiNotifyByType(int appType) {
        StatusDoudi doudi = statusDoudiDao.queryByType(appType);
        // A missing row yields the shared EMPTY instance instead of null.
        return doudi == null ? StatusDoudi.Companion.getEMPTY() : doudi;
    }

    @Override
    public StatusDoudi getDoudiNotifyByOrder(int appType) {
        StatusDoudi doudi = statusDoudiDao.queryOrderByTimeDesc(appType);
        return doudi == null ? StatusDoudi.Companion.getEMPTY() : doudi;
    }

    @Override
    public StatusUsed getUsedByOrder(int appType) {
        StatusUsed used = statusUsedDao.queryOrderByTimeDesc(appType);
        return used == null ? StatusUsed.Companion.getEMPTY() : used;
    }

    @Override
    public StatusOpened getOpenedByOrder(int appType) {
        StatusOpened opened = statusOpenedDao.queryOrderByTimeDesc(appType);
        return opened == null ? StatusOpened.Companion.getEMPTY() : opened;
    }

    @Override
    public void deleteDoudi(int appType) {
        // Runs directly on the calling thread; unlike the record methods, it is not moved to the
        // io scheduler.
        statusDoudiDao.deleteByType(appType);
    }

    @Override
    public void recordUsed(int appType) {
        // The query is subscribed on the io scheduler and no observeOn follows, so the callbacks
        // and their DAO writes run off the caller's thread. The method returns before any of this
        // finishes.
        statusUsedDao.queryLastOneBy(appType).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<StatusUsed>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(StatusUsed statusUsed) {
                // Read-modify-write: a row with useCount 3 is saved with useCount 4 and the
                // current time.
                statusUsed.setLastUseTime(System.currentTimeMillis());
                statusUsed.setUseCount(statusUsed.getUseCount() + 1);
                statusUsedDao.update(statusUsed);
                Log.d("aliveLog-", "recordUsed onSuccess");
            }

            @Override
            public void onError(Throwable e) {
                // Any query error, not only a missing row, leads to a new row for the type. Its
                // starting count and time come from the StatusUsed constructor.
                statusUsedDao.insertSyn(new StatusUsed(appType));
            }
        });
    }

    @Override
    public void recordOpened(int appType) {
        // The lookup passes today's date along with the type, so only that date's row is updated.
        // If the query errors, a new row is inserted.
        int date = DateUtils.INSTANCE.getTodayDate();
        statusOpenedDao.queryLastOneBy(date, appType).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<StatusOpened>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(StatusOpened statusOpened) {
                statusOpened.setLastOpenTime(System.currentTimeMillis());
                statusOpened.setOpenCount(statusOpened.getOpenCount() + 1);
                statusOpenedDao.update(statusOpened);
                Log.d("aliveLog-", "recordOpened onSuccess");
            }

            @Override
            public void onError(Throwable e) {
                statusOpenedDao.insertSyn(new StatusOpened(appType));
            }
        });
    }

    @Override
    public void recordDoudiShown(int appType) {
        statusDoudiDao.queryLastOneBy(appType).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<StatusDoudi>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(StatusDoudi doudi) {
                // Only the show time changes; the click time and other fields of the existing row
                // are kept.
                doudi.setShowTime(System.currentTimeMillis());
                statusDoudiDao.update(doudi);
                Log.d("aliveLog-", "recordOpened onSuccess");
            }

            @Override
            public void onError(Throwable e) {
                // A new row gets its show time set before the insert, so the first show is still
                // recorded.
                StatusDoudi statusDoudi = new StatusDoudi(appType);
                statusDoudi.setShowTime(System.currentTimeMillis());
                statusDoudiDao.insertSyn(statusDoudi);
            }
        });
    }

    @Override
    public void recordDoudiClicked(int appType) {
        statusDoudiDao.queryLastOneBy(appType).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<StatusDoudi>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(StatusDoudi doudi) {
                // Only the click time changes; the show time on the existing row is kept.
                doudi.setClickTime(System.currentTimeMillis());
                statusDoudiDao.update(doudi);
                Log.d("aliveLog-", "recordOpened onSuccess");
            }

            @Override
            public void onError(Throwable e) {
                StatusDoudi statusDoudi = new StatusDoudi(appType);
                // A new row gets its click time set before the insert, so a click with no earlier
                // row is still recorded.
                statusDoudi.setClickTime(System.currentTimeMillis());
                statusDoudiDao.insertSyn(statusDoudi);
            }
        });
    }

    @Override
    public boolean hasUsed(int type) {
        // True when the count query for the type returns at least one.
        return statusUsedDao.queryCountIn(type) > 0;
    }

    @Override
    public boolean hasOpened(int type) {
        return statusOpenedDao.queryCountIn(type) > 0;
    }
    //是否登陆了ins
    @Override
    public boolean hasLoginIns() {
        // Reads the LoginManager singleton and uses no DAO, so it does not depend on init.
        return LoginManager.getInstance().isLoggedIn();
    }

    @Override //返回一个假头像的id
    public int getFakeAvatarId() {
        // Delegates to the generator with no DAO use, so it does not depend on init.
        return FakeFriendGenerator.INSTANCE.randomAvatarId();
    }

    @Override //加载5个带状态的假好友
    public Observable<List<FriendEntity>> loadFake5FriendsWithStatus() {
        // Returns the generator's Observable as is; whatever threading the caller needs is left to
        // the caller.
        return FakeFriendGenerator.INSTANCE.loadFakeFriends();
    }
}
