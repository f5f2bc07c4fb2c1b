/*
 * Shows a loading indicator: the view inflates a progress layout into itself and spins its image
 * with a rotate animation. startLoading starts the spin and shows the view, even when the image or
 * animation was not found; stopLoading cancels the spin and hides it.
 */
package com.talriza.chat.camera.mv.viewmodel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannetro.status.R;

public class MvProgressView extends LinearLayout {
    private ImageView loadingImage;
    private RotateAnimation rotateAnimation;

    public MvProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }
    public void initView(Context context) {
        inflate(context, R.layout.base_dialog_progress,this);
        loadingImage = findViewById(R.id.base_img_loading);
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context,R.anim.base_anim_rotate);
    }

    public void startLoading(){
        if(loadingImage!=null && rotateAnimation!=null) {
            loadingImage.startAnimation(rotateAnimation);
        }
        setVisibility(View.VISIBLE);
    }

    public void stopLoading(){
        // An IllegalArgumentException from cancelling or hiding is swallowed; if cancel throws it,
        // the view stays visible.
        try {
            rotateAnimation.cancel();
            setVisibility(View.GONE);
        }catch (IllegalArgumentException e){}
    }
}
