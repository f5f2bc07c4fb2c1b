/*
 * Subclasses inherit a toString that returns their own simple class name, so each one prints as
 * itself.
 */
package com.lannetro.downloadstatus.simple.bean.comparator;

import java.util.Comparator;

/**
 * Base of the file comparators; its text form is the comparator's class name.
 */
abstract class AbstractFileComparator implements Comparator {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
