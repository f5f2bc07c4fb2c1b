/*
 * Single-method callback whose implementers receive onSurfaceCreate with no arguments.
 */
package com.galviza.view;

public interface ViewListener {
    public void onSurfaceCreate();
}
