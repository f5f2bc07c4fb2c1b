/*
 * Shows a user's avatar in a borderless, dimmed dialog fragment. The static show method rewrites
 * Facebook graph avatar URLs to ask for a 1080 by 1080 image with a time parameter. It puts that
 * URL and a fallback bitmap into the arguments and shows the dialog. onCreateView reads them back
 * and loads the image through GlideUtil, using the bitmap as the default drawable. Tapping the
 * image or touching outside closes the dialog, since loadDataSafely here only dismisses it.
 */
package com.talriza.chat.me.person.me.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseRootFragment;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.util2.DateUtil;

public class AvatarDialog extends BaseRootFragment {

    private static final String TAG = "AvatarDialog";

    /**
     * Returns null and shows nothing when the manager is null or has already saved its state,
     * since committing a fragment after that point throws. Callers must handle a null result.
     */
    public static AvatarDialog show(FragmentManager fm, String avatar, Bitmap bitmap) {

        if (fm == null || fm.isStateSaved()) {
            LannetroLog.logErrorWithPrefix(TAG, "fragmentManager is null or isStateSaved");
            return null;
        }

        long timestamp = System.currentTimeMillis();
        // Any exception is swallowed and the URL is passed on as it stands. For example, a null
        // avatar makes startsWith throw, and the dialog still shows with a null URL.
        try {
            // Request a larger Facebook avatar and append a timestamp to the URL
            if (avatar.startsWith("http://graph.facebook.com/")) {
                String time = DateUtil.formatCompactDate(timestamp);
                // Example: a URL containing type=large comes out as
                // ...height=1080&width=1080&t=<formatted time>. A graph URL without type=large
                // keeps its own size and only gains the t parameter.
                avatar = avatar.replace("type=large", "height=" + 1080 + "&width=" + 1080);
                avatar = avatar + "&" + "t" + "=" + time;
            }
        } catch (Exception ignore) {
        }

        AvatarDialog dialog = new AvatarDialog();
        Bundle bundle = new Bundle();
        bundle.putString("avatar_url", avatar);
        bundle.putParcelable("bitmap", bitmap);
        dialog.setArguments(bundle);
        dialog.show(fm, "AvatarDialog");
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window setup runs only when a dialog object exists.
        Dialog fragDialog = getDialog();
        if (fragDialog != null) {
            // The no-title feature has to be requested before the dialog's content view is set,
            // which is why it is done here, before inflating.
            fragDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fragDialog.setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                // A transparent background lets the layout's own shape show. A dimAmount of 0.6,
                // on a 0 to 1 scale, sets how strongly the content behind is darkened.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().dimAmount = 0.6f;
            }
        }
        View v = inflater.inflate(R.layout.me_avatar_layout, container, false);
        ImageView avatarView = v.findViewById(R.id.avatar_image_view);
        if (getArguments() != null) {

            BitmapDrawable defaultAvatar = new BitmapDrawable(getResources(),
                    (Bitmap) getArguments().getParcelable("bitmap"));
            // Loads the possibly rewritten URL, with the bitmap passed to show as the default
            // drawable.
            GlideUtil.loadAvatar(avatarView, getArguments().getString("avatar_url"), defaultAvatar, null);
        } else {
            LannetroLog.logErrorWithPrefix(TAG, "argument is null");
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog first, then clears the image view's drawable.
                loadDataSafely();
                avatarView.setImageDrawable(null);
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void loadDataSafely() {
        dismiss();
    }

}
