/*
 * Singleton that turns a method Trace or a main-thread block into a JSON object and passes it to
 * add, which forwards it to the agent's data handler under the trace or block type. Both public
 * methods catch every exception and only log it, so callers never see a failure. add silently
 * drops records when there is no agent, the agent is not started, or no handler is set.
 */
package com.netease.mam.agent.trace;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.android.tracing.Trace;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.util.DebugLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues finished method traces and main-thread stalls for upload while the agent runs.
 */
public class TraceReporter {
    private static final TraceReporter INSTANCE = new TraceReporter();

    public static TraceReporter getInstance() {
        return INSTANCE;
    }

    public void report(Trace trace) {
        if (trace == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("signature", trace.getSignature());
            json.put("typeName", trace.getTypeName());
            json.put("entry", trace.getEntryTimestamp());
            json.put("exit", trace.getExitTimestamp());
            // The uuid key is left out when the trace has none, rather than written as null.
            if (trace.getUuID() != null) {
                json.put("uuid", trace.getUuID().toString());
            }
            // Only the previous trace's entry and exit times are included, not its other fields.
            if (trace.previousTrace != null) {
                json.put("previousEntry", trace.previousTrace.getEntryTimestamp());
                json.put("previousExit", trace.previousTrace.getExitTimestamp());
            }
            add(DataHandler.TYPE_TRACE, json);
        } catch (Exception e) {
            DebugLogger.error("report trace: " + e);
        }
    }

    /**
     * A message that kept the thread busy for runTimeMs, with the thread's stack at that moment.
     */
    public void reportBlock(String threadName, String message, long runTimeMs, StackTraceElement[] stack) {
        try {
            JSONObject json = new JSONObject();
            json.put("thread", threadName);
            json.put("message", message);
            json.put("runTime", runTimeMs);
            JSONArray frames = new JSONArray();
            // A null stack gives an empty "stack" array, so the key is always present.
            if (stack != null) {
                for (StackTraceElement element : stack) {
                    frames.put(element.toString());
                }
            }
            json.put("stack", frames);
            add(DataHandler.TYPE_BLOCK, json);
        } catch (Exception e) {
            DebugLogger.error("report block: " + e);
        }
    }

    private void add(String type, JSONObject json) {
        MamAgent agent = MamAgent.get();
        // Checked on every call, so records made while the agent is stopped are lost, not
        // buffered.
        if (agent == null || !AgentConfig.isStarted() || agent.getConfig().getDataHandler() == null) {
            return;
        }
        agent.getConfig().getDataHandler().add(type, json);
    }
}
