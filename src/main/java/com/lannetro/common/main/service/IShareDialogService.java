/*
 * ARouter provider that shows a share dialog over a Fragment, reports to a registered
 * IShareDialogListener and toggles the dialog's visibility.
 */
package com.lannetro.common.main.service;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Metadata;
@Metadata
public interface IShareDialogService extends IProvider {
    void showShareDialog(Fragment fragment, String flutterUrl, int type);

    void setShareListener(IShareDialogListener listener);

    /**
     * The host must forward its activity results here; the interface offers no other route for
     * them.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setDialogVisible(boolean visible);
}
