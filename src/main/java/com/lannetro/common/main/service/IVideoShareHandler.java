/*
 * Sends a video to named apps, saves or downloads it, copies its link or opens the system share
 * sheet. Most targets come as two overloads, one taking an AfVideoInfo and one taking a local path
 * with a play type, and outcomes come back through the IShareDialogListener passed in, where one
 * is taken. The host must forward its activity and permission results to onActivityResult and
 * onRequestPermissionsResult, because Android delivers those to the Activity or Fragment, not to
 * this object.
 */
package com.lannetro.common.main.service;

import android.content.Intent;

import com.lannetro.common.me.bean.AfVideoInfo;

public interface IVideoShareHandler {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void shareToFacebook(AfVideoInfo video, IShareDialogListener listener);

    void shareToInstagram(AfVideoInfo video, IShareDialogListener listener);

    void shareToWhatsApp(AfVideoInfo video, IShareDialogListener listener);

    void shareToTwitter(AfVideoInfo video, IShareDialogListener listener);

    void shareToMessenger(AfVideoInfo video, IShareDialogListener listener);

    /**
     * saveVideo takes the same path and playVideoType pair as the path-based overloads, but no
     * listener.
     */
    void saveVideo(String videoPath, int playVideoType);

    /**
     * cancelUpload identifies the upload by its list position, not by a video.
     */
    void cancelUpload(int position);

    void shareToFacebook(String videoPath, int playVideoType, IShareDialogListener listener);

    void shareToInstagram(String videoPath, int playVideoType, IShareDialogListener listener);

    void shareToWhatsApp(String videoPath, int playVideoType, IShareDialogListener listener);

    void shareToTwitter(String videoPath, int playVideoType, IShareDialogListener listener);

    void shareToMessenger(String videoPath, int playVideoType, IShareDialogListener listener);

    void shareToLine(AfVideoInfo videoInfo, IShareDialogListener listener);

    void shareToLine(String videoPath, int playVideoType, IShareDialogListener listener);

    /**
     * This overload reports to a listener; the path-based shareToMore at the end takes none.
     */
    void shareToMore(AfVideoInfo videoInfo, IShareDialogListener listener);

    void shareToCopyLink(AfVideoInfo videoInfo, IShareDialogListener listener);

    void shareToDownload(AfVideoInfo videoInfo, IShareDialogListener listener);

    /**
     * The feed tab the shared video comes from; it goes into the share link as the video type.
     */
    void setTabIndex(int tabIndex);

    void shareToInstagramStory(AfVideoInfo videoInfo, IShareDialogListener listener);

    void shareToInstagramStory(String videoPath, int playVideoType, IShareDialogListener listener);

    void shareToXender(AfVideoInfo videoInfo, IShareDialogListener listener);

    void shareToXender(String videoPath, int playVideoType, IShareDialogListener listener);

    void shareToXshare(AfVideoInfo videoInfo, IShareDialogListener listener);

    void shareToXshare(String videoPath, int playVideoType, IShareDialogListener listener);

    /**
     * Opens the system share sheet for the local file.
     */
    void shareToMore(String videoPath, int playVideoType);
}
