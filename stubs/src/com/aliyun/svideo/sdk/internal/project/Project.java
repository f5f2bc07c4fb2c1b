// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.internal.project.Project): the saved edit project.
package com.aliyun.svideo.sdk.internal.project;

import java.util.ArrayList;
import java.util.List;

/** The effects an edit project holds: time effects, animation filters, music and a colour filter. */
public class Project {
    private List<TimeFilter> timeFilters = new ArrayList<>();
    private List<Filter> animationFilters = new ArrayList<>();
    private List<AudioMix> audioMixes = new ArrayList<>();
    private Filter colorEffect;

    public List<TimeFilter> getAllTimeFilters() {
        return timeFilters;
    }

    public List<Filter> getAllAnimationFilters() {
        return animationFilters;
    }

    public List<AudioMix> getAudioMixes() {
        return audioMixes;
    }

    public Filter getColorEffect() {
        return colorEffect;
    }
}
