/*
 * Gson-mapped node of the help and feedback category tree; it is Serializable so it can travel in
 * a fragment Bundle. Nodes nest through children, while parent_id and path decide isRoot and
 * isEditable, and group is a flag set through setGroup.
 */
package com.talriza.chat.me.setting.common.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class HelperInfo implements Serializable {
    @SerializedName("description")
    private String description;
    @SerializedName("children")
    private List<HelperInfo> children;
    @SerializedName("content")
    private String content;
    @SerializedName("question")
    private String question;
    @SerializedName("answer")
    private String answer;
    @SerializedName("order")
    private int order;

    private boolean group = false;

    @SerializedName("inform_type")
    private int inform_type;
    @SerializedName("inform_id")
    private String inform_id;
    @SerializedName("parent_id")
    private String parent_id;

    @SerializedName("path")
    private String path;

    public boolean isLeaf() {
        // A null child list and an empty one both count as a leaf.
        return children == null || children.size() == 0;
    }

    public boolean isRoot() {
        // A null or empty parent_id marks a top-level node.
        return TextUtils.isEmpty(parent_id);
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isEditable() {
        // Any non-empty path makes isEditable return false.
        return TextUtils.isEmpty(path);
    }

    public String getId() {
        return inform_id;
    }

    public int getType() {
        return inform_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<HelperInfo> getChildren() {
        return children;
    }

    public String getContent() {
        return content;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getPath() {
        return path;
    }
}
