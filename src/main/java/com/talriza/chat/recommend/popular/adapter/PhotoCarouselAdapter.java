/*
 * Runs a looping photo carousel in a ViewPager2. Pages map onto the profile list by modulo, and
 * Glide loads each photo and reports the outcome and load time through an optional callback. A 20
 * ms RxJava ticker advances a shared progress value, which both fills the progress view and
 * decides when to turn the page. Call setProgressView first, because it sets the per-photo share
 * the ticker relies on; attachViewPager then installs this adapter and the page callbacks, after
 * which startAutoScroll and stopAutoScroll start and cancel the ticker. resetPosition also
 * restarts a watch span that reportWatchTime sends once per reset, while pauseTimer and
 * resumeTimer add up paused time separately.
 */
package com.talriza.chat.recommend.popular.adapter;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.tanssnetviewpager2.widget.CustomViewPager2;
import androidx.tanssnetviewpager2.widget.ViewPager2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.glide.UrlStateCache;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.widget.PhotoProgressView;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PhotoCarouselAdapter extends RecyclerView.Adapter{

    private String tag = getClass().getSimpleName();

    private List<ProfileInfo.PhotoProfile> profiles;

    PhotoProgressView progressView;

    ImageLoadCallback imageLoadCallback;

    /**
     * Watch-time state: lastResetTime marks the start of the span sent by reportWatchTime,
     * reported limits it to one report per reset, and pauseStartTime (0 meaning not paused)
     * together with accumulatedTime sums up paused spans.
     */
    private long lastResetTime = 0L;
    private boolean reported = false;
    private long accumulatedTime = 0L;
    private long pauseStartTime = 0L;
    /**
     * Each photo gets 5000 ms of progress, advanced in steps of 20 ms.
     */
    private final long autoScrollIntervalMs = 5000L;
    private final long autoScrollStepMs = 20L;
    /**
     * Progress across all photos, from 0 to 100; progressPerPhoto is one photo's share of it.
     */
    private float progress;
    private float progressPerPhoto = 0;
    /**
     * Last page reported by onPageSelected; the ticker reads it to check whether the shown photo
     * has loaded.
     */
    private volatile int currentPosition = 0;
    private CustomViewPager2 viewPager;
    /**
     * The ticker only moves progress while this value is 0, the idle state.
     */
    private int pageScrollState;
    /**
     * Handle of the running ticker; when it is non-null and not disposed, auto-scroll is active.
     */
    private Disposable disposable;

    public PhotoCarouselAdapter(List<ProfileInfo.PhotoProfile> profiles) {
        this.profiles = profiles;
    }

    public PhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(com.lannetro.status.R.layout.recommend_item_photo, parent, false);
        return new PhotoViewHolder(v);
    }

    public void bindItem(PhotoViewHolder holder, int position){
        // The adapter position is mapped to a profile index, so the same profile is bound at many
        // positions.
        int index = toRealPosition(position);
        final ProfileInfo.PhotoProfile profile = profiles.get(index);
        final String imgUrl = profile.getUrl();
        // The listener's clock starts just before the load request, so the reported load time
        // covers the whole request.
        TimedImageListener listener = new TimedImageListener(profile) {
            @Override
            public boolean handleReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The ticker does not move progress until the current photo has this flag set.
                profile.setLoaded(true);

                UrlStateCache.INSTANCE.markSucceeded(profile.getUrl());
                if (imageLoadCallback != null) {
                    imageLoadCallback.onImageReady(resource, model, target, dataSource, isFirstResource, profile, System.currentTimeMillis() - createdAt);
                }
                // Returning false lets Glide still put the image into the view.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                UrlStateCache.INSTANCE.markFailed(profile.getUrl());
                if (imageLoadCallback != null){
                    imageLoadCallback.onImageFailed(e, model, target, isFirstResource, profile, System.currentTimeMillis() - createdAt);
                }
                // Returning false leaves Glide's normal failure handling in place.
                return false;
            }
        };
        // The URL is marked pending before the request; success or failure later replaces that
        // state.
        UrlStateCache.INSTANCE.markPending(imgUrl);
        GlideUtil.loadCoverFitCenter(holder.imageView, imgUrl, 0, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder h = (PhotoViewHolder) holder;
        bindItem(h, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        if (profiles == null){
            return 0;
        }
        int size =  profiles.size();
        // Zero or one photo needs no looping, so the real count is used; with two or more, the
        // pager gets Integer.MAX_VALUE pages and positions wrap.
        if (size <= 1){
            return size;
        }
        return Integer.MAX_VALUE;
    }

    public int toRealPosition(int position) {
        int itemCount = getItemCount();
        if (itemCount > 1){
            // With Integer.MAX_VALUE pages, mirror is 1073741823; positions below it keep their
            // value and positions from it upward are offset by it, then the result is reduced
            // modulo the photo count. With four photos, 1073741820 gives 0; with three, 1073741823
            // gives 0 % 3 = 0.
            int mirror = itemCount >> 1;
            int res = (position < mirror) ? mirror - (mirror - position) : (position - mirror);

            return res % profiles.size();
        }
        // Without looping, positions already equal profile indices.
        return position;
    }

    public void setImageLoadCallback(ImageLoadCallback callback){
        imageLoadCallback = callback;
    }

    public void setProgressView(PhotoProgressView progressView){
        this.progressView = progressView;
        if (profiles != null) {
            int photoCount = profiles.size();
            this.progressView.setPhotoCount(photoCount);
            // For example, four photos give each photo 25.
            progressPerPhoto = 100.0f / photoCount;
        }
    }

    public void attachViewPager(CustomViewPager2 viewPager){
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        // Resetting right after the adapter is set moves the pager to its looping start page.
        resetPosition();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;

                if (null != progressView) {
                    // Any page change, by swipe or by auto-scroll, snaps progress to the start of
                    // that photo's share, keeping the ticker and the visible page in step. For
                    // example, photo 2 of 4 gives 50.
                    progress = progressPerPhoto * toRealPosition(position);
                    progressView.setProgress(progress);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Kept for the ticker, which holds while the user drags or the pager settles.
                pageScrollState = state;
            }
        });

    }

    public void startAutoScroll(){
        if (profiles == null || profiles.size() <= 0){
            return;
        }
        // A live subscription is kept instead of starting a second ticker.
        if (disposable != null && !disposable.isDisposed()){
            return;
        }
        // Progress added per tick so that one photo's share fills in autoScrollIntervalMs: 25 /
        // 5000 * 20 = 0.1, which takes 250 ticks per photo.
        final float step = progressPerPhoto / autoScrollIntervalMs * autoScrollStepMs;
        Observable.interval(autoScrollStepMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that stopAutoScroll can cancel the interval.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // 仅在页面滑动空闲时推进进度
                        if (pageScrollState != 0){
                            return;
                        }

                        int realPosition = toRealPosition(currentPosition);

                        if (profiles == null || realPosition >= profiles.size()){
                            return;
                        }

                        // Progress holds while the current photo is still loading.
                        if (profiles.get(realPosition).isLoaded()){
                            progress += step;
                            // A single photo stops at a full bar instead of wrapping around.
                            if (progress >= 100.0f && getItemCount() == 1){
                                progress = 100.0f;

                                if (null != progressView) {
                                    progressView.setProgress(progress);
                                }

                                return;
                            }
                            // A value past 100 wraps for the next loop: 100.05 becomes about 0.05,
                            // which maps back to photo 0.
                            progress = (progress > 100.0f)? progress - 100.0f : progress;

                            if (null != progressView) {
                                progressView.setProgress(progress);
                            }

                            // The photo that progress now falls in, for example 50.1 / 25 = 2. If
                            // the pager shows another photo, it moves forward one page, which
                            // fires onPageSelected and snaps progress to that photo's start.
                            int expectedPosition = (int)(progress / progressPerPhoto);
                            int currentPosition = viewPager.getCurrentItem();
                            if (null != viewPager && toRealPosition(currentPosition) != expectedPosition) {
                                viewPager.setCurrentItem(currentPosition + 1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void stopAutoScroll(){
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
        }
        // Stopping also closes any open pause span into accumulatedTime.
        resumeTimer();
    }

    public void resetPosition(){
        if (viewPager == null){
            return;
        }
        // Any fake drag in progress is ended before the pager is moved.
        if (viewPager.isFakeDragging()){
            viewPager.endFakeDrag();
        }
        // Restarts the watch span and clears the pause bookkeeping, so the next reportWatchTime
        // measures from here.
        reported = false;
        lastResetTime = SystemClock.elapsedRealtime();
        pauseStartTime = 0L;
        accumulatedTime = 0L;
        int itemCount = getItemCount();
        if (itemCount > 1) {
            // 从中间且与数据个数对齐的位置开始，以便左右循环滑动
            int factor = profiles.size();
            int startPosition = Integer.MAX_VALUE / 2;
            // Rounds down to a multiple of the photo count so the start page maps to photo 0; with
            // four photos, 1073741823 becomes 1073741820.
            startPosition = startPosition - startPosition % factor;
            viewPager.setCurrentItem(startPosition, false);
        }
        viewPager.setOffscreenPageLimit(1);

        // Progress restarts at the start of the first photo's share.
        progress = 0;
        if (null != progressView) {
            progressView.setProgress(progress);
        }
    }

    public void reportWatchTime(AfVideoInfo videoInfo, String closeType, boolean checkPause){
        if (checkPause) {
            // When requested, a pause span is opened before reporting.
            pauseTimer();
        }
        if (reported){
            return;
        }

        // Measured from the last resetPosition; accumulated pause time is not subtracted here.
        long watchDuration = SystemClock.elapsedRealtime() - lastResetTime;
        EventReporter.reportForYouFirstFrameAlt(videoInfo, watchDuration, closeType, checkPause, "" + videoInfo.creationType);
        // Later calls return early until resetPosition clears this flag.
        reported = true;
    }

    public ProfileInfo.PhotoProfile getCurrentProfile() {
        if (profiles != null && viewPager != null) {
            // Uses the pager's own current item, mapped to a profile index.
            return profiles.get(toRealPosition(viewPager.getCurrentItem()));
        }
        return null;
    }

    public void pauseTimer() {
        // Only the first pause in a span is recorded; repeated calls keep the earlier start.
        if (pauseStartTime == 0L) {
            pauseStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void resumeTimer() {
        if (pauseStartTime > 0) {
            // Adds the finished pause span; calling this with no open pause does nothing.
            accumulatedTime += SystemClock.elapsedRealtime() - pauseStartTime;
            pauseStartTime = 0L;
        }
    }

    public long getAccumulatedTime() {
        return accumulatedTime;
    }

    /**
     * Base Glide listener that records its creation time and forwards ready events to handleReady
     * as a Drawable; bindItem overrides handleReady and onLoadFailed.
     */
    private static class TimedImageListener implements RequestListener{
        ProfileInfo.PhotoProfile profile;
        long createdAt = System.currentTimeMillis();

        public TimedImageListener(ProfileInfo.PhotoProfile profile) {
            this.profile = profile;
        }

        public boolean handleReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return handleReady((Drawable) resource, model, target, dataSource, isFirstResource);
        }
    }

    /**
     * Receives each photo's load result with its profile and the milliseconds since that request's
     * listener was created.
     */
    public abstract static class ImageLoadCallback{

        protected abstract void onImageReady(Drawable resource, Object model, Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource,
                                             ProfileInfo.PhotoProfile profile, long loadTimeConsume);

        public abstract void onImageFailed(GlideException e, Object model,
                                           Target<Drawable> target, boolean isFirstResource,
                                           ProfileInfo.PhotoProfile profile, long loadTimeConsume);
    }
}
