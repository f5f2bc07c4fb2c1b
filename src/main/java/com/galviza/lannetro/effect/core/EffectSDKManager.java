/*
 * Exposes one static entry point that hands the context and listener unchanged to
 * ResourceUtil.checkResource, where the checking itself happens.
 */
package com.galviza.lannetro.effect.core;

import android.content.Context;

import com.galviza.lannetro.effect.task.LoadEffectResource;
import com.galviza.lannetro.effect.utils.ResourceUtil;

public final class EffectSDKManager {

    public static void updateEffectSDKResource(Context context,LoadEffectResource.LoadEffectTaskListener listener){
        ResourceUtil.checkResource(context,listener);
    }
}
