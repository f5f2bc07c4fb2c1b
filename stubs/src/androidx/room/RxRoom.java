// Stand-in for androidx.room:room-rxjava2 (not served here): only RxRoom.createSingle, which the generated
// DAO classes call. The query runs when the Single is subscribed to.
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public class RxRoom {

    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
