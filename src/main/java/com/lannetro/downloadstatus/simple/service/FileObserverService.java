/*
 * Runs a bound service that watches the status folder under external storage for file changes
 * through a WhatsAppFileObserver. A client calls launcher.bind, which binds with auto-create. When
 * the connection arrives, BindConnection casts the binder to ServiceBinder and calls requestStart,
 * which runs startObserving on the service instance. startObserving builds the path, then stores
 * and starts a new observer in the observer field, which onDestroy later reads to stop watching.
 */
package com.lannetro.downloadstatus.simple.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.util.WhatsAppFileObserver;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import java.io.File;

@Metadata
public final class FileObserverService extends Service {

    /**
     * The launcher of observer service.
     */

    public static final Launcher launcher = new Launcher(null);

    @Metadata
    public final class ServiceBinder extends Binder {

        /**
         * Returns an internal service.
         *
         * @return The service.
         */

        public final FileObserverService getService() {
            // Returns the enclosing service instance itself, so reaching it depends on the client
            // holding this very Binder object, as it does when bound from the same process.
            return FileObserverService.this;
        }

        /**
         * Requests the service to start.
         */

        public final void requestStart() {
            getService().startObserving();
        }
    }

    @Metadata
    public static final class Launcher {

        /**
         * @param context The context to launch the service.
         */

        public final void bind(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
            // running; each call makes a new BindConnection.
            context.bindService(new Intent(context, FileObserverService.class), (ServiceConnection) new BindConnection(), 1);
        }

        @Metadata
        public static final class BindConnection implements ServiceConnection {
            /**
             * @param name    The component name of the service.
             * @param service The binder of the service.
             */

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Intrinsics.checkParameterIsNotNull(name, "name");
                Intrinsics.checkParameterIsNotNull(service, "service");
                // The cast below succeeds only when the binder is this service's own ServiceBinder
                // object; a binder of any other type makes it throw ClassCastException.
                AppLogger.log("FileObserverService", "onServiceConnected");
                ((ServiceBinder) service).requestStart();
            }

            /**
             * @param name The component name of the service.
             */

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Intrinsics.checkParameterIsNotNull(name, "name");
                AppLogger.log("FileObserverService", "onServiceDisconnected");
            }
        }

        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The path to the watching directory of WhatsApp status.
     */

    private final String watchPath = "/WhatsApp/Media/.Statuses/";
    /**
     * Null until startObserving runs; each call replaces it with a new observer.
     */
    private WhatsAppFileObserver observer;
    private final ServiceBinder binder = new ServiceBinder();

    @Override
    public void onDestroy() {
        // Read into a local so the null check covers the case where startObserving was never
        // called.
        WhatsAppFileObserver currentObserver = this.observer;
        if (currentObserver != null) {
            currentObserver.stopWatching();
        }

        super.onDestroy();
        AppLogger.log("FileObserverService", "onDestroy: ");
    }

    /**
     * @return The external path of storage.
     */

    private final String getExternalPath() {
        File storageDirectory = Environment.getExternalStorageDirectory();
        Intrinsics.checkExpressionValueIsNotNull(storageDirectory, "Environment.getExternalStorageDirectory()");
        String absolutePath = storageDirectory.getAbsolutePath();
        Intrinsics.checkExpressionValueIsNotNull(absolutePath, "Environment.getExternalS…eDirectory().absolutePath");
        return absolutePath;
    }

    /**
     * @param intent The intent binding the service.
     * @return The binder of the service.
     */

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) this.binder;
    }

    /**
     * Triggers the observer service to start.
     */

    public final void startObserving() {
        AppLogger.log("FileObserverService", "onBindServiceConnected");
        // Concatenates the storage root with watchPath: with a root of /storage/emulated/0 the
        // observed path is /storage/emulated/0/WhatsApp/Media/.Statuses/. The absolute path has no
        // trailing slash, which is why watchPath starts with one.
        String path = this.getExternalPath() + this.watchPath;
        Context applicationContext = this.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
        this.observer = new WhatsAppFileObserver(path, applicationContext);
        WhatsAppFileObserver currentObserver = this.observer;
        if (currentObserver != null) {
            currentObserver.startWatching();
        }

    }
}
