/*
 * Static helpers that send the user to the login or bind screen, passing the caller's origin
 * string as the "loginfromtype" extra. The require* methods check the network first and show a
 * toast when it is down. After that, requireLogin and requireLoginForFragment start
 * LikeLoginActivity only when no user info is stored, and their boolean result tells the caller
 * whether login was started. The start* methods launch their screen without any checks, and
 * isSpecialLoginType only reads stored login state.
 */
package com.talriza.chat.camera.recorder.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lannetro.status.R;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.me.login.bind.BindActivity;
import com.talriza.chat.me.login.login.like.LikeLoginActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

public class LoginLauncher {
    /**
     * Returns false only when it has just started the login screen. A missing network shows a
     * toast and returns true, and so does an already stored user or a null activity.
     */
    public static boolean requireLogin(Activity activity, String loginFromType) {

        if (!CommonUtils.isNetworkAvailable(activity)) {
            ToastHelper.getInstance().show(activity, R.string.base_network_unavailable);
            return true;
        }
        if (activity != null && !UserPreferences.getInstance().hasUserInfo()) {
            Intent intent = new Intent(activity, LikeLoginActivity.class);
            intent.putExtra("loginfromtype", loginFromType);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Returns false both when the network is down and when it starts login for a result under
     * requestCode. Unlike requireLogin it does not check stored user info, and it returns true
     * only for a null activity.
     */
    public static boolean requireLoginForResult(Activity activity, int requestCode, String loginFromType) {
        if (!CommonUtils.isNetworkAvailable(activity)) {
            ToastHelper.getInstance().show(activity, R.string.base_network_unavailable);
            return false;
        }
        if (activity != null) {
            Intent intent = new Intent(activity, LikeLoginActivity.class);
            intent.putExtra("loginfromtype", loginFromType);
            activity.startActivityForResult(intent, requestCode);
            return false;
        }
        return true;
    }

    public static boolean requireLoginForFragment(
            Fragment fragmentFrom, String loginFromType, int requestCode) {
        // A null fragment returns true before any network check, so no toast and no launch happen.
        if (fragmentFrom == null) {
            return true;
        }

        Context context = fragmentFrom.getContext();

        if (!CommonUtils.isNetworkAvailable(context)) {
            ToastHelper.getInstance().show(fragmentFrom.getLifecycle(), context, R.string.base_network_unavailable);
            return true;
        }

        if (!UserPreferences.getInstance().hasUserInfo()) {
            Intent intent = new Intent(fragmentFrom.getContext(), LikeLoginActivity.class);
            intent.putExtra("loginfromtype", loginFromType);
            // Starting from the fragment delivers the result to that fragment's onActivityResult
            // under requestCode, not to its host activity's.
            fragmentFrom.startActivityForResult(intent, requestCode);
            return false;
        }

        return true;
    }


    public static void startLogin(Context context, String fromType) {
        Intent intent = new Intent(context, LikeLoginActivity.class);
        intent.putExtra("loginfromtype", fromType);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startBind(Context context, String fromType) {
        Intent intent = new Intent(context, BindActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("loginfromtype", fromType);
        context.startActivity(intent);
    }

    public static void startBindForResult(Activity activity, int requestCode, String fromType) {
        Intent intent = new Intent(activity, BindActivity.class);
        intent.putExtra("loginfromtype", fromType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBindForFragment(Fragment fragmentFrom, int requestCode, String fromType) {
        Intent intent = new Intent(fragmentFrom.getContext(), BindActivity.class);
        intent.putExtra("loginfromtype", fromType);
        fragmentFrom.startActivityForResult(intent, requestCode);
    }

    /**
     * True only when the stored "login_type" equals 4 and user info is present. The default of -1,
     * used when nothing is stored, makes it false.
     */
    public static boolean isSpecialLoginType() {
        return UserPreferences.getInstance().getVshowInt("login_type", -1) == 4 && UserPreferences.getInstance().hasUserInfo();
    }
}
