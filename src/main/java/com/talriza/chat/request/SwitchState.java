/*
 * Holds one boolean set once by the constructor and read through isEnabled.
 */
package com.talriza.chat.request;

public class SwitchState {
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public SwitchState(boolean enabled) {
        this.enabled = enabled;
    }
}
