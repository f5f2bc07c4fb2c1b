/*
 * Copies the "resource" asset into external storage on a background thread. Only on success does
 * it record the resources as ready, with the app's version code, before passing the outcome to the
 * optional listener.
 */
package com.galviza.lannetro.effect.task;

import android.content.Context;

import com.galviza.lannetro.effect.utils.ResourceHelper;
import com.galviza.lannetro.effect.utils.ResourceUtil;

import java.util.concurrent.Executors;

public final class LoadEffectResource {

    public static void LoadEffectTask(final Context context, final LoadEffectTaskListener loadEffectTaskListener) {
        new UnzipTask(context){
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    ResourceHelper.setResourceReady(context, true, ResourceUtil.getVersionCode(context));
                }
                if (loadEffectTaskListener != null) {
                    loadEffectTaskListener.onPostExecute(result);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), "resource");
    }

    public interface LoadEffectTaskListener {
        void onPostExecute(Boolean result);
    }
}
