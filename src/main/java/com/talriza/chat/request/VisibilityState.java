/*
 * Wraps one boolean, passed as visible to the constructor and read back through isSelected.
 */
package com.talriza.chat.request;

public class VisibilityState {

    private boolean selected = true;

    public boolean isSelected() {
        return selected;
    }

    public VisibilityState(boolean visible) {
        this.selected = visible;
    }
}
