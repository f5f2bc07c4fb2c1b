/*
 * Wraps one MvDraftInfo in a serializable object. The draft is set at construction and only read
 * afterwards.
 */
package com.lannetro.common.video;

import com.lannetro.common.create.mv.model.MvDraftInfo;

import java.io.Serializable;

public class MvEventBean implements Serializable {

    private MvDraftInfo mvData;

    public MvEventBean(MvDraftInfo mvData) {
        this.mvData = mvData;
    }

    public MvDraftInfo getMvData() {
        return mvData;
    }
}
