/*
 * Gives lifecycle events case numbers for a switch: ON_RESUME is 1, ON_PAUSE 2 and ON_DESTROY 3,
 * indexed by each event's ordinal.
 */
package com.lannetro.create.home.widget;

import androidx.lifecycle.Lifecycle;

import kotlin.Metadata;
/**
 * Maps lifecycle events to switch case indices.
 */
@Metadata
public final class LifecycleEventSwitchMap {
    /**
     * Sized to hold every event, so events not listed below read 0.
     */
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event = new int[Lifecycle.Event.values().length];

    static {
        $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
        $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_DESTROY.ordinal()] = 3;
    }
}
