/*
 * Marker interface that lets presenters be added as lifecycle observers; it declares no methods of
 * its own.
 */
package com.talriza.chat.base.presenter;

import androidx.lifecycle.LifecycleObserver;

public interface PresenterLifecycle extends LifecycleObserver {

}
