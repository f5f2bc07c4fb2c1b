/*
 * Runnable submitted by NotificationMessageHelper.updateMessageStatus. It loads the operation
 * message by id, changes its show fields according to status and saves it; a missing record is
 * ignored.
 */
package com.talriza.chat.ui.notification;

import com.talriza.chat.room.message.OperationMsgInfo;
import com.talriza.chat.room.message.OperationMsgManager;

// Updates the stored show status of an operation message
final class UpdateMessageTask implements Runnable {
    final String messageId;
    final int status;
    final Integer notifyId;
    final boolean autoHide;
    final String showMode;

    @Override
    public final void run() {
        OperationMsgInfo findById = OperationMsgManager.Companion.getDao().findById(this.messageId);
        if (findById != null) {
            // Status 5 saves first and then, for message types 4 and 5, runs the tag check that
            // may cancel a tagged notification.
            if (5 == this.status) {
                findById.setShowStatus(this.status);
                findById.setNotifyId(this.notifyId);
                findById.setAutoHide(this.autoHide);
                OperationMsgManager.Companion.getDao().save(findById);
                if (4 == findById.getMsgType() || 5 == findById.getMsgType()) {
                    NotificationMessageHelper.dispatchTagMessage(NotificationMessageHelper.INSTANCE, findById);
                }
            } else {
                findById.setShowStatus(this.status);
                // Status 3 counts a show. showData is set to the current time only when it is null
                // or not positive, so the first show time is kept, and showTimes goes up by one.
                if (3 == this.status) {
                    if (findById.getShowData() == null) {
                        findById.setShowData(Long.valueOf(System.currentTimeMillis()));
                    } else {
                        Long showData = findById.getShowData();
                        if ((showData != null ? showData.longValue() : 0) <= 0) {
                            findById.setShowData(Long.valueOf(System.currentTimeMillis()));
                        }
                    }
                    findById.setShowTimes(findById.getShowTimes() + 1);
                } else if (4 == this.status) {
                    // Status 4 reports the statistic but changes no show data; the statistic is
                    // built from the record before the save below.
                    NotificationMessageHelper.reportMessageStat(NotificationMessageHelper.INSTANCE, findById, this.showMode);
                } else if (1 == this.status) {
                    // Status 1 records a first show time like status 3 but leaves showTimes
                    // unchanged; any other status only sets the status value.
                    if (findById.getShowData() == null) {
                        findById.setShowData(Long.valueOf(System.currentTimeMillis()));
                    } else {
                        Long showData = findById.getShowData();
                        if ((showData != null ? showData.longValue() : 0) <= 0) {
                            findById.setShowData(Long.valueOf(System.currentTimeMillis()));
                        }
                    }
                }
                // notifyId and autoHide are overwritten for every status, even when the values are
                // null and false.
                findById.setNotifyId(this.notifyId);
                findById.setAutoHide(this.autoHide);
                OperationMsgManager.Companion.getDao().save(findById);
            }
        }
    }

    UpdateMessageTask(String messageId, int status, Integer notifyId, boolean autoHide, String showMode) {
        this.messageId = messageId;
        this.status = status;
        this.notifyId = notifyId;
        this.autoHide = autoHide;
        this.showMode = showMode;
    }
}
