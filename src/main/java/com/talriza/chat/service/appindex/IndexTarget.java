/*
 * Base for objects that publish one data record to Firebase App Indexing. indexAsync hands the
 * subclass's index to the app executor, off the caller's thread. start and stop ask buildAction
 * for an action tagged onStart or onStop and report it to FirebaseUserActions, doing nothing when
 * it returns null.
 */
package com.talriza.chat.service.appindex;

import com.talriza.chat.executor.ExecutorManager;

public abstract class IndexTarget<T> {

    /**
     * Set once by the constructor; subclasses read it and treat null as nothing to publish.
     */
    protected T info;

    public IndexTarget(T t) {
        this.info = t;
    }

    abstract void index();

    public void indexAsync() {
        ExecutorManager.getInstance().getAppExecutor().execute(()->{
            runIndexing();
        });
    }

    private void runIndexing() {
        index();
    }

    abstract com.google.firebase.appindexing.Action buildAction(String tag);

    public void start() {
        com.google.firebase.appindexing.Action action = buildAction("onStart");
        if (action == null) {
            return;
        }
        com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(action);
    }

    public void stop() {
        com.google.firebase.appindexing.Action action = buildAction("onStop");
        if (action == null) {
            return;
        }
        com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(action);
    }

}
