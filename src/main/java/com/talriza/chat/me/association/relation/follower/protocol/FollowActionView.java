/*
 * Receives requests to follow (true) or unfollow (false) a user by id.
 */
package com.talriza.chat.me.association.relation.follower.protocol;

public interface FollowActionView {
    void setFollowState(String userId, boolean follow);

}
