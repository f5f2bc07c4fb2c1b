package com.lannetro.common.main.service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.alibaba.android.arouter.facade.template.IProvider;

public interface IShareService extends IProvider
{
    /**
     * Handler is tied to the given Fragment or FragmentActivity owner, whose results it receives.
     */
    IVideoShareHandler getShareHandler(Fragment fragment);

    IVideoShareHandler getShareHandlerFor(FragmentActivity context);
}
