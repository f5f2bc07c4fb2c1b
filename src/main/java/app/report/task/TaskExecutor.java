/*
 * Runs tasks one at a time on a background thread and drops any task whose key is already pending
 * or running. submit stores the key in a synchronized map and onTaskFinished removes it, so equal
 * work can be queued again after the earlier task ends.
 */
package app.report.task;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor implements TaskListener {

    private ExecutorService executor;
    private Map<String, Task> tasks;
    private Handler handler;

    public TaskExecutor(Handler handler) {
        this.handler = handler;
        tasks = Collections.synchronizedMap(new HashMap());
        // Core size 0, maximum 1 and an unbounded queue mean a single thread named "Athena
        // Network" runs tasks in submission order and exits after five idle minutes.
        executor = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.MINUTES,
                new LinkedBlockingQueue(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setName("Athena Network");
                return thread;
            }
        });
    }

    public void submit(Task task) {
        // Duplicates are ignored silently, e.g. a second AppConfigTask for app 5 is skipped while
        // "AppConfig-5" is still in the map.
        if (executor == null || tasks.containsKey(task.getKey())) return;

        // Attaching before execute makes the task report its finish back here.
        task.attach(handler, this);
        tasks.put(task.getKey(), task);
        executor.execute(task);
    }

    public void onTaskStarted(Task task) {
    }

    public void onTaskFinished(Task task) {
        tasks.remove(task.getKey());
    }
}
