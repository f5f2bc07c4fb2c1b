/*
 * A board's ranking page as mapped by Gson: its description and rules, start and end times, the
 * top users and the current user's own row. loadRank posts it on the duet-leader stream or the
 * top-creator stream according to the board code.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfRankInfo implements Serializable {

    //榜单code
    @SerializedName("board_code")
    public String board_code;

    //榜单名称
    @SerializedName("board_name")
    public String board_name;

    //榜单描述
    @SerializedName("board_desc")
    public String board_desc;

    //背景
    @SerializedName("board_background")
    public String board_background;

    //榜单开始时间
    @SerializedName("board_start_time")
    public long board_start_time;

    //榜单结束时间
    @SerializedName("board_end_time")
    public long board_end_time;

    //规则
    @SerializedName("board_rules")
    public String board_rules;

    /**
     * Same type as the entries of rankuserList.
     */
    @SerializedName("current_user")
    public AfRankUserinfo current_user;

    @SerializedName("board_top_users")
    public List<AfRankUserinfo> rankuserList;
}
