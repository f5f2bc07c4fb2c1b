package com.talriza.chat.bean;

/** One launch switch of the launch config: the action the app takes for it. */
public final class ActionBean {
    private int action;

    public final int getAction() {
        return action;
    }

    public final void setAction(int action) {
        this.action = action;
    }
}
