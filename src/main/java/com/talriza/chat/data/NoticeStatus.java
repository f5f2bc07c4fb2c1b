/*
 * Tracks which message-id ranges of a notice stream are held locally, still on the server, or
 * cleared, as a list of Range2 ordered newest first, each running from a higher start id down to a
 * lower end id. addRangeForSync folds each fetched page into the list: as a new head, as an
 * extension of the head, or by shrinking or closing a remote gap. getLoadRange, isLoadMore,
 * getRemoteCount and getFirstRemoteRange read the list to decide what to fetch next. restore
 * rebuilds the list from a saved max id and clear id, and clearAll collapses it to one delete
 * marker.
 */
package com.talriza.chat.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.log.LannetroLog;

import java.util.LinkedList;
import java.util.List;

@Keep
public class NoticeStatus {
    /**
     * Range types: SYNCED is held locally, REMOTE is a gap still on the server whose count is the
     * number of messages left in it, and DELETE marks the point up to which the user cleared.
     */
    public static final int STAT_DELETE = 0;
    public static final int STAT_SYNCED = 1;
    public static final int STAT_REMOTE = 2;
    public static final int NOTICE_REFRESH_ID = 0;

    private static final String TAG = "NoticeStatus";
    private static final boolean DEBUG = false;

    public static class Range2 {
        public long start;
        public long end;
        int type;
        int count;

        /**
         * The two-argument form builds a REMOTE range with zero count; getLoadRange uses it for ad
         * hoc fetch bounds such as (0, head.start).
         */
        Range2(long start, long end) {
            this(start, end, STAT_REMOTE, 0);
        }

        Range2(long start, long end, int type, int count) {
            this.start = start;
            this.end = end;
            this.type = type;
            this.count = count;
        }

        /**
         * Any type other than SYNCED or REMOTE prints as delete.
         */
        private String describeType() {
            return type==STAT_SYNCED? "sync" : type==STAT_REMOTE ? "remote" : "delete";
        }

        @Override
        public String toString() {
            return "Range [" + start + ", " + end + ", " + describeType()
                    + ", " + count + "]";
        }
    }

    /**
     * Index 0 holds the newest range, and several methods read only the head and rely on that
     * order.
     */
    private List<Range2> mRanges = new LinkedList<>();

    private long unreadCount;

    private boolean unreadIndicator;

    @SerializedName(value = "isServePush")
    private boolean isServePush = true;

    /**
     * True when the explicit flag is set or any unread count remains, so clearing the flag alone
     * does not hide a positive count.
     */
    public boolean isUnreadIndicator() {
        return unreadIndicator || unreadCount > 0;
    }

    public void setUnreadIndicator(boolean unreadIndicator) {
        this.unreadIndicator = unreadIndicator;
    }

    public NoticeStatus() {
        setUnreadIndicator(false);
    }

    /**
     * Returns the start of the first SYNCED or DELETE range, which is the highest id known
     * locally; REMOTE ranges ahead of it are skipped. Example: after restore(500, 300) the list is
     * [SYNCED 500..300, DELETE 300..0], so this returns 500.
     */
    public long getMaxMessageId() {
        if(mRanges == null || mRanges.isEmpty()) {
            return 0;
        }

        for(Range2 range : mRanges) {
            if(range.type == STAT_SYNCED || range.type == STAT_DELETE) {
                return range.start;
            }
        }

        return 0;
    }

    public boolean getServePush() {
        return isServePush;
    }

    public void setServePush(boolean tag) {
        isServePush = tag;
    }

    /**
     * Puts a new SYNCED head for the page. If remote messages are left, a REMOTE gap from end down
     * to lastId goes right below it. If none are left, a SYNCED old head is folded in, but only if
     * the list held more than one range before the insert. Example: [S 100..80 c5, D 80..0] with
     * page 150..120, lastId 100, count 10, remote 7 gives [S 150..120 c10, R 120..100 c7, S
     * 100..80 c5, D 80..0].
     */
    private void doAdd(long start, long end, long lastId, int count, int totalRemoteCount){
        Range2 firstSynced = null;
        if(mRanges.size() > 1) firstSynced = mRanges.get(0);

        Range2 newHead = new Range2(start, end, STAT_SYNCED, count);
        mRanges.add(0, newHead);
        if(totalRemoteCount > 0) {
            mRanges.add(1, new Range2(end, lastId, STAT_REMOTE, totalRemoteCount));
        }else{
            if(firstSynced != null && firstSynced.type == STAT_SYNCED){
                newHead.end = firstSynced.end;
                newHead.count += firstSynced.count;
                // After the insert at 0, index 1 is the old head that was just folded into newHead.
                mRanges.remove(1);
            }
        }
    }

    /**
     * With onlyOne, only the head is checked: a REMOTE head is returned as is, otherwise
     * everything newer than head.start is requested. Without it, the first REMOTE gap wins;
     * failing that, a DELETE head yields (0, head.start) and anything else gives (0, 0) as a plain
     * refresh. A REMOTE result is the live list element, not a copy.
     */
    public Range2 getLoadRange(boolean onlyOne) {
        if(mRanges == null || mRanges.size() == 0){
            return new Range2(0, 0);
        }

        if(onlyOne) {
            Range2 firstRange = mRanges.get(0);
            if(firstRange.type == STAT_REMOTE) {
                LannetroLog.logInfoWithTag(TAG, "the first range is remote, why? " + firstRange);
                return firstRange;
            }else{
                return new Range2(0, firstRange.start);
            }
        }

        for(Range2 range : mRanges){
            if(range.type == STAT_REMOTE){
                return range;
            }
        }

        Range2 firstRange = mRanges.get(0);
        if(firstRange.type == STAT_DELETE) {
            return new Range2(0, firstRange.start);
        }
        LannetroLog.logInfoWithTag(TAG, "no more data to load, please check loadMore method, now just refresh");
        return new Range2(0, 0);
    }

    public boolean isLoadMore(){
        if(mRanges == null || mRanges.size() == 0) return false;
        for(Range2 range : mRanges){
            if(range.type == STAT_REMOTE){
                return true;
            }
        }
        return false;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getRemoteCount(){
        if(mRanges == null || mRanges.size() == 0){
            return 0;
        }

        int count = 0;
        for(Range2 range : mRanges){
            if(range.type == STAT_REMOTE){
                count += range.count;
            }
        }
        return count;
    }

    public Range2 getFirstRemoteRange() {
        if(mRanges == null || mRanges.size() == 0){
            return null;
        }

        for(Range2 range : mRanges){
            if(range.type == STAT_REMOTE){
                return range;
            }
        }
        return null;
    }

    /**
     * Merges one fetched page, start..end, into the list. lastId is the id the page was fetched
     * against, and totalRemoteCount is what the server still holds past the page. An empty list or
     * a DELETE head counts as a first load and goes straight to doAdd.
     */
    public void addRangeForSync(long start, long end, long lastId, int pageCount, int totalRemoteCount){
        if(mRanges == null) mRanges = new LinkedList<>();
        boolean isFirstInit = mRanges.isEmpty();
        if(!isFirstInit) {
            isFirstInit = mRanges.get(0).type == STAT_DELETE;
        }

        if(isFirstInit) {
            doAdd(start, end, lastId, pageCount, totalRemoteCount);
            printRanges("Directly");
        } else {
            Range2 firstRange = mRanges.get(0);
            // new data on top of the newest range
            if(lastId == firstRange.start) {
                // A start not above head.start adds nothing. If end is still above head.start, a
                // gap separates the page from the head, so doAdd makes a new head plus a REMOTE
                // range; otherwise the page overlaps the head, which just grows upward and gains
                // pageCount.
                if(start > firstRange.start) {
                    if(end > firstRange.start) {
                        doAdd(start, end, lastId, pageCount, totalRemoteCount);
                    }else{
                        firstRange.start = start;
                        firstRange.count += pageCount;
                    }
                    printRanges("Refresh");
                }

                return;
            }

            // Otherwise the page fills a REMOTE gap: matchRange is the first range ending at
            // lastId, prevRange is the last range before it whose end is above start, and
            // nextRange is the one right after the match.
            Range2 matchRange = null;
            Range2 prevRange = null;
            Range2 nextRange = null;
            for(Range2 range : mRanges) {
                if(matchRange != null) {
                    nextRange = range;
                    break;
                }

                if(range.end == lastId) {
                    matchRange = range;
                }else if(range.end > start) {
                    prevRange = range;
                }
            }

            // Only a REMOTE match with a SYNCED range above it is handled; any other shape is
            // logged and leaves the list unchanged.
            if(matchRange != null && matchRange.type == STAT_REMOTE) {
                if(prevRange != null && prevRange.type == STAT_SYNCED) {
                    // With nothing left remote, the gap closes: prevRange takes over its count and
                    // end, and a SYNCED range below it is absorbed as well.
                    if(totalRemoteCount == 0) {
                        long newEnd = matchRange.end;
                        if(nextRange != null && nextRange.type == STAT_SYNCED) {
                            newEnd = nextRange.end;
                            mRanges.remove(nextRange);
                            prevRange.count += nextRange.count;
                        }
                        prevRange.count += matchRange.count;
                        prevRange.end = newEnd;

                        mRanges.remove(matchRange);
                        printRanges("LoadMoreLittle");
                    }else {
                        // With remote left, the gap's top moves down to end. Example: [S 100..80
                        // c20, R 80..50 c30, S 50..10] with page 79..70, lastId 50, pageCount 10
                        // and remote 20 gives S 100..70 c30 and R 70..50 c20.
                        matchRange.start = end;
                        matchRange.count -= pageCount;
                        prevRange.end = end;
                        prevRange.count += pageCount;
                        printRanges("LoadMorePage");
                    }
                }else{
                    LannetroLog.logWarn(TAG, prevRange==null? "no prevRange, invalid load more."
                            :"Expect synced, but exactly " + prevRange.describeType());
                }
            }else{
                LannetroLog.logWarn(TAG, matchRange==null? "can not found match range"
                        :"Expect remote, but exactly " + matchRange.describeType());
            }
        }
    }

    /**
     * Adds every range's count into the head, then empties the list. On a logout sync the list
     * stays empty; otherwise the head alone is put back as a DELETE marker that keeps its start,
     * so getMaxMessageId and getLoadRange keep working from it. unreadCount is left as it was.
     */
    public void clearAll(boolean isSyncLogout){
        setUnreadIndicator(false);
        if(mRanges == null || mRanges.isEmpty()){
            LannetroLog.logInfoWithTag(TAG, "mRange is null or empty");
            return;
        }

        Range2 lastRange = mRanges.get(0);
        for(int i = 1; i < mRanges.size(); i++) {
            lastRange.count += mRanges.get(i).count;
        }
        mRanges.clear();

        if(isSyncLogout) return;

        mRanges.add(lastRange);

        lastRange.type = STAT_DELETE;
        printRanges("ClearAll");
    }

    private void printRanges(String tip) {
        LannetroLog.logDebugWithPrefix(TAG, "========= notice range " + tip + " ==========");
        for (NoticeStatus.Range2 r : mRanges) {
            LannetroLog.logDebugWithPrefix(TAG, tip + r.toString());
        }
    }

    /**
     * Rebuilds ranges only into an empty list, and rejects maxId below clearId or both zero. Equal
     * ids give one DELETE at clearId. Otherwise a zero-count SYNCED maxId..clearId is added, then
     * a DELETE at clearId only when clearId is above zero, so restore(500, 0) gives just [SYNCED
     * 500..0].
     */
    public void restore(long maxId, long clearId){
        if(maxId < clearId) {
            LannetroLog.logErrorWithPrefix(TAG, "restore status error, maxId " + maxId +" greater than clearId"+clearId);
            return;
        }

        if(maxId == 0 && clearId == 0) {
            LannetroLog.logErrorWithPrefix(TAG, "none data, abandon restore");
            return;
        }

        if(mRanges == null) mRanges = new LinkedList<>();
        if(!mRanges.isEmpty()) {
            LannetroLog.logErrorWithPrefix(TAG, "ranges is not empty, abandon restore");
            return;
        }

        if(maxId == clearId) {
            mRanges.add(new Range2(clearId, 0, STAT_DELETE, 0));
        }else {
            if(maxId > 0) mRanges.add(new Range2(maxId, clearId, STAT_SYNCED, 0));
            if(clearId > 0) mRanges.add(new Range2(clearId, 0, STAT_DELETE, 0));
        }

        printRanges("restore");
    }

}
