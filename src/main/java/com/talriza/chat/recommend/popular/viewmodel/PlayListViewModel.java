/*
 * Drives the play list screen through many LiveData streams. Player state, repository results and
 * comment-panel events are each wrapped in a small bean, mostly a PopularItem with a position and
 * payload, and posted with setValues. Request methods forward to the inherited repository, and its
 * callbacks return into the overrides here. Those results are stamped with currentPosition, the
 * position from the last successful updateVideoStatus. recordPosition separately follows runs of
 * consecutive visible positions within one play list to decide when guideShownLive becomes true.
 */
package com.talriza.chat.recommend.popular.viewmodel;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.recommend.popular.viewmodel2.ActionResult;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.recommend.popular.viewmodel.bean.ShareUrlResult;
import com.talriza.chat.recommend.popular.viewmodel2.VideoStatus;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayListViewModel extends InteractionViewModel {
    private MutableLiveData<Integer> progressLive;
    private MutableLiveData<Integer> seekLive;
    private MutableLiveData<Integer> volumeLive;
    private MutableLiveData<Integer> bufferLive;
    private MutableLiveData<Integer> speedLive;
    private MutableLiveData<Integer> loadingLive;
    private MutableLiveData<VideoStatus> statusLive;
    private MutableLiveData<PopularItem> pendingLive;
    private MutableLiveData<PopularItem> toggleLive;
    private MutableLiveData<ShareUrlResult> shareUrlLive;
    private MutableLiveData<PopularItem> videoLive;
    private MutableLiveData<Boolean> guideLive;
    private MutableLiveData<PopularItem> tagLive;
    private MutableLiveData<ActionResult> resultLive;
    private MutableLiveData<Boolean> guideShownLive;
    /**
     * The current run of consecutive positions seen in currentPlayListId. It is cleared on a jump
     * or a new list.
     */
    private ArrayList<Integer> shownPositions;
    private String currentPlayListId;
    /**
     * Stays -1 until updateVideoStatus reports success. Callbacks read it when they arrive, so a
     * late result carries the position current at that moment, not the one at request time.
     */
    private int currentPosition;
    /**
     * Set to true only by showNewFeatureGuide; nothing in this class sets it back.
     */
    private boolean newFeatureGuideShown;
    private MutableLiveData<PopularItem> deleteLive;
    private MutableLiveData<Object> refreshLive;
    private MutableLiveData<PopularItem> reportLive;
    private MutableLiveData<PopularItem> pinLive;
    private MutableLiveData<PopularItem> commentDeleteLive;
    private MutableLiveData<PopularItem> commentLikeLive;
    private MutableLiveData<List<AfCommentInfo>> commentListLive;
    private MutableLiveData<AfCommentInfo> commentLive;
    private MutableLiveData<String> commentTextLive;
    private final MutableLiveData<PopularItem> commentCountLive = new MutableLiveData<>();
    private final MutableLiveData<PopularItem> keyboardLive = new MutableLiveData<>();
    private final MutableLiveData<PopularItem> draftLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> commentPostedLive = new MutableLiveData<>();

    public PlayListViewModel() {
        progressLive = new MutableLiveData<>();
        seekLive = new MutableLiveData<>();
        volumeLive = new MutableLiveData<>();
        bufferLive = new MutableLiveData<>();
        speedLive = new MutableLiveData<>();
        loadingLive = new MutableLiveData<>();
        statusLive = new MutableLiveData<>();
        pendingLive = new MutableLiveData<>();
        toggleLive = new MutableLiveData<>();
        shareUrlLive = new MutableLiveData<>();
        videoLive = new MutableLiveData<>();
        guideLive = new MutableLiveData<>();
        tagLive = new MutableLiveData<>();
        resultLive = new MutableLiveData<>();
        currentPosition = -1;
        currentPlayListId = null;
        newFeatureGuideShown = false;
        shownPositions = new ArrayList<>();
        guideShownLive = new MutableLiveData<>();
        deleteLive = new MutableLiveData<>();
        refreshLive = new MutableLiveData<>();
        reportLive = new MutableLiveData<>();
        pinLive = new MutableLiveData<>();
        commentDeleteLive = new MutableLiveData<>();
        commentLikeLive = new MutableLiveData<>();
        commentListLive = new MutableLiveData<>();
        commentLive = new MutableLiveData<>();
        commentTextLive = new MutableLiveData<>();
    }

    public LiveData<Integer> getProgressLive() {
        return progressLive;
    }

    public LiveData<Integer> getSeekLive() {
        return seekLive;
    }

    public LiveData<Integer> getBufferLive() {
        return bufferLive;
    }

    public LiveData<Integer> getVolumeLive() {
        return volumeLive;
    }

    public LiveData<Integer> getSpeedLive() {
        return speedLive;
    }

    public LiveData<Integer> getLoadingLive() {
        return loadingLive;
    }

    public LiveData<VideoStatus> getStatusLive() {
        return statusLive;
    }

    public LiveData<Object> getRefreshLive() {
        return refreshLive;
    }

    public LiveData<Boolean> getGuideShownLive() {
        return guideShownLive;
    }

    public LiveData<PopularItem> getVideoLive() {
        return videoLive;
    }

    public LiveData<Boolean> getGuideLive() {
        return guideLive;
    }

    public LiveData<ActionResult> getResultLive() {
        return resultLive;
    }

    public LiveData<PopularItem> getTagLive() {
        return tagLive;
    }

    public LiveData<PopularItem> getDeleteLive() {
        return deleteLive;
    }

    public LiveData<PopularItem> getCommentDeleteLive() {
        return commentDeleteLive;
    }

    public LiveData<PopularItem> getReportLive() {
        return reportLive;
    }

    public LiveData<PopularItem> getPinLive() {
        return pinLive;
    }

    public LiveData<PopularItem> getCommentLikeLive() {
        return commentLikeLive;
    }

    public LiveData<List<AfCommentInfo>> getCommentListLive() {
        return commentListLive;
    }

    public LiveData<AfCommentInfo> getCommentLive() {
        return commentLive;
    }

    public LiveData<String> getCommentTextLive() {
        return commentTextLive;
    }

    public void recordPosition(String id, int position, boolean visible) {
        // A call for a different list is ignored when not visible. Otherwise it resets the guide
        // flag and the run and adopts that list.
        if (!TextUtils.equals(id, currentPlayListId)){
            if (!visible){
                return;
            }
            guideShownLive.setValue(false);
            shownPositions.clear();
            currentPlayListId = id;
        } else {
            // Once the guide is marked shown for this list, later calls for it do nothing.
            Boolean shown = guideShownLive.getValue();
            if (shown != null && shown){
                return;
            }
            // A non-visible call after a run of at least three marks the guide shown. For example,
            // visible 4, 5, 6, then a hidden call, sets guideShownLive true.
            if (!visible){
                if (shownPositions.size() >= 3){
                    guideShownLive.setValue(true);
                }
                return;
            }
        }

        // extend the run of consecutive positions, or restart it on a jump
        int previous = -1;
        if (shownPositions.size() > 0){
            previous = shownPositions.get(shownPositions.size() - 1);
        }
        // previous is -1 for an empty run, so position 0 extends it and any other value restarts
        // it; both leave [position]. A repeat of the last position changes nothing, and 6 after 5
        // extends the run, while 9 after 6 restarts it as [9].
        if (position == previous + 1){
            shownPositions.add(position);
        } else if (position != previous){
            shownPositions.clear();
            shownPositions.add(position);
        }
    }

    public boolean isPlayNewFeatureGuide(){
        Log.d("PlayListViewModel", "isPlayNewFeatureGuide=" + newFeatureGuideShown);
        return newFeatureGuideShown;
    }

    /**
     * Only a successful status moves currentPosition. Failures are still posted, with the position
     * in the code field.
     */
    public void updateVideoStatus(boolean state, int position, AfVideoInfo info) {
        if (state){
            currentPosition = position;
        }
        VideoStatus item = new VideoStatus();
        item.success = state;
        item.code = position;
        item.videoInfo = info;
        setValues(item, statusLive);
    }

    public void setToggleState(boolean show, int position) {
        PopularItem item = new PopularItem();
        item.position = position;
        item.payload = show;
        setValues(item, toggleLive);
    }

    public void showNewFeatureGuide() {
        newFeatureGuideShown = true;
        // refreshLive carries a fresh empty object. Observers react to the event, not to its
        // value.
        setValues(new Object(), refreshLive);
    }

    public void loadComments(String id, String last, String pin, int count, long previous){
        if (presenter != null) {
            presenter.loadComments(id, last, pin, count, previous);
        }
    }

    public void postComment(String id, String comment, String pin, String voice, String location) {
        if (presenter != null) {
            presenter.postComment(id, comment, pin, location);
        }
    }

    public void likeComment(String id, int position) {
        if (presenter != null) {
            presenter.likeComment(id, position);
        }
    }

    public void loadVideoDetail(String id, int position) {
        if (presenter != null) {
            presenter.loadVideoDetail(id, position);
        }
    }

    public void reportVideo(String id, int position) {
        if (presenter != null) {
            presenter.reportVideo(id, position);
        }
    }

    public void dislike(String id) {
        if (presenter != null) {
            presenter.dislike(id);
        }
    }

    public void deleteVideo(String id) {
        if (presenter != null) {
            presenter.deleteVideo(id);
        }
    }

    public void deleteComment(String id) {
        if (presenter != null) {
            presenter.deleteComment(id);
        }
    }


    /**
     * Field mapping: group goes to code, videoId to message, and the third argument to status.
     * position is taken from currentPosition, not from that argument.
     */
    @Override
    public void onFailureWithCode(int group, String videoId, int position) {
        ActionResult result = new ActionResult();
        result.code = group;
        result.message = videoId;
        result.status = position;
        result.position = currentPosition;
        setValues(result, resultLive);
    }

    @Override
    public void onShareUrl(String url, String caption, String videoId, int position) {
        setValues(new ShareUrlResult(url, caption, videoId, position), shareUrlLive);
    }

    @Override
    public void onVideoDetail(AfVideoInfo info) {
        PopularItem item = new PopularItem();
        item.payload = info;
        item.position = currentPosition;
        setValues(item, videoLive);
    }

    /**
     * onCancelled and onDisliked both post true on guideLive.
     */
    @Override
    public void onCancelled() {
        setValues(true, guideLive);
    }

    /**
     * Posts on tagLive, with the video id in tag and no payload.
     */
    @Override
    public void onUnliked(String videoId) {
        PopularItem item = new PopularItem();
        item.position = currentPosition;
        item.tag = videoId;
        setValues(item, tagLive);
    }

    /**
     * Posts the user id on deleteLive, stamped with currentPosition.
     */
    @Override
    public void onFollowChanged(String userId) {
        PopularItem item = new PopularItem();
        item.position = currentPosition;
        item.payload = userId;
        setValues(item, deleteLive);
    }

    @Override
    public void onDisliked(String videoId) {
        setValues(true, guideLive);
    }

    public void notifyReport(String videoId, int position) {
        PopularItem item = new PopularItem();
        item.position = position;
        item.payload = videoId;
        setValues(item, reportLive);
    }

    public void notifyPin(int selectedId, int position) {
        PopularItem item = new PopularItem();
        item.position = position;
        item.payload = selectedId;
        setValues(item, pinLive);
    }

    public void notifyCommentDelete(String commentId, int position) {
        PopularItem item = new PopularItem();
        item.position = position;
        item.payload = commentId;
        setValues(item, commentDeleteLive);
    }

    /**
     * The parameter hides the field of the same name, so the item takes the caller's value, not
     * the last successful status position.
     */
    public void notifyCommentLike(int currentPosition) {
        PopularItem item = new PopularItem();
        item.position = currentPosition;
        setValues(item, commentLikeLive);
    }

    @Override
    public void onCommentsLoaded(List<AfCommentInfo> normalComments) {
        setValues(normalComments, commentListLive);
    }

    @Override
    public void onCommentPosted(AfCommentInfo info) {
        setValues(info, commentLive);
    }

    /**
     * Posts the deleted comment's id on commentTextLive.
     */
    @Override
    public void onDeleted(String commentId) {
        setValues(commentId, commentTextLive);
    }

    public LiveData<PopularItem> getCommentCountLive() {
        return commentCountLive;
    }

    public LiveData<PopularItem> getKeyboardLive() {
        return keyboardLive;
    }

    public LiveData<PopularItem> getDraftLive() {
        return draftLive;
    }

    public LiveData<Integer> getCommentPostedLive() {
        return commentPostedLive;
    }

    /**
     * The comment panel's new comment count (already formatted) for the feed page at index showing the video videoId.
     */
    public void updateCommentCount(String count, int index, String videoId) {
        PopularItem item = new PopularItem();
        item.position = index;
        item.tag = videoId;
        // The count string is passed on exactly as given.
        item.payload = count;
        setValues(item, commentCountLive);
    }

    /**
     * Keyboard height while the comment panel of the page at index is open (0 when hidden).
     */
    public void onKeyboardStateChanged(int keyboardSize, int index) {
        PopularItem item = new PopularItem();
        item.position = index;
        item.payload = keyboardSize;
        setValues(item, keyboardLive);
    }

    /**
     * The unsent comment text of the page at index, kept until a comment is posted there.
     */
    public void saveDraft(String text, int index) {
        PopularItem item = new PopularItem();
        item.position = index;
        item.payload = text;
        setValues(item, draftLive);
    }

    /**
     * A comment was posted from the page at index, so its draft is done.
     */
    public void markCommentPosted(int index) {
        setValues(index, commentPostedLive);
    }
}
