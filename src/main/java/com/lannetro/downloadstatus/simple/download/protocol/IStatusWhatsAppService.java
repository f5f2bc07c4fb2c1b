package com.lannetro.downloadstatus.simple.download.protocol;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;

import d.a.g_2;
import d.a.j.a_2;
import d.a.o;

import java.util.List;

/**
 * ARouter provider for scanning and copying local WhatsApp status files.
 */
@Keep
public interface IStatusWhatsAppService extends IProvider {
    g_2<Integer> scanFileCountObservable();

    int fetchFileCount();

    g_2<List<ImageSelectInfo>> scanDirsObservable();

    void scanDirs(o<List<ImageSelectInfo>> observer);

    void copyFiles(List<? extends ImageSelectInfo> selected, o<List<Long>> observer);

    /**
     * Returns the subject that holds the current local status count; callers may push new values
     * into it.
     */
    a_2<Integer> newWhatsAppStatusCountBehaviorSubject();
}
