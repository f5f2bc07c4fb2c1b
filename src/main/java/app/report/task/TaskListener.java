/*
 * Lets callers observe each Task just before and just after it runs.
 */
package app.report.task;

/**
 * Told when a task starts and finishes on the executor thread.
 */
public interface TaskListener {
    void onTaskStarted(Task task);

    void onTaskFinished(Task task);
}
