/*
 * Single-method hook held in DaemonConfiguration.
 */
package com.drarivio.leoric;

/**
 * Told when KLJobService comes up shortly after the daemon was started.
 */
public interface JobServiceCreateCallback {
    void onJobServiceCreate();
}
