/*
 * Gson-mapped entry of the discover board list, holding a board's code and name plus its top
 * users' avatar URLs; DiscoverViewModel.loadBoards posts a list of these.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfBoardInfo  implements Serializable{

    //头像
    @SerializedName("board_top_user_avatars")
    public List<String> avatarList;

    //榜单code
    @SerializedName("board_code")
    public String board_code;

    //榜单名称
    @SerializedName("board_name")
    public String board_name;

}
