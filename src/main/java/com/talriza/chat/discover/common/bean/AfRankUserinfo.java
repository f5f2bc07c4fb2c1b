/*
 * One user's row on a ranking board. Its Gson-keyed fields carry rank, likes, duets and avatars.
 * isExpandStatus (starting at -1), isfollow and the two lists have no @SerializedName, and no code
 * here sets them.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfVideoInfo;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfRankUserinfo implements Serializable {

    //用户id
    @SerializedName("user_id")
    public String user_id;

    //用户名字
    @SerializedName("name")
    public String name;

    //用户排名
    @SerializedName("rank")
    public int rank;

    //用户类型
    @SerializedName("user_type")
    public int user_type;

    //用户排名升级还是降级
    @SerializedName("rank_diff")
    public int rank_diff;

    //用户是否展开
    public int isExpandStatus= -1;

    //此用户是否关注
    public boolean isfollow;

    //用户获得多少点赞
    @SerializedName("likes")
    public long likes;

    //合拍的最多视频数量
    @SerializedName("duets")
    public long duets;

    //头像
    @SerializedName("avatar_url")
    public String avatar_url;


    //最新加入
    @SerializedName("latest_joined_user_avatar")
    public List<String> latestjoineduseravatarList;


    /**
     * Same element types as the lists that loadUserVideos and loadUserDuets post in a
     * UserVideoBundle for a user id.
     */
    public List<AfVideoInfo> videoInfos;
    public List<AfJoinDuetInfo> mostJoinDuetinfos;

}
