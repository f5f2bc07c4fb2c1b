package com.lannetro.create.home.nav;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.MvDetailInfo;

import f.f.b.g_2;
import f.f.b.k;
import f.n;

import java.io.Serializable;

/**
 * 描述:mv制作页面导航
 */
@n
public final class MvNavigator {
    public static final Companion Companion = new Companion(null);

    @n
    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final void openMvMaker(MvDetailInfo mvDetail, Bundle bundle) {
            k.c(mvDetail, "mvDetail");
            // The route string must match the path registered for the MV maker page, or navigation
            // finds no target.
            Postcard postcard = ARouter.getInstance().build("/main/make_mv");
            // A caller's bundle is reused and written into, so any existing "mvInfo" entry in it
            // is replaced.
            if (bundle == null) {
                bundle = new Bundle();
            }
            // The cast throws a ClassCastException if the detail object is not Serializable.
            bundle.putSerializable("mvInfo", (Serializable) mvDetail);
            postcard.with(bundle);
            postcard.navigation();
        }
    }
}
