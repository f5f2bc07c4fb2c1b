// Stand-in for androidx.room:room-rxjava2 (not served here): thrown by a generated DAO's Single when its query
// returns no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
