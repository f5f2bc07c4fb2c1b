/*
 * Opens the MV-making screen through ARouter: openMvMaker builds the "/main/make_mv" route, places
 * the given MvDetailInfo in a Bundle under "mvInfo" and navigates. Callers reach it through the
 * static Companion instance.
 */
package com.lannetro.create.home.nav;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.MvDetailInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import java.io.Serializable;

/**
 * 描述:mv制作页面导航
 */
@Metadata
public final class MvNavigator {
    public static final Companion Companion = new Companion(null);

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void openMvMaker(MvDetailInfo mvDetail, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(mvDetail, "mvDetail");
            Postcard postcard = ARouter.getInstance().build("/main/make_mv");
            // A null bundle is replaced by an empty one; a caller's own bundle is changed in
            // place, and any "mvInfo" entry already in it is overwritten.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("mvInfo", (Serializable) mvDetail);
            postcard.with(bundle);
            postcard.navigation();
        }
    }
}
