/*
 * Declares inserting an MvDraftInfo into post history, returning its row id as a Single.
 */
package com.lannetro.create.mv.history;

import com.lannetro.common.create.mv.model.MvDraftInfo;

import io.reactivex.Single;
import kotlin.Metadata;
@Metadata
public interface MvPostHistoryDao {
    Single<Long> insert(MvDraftInfo mvPostHis);
}
