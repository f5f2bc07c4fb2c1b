/*
 * Contract for page logging state. It covers writing the entry source into an Intent or Bundle,
 * reading it back with init and exposing the LogInfoModel. It also inherits path-id handling from
 * PathIdProvider and save and restore hooks from StateSaver.
 */
package com.talriza.chat.base.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.app.LogInfoModel;

import kotlin.Metadata;

@Metadata
public interface PageLogTracker extends PathIdProvider, StateSaver {
    void addParam(Intent intent, EntryFrom entryFrom);

    void addParam(Bundle bundle, EntryFrom entryFrom);

    LogInfoModel getLogInfoModel();

    void init(Intent intent);

    void init(Bundle bundle);

    EntryFrom logComeFrom();

    void setLogComeFrom(EntryFrom entryFrom);
}
