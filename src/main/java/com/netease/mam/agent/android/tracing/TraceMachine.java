/*
 * Builds a per-thread stack of method traces from instrumented enter and exit calls and reports
 * each finished trace through TraceReporter. It also links an Activity or Fragment's onCreate or
 * onCreateView, onStart and onStop traces through one shared UUID. All state lives in
 * ThreadLocals, so each thread has its own stack and maps; the first enterMethod on a thread
 * creates them, and stopTracing clears them. Each enterMethod must be matched by an exitMethod,
 * and nothing is recorded while disabled is true, which is its starting value.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.trace.TraceReporter;
import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.util.DebugLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceMachine {

    /**
     * Starts true, so every public entry point except stopTracing returns at once until something
     * sets it to false.
     */
    public static final AtomicBoolean disabled = new AtomicBoolean(true);

    private static final ThreadLocal<Trace> threadLocalTrace = new ThreadLocal<Trace>();
    private static final ThreadLocal<TraceStack> threadLocalTraceStack = new ThreadLocal<TraceStack>();
    private static final ThreadLocal<TraceMachine> threadLocalTraceMachine = new ThreadLocal<TraceMachine>();
    /**
     * Holds "/foreground" or "/background", which enterMethod appends to each trace's type name.
     */
    private static final ThreadLocal<String> threadLocalThreadType = new ThreadLocal<String>();          // 判断当前线程是foreground 还是background
    /**
     * Maps a class name to the UUID of its onCreate trace until the first onStart for that class
     * claims it.
     */
    private static final ThreadLocal<Map<String, UUID>> createdViewWithName = new ThreadLocal<Map<String, UUID>>();
    /**
     * Maps an ApplicationStateEvent hash code to a UUID, so onStart and onStop of the same
     * instance share it.
     */
    private static final ThreadLocal<Map<Integer, UUID>> createdViewWithCode = new ThreadLocal<Map<Integer, UUID>>();
    /**
     * Holds onCreate traces by UUID until onStart attaches them; exitMethod skips reporting any
     * trace still listed here.
     */
    private static final ThreadLocal<Map<UUID, Trace>> onCreateTraceMap = new ThreadLocal<Map<UUID, Trace>>();

    private TraceMachine() {
    }

    private static void startTracing() {
        threadLocalTraceMachine.set(new TraceMachine());
        // Clears any current trace left on this thread, so the new stack starts empty.
        threadLocalTrace.remove();
        threadLocalTraceStack.set(new TraceStack());

        createdViewWithCode.set(new HashMap<Integer, UUID>());
        createdViewWithName.set(new HashMap<String, UUID>());
        onCreateTraceMap.set(new HashMap<UUID, Trace>());

        // 根据当前的线程id，确定当前是前台还是后台
        if (AgentConfig.getMainThreadId() == Thread.currentThread().getId()) {
            threadLocalThreadType.set("/foreground");
        } else {
            threadLocalThreadType.set("/background");
        }
    }

    public static void stopTracing() {
        threadLocalTrace.remove();
        threadLocalTraceStack.remove();
        threadLocalTraceMachine.remove();
        createdViewWithName.remove();
        createdViewWithCode.remove();
        onCreateTraceMap.remove();
    }

    public static void enterMethod(final String className, final String methodSig, final String typeName) {

        if (disabled.get()) {
            return;
        }

        if (isTracingInactive()) {
            startTracing();
        }

        // methodSig must contain "#"; e.g. "onCreate#(Landroid/os/Bundle;)V" splits into
        // "onCreate" and "(Landroid/os/Bundle;)V", but without "#" indexOf gives -1 and substring
        // throws.
        String method = methodSig.substring(0, methodSig.indexOf("#"));
        String methodDescription = methodSig.substring(methodSig.indexOf("#") + 1, methodSig.length());

        String signature = className + "#" + methodSig;

        Trace trace = new Trace(signature, typeName, System.currentTimeMillis(), threadLocalTraceMachine.get());
        // Replaces the type name given to the constructor; a null typeName on the main thread
        // gives "ViewLoading/foreground".
        trace.setTypeName((typeName == null ? "ViewLoading" : typeName) + threadLocalThreadType.get());
        // Because && binds tighter than ||, this matches either onCreate(Bundle) or onCreateView
        // with its exact three-argument descriptor.
        if (method.equals("onCreate") && methodDescription.equals("(Landroid/os/Bundle;)V") || method.equals("onCreateView")
                && methodDescription.equals("(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;")) {
            trace.setUuID(UUID.randomUUID());
            onCreateTraceMap.get().put(trace.getUuID(), trace);
            // A second onCreate of the same class before its onStart overwrites this entry, while
            // the earlier trace stays in onCreateTraceMap.
            createdViewWithName.get().put(className, trace.getUuID());
        }

        pushTrace(trace);
    }

    public static void exitMethod() {

        if (disabled.get()) {
            return;
        }

        Trace trace = threadLocalTrace.get();
        if (trace == null) {
            DebugLogger.verbose("threadLocalTrace is null while calling exitMethod()");
            return;
        }

        // The exit time is stamped first, so complete() does not read the clock again.
        trace.setExitTimestamp(System.currentTimeMillis());
        trace.complete();

        popTrace();

        // If current trace is onCreate, do not report
        if (onCreateTraceMap.get().containsKey(trace.getUuID())) {
            return;
        }
        TraceReporter.getInstance().report(trace);
    }

    private static void popTrace() {
        if (isTracingInactive()) {
            return;
        }

        TraceStack stack = threadLocalTraceStack.get();

        if (stack.empty()) {
            return;
        }

        stack.pop();
        // The current trace falls back to the enclosing caller's trace, or to null when the
        // outermost method has returned.
        if (stack.empty()) {
            threadLocalTrace.set(null);
        } else {
            Trace trace = stack.peek();
            threadLocalTrace.set(trace);
        }
    }

    private static void pushTrace(Trace trace) {

        if (isTracingInactive() || (null == trace)) {
            return;
        }

        TraceStack stack = threadLocalTraceStack.get();

        // The identity check only blocks re-pushing the same object; enterMethod always creates a
        // new Trace, so its pushes always land.
        if (stack.empty()) {
            stack.push(trace);
        } else if (stack.peek() == trace) {
            // Do not push the same trace on top of itself.
        } else {
            stack.push(trace);
        }

        threadLocalTrace.set(trace);
    }

    private static boolean isTracingActive() {
        return threadLocalTraceMachine.get() != null;
    }

    private static boolean isTracingInactive() {
        return threadLocalTraceMachine.get() == null;
    }

    public static void activityStart(ApplicationStateEvent applicationStateEvent) {

        if (disabled.get()) {
            return;
        }

        // Enters a trace for the lifecycle method itself, and exits it at the end of this call
        // once its UUID is linked.
        TraceMachine.enterMethod(applicationStateEvent.getClassName(), applicationStateEvent.getMethodSig(), applicationStateEvent.getTypeName());
        Trace currentTrace = threadLocalTrace.get();

        // An instance already seen, for example on a later onStart, reuses the UUID recorded under
        // its hash code.
        if (createdViewWithCode.get().containsKey(applicationStateEvent.getHashCode())) {
            currentTrace.setUuID(createdViewWithCode.get().get(applicationStateEvent.getHashCode()));
        } else {
            // On the first onStart after onCreate, the match is by class name; the UUID then moves
            // to the hash-code map, and the name entry is dropped so that a new instance of the
            // class needs a fresh onCreate.
            if (createdViewWithName.get().containsKey(applicationStateEvent.getClassName())) {
                UUID uuid = createdViewWithName.get().get(applicationStateEvent.getClassName());

                currentTrace.setUuID(uuid);

                createdViewWithCode.get().put(applicationStateEvent.getHashCode(), uuid);
                createdViewWithName.get().remove(applicationStateEvent.getClassName());

                if (onCreateTraceMap.get().containsKey(uuid)) {
                    currentTrace.previousTrace = onCreateTraceMap.get().get(uuid);
                    onCreateTraceMap.get().remove(uuid);
                } else {
                    DebugLogger.verbose("something went wrong !");
                }
            } else {
                DebugLogger.verbose("can not find onCreate");
            }
        }

        TraceMachine.exitMethod();
    }

    public static void activityStop(ApplicationStateEvent applicationStateEvent) {

        if (disabled.get()) {
            return;
        }

        TraceMachine.enterMethod(applicationStateEvent.getClassName(), applicationStateEvent.getMethodSig(), applicationStateEvent.getTypeName());
        Trace currentTraceTrace = threadLocalTrace.get();

        // onStop is tied only through the hash code recorded at onStart; without one the trace is
        // popped without being reported.
        UUID uuid = createdViewWithCode.get().get(applicationStateEvent.getHashCode());
        if (uuid == null) {
            DebugLogger.verbose("can not find the corresponding onStart\uff01");
            popTrace();
            return;
        }
        // The hash-code entry is kept after onStop, so a later onStart of the same instance gets
        // the same UUID again.
        currentTraceTrace.setUuID(uuid);

        TraceMachine.exitMethod();
    }

    private static class TraceMap extends HashMap<Integer, Trace> {
    }

    private static class TraceStack extends Stack<Trace> {
    }
}
