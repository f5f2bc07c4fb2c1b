/*
 * Records one timed method invocation for TraceMachine: its signature, type name, entry and exit
 * times in milliseconds, the owning machine and an optional linked earlier trace. The UUID is set
 * only for lifecycle traces that TraceMachine pairs up, so it can be null. complete() finishes the
 * trace once, filling the exit time from the clock only when none was given.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.util.DebugLogger;

import java.util.UUID;

public class Trace {

    private UUID uuID;
    private long entryTimestamp = 0;
    private long exitTimestamp = 0;
    private boolean isComplete = false;

    private String signature;   // 类方法签名，格式：com.android.test.MainActivity#onCreate(Landroid/os/Bundle;)V
    private String typeName;    // Activity或者Fragment的名字

    /**
     * Set from the constructor argument, which is the calling thread's machine.
     */
    public TraceMachine traceMachine;       // 当前 Trace 对应的 TraceMachine
    /**
     * TraceMachine.activityStart sets this from its onCreate map; it stays null when no onCreate
     * was matched.
     */
    public Trace previousTrace;             // 如果当前 Trace 是 onStart() 则 previousTrace 代表其对应的 onCreate()

    public Trace(String signature, String typeName, long entryTime, TraceMachine traceMachine) {
        this.signature = signature;
        this.typeName = typeName;
        this.entryTimestamp = entryTime;
        this.traceMachine = traceMachine;
    }

    public UUID getUuID() {
        return uuID;
    }

    public void setUuID(UUID uuID) {
        this.uuID = uuID;
    }

    public long getEntryTimestamp() {
        return entryTimestamp;
    }

    public void setEntryTimestamp(long entryTimestamp) {
        this.entryTimestamp = entryTimestamp;
    }

    public long getExitTimestamp() {
        return exitTimestamp;
    }

    public void setExitTimestamp(long exitTimestamp) {
        this.exitTimestamp = exitTimestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void complete() {
        // A second call logs and returns, leaving the first exit time in place.
        if (isComplete) {
            DebugLogger.verbose("Attempted to double complete trace " + uuID.toString());
            return;
        }

        // Zero means no exit time was set; TraceMachine.exitMethod sets one before calling
        // complete, so this clock fallback serves other callers.
        if (exitTimestamp == 0) {
            exitTimestamp = System.currentTimeMillis();
        }

        isComplete = true;
    }
}
