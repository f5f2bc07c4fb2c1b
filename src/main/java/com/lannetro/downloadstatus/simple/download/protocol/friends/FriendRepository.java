/*
 * Supplies today's friend list. Friend rows are stored in the local database under an int date
 * key. When today has no rows, the list is built from the remote service instead. The network path
 * flattens the friend trays and fetches each friend's full detail. It keeps only friends whose
 * reel has items, stores each one and then removes rows from older dates. The local path pads the
 * list up to five entries, first with already-shown rows and then with generated fake friends.
 */
package com.lannetro.downloadstatus.simple.download.protocol.friends;

import android.accounts.NetworkErrorException;

import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.bean.ins.TrayModel;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.dao.IStatusFriendDao;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusInsService;
import com.lannetro.downloadstatus.simple.exception.NotLoginException;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.util.DateUtils;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.util.NetworkUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import kotlin.collections.CollectionsKt;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FriendRepository {

    private static String TAG = "StatusInsServiceKt";
    /**
     * Cap on trays read from the network response. Once trayCount reaches this value, the tray
     * takeUntil ends the stream.
     */
    private static int MAX_COUNT = 20;

    private IStatusInsService insService;
    private IStatusFriendDao friendDao;

    /**
     * Only the remote service is passed in. The friend DAO is taken from the shared database
     * holder, using the application instance.
     */
    public FriendRepository(IStatusInsService statusInsService) {
        insService = statusInsService;
        friendDao = AppDatabaseHolder.Companion.getInstance().getDatabase(
                        BaseApplication.getInstance()).statusFriendDao();
    }

    /**
     * 操作今日的好友
     */
    public Observable<List<FriendEntity>> loadTodayFriends() {
        // Rows are stored and queried under this int date, so rows from other days play no part
        // here.
        int date = DateUtils.INSTANCE.getTodayDate();
        int todayFriendCount = friendDao.queryCountBy(date);
        // No row for today sends the call to the network pipeline, which inserts today's rows as
        // it runs.
        if (todayFriendCount <= 0) {
            return loadFriendsFromNetwork();
        }
        // 未展示的好友不足 5 个时，用已展示过的补足
        List<FriendEntity> todayList = friendDao.queryByShow(date, 0);
        if (todayList.size() < 5) {
            List<FriendEntity> showedList = friendDao.queryByShow(date, 1);
            // Takes only as many shown rows as are missing. With 2 unshown and 4 shown rows, 5 - 2
            // = 3 shown rows are added, giving 5.
            List<FriendEntity> take = CollectionsKt.take(CollectionsKt.toList((Iterable) showedList), 5 - todayList.size());
            CollectionsKt.addAll((Collection) todayList, (Iterable) take);
        }
        // 不足 5，使用假数据
        if (todayList.size() < 5) {
            // With 1 unshown and 2 shown rows the list holds 3, so 2 fake friends are generated. A
            // list that already has five or more rows is never trimmed.
            List<FriendEntity> fakeList = FakeFriendGenerator.INSTANCE.generateFriends(5 - todayList.size());
            CollectionsKt.addAll((Collection) todayList, (Iterable) fakeList);
        }
        // The DAO queries and the padding all run on the calling thread; just only wraps the
        // finished list.
        return Observable.<List<FriendEntity>>just(todayList);
    }

    public Observable<List<FriendEntity>> loadFriendsFromNetwork() {
        // Login is checked before connectivity, so a logged-out user with no network gets
        // NotLoginException.
        if (!insService.hasLogin()) {
            return Observable.error((Throwable) new NotLoginException());
        }

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            return Observable.error((Throwable) new NetworkErrorException());
        }

        // Cookies are read once and reused for the friend request and for every detail request.
        String cookies = insService.loadCookies();
        // 防止FriendModels循环太多次
        AtomicInteger trayCount = new AtomicInteger(0);
        AtomicInteger friendCount = new AtomicInteger(0);
        // subscribeOn(io) at the end moves the whole chain, DAO inserts included, off the caller's
        // thread. The deleteOld of rows before today runs only once the list completes, and its
        // result never reaches the caller.
        return insService.loadFriends(cookies)
                .flatMapIterable((Function<StoryModel, List<TrayModel>>) it -> {
                    List<TrayModel> friends = it.getFriends();
                    AppLogger.d(TAG, "friends.size:" + friends.size());
                    return friends;
                })
                .map((Function<TrayModel, TrayModel>) it -> {
                    trayCount.addAndGet(1);
                    return it;
                })
                .takeUntil((Predicate<TrayModel>) it -> trayCount.get() >= MAX_COUNT)
                .map((Function<TrayModel, FriendEntity>) it -> new FriendEntity(it))
                .flatMap((Function<FriendEntity, Observable<FriendEntity>>) it -> {
                    return insService.loadFriendFullDetailModel(cookies, it.getUserPk())
                            .map((Function<FullDetailModel, FriendEntity>) detail -> {
                                it.setInsFriendDetail(detail);
                                return it;
                            });
                })
                .map((Function<FriendEntity, FriendEntity>) it -> {
                    // The status count is the number of reel items. A missing detail, reel_feed or
                    // item list counts as 0, and the filter below then drops that friend.
                    FullDetailModel insFriendDetail = it.getInsFriendDetail();
                    int count = 0;
                    if (insFriendDetail != null && insFriendDetail.getReel_feed() != null &&
                            insFriendDetail.getReel_feed().getItems() != null) {
                        count = insFriendDetail.getReel_feed().getItems().size();
                    }
                    it.setStatusCount(count);
                    return it;
                })
                .filter((Predicate<FriendEntity>) it -> it.getStatusCount() != 0)
                .doOnNext((Consumer<FriendEntity>) it -> {
                    AppLogger.d(TAG, "after skip:" + it.toString());
                })
                .map((Function<FriendEntity, FriendEntity>) it -> {
                    friendCount.addAndGet(1);
                    return it;
                })
                .takeUntil((Predicate<FriendEntity>) v ->  friendCount.get() >= 5)
                .doOnNext((Consumer<FriendEntity>) it -> {
                    AppLogger.d(TAG, "takeUntil:" + it.toString());
                })
                .map((Function<FriendEntity, FriendEntity>) it -> {
                    // Each friend is stored as it passes through, so rows already inserted remain
                    // even if a later detail request fails.
                    friendDao.insert(it);
                    return it;
                })
                .toList()
                .doOnSuccess((Consumer<List<FriendEntity>>) it -> {
                    // 删除过时的标记
                    friendDao.deleteOld(DateUtils.INSTANCE.getTodayDate()).subscribe();
                })
                .subscribeOn(Schedulers.io())
                .toObservable();
    }
}
