package com.lannetro.create.mv.history;

import com.lannetro.common.create.mv.model.MvDraftInfo;

import d.a.m;

import f.n;

@n
public interface MvPostHistoryDao {
    /**
     * Returns the row id produced by the insert; the write runs when the result is subscribed.
     */
    m<Long> insert(MvDraftInfo mvPostHis);
}
