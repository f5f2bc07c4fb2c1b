/*
 * Optional save and restore hooks that do nothing unless an implementer overrides them.
 */
package com.talriza.chat.base.fragment;

import android.os.Bundle;

public interface StateSaver {
    default void saveState(Bundle outState) {
    }

    default void restoreState(Bundle savedInstanceState) {
    }
}
