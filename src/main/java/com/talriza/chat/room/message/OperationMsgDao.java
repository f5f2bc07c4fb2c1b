package com.talriza.chat.room.message;


import java.util.List;
public interface OperationMsgDao {

    long insert(OperationMsgInfo infos);

    OperationMsgInfo findById(String messageId);

    List<OperationMsgInfo> queryByStatusForReshow(int showStatus);

    void updateShowStatus(int id, int showStatus);

    List<OperationMsgInfo> queryByStatus(int statusPrepared);

    void update(OperationMsgInfo info);

    List<OperationMsgInfo> queryByType(int msgType);

    void deleteById(int id);

    void deleteByType(int msgType);

    /** Same rows as queryByStatusForReshow: every message in the given show status. */
    default List<OperationMsgInfo> queryByStatusForTrim(int showStatus) {
        return queryByStatusForReshow(showStatus);
    }

    /** Updates the stored message with the same msgId, or inserts it. */
    default void save(OperationMsgInfo info) {
        if (info == null) {
            return;
        }
        if (findById(info.getMsgId()) != null) {
            update(info);
        } else {
            insert(info);
        }
    }
}
