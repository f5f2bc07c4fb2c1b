package com.talriza.chat.room.message;


import java.util.List;
public interface OperationMsgDao {

    long insert(OperationMsgInfo infos);

    OperationMsgInfo queryByMsgId(String messageId);

    List<OperationMsgInfo> queryByNetworkStatus(int networkStatus);

    void updateShowStatus(int id, int showStatus);

    List<OperationMsgInfo> queryByShowStatus(int statusPrepared);

    void update(OperationMsgInfo info);

    List<OperationMsgInfo> queryByMsgType(int msgType);

    void deleteById(int id);

    void deleteByType(int msgType);
}
