/*
 * Feeds a ViewPager2 of video detail fragments from a list of videos de-duplicated by vid, with a
 * map acting as the set of vids already present. Each fragment it creates is wired to three view
 * models taken from the parent fragment, and back to this adapter. Later batches are either
 * appended or inserted near the selected video, depending on a stored preference, and inserted
 * items can be preloaded. A no-network placeholder entry can sit in the list; its index is tracked
 * separately, it never enters the id map, and it is removed before new videos are appended,
 * inserted or reset.
 */
package com.talriza.chat.recommend.popular.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.net.NetworkConnectionErrorView;
import com.talriza.chat.cache.CacheManager;
import com.talriza.chat.cache.PreloadController;
import com.talriza.chat.recommend.popular.adapter.viewpage2.FragmentAdapterBase;
import com.talriza.chat.recommend.popular.stats.VideoDetailFragment;
import com.talriza.chat.recommend.popular.viewmodel.PlayListViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularActionViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularViewModel;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPagerAdapter extends FragmentAdapterBase {

  // 无网络占位符
  private int netPlaceholderIndex = -1;
  private NetworkConnectionErrorView.OnRefreshListener networkErrorListener;
  private PlayListViewModel preloadViewModel;
  private PopularViewModel statsViewModel;

  private PopularActionViewModel playViewModel;

  private List<AfVideoInfo> videos;
  /**
   * Used as a set of vids, with key and value both the vid.
   */
  private Map<String, String> videoIds;
  /**
   * Only read when a fragment is created.
   */
  private boolean autoPlay;
  private boolean silent;

  private Fragment parentFragment;

  public VideoPagerAdapter(Fragment parent, List<AfVideoInfo> datas) {
    super(parent);
    // All three view models are scoped to the parent fragment, so every fragment created here
    // receives the same instances.
    preloadViewModel = ViewModelProviders.of(parent).get(PlayListViewModel.class);

    playViewModel = ViewModelProviders.of(parent).get(PopularActionViewModel.class);
    statsViewModel = ViewModelProviders.of(parent).get(PopularViewModel.class);
    setVideos(datas);
  }

  public void setVideos(List<AfVideoInfo> datas) {
    if (null != datas && !datas.isEmpty()) {
      videos = new ArrayList<>();
      videoIds = new HashMap<>();
      for (AfVideoInfo afVideoInfo : datas) {
        // Keeps the first occurrence of each vid; null or empty input leaves an empty list and map
        // rather than null.
        if (!videoIds.containsKey(afVideoInfo.vid)) {
          videos.add(afVideoInfo);
          videoIds.put(afVideoInfo.vid, afVideoInfo.vid);
        }
      }
    } else {
      videos = new ArrayList<>();
      videoIds = new HashMap<>();
    }
  }

  @Override
  public Fragment createFragment(int position) {
    Fragment fragment;
    if (videos.isEmpty()) {
      // With no videos, a page still gets a fragment built on an empty AfVideoInfo.
      fragment = VideoDetailFragment.newInstance(new AfVideoInfo(), autoPlay, position, silent);
      ((VideoDetailFragment) fragment).bindInteractionViewModel(preloadViewModel);
      ((VideoDetailFragment)fragment).onPlayStateEvent(statsViewModel);
      ((VideoDetailFragment) fragment).bindActionViewModel(playViewModel);
      ((VideoDetailFragment)fragment).setParentAdapter(this);
    } else {
      // The position is wrapped by the list size, and the wrapped index is also passed as the
      // fragment's position.
      fragment = VideoDetailFragment
          .newInstance(videos.get(position % videos.size()), autoPlay, position % videos.size(), silent);
      ((VideoDetailFragment) fragment).bindInteractionViewModel(preloadViewModel);
      ((VideoDetailFragment)fragment).onPlayStateEvent(statsViewModel);
      ((VideoDetailFragment) fragment).bindActionViewModel(playViewModel);
      ((VideoDetailFragment)fragment).setParentAdapter(this);
    }
    return fragment;
  }

  //Video data start
  public AfVideoInfo getVideoAt(int position) {
    try {
      // An index equal to the size passes this check; the resulting IndexOutOfBoundsException is
      // caught and null is returned.
      if (videos != null && position >= 0 && position <= videos.size()) {
        return videos.get(position);
      }
    } catch (IndexOutOfBoundsException e) {
      return null;
    }
    return null;
  }

  public void removeVideo(String videoId) {

    int length = videos.size();
    for (int i = 0; i < length; i++) {
      if (videoId.equals(videos.get(i).vid)) {
        videos.remove(i);
        // Removal shifts later items, so the placeholder index is looked up again before
        // notifying.
        findNetPlaceholderIndex();
        notifyDataSetChanged();
        break;
      }
    }
    // The id is dropped even when no video matched.
    videoIds.remove(videoId);
  }

  /**
   * 按设置中的插入策略，将去重后的视频放入播放列表；列表为空时直接追加
   *
   * @param universeVideos
   *     视频列表，可能是[]
   */
  public void addVideos(List<AfVideoInfo> universeVideos) {
    if (universeVideos == null) {
      return;
    }
    // An empty list takes the whole batch through appendVideos, which notifies the full data set.
    boolean shouldShowFirstAd = getVideoCount() == 0;
    if (!shouldShowFirstAd) {
      removeNetPlaceholder();
    } else {
      appendVideos(universeVideos);
      return;
    }

    // Stored mode: 0 appends, 1 inserts after the selected video, 2 may skip past the next video,
    // and any other value inserts at the front; only a positive mode preloads the new items.
    int mode = UserPreferences.getInstance().getPopularForceAppend();
    int insertIndex = computeInsertIndex(mode);
    int insertedVideoCount = insertUnique(insertIndex, universeVideos);

    // Every video in the batch was a duplicate, so there is nothing to notify.
    if (insertedVideoCount == 0) {
      return;
    }

    notifyItemRangeInserted(insertIndex, insertedVideoCount);
    if (mode > 0) {
      preloadRange(insertIndex, insertedVideoCount);
    }
  }

  private int computeInsertIndex(int mode) {
    // Insert point is the slot just after the selected video, or the end when the selected page was
    // the no-network page just removed.
    int selectIndex = Math.min(PreloadController.getInstance().getSelectedIndex() + 1, videos.size());
    int insertIndex;
    String url;
    long total, cached;
    float rate;
    switch (mode) {
      case 0:
        // 添加到播放列表的尾部
        insertIndex = videos.size();
        break;

      case 1:
        insertIndex = selectIndex;
        break;

      case 2:
        // 当前视频之后的那条已缓存超过5%时，插到它的后面
        insertIndex = selectIndex;
        // Only applies when a video exists after the selection.
        if (insertIndex < videos.size()) {
          url = videos.get(insertIndex).getUrl();
          total = CacheManager.getInstance().getFileLength(url);
          cached = CacheManager.getInstance().getCachedLength(url);
          // The cached fraction of the next video's file; 600 of 10000 bytes is 0.06, which moves
          // the insert point past it, from 4 to 5.
          rate = (float) cached / total;
          if (rate > 0.05f) {
            insertIndex = selectIndex + 1;
          }
        }
        break;

      default:
        insertIndex = 0;
    }
    return insertIndex;
  }

  private void preloadRange(int insertIndex, int insertedVideoCount) {
    for (int i = 0; i < insertedVideoCount; i++) {
      int ni = insertIndex + i;
      // Each inserted video is reported with its new index.
      preloadViewModel.updateVideoStatus(true, ni, videos.get(ni));
    }
  }

  /**
   * 将去重后的视频插入到队列中指定位置
   *
   * @param insertIndex 插入位置
   * @param universeVideos 待插入视频
   */
  private int insertUnique(int insertIndex, List<AfVideoInfo> universeVideos) {
    // 向后插必须要这样处理，不然位置就错了
    int insertCount = 0;
    // Walking the batch backwards while inserting at one fixed index keeps the batch's own order:
    // for [A, B] at index 2, B goes to 2, then A goes to 2 and pushes B to 3. A vid repeated
    // within the batch keeps its last occurrence.
    for (int i = universeVideos.size() - 1; i >= 0; i--) {
      AfVideoInfo uniVideo = universeVideos.get(i);
      if (!videoIds.containsKey(uniVideo.vid)) {
        videos.add(insertIndex, uniVideo);
        videoIds.put(uniVideo.vid, uniVideo.vid);
        insertCount += 1;
      }
    }
    return insertCount;
  }

  /**
   * Add videos to list
   *
   * @param videos
   *     added videos
   */
  public void appendVideos(List<AfVideoInfo> videos) {
    if (videos == null) {
      return;
    }
    // The placeholder is removed first so it does not sit between the old and the new videos.
    removeNetPlaceholder();
    for (int i = 0; i < videos.size(); i++) {
      if (!videoIds.containsKey(videos.get(i).vid)) {
        this.videos.add(videos.get(i));
        videoIds.put(videos.get(i).vid, videos.get(i).vid);
      }
    }
    // The count logged is the size of the batch passed in, not the number of videos kept.
    Log.d("PlayVideoAdapter", videos.size() + " video(s) appended to play");
    notifyDataSetChanged();
  }

  /**
   * Reset video list
   *
   * @param videos
   *     new video list
   */
  public void resetVideos(List<AfVideoInfo> videos) {
    removeNetPlaceholder();
    // The list is replaced with a fresh one and the id map is cleared, so earlier vids can be
    // added again.
    this.videos = null;
    videoIds.clear();
    this.videos = new ArrayList<>();
    if (null != videos) {
      for (AfVideoInfo afVideoInfo : videos) {
        if (!videoIds.containsKey(afVideoInfo.vid)) {
          this.videos.add(afVideoInfo);
          videoIds.put(afVideoInfo.vid, afVideoInfo.vid);
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Get video list
   *
   * @return video list
   */
  public List<AfVideoInfo> getVideos() {
    return videos;
  }


  public void findNetPlaceholderIndex() {
    // Scans from the end for the last entry flagged as a network placeholder; if none is found
    // while the list is non-empty, the previous index stays.
    int size = getDisplayCount();
    if (size <= 0) {
      netPlaceholderIndex = -1;
    }
    for (int i = size - 1; i >= 0; i--) {
      if (videos.get(i) != null && videos.get(i).isShowNetData()) {
        netPlaceholderIndex = i;
        break;
      }
    }
  }

  public void removeNetPlaceholder() {
    // An index past the end is ignored.
    if (netPlaceholderIndex >= 0 && netPlaceholderIndex < getDisplayCount()) {
      videos.remove(netPlaceholderIndex);
      notifyItemRemoved(netPlaceholderIndex);
      netPlaceholderIndex = -1;
    }
  }

  public void showNetPlaceholder(AfVideoInfo placeHolder, NetworkConnectionErrorView.OnRefreshListener listener) {
    // At most one placeholder is shown at a time.
    if (netPlaceholderIndex == -1) {
      if (placeHolder == null) {
        placeHolder = new AfVideoInfo();
        placeHolder.setAsShowNetData();
      }
      networkErrorListener = listener;
      // The placeholder is appended, so its index is the count before the add; it is not put into
      // the id map.
      netPlaceholderIndex = getDisplayCount();
      videos.add(placeHolder);
      notifyDataSetChanged();
    }
  }

  public List<AfVideoInfo> getVideosWithoutPlaceholder() {
    if (netPlaceholderIndex == -1) {
      // Returns a copy in both cases, so callers can change it without touching the adapter's
      // list.
      return new ArrayList<>(videos);
    }
    List<AfVideoInfo> list = new ArrayList<>(videos);
    list.remove(netPlaceholderIndex);
    return list;
  }

  public Map<String, String> getVideoIdMap() {
    // Returns the live map, so changes made by callers affect de-duplication.
    return videoIds;
  }

  public int getVideoCount() {
    return videos == null ? 0 : videos.size();
  }

  @Override
  public int getItemCount() {
    return getDisplayCount();
  }

  public int getDisplayCount() {
    return getVideoCount();
  }

  public void setSilent(boolean silent) {
    this.silent = silent;
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public void setParentFragment(Fragment fragment) {
    parentFragment = fragment;
  }

  public Fragment getParentFragment() {
    return parentFragment;
  }

  public boolean isVideoListEmpty() {
    return videos == null || videos.isEmpty();
  }

  public boolean hasNetPlaceholder() {
    return netPlaceholderIndex >= 0;
  }

}
