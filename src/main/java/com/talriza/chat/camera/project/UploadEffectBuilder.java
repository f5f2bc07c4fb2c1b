/*
 * Builds JSON lists of CameraEffectTypeId items, each pairing an item_type tag from ParamKey with
 * an item_id value, and serializes them with JsonUtils. buildUploadParams appends items in a fixed
 * order: camera effects from the upload info, sticker ids, a title flag, a duet or MV id, post
 * results with a transform flag, save and fail ids, and a selected marker. The transform flag
 * comes from hasProjectEffects, which reads the editing project file through ProjectUtil.
 * buildHashTagParams turns hashtag choices into a list of the same item type.
 */
package com.talriza.chat.camera.project;

import android.text.TextUtils;

import com.galviza.utils.JSONSupportImpl;
import com.aliyun.svideo.sdk.internal.project.AudioMix;
import com.aliyun.svideo.sdk.internal.project.Filter;
import com.aliyun.svideo.sdk.internal.project.Project;
import com.aliyun.svideo.sdk.internal.project.ProjectUtil;
import com.aliyun.svideo.sdk.internal.project.TimeFilter;
import com.lannetro.common.me.bean.HashTagInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.CameraEffectTypeId;
import com.talriza.chat.base.app.ParamKey;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UploadEffectBuilder {

    /**
     * Returns a new ArrayList on each call, so buildUploadParams can append to it; an empty or
     * null path returns the empty list at once.
     */
    public static List<CameraEffectTypeId> readAnimationFilters(String projectJson) {
        List<CameraEffectTypeId> list = new ArrayList<>();
        if (TextUtils.isEmpty(projectJson)) return list;

        File file = new File(projectJson);
        if (file.exists()){
            Project project = ProjectUtil.readProject(file,new JSONSupportImpl());
            if (project != null) {
                project.getAllAnimationFilters();
            }
        }
        return list;
    }

    /**
     * Returns true as soon as the project has any time filter, any animation filter, any audio
     * mix, or a color effect with a non-empty resource path, checked in that order. It returns
     * false for a missing file or a project that reads as null; projectFile itself must not be
     * null.
     */
    public static boolean hasProjectEffects(File projectFile){
        boolean hasEffects = false;
        if (projectFile.exists()){
            Project project = ProjectUtil.readProject(projectFile,new JSONSupportImpl());
            if (project != null) {
                Collection<TimeFilter> allTimeFilters = project.getAllTimeFilters();
                if (allTimeFilters != null && allTimeFilters.size()>0) {
                    return true;
                }

                Collection<Filter> allAnimationFilters = project.getAllAnimationFilters();
                if (allAnimationFilters != null && allAnimationFilters.size()>0) {
                    return true;
                }

                List<AudioMix> audioMixes = project.getAudioMixes();
                if (audioMixes != null && audioMixes.size()>0) {
                    return true;
                }

                Filter colorEffect = project.getColorEffect();
                if (colorEffect != null && !TextUtils.isEmpty(colorEffect.getResPath())) {
                    return true;
                }

            }
        }
        return hasEffects;
    }

    /**
     *
     * @param info 视频信息
     * @param postId 上传视频postId
     * @param saveId 保存视频saveId
     * @param failId 失败信息上传的id
     * @param postChartId 图章id
     * @param mHasTitle 是否包含title
     */
    public static String buildUploadParams(AfUploadVideoInfo info,String postId,String saveId,String failId,int postChartId,boolean mHasTitle) {
        // Passes a null selection, so no T_SAVED_SELECTED item is added by this overload.
        return buildUploadParams(info, postId, saveId, failId, postChartId, mHasTitle, null);
    }

    /**
     * info must not be null. The JSON array keeps the order in which the blocks below append
     * items, and every block is skipped when its input is empty.
     */
    public static String buildUploadParams(AfUploadVideoInfo info, String postId, String saveId, String failId, int postChartId, boolean mHasTitle, String selected) {
        List<CameraEffectTypeId> list = readAnimationFilters(info.url_config);
        if (info.mCameraEffect != null && info.mCameraEffect.size()>0) {
            list.addAll(info.mCameraEffect);
        }

        // Joins the non-null sticker ids with commas into one P_STICKER item; for example [3,
        // null, 7] builds "3" and then "3,7". A list holding only nulls adds no item.
        if (info.mPostChartletIdList != null && !info.mPostChartletIdList.isEmpty()) {
            StringBuilder stringBuilder = null;
            for (Integer integer : info.mPostChartletIdList) {
                if (integer != null) {
                    if (stringBuilder == null) {
                        stringBuilder = new StringBuilder(integer+"");
                    } else {
                        stringBuilder.append(",").append(integer);
                    }
                }
            }

            if (stringBuilder != null) {
                CameraEffectTypeId typeId = new CameraEffectTypeId();
                typeId.item_type = ParamKey.P_STICKER.getDesc();
                typeId.item_id =stringBuilder.toString();
                list.add(typeId);
            }
        }

        // The title item is added whenever mHasTitle is set, even for an empty title; its id only
        // records whether text is present.
        if (mHasTitle) {
            list.add(buildTitleItem(info.title));
        }

        // Only one of the two ids is recorded: a non-empty duet id wins, and the MV id is used
        // only when the duet id is empty.
        if (!TextUtils.isEmpty(info.duetVideoId)) {
            CameraEffectTypeId typeId = new CameraEffectTypeId();
            typeId.item_id = info.duetVideoId;
            typeId.item_type = ParamKey.T_DUET.getDesc();
            list.add(typeId);
        } else if (!TextUtils.isEmpty(info.mvId)) {
            CameraEffectTypeId typeId = new CameraEffectTypeId();
            typeId.item_id = info.mvId ;
            typeId.item_type = ParamKey.T_MV.getDesc();
            list.add(typeId);
        }

        // A post id adds two items, the post result and a T_TRANS flag. The flag is "0" only when
        // is_origin_video is 1, both origin_path and url_config are set, and hasProjectEffects is
        // false; otherwise it is "1". A url_config path with no file behind it also gives "0",
        // because hasProjectEffects returns false for a missing file.
        if (!TextUtils.isEmpty(postId)) {
            CameraEffectTypeId typeId = new CameraEffectTypeId();
            typeId.item_id = postId;
            typeId.item_type = ParamKey.T_POST_RESULTS.getDesc();
            list.add(typeId);
            typeId = new CameraEffectTypeId();
            String itemId = "1";
            if (info.is_origin_video == 1) {
                if (!TextUtils.isEmpty(info.origin_path) && !TextUtils.isEmpty(info.url_config)) {
                    File configFile = new File(info.url_config);
                    boolean has = hasProjectEffects(configFile);
                    if (!has) {
                        itemId = "0";
                    }
                }
            }
            typeId.item_id = itemId;
            typeId.item_type = ParamKey.T_TRANS.getDesc();
            list.add(typeId);
        }

        if (!TextUtils.isEmpty(saveId)) {
            CameraEffectTypeId typeId = new CameraEffectTypeId();
            typeId.item_id = String.valueOf(saveId);
            typeId.item_type = ParamKey.T_SAVE_RESULTS.getDesc();
            list.add(typeId);
        }

        if (!TextUtils.isEmpty(failId)) {
            CameraEffectTypeId typeId = new CameraEffectTypeId();
            typeId.item_id = failId;
            typeId.item_type = ParamKey.T_POST_FAIL_DETAIL.getDesc();
            list.add(typeId);
        }

        // 仅在列表中尚无 T_SAVED_SELECTED 项时添加
        if (!TextUtils.isEmpty(selected)) {
            boolean exist = false;
            // The scan covers every item already in the list, including those copied from
            // info.mCameraEffect, so a selected item already there is kept and the argument is
            // ignored.
            for (CameraEffectTypeId id : list) {
                if (id != null && TextUtils.equals(id.item_type, ParamKey.T_SAVED_SELECTED.getDesc())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                CameraEffectTypeId typeId = new CameraEffectTypeId();
                typeId.item_id = selected;
                typeId.item_type = ParamKey.T_SAVED_SELECTED.getDesc();
                list.add(typeId);
            }
        }
        return JsonUtils.toJson(list);
    }

    /**
     * item_id is "1" for a non-empty title and "0" for a null or empty one; the title text itself
     * is never sent.
     */
    private static CameraEffectTypeId buildTitleItem(String title) {
        CameraEffectTypeId id = new CameraEffectTypeId();
        id.item_type = ParamKey.T_TITLE.getDesc();
        if (!TextUtils.isEmpty(title)) {
            id.item_id = "1";
        } else {
            id.item_id = "0";
        }
        return id;
    }

    /**
     * Returns null for a null or empty list. Each tag whose id equals the title is skipped. The
     * item type is the recommend type as text. The id is the tag id for types found in {1,2,3,4}
     * by DeviceUtils.containsInt, and the tag name otherwise: for example, type 2 with id "55" and
     * name "fun" gives item_id "55", while type 5 gives "fun". If every tag is skipped, an empty
     * list is still serialized instead of returning null.
     */
    public static String buildHashTagParams(List<HashTagInfo> hashTagInfos, String title) {
        if (hashTagInfos != null && !hashTagInfos.isEmpty()) {
            List<CameraEffectTypeId> postHashTags = new ArrayList<>();
            for (HashTagInfo hashTag : hashTagInfos) {
                if (TextUtils.equals(title, hashTag.getId())) {
                    continue;
                }
                CameraEffectTypeId id = new CameraEffectTypeId();
                id.item_type = hashTag.getRecommendType()+"";
                id.item_id = DeviceUtils.containsInt(hashTag.getRecommendType(),new int[]{1,2,3,4}) ? hashTag.getId() : hashTag.getName();
                postHashTags.add(id);
            }
            return JsonUtils.toJson(postHashTags);
        }
        return null;
    }

}
