/*
 * Describes one page entry: its index, its label and icon resource ids and the BaseFragment
 * subclass tied to it, all fixed at construction, plus a number that starts at 0 and is the only
 * field a setter can change.
 */
package com.lannetro.downloadstatus.simple.bean;

import com.talriza.chat.base.fragment.BaseFragment;

public class AppBean {
    private final int position;        //页面下标
    private final int labelId;        //页面名称
    private final int iconId;        //图标资源id
    /**
     * A class reference, not an instance, so no fragment is created here.
     */
    private final Class<? extends BaseFragment> fragmentClass;
    private int number = 0; // 页面编号

    public AppBean(int position, int labelId, int iconId, Class<? extends BaseFragment> fragmentClass) {
        this.position = position;
        this.labelId = labelId;
        this.iconId = iconId;
        this.fragmentClass = fragmentClass;
    }

    public int getPosition() {
        return position;
    }

    public int getLabelId() {
        return labelId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public Class<? extends BaseFragment> getFragmentClass() {
        return fragmentClass;
    }
}
