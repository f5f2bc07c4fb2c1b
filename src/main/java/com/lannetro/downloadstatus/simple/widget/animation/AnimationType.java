/*
 * Maps each animation type to its BaseAnimator subclass and creates a new instance of that
 * subclass by reflection.
 */
package com.lannetro.downloadstatus.simple.widget.animation;

public enum AnimationType {
    SHAKE(ShakeAnimator.class),
    PULSE(PulseAnimator.class);


    public Class animatorClass;

    AnimationType(Class animatorClass) {
        this.animatorClass = animatorClass;
    }

    public BaseAnimator createAnimator() {
        try {
            // newInstance needs a public no-argument constructor, and any failure here is thrown
            // as an Error.
            return (BaseAnimator) this.animatorClass.newInstance();
        } catch (Exception e) {
            throw new Error("Can not init animatorClazz instance");
        }
    }
}
