/*
 * Builds a yes/no dialog asking to confirm clearing notices. The Yes button calls
 * onConfirmListener, and No only closes the dialog.
 */
package com.talriza.chat.ui.activity.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseRootFragment;

public class ClearNoticeDialog extends BaseRootFragment {
    /**
     * Nothing in this class assigns this listener; while it is null, Yes only dismisses the
     * dialog.
     */
    private DialogInterface.OnClickListener onConfirmListener;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        Context context = getContext();
        // If the fragment has no context, for example when it is not attached, the application's
        // base context is used to build the dialog.
        if (context == null) {
            context = VshowApplication.getInstance().getBaseContext();
        }
        return new androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(R.string.confirm_clear_notice)
                .setPositiveButton(R.string.yes, onConfirmListener)
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
