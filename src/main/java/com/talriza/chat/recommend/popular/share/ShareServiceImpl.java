/*
 * Router service at "/main/share" that builds a new ShareDialogHelper for each request, bound to
 * either the given activity or the given fragment. init stores nothing, and handlers share no
 * state through this class.
 */
package com.talriza.chat.recommend.popular.share;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.main.service.IShareService;
import com.lannetro.common.main.service.IVideoShareHandler;

@Route(path = "/main/share")
public class ShareServiceImpl implements IShareService {

    @Override
    public void init(Context context) {

    }

    @Override
    public IVideoShareHandler getShareHandlerFor(FragmentActivity activity) {
        return new ShareDialogHelper(activity);
    }

    @Override
    public IVideoShareHandler getShareHandler(Fragment fragment) {
        return new ShareDialogHelper(fragment);
    }
}
